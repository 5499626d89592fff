/*
 * Runs just before AINanamiKentoProcedure.execute calls CalculateAttackProcedure.execute and may
 * pick a special move by writing a skill code into the entity's persistent data. Because it never
 * cancels, that attack call still runs afterwards. The checks go in a fixed order: Overtime at
 * night under half health, then a mid-range Ratio Blitz that needs a high cnt_target, then a
 * close-range Ratio Blitz. The first move picked returns at once, and every pick needs
 * LogicStartProcedure's approval and skill 0.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Nanami Faith AI Enhancement Uses @Inject to preserve original logic and add custom abilities
 */
@Mixin(value = net.mcreator.jujutsucraft.procedures.AINanamiKentoProcedure.class, remap = false)
public class AINanamiKentoProcedureMixin {
	/**
	 * Only debug-level messages are logged, one for each chosen move.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger("NanamiAI");

	/**
	 * Runs before the original attack calculation and may pick a custom ability
	 */
	@Inject(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/CalculateAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", remap = false), cancellable = false, remap = false)
	private static void injectCustomNanamiAI(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		// A null entity or one failing the check leaves the original logic untouched.
		if (entity == null || !entity.m_6084_())
			return;
		if (!(entity instanceof net.minecraft.world.entity.Mob))
			return;

		net.minecraft.world.entity.LivingEntity target = ((net.minecraft.world.entity.Mob) entity).m_5448_();
		if (target == null)
			return;

		// Get distance for decision making
		double distance = net.mcreator.jujutsucraft.procedures.GetDistanceProcedure.execute(entity);

		// Health percentage
		float currentHealth = entity instanceof net.minecraft.world.entity.LivingEntity _l ? _l.m_21223_() : 0;
		float maxHealth = entity instanceof net.minecraft.world.entity.LivingEntity _l2 ? _l2.m_21233_() : 1;
		// Health fraction, e.g. 8 of 20 HP gives 0.4, which passes the Overtime threshold below.
		float healthPercent = currentHealth / maxHealth;

		// Check if can use skills (not on cooldown)
		boolean canUseSkill = net.mcreator.jujutsucraft.procedures.LogicStartProcedure.execute(entity);
		// True only while no skill code is stored, so a move already set blocks every pick here.
		boolean notOnCooldown = entity.getPersistentData().m_128459_("skill") == 0;

		// ABILITY 1: Overtime - below half health, 30% chance
		// Strict Checks: Night Only, Toggle Off
		if (canUseSkill && notOnCooldown && healthPercent < 0.5 && Math.random() < 0.3) {
			boolean isNight = false;
			if (world instanceof Level _lvl) {
				// Day time is wrapped to one 24000-tick day, and 13000 to 23000 inclusive counts
				// as night, so 37000 becomes 13000 and qualifies.
				long time = _lvl.m_46468_() % 24000L;
				isNight = time >= 13000L && time <= 23000L;
			}
			boolean isOvertimeActive = entity.getPersistentData().m_128471_("NanamiOvertime");

			// During the day, or with NanamiOvertime already true, the method falls through to the
			// Ratio Blitz checks instead of returning.
			if (isNight && !isOvertimeActive) {
				LOGGER.debug("Nanami AI: Activating OVERTIME!");
				entity.getPersistentData().m_128347_("skill", 1311);
				// Effects are added only on the server, while the skill code is written on both
				// sides.
				if (entity instanceof LivingEntity _entity && !entity.m_9236_().m_5776_())
					_entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false, false));
				return;
			}
		}

		// ABILITY 2: Ratio Blitz (Speed Slam) at mid range once the target has been tracked long enough
		if (canUseSkill && notOnCooldown && distance >= 5 && distance <= 15) {
			// Distances from 5 to under 8 meet both Ratio Blitz branches: this one rolls first,
			// and if it fails, the close-range branch gets its own 35% roll.
			boolean isAvailable = true;
			if (entity instanceof LivingEntity _entity && _entity.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get()))
				isAvailable = false;
			// This branch waits until cnt_target passes 200.
			double targetTimer = entity.getPersistentData().m_128459_("cnt_target");
			if (isAvailable && targetTimer > 200 && Math.random() < 0.25) {
				LOGGER.debug("Nanami AI: Using SPEED SLAM (Ratio Blitz)!");
				entity.getPersistentData().m_128347_("skill", 1312);
				if (entity instanceof LivingEntity _entity && !entity.m_9236_().m_5776_()) {
					_entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false, false));
					// The 100-tick cooldown makes both Ratio Blitz branches fail their
					// availability check until it ends.
					_entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), 100, 0, false, false));
				}
				return;
			}
		}

		// Target close range (< 8m) check for Ratio Blitz (Speed Slam)
		if (canUseSkill && notOnCooldown && distance >= 3 && distance < 8) {
			// Unlike the mid-range branch, this one ignores cnt_target.
			boolean isAvailable = true;
			if (entity instanceof LivingEntity _entity && _entity.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get()))
				isAvailable = false;
			if (isAvailable && Math.random() < 0.35) { // Higher chance at close range
				LOGGER.debug("Nanami AI: Using SPEED SLAM (Close Range)!");
				entity.getPersistentData().m_128347_("skill", 1312);
				if (entity instanceof LivingEntity _entity && !entity.m_9236_().m_5776_()) {
					_entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false, false));
					_entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), 100, 0, false, false));
				}
				return;
			}
		}
	}
}
