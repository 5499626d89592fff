package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.DomainExpansionCreateBarrierProcedure;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.capability.DomainControlCapability;
import net.mcreator.jujutsufaith.events.DomainRadiusOverrideHandler;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to set the global domain radius BEFORE DomainExpansionCreateBarrierProcedure runs.
 *
 * Injects at HEAD to write the radius from the entity's domain control capability
 * (or the NPC override) into the map variables, and at RETURN to restore the
 * NPC radius after a player barrier while an NPC domain is active.
 */
@Mixin(value = DomainExpansionCreateBarrierProcedure.class, remap = false, priority = 1100)
public class CreateBarrierRadiusInjectMixin {

	/**
	 * Inject at HEAD to pre-set the global domain radius.
	 */
	@Inject(method = "execute", at = @At("HEAD"), remap = false)
	private static void preExecute(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		// Barrier radius is only written on the logical server; a null entity or a client-side
		// call leaves the map variable untouched.
		if (entity == null || entity.m_9236_().m_5776_()) return;
		if (!(world instanceof Level level)) return;

		JujutsucraftModVariables.MapVariables mapVars = JujutsucraftModVariables.MapVariables.get(level);

		// For players: read cnt2 to determine if barrier is open or closed
		DomainControlCapability.IDomainControl cap = entity.getCapability(DomainControlCapability.INSTANCE).resolve().orElse(null);
		// Having the domain control capability is what separates players from NPCs here; any
		// entity without it takes the NPC override branch.
		if (cap != null) {
			// Read state from entity's persistent data
			int cnt2 = (int) entity.getPersistentData().m_128459_("cnt2");
			// The cnt2 counter is stored as a double; casting truncates it, so any value above
			// zero, even 0.5 before truncation to 0, decides open only when the int is at least 1.
			boolean isOpen = (cnt2 > 0);

			// Pre-set the appropriate radius
			double customRadius;
			if (isOpen) {
				// Open barrier - use our configured open radius (max 20)
				customRadius = Math.min(cap.getDomainRadius(), 20.0);
			} else {
				// Closed barrier - use our configured closed radius
				customRadius = cap.getClosedDomainRadius();
			}
			// This global value is shared by every barrier in the level, so the last caster to
			// reach this point decides the radius the procedure then reads.
			mapVars.DomainExpansionRadius = customRadius;
			JujutsuFaith.LOGGER.info("[CreateBarrierInject] Pre-set radius to {} for {}", customRadius, entity.m_7755_().getString());
		} else {
			// NPC: use the override radius (max 50)
			double npcRadius = Math.min(DomainRadiusOverrideHandler.npcRadiusOverride, 50.0);
			// An NPC radius above 50 is clamped, e.g. an override of 80 becomes 50.
			mapVars.DomainExpansionRadius = npcRadius;
			JujutsuFaith.LOGGER.info("[CreateBarrierInject] NPC pre-set radius to {} for {}", npcRadius, entity.m_7755_().getString());
		}
	}

	/**
	 * After the procedure completes, restore the NPC radius if a player changed it
	 * while an NPC domain is active in this dimension.
	 */
	@Inject(method = "execute", at = @At("RETURN"), remap = false)
	private static void postExecute(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		// Unlike the head injection, this does not skip client-side levels.
		if (entity == null) return;
		if (!(world instanceof Level level)) return;

		// Check if this was a player - if so, restore NPC radius
		DomainControlCapability.IDomainControl cap = entity.getCapability(DomainControlCapability.INSTANCE).resolve().orElse(null);
		if (cap != null) {
			// Player just created a barrier - restore NPC override
			ResourceKey<Level> worldKey = level.m_46472_();
			// Restores only when an NPC domain is still active in this dimension, so a player's
			// radius left behind cannot resize that NPC barrier on later reads.
			if (DomainRadiusOverrideHandler.hasActiveNpcDomain(worldKey)) {
				JujutsucraftModVariables.MapVariables mapVars = JujutsucraftModVariables.MapVariables.get(level);
				// Uses the same 50 cap as the head injection so the restored value matches what
				// the NPC originally got.
				mapVars.DomainExpansionRadius = Math.min(DomainRadiusOverrideHandler.npcRadiusOverride, 50.0);
				JujutsuFaith.LOGGER.info("[CreateBarrierInject] Restored global to NPC radius after player barrier");
			}
		}
	}
}
