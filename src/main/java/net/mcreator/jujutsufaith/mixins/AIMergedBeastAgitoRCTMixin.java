/*
 * Runs at the head of every AIMergedBeastAgitoProcedure.execute call and extends the mob's
 * behaviour. It shares state with the original procedure through persistent-data keys such as
 * skill, cnt_x, BaseCursePower, rct_heal_used and friend_num. It runs the AI and follow
 * procedures, tops up two long effects, then sends skill 99 and the 4 range to custom thunder
 * procedures and cancels the original. Otherwise it counts calls that have a valid target in cnt_x
 * and, once idle past 10, rolls a random move. Later blocks heal the mob itself while RCT is
 * active, heal same-friend_num neighbours every 40 ticks, and clear cnt_x when such an ally is
 * near death.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.procedures.AIMergedBeastAgitoProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIMergedBeastAgitoProcedure.class, remap = false)
public class AIMergedBeastAgitoRCTMixin {

	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void enhanceAgito(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		// Returning without cancelling lets the original procedure run unchanged for a null entity
		// or one that fails the check below.
		if (entity == null)
			return;
		if (!entity.m_6084_())
			return;
		CompoundTag data = entity.getPersistentData();
		double skill = data.m_128459_("skill");

		// Both shared procedures run before any branch, so they still run on calls that later
		// cancel the original.
		net.mcreator.jujutsucraft.procedures.AIActiveProcedure.execute(world, x, y, z, entity);
		net.mcreator.jujutsucraft.procedures.FollowEntityProcedure.execute(world, entity);

		// Base stats scaled from Strength
		double NUM1 = 15 + Math.round(data.m_128459_("Strength") * 0.25);
		// With Strength 40, NUM1 is 15 + 10 = 25; NUM1 never drops below 15 for non-negative
		// Strength, so NUM2 is then always min(3, 3) = 3.
		double NUM2 = Math.min(Math.floor(NUM1 / 4.0), 3);

		// Passive strength boost
		if (entity instanceof LivingEntity _livingEntity2 && !_livingEntity2.m_21023_(MobEffects.f_19600_)) {
			// The effect is added only when absent, so an existing one keeps its old amplifier
			// even if Strength changes later.
			_livingEntity2.m_7292_(new MobEffectInstance(MobEffects.f_19600_, Integer.MAX_VALUE, (int) NUM1, false, false));
		}

		// Resistance, raised when below the scaled level
		int currentResistLevel = 0;
		if (entity instanceof LivingEntity _livingEntity && _livingEntity.m_21023_(MobEffects.f_19606_)) {
			currentResistLevel = _livingEntity.m_21124_(MobEffects.f_19606_).m_19564_();
		}
		// The effect is reapplied only when the current amplifier is lower, so a stronger one from
		// another source is kept; with no effect the level reads 0 and NUM2 is applied.
		if (currentResistLevel < NUM2) {
			if (entity instanceof LivingEntity _livEnt) {
				_livEnt.m_7292_(new MobEffectInstance(MobEffects.f_19606_, Integer.MAX_VALUE, (int) NUM2, false, false));
			}
		}

		// Skill 99 is set by the random roll below; while it stays 99, each call runs the jump
		// procedure and suppresses the original.
		if (skill == 99) {
			// Agito Thunder Jump - Warp to golden thunder strike
			net.mcreator.jujutsufaith.procedures.GaragaraJumpThunderProcedure.execute(world, entity);
			// Re-reads the tag instead of the local copy because the jump procedure may have
			// cleared skill to 0 during this call.
			if (data.m_128459_("skill") == 0) {
				net.mcreator.jujutsucraft.procedures.ResetCounterProcedure.execute(entity);
			}
			ci.cancel();
			return;
		} else if (skill == 4 || (skill >= 4.1 && skill < 5)) {
			// Matches exactly 4 or anything from 4.1 up to below 5; values strictly between 4 and
			// 4.1 fall through to the logic below.
			net.mcreator.jujutsufaith.procedures.NueThunderBeamProcedure.execute(world, entity);
			ci.cancel();
			return;
		}

		LivingEntity target = (entity instanceof Mob mob) ? mob.m_5448_() : null;

		if (target != null && target.m_6084_()) {
			// cnt_x counts consecutive calls with a valid target and drops to 0 in the else branch
			// once there is none.
			data.m_128347_("cnt_x", data.m_128459_("cnt_x") + 1);

			// A roll needs an idle mob and at least 11 counted calls, e.g. cnt_x 11 with skill 0.
			if (skill == 0 && data.m_128459_("cnt_x") > 10) {
				boolean isOnCooldown = false;
				if (entity instanceof LivingEntity _livingEntity7 && _livingEntity7.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get()))
					isOnCooldown = true;

				if (!isOnCooldown) {
					// rnd lies in [0, 1): below 0.15 picks the beam, 0.15 to 0.35 the jump, and
					// the remaining 0.65 a plain attack.
					double rnd = entity.m_9236_().m_213780_().m_188501_();

					if (rnd < 0.15) {
						// Thunder beam (15%)
						net.mcreator.jujutsucraft.procedures.ResetCounterProcedure.execute(entity);
						data.m_128347_("skill", 4);
						data.m_128347_("cnt_x", 0);
						data.m_128347_("COOLDOWN_TICKS", 100);
						if (entity instanceof LivingEntity _livingEntity8) {
							// The 100-tick cooldown makes the check above skip rolls until it
							// expires.
							_livingEntity8.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), 100, 0, false, false));
							_livingEntity8.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false, false));
						}
						net.mcreator.jujutsufaith.procedures.NueThunderBeamProcedure.execute(world, entity);
						ci.cancel();
						return;
					} else if (rnd < 0.35) {
						// Thunder jump (20%)
						net.mcreator.jujutsucraft.procedures.ResetCounterProcedure.execute(entity);
						data.m_128347_("skill", 99);
						data.m_128347_("cnt_x", 0);
						data.m_128347_("COOLDOWN_TICKS", 120);
						net.mcreator.jujutsufaith.procedures.GaragaraJumpThunderProcedure.execute(world, entity);
						ci.cancel();
						return;
					} else {
						// Implicit Attack (65%)
						data.m_128347_("cnt_x", 0);
						net.mcreator.jujutsucraft.procedures.ResetCounterProcedure.execute(entity);
						// cnt_x is cleared first so the next roll again waits for more than 10
						// counted calls.
						net.mcreator.jujutsucraft.procedures.CalculateAttackProcedure.execute(world, entity);
						// Not cancelled, so the original procedure still runs
					}
				}
			}
		} else {
			data.m_128347_("cnt_x", 0);
		}
		// --- RCT (Reverse Cursed Technique) Logic - Self Healing ---
		if (entity instanceof LivingEntity _livingEntity20 && _livingEntity20.m_21023_(JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get())) {
			// Self-healing runs only below 70% health, e.g. 13 of 20 HP gives 0.65.
			float _hp = _livingEntity20.m_21223_() / _livingEntity20.m_21233_();
			if (_hp < 0.70f) {
				// Heal amount per tick from the RCT effect level
				double baseCursePower = data.m_128459_("BaseCursePower");

				int effectLevel = _livingEntity20.m_21023_(JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get())
						? (_livingEntity20.m_21124_(JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get()).m_19564_() + 1)
						: 1;
				// The level is amplifier + 1: amplifier 0 gives 12.5 and a heal of 1.25, amplifier
				// 1 gives 25 and 2.5.
				double healAmountPercent = (effectLevel * 12.5); // 12.5% per level
				double healAmount = healAmountPercent * 0.1;

				// Check limits
				double usedHealStr = data.m_128459_("rct_heal_used");
				// Fatigue, applied further down when usage runs high, blocks this self-heal and
				// the ally heal below.
				boolean isFatigued = entity instanceof LivingEntity _livEnt41
						&& ((Object)_livEnt41 instanceof LivingEntity _livEnt
								? _livEnt.m_21023_(JujutsucraftModMobEffects.FATIGUE.get())
								: false);

				if (!isFatigued && baseCursePower > 0) {
					// Heal through the jjc_heal command
					if (world instanceof ServerLevel _level) {
						// Failures are swallowed, so the cost and usage below are still recorded
						// even if no heal happened; the pool is floored at 0, so a pool of 0.1
						// still heals once and then becomes 0.
						try {
							net.minecraft.commands.CommandSourceStack _src = _level.m_7654_().m_129893_().m_81329_(entity).m_81324_()
									.m_81358_(4);
							_level.m_7654_().m_129892_().m_230957_(_src, "jjc_heal " + healAmount);
						} catch (Exception e) {
							// Command failures are ignored
						}
						// Consume 0.25 cursed power per tick
						data.m_128347_("BaseCursePower", Math.max(baseCursePower - 0.25, 0));
						// Record heal usage
						data.m_128347_("rct_heal_used", usedHealStr + healAmount);
						// White Particles for Self Heal
						_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_WHITE.get(),
								entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(), 3, 0.3, 0.3, 0.3, 0.05);
					}
				}

				// Check for Fatigue every 8 seconds (160 ticks)
				if (entity.f_19797_ % 160 == 0) {
					// Reached only on ticks that are multiples of 160 while RCT is active and
					// health is under 70%, so usage only builds up and is checked in that state.
					double currentMaxHeal = data.m_128459_("BaseCursePower");
					// Usage is compared with 90% of the remaining pool, e.g. pool 10 with 9.5 used
					// exceeds 9 and applies fatigue; usedHealStr holds the value read before this
					// call's heal was added.
					if (usedHealStr > currentMaxHeal * 0.9) {
						// Apply Fatigue if not already applied (prevents duration reset spam)
						boolean hasFatigue = (entity instanceof LivingEntity _chkEnt)
								? _chkEnt.m_21023_(JujutsucraftModMobEffects.FATIGUE.get())
								: false;
						if (!hasFatigue && !entity.m_9236_().m_5776_()) {
							if (entity instanceof LivingEntity _livingEntity29)
								_livingEntity29.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.FATIGUE.get(), 160, 0, false, false));
						}
					}
					// Usage resets every window whether or not fatigue was applied, so the check
					// reflects only the last 160 ticks.
					data.m_128347_("rct_heal_used", 0); // Reset usage counter
				}
			}
		}

		// --- Ally healing (every 40 ticks) ---
		if (entity.f_19797_ % 40 == 0) {
			// Heal nearby allies (same friend_num) below 90% HP
			int effectLevel = entity instanceof LivingEntity _ent
					&& _ent.m_21023_(JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get())
							? _ent.m_21124_(JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get()).m_19564_() + 1
							: 1;
			// Level 1 gives a 15-point heal costing 3 cursed power; level 2 gives 20 costing 4.
			double targetHeal = 10.0 + (effectLevel * 5.0);
			double requiredCP = targetHeal / 5.0;

			// The box is the entity's position inflated by 10 in every direction, and the mob
			// itself is filtered out.
			for (Entity _entityiterNCHE : world.m_6249_(entity,
					new AABB(entity.m_20182_(), entity.m_20182_()).m_82400_(10), e -> e instanceof LivingEntity && e != entity)) {
				if (_entityiterNCHE instanceof LivingEntity _living) {
					double _hp = _living.m_21223_() / _living.m_21233_();
					double targetNum = data.m_128459_("friend_num");
					double candidateNum = _living.getPersistentData().m_128459_("friend_num");
					// Allies must share the exact friend_num value and be under 90% health.
					if (targetNum == candidateNum && !(_hp >= 0.9f)) {
						// Skip when there is not enough cursed power
						double currentCP = data.m_128459_("BaseCursePower");
						if (currentCP >= requiredCP) { // Then heal
							boolean isFatigued = entity instanceof LivingEntity _livEnt2
									&& ((Object)_livEnt2 instanceof LivingEntity _livEnt3
											? _livEnt3.m_21023_(JujutsucraftModMobEffects.FATIGUE.get())
											: false);
							if (!isFatigued && world instanceof ServerLevel _level) {

								try {
									net.minecraft.commands.CommandSourceStack _src = _level.m_7654_().m_129893_()
											.m_81329_(_entityiterNCHE).m_81324_().m_81358_(4);
									_level.m_7654_().m_129892_().m_230957_(_src, "jjc_heal " + targetHeal);
								} catch (Exception e) {
									// Command failures are ignored
								}

								// The check above keeps this from going negative; the cost is
								// charged even if the command threw.
								data.m_128347_("BaseCursePower", currentCP - requiredCP); // Deduct
								// White Particles (Support)
								_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_WHITE.get(),
										_entityiterNCHE.m_20185_(), _entityiterNCHE.m_20186_() + _entityiterNCHE.m_20206_() * 0.5, _entityiterNCHE.m_20189_(),
										6, 0.4, 0.4, 0.4, 0.08);
							}
						}
					}
				}
			}
		}
		// Reset the attack counter when a nearby ally is below 20% HP
		if (entity instanceof Mob && (((Mob) entity).m_5448_() != null)) {
			// Every 20 ticks, the first ally found under 20% health with the same friend_num
			// clears cnt_x, which postpones the next random move.
			if (entity.f_19797_ % 20 == 0) {
				for (Entity _entityiterNCHE : world.m_6249_(entity,
						new AABB(entity.m_20182_(), entity.m_20182_()).m_82400_(10), e -> e instanceof LivingEntity && e != entity)) {
					if (_entityiterNCHE instanceof LivingEntity _livEnt
							&& data.m_128459_("friend_num") == _livEnt.getPersistentData().m_128459_("friend_num")
							&& _livEnt.m_21223_() / _livEnt.m_21233_() < 0.2f) {
						data.m_128347_("cnt_x", 0);
						break;
					}
				}
			}
		}
	}
}
