/*
 * Mixin on the AI domain procedure that replaces its read of the map-wide DomainExpansionRadius
 * with a per-entity radius. The HEAD hook stores the entity in a thread-local, the redirect reads
 * it during execute, and the RETURN hook clears it, so all three must run in that order on one
 * thread. The override applies only to entities whose PlayerCurseTechnique is 1 and whose
 * persistent data carries the active flag and a stored radius.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.AIDomainExpansionEntityProcedure;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.events.DomainRadiusOverrideHandler;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIDomainExpansionEntityProcedure.class, remap = false)
public class AIDomainExpansionEntityMixin {

	/**
	 * Thread-local so that execute calls on different threads each see only their own entity.
	 */
	private static final ThreadLocal<Entity> currentEntity = new ThreadLocal<>();

	/**
	 * Capture the entity at the start of execution
	 */
	@Inject(method = "execute", at = @At("HEAD"), remap = false)
	private static void captureEntity(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		currentEntity.set(entity);
	}

	/**
	 * Redirect the field access within the execute method
	 */
	@Redirect(
			method = "execute",
			at = @At(
					value = "FIELD",
					target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$MapVariables;DomainExpansionRadius:D"
			),
			remap = false
	)
	private static double redirectDomainRadiusInAI(JujutsucraftModVariables.MapVariables instance) {
		Entity entity = currentEntity.get();
		double originalRadius = instance.DomainExpansionRadius;

		// A null here means execute got a null entity, so the map value is returned unchanged.
		if (entity == null) {
			return originalRadius;
		}

		boolean isSukuna = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
				.map(cap -> cap.PlayerCurseTechnique == 1)
				.orElse(false);

		if (!isSukuna) {
			return originalRadius;
		}

		boolean isActive = entity.getPersistentData().m_128471_("sukuna_domain_active");
		if (isActive && entity.getPersistentData().m_128441_("sukuna_map_variable")) {
			double customMapVar = entity.getPersistentData().m_128459_("sukuna_map_variable");
			double npcMax = Math.min(DomainRadiusOverrideHandler.npcRadiusOverride, 20.0);
			// Example: a stored 30 with npcRadiusOverride 25 gives npcMax 20 and returns 20, while
			// a stored 8 with override 12 returns 8.
			double capped = Math.min(customMapVar, npcMax);

			JujutsuFaith.LOGGER.trace("[AI Domain Mixin] Overriding radius {} -> {} (capped by npc: {})",
					originalRadius, capped, npcMax);
			return capped;
		}

		return originalRadius;
	}

	/**
	 * Clean up entity reference
	 */
	@Inject(method = "execute", at = @At("RETURN"), remap = false)
	private static void cleanupEntity(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		// If execute throws, this hook is skipped and the stale entity stays until the next HEAD
		// call overwrites it.
		currentEntity.remove();
	}
}
