package net.mcreator.jujutsufaith.mixins;

import java.util.List;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.DismantleProcedure;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.init.ModEffects;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

/**
 * Hooks the Dismantle procedure itself; require = 0 and fail-soft capture mean a changed local
 * layout silently disables the hook rather than crashing.
 */
@Mixin(value = DismantleProcedure.class, remap = false)
public class DismantleProcedureMixin {

	/**
	 * Inject after the slash entity is spawned and apply bleed at the end of the
	 * next server tick.
	 */
	@Inject(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;m_7967_(Lnet/minecraft/world/entity/Entity;)Z", shift = At.Shift.AFTER), locals = LocalCapture.CAPTURE_FAILSOFT, require = 0)
	private static void onSlashSpawned(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci,
			boolean worldCutter, boolean canUseWorld, boolean logic_a, boolean vertical, double dis, double x_pos,
			double y_pos, double z_pos, double yaw, double picth, double yaw2, double pitch2, double CNT6, double range,
			double num1, double size, double HP, double y_power, double z_power, double x_power, double distance,
			double pitch, Entity target_entity, LivingEntity livingEntity10000, LivingEntity livingEntity108,
			Entity entity72, LivingEntity livingEntity110, LivingEntity livingEntity112, double value66, double value62,
			double value64, double value56, double value58, double value60, double value65, boolean flag55,
			double value63, double value71, double value70, double value57, double value59, double value61, int count121,
			double value69, double value68, ServerLevel serverLevel, Entity entityInstance) {

		// Bleed is applied only on the server; the client-side check also returns early there.
		if (entityInstance == null || entity == null || world.m_5776_()) {
			return;
		}

		// Only handle Sukuna's Dismantle (skill 105)
		double skill = entity.getPersistentData().m_128459_("skill");
		// Tolerance of 0.1 accepts 105 even with small floating error in the stored value.
		if (Math.abs(skill - 105.0) > 0.1)
			return; // Not dismantle (skill 105)

		if (!isSukunaUser(entity))
			return;

		JujutsuFaith.LOGGER.debug("[BLEED] Dismantle executed, checking for bleed application");

		// Use server tick event for delayed execution
		MinecraftForge.EVENT_BUS.register(new Object() {
			// A one-shot listener defers the bleed to the end of the current server tick, after
			// the slash has been spawned and processed.
			@SubscribeEvent
			public void onServerTick(TickEvent.ServerTickEvent event) {
				if (event.phase == TickEvent.Phase.END) {
					// The captured value57, value59 and value61 are passed as the x, y, z centre
					// of the bleed search.
					applyDismantleBleed(world, value57, value59, value61, entity);
					// Unregistering after the first END phase keeps each Dismantle to exactly one
					// bleed application.
					MinecraftForge.EVENT_BUS.unregister(this); // One-time execution
				}
			}
		});
	}

	/**
	 * Apply bleed effect to nearby entities when Dismantle hits.
	 * Search range: 5 blocks, 6 at charge 3 or more, 8 at charge 5 or more.
	 */
	private static void applyDismantleBleed(LevelAccessor world, double x, double y, double z, Entity caster) {
		if (caster == null || world.m_5776_()) {
			return;
		}

		// Get charge level from cnt6
		double chargeLevel = caster.getPersistentData().m_128459_("cnt6");

		// Apply bleed in a radius around dismantle hit point
		double range = 5.0;
		// Charge 5 or more gives a box of 8 on each side, so a 16-block cube; charge 3-4 gives 6;
		// anything lower gives 5.
		if (chargeLevel >= 5)
			range = 8.0;
		else if (chargeLevel >= 3)
			range = 6.0;

		AABB searchBox = new AABB(x - range, y - range, z - range, x + range, y + range, z + range);

		// The caster and dead entities are excluded, so Dismantle never bleeds its user.
		List<LivingEntity> targets = world.m_6443_(LivingEntity.class, searchBox,
				e -> e != caster && e.m_6084_());

		if (!targets.isEmpty()) {
			JujutsuFaith.LOGGER.debug("[BLEED] Found {} targets for dismantle bleed", targets.size());
		}

		for (LivingEntity target : targets) {
			applyBleedToTarget(target, chargeLevel);
		}
	}

	/**
	 * Apply bleed effect to a single target, stacking onto existing bleed.
	 */
	private static void applyBleedToTarget(LivingEntity target, double chargeLevel) {
		if (target == null)
			return;

		// Check if already has bleed - if so, increase intensity
		int currentLevel = -1;
		if (target.m_21023_(ModEffects.BLEED.get())) {
			MobEffectInstance effect = target.m_21124_(ModEffects.BLEED.get());
			// Amplifier is zero-based: an existing level-I bleed reads as 0.
			currentLevel = effect.m_19564_();
		}

		// Stacks by charge: 1 by default, 2 at charge 3 or more, 3 at charge 5 or more
		int bleedStacks = 1;
		// Both checks run in order so charge 5 ends at 3 stacks, not 2.
		if (chargeLevel >= 3)
			bleedStacks = 2;
		if (chargeLevel >= 5)
			bleedStacks = 3;

		// Cap at max level but refresh duration
		int newLevel = Math.min(currentLevel + bleedStacks, 5);

		// Duration: 160 ticks + 40 ticks per level
		int duration = 160 + newLevel * 40;

		// Re-adding the effect replaces the old instance, so duration is refreshed on every hit
		// even at the cap.
		target.m_7292_(new MobEffectInstance(ModEffects.BLEED.get(), duration, newLevel, false, true, true));

		// Logs newLevel + 1 because the amplifier is zero-based; e.g. amplifier 2 with 3 stacks at
		// charge 5 prints level 3.
		JujutsuFaith.LOGGER.debug("[BLEED] Applied level {} bleed ({} stacks, charge: {}) to {}",
				newLevel + 1, bleedStacks, chargeLevel, target.m_7755_().getString());
	}

	/**
	 * Check if the entity is a Sukuna user.
	 */
	private static boolean isSukunaUser(Entity entity) {
		if (entity == null)
			return false;

		// Check via persistent data first
		if (entity.getPersistentData().m_128441_("CursedTechnique")) {
			// When the persistent key exists it decides alone; the capability is never consulted,
			// even if the key says not Sukuna.
			return Math.abs(entity.getPersistentData().m_128459_("CursedTechnique") - 1.0) < 0.1;
		}

		// Fallback: Check capability
		try {
			// Any failure reading the capability is swallowed and treated as not a Sukuna user.
			JujutsucraftModVariables.PlayerVariables vars = entity
					.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
					.orElse(null);
			if (vars != null) {
				return Math.abs(vars.PlayerCurseTechnique - 1.0) < 0.1;
			}
		} catch (Exception e) {
			// Ignore, treat as not a Sukuna user
		}

		return false;
	}
}
