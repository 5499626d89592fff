/*
 * Runs a four-phase dash-and-slam move, one step per call, with the phase kept under "cnt3" and a
 * per-phase tick counter under "cnt2" in the entity's persistent data. Phase 0 charges for ten
 * calls, saving the look direction and building a damage bonus in "cnt6". Phase 1 dashes along
 * that direction until it hits a target, meets a wall or runs six ticks, then stores the stop
 * point as the impact position. Phase 2 holds the entity still and plays the swing. Phase 3 deals
 * slam damage and sends ground-following rings out from the impact point, then clears the state
 * and applies a cooldown.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.Comparator;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.procedures.EntityVectorProcedure;
import net.mcreator.jujutsucraft.procedures.InsideSolidCalculateProcedure;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.mcreator.jujutsucraft.procedures.StepBlockProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class NanamiSpeedSlamProcedure {
	/**
	 * Dispatches on the stored phase; each phase resets "cnt2" to 0 and advances "cnt3" when it
	 * finishes, so repeated calls walk through phases 0 to 3 in order.
	 */
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		double cnt3 = entity.getPersistentData().m_128459_("cnt3");
		entity.f_19789_ = 0;

		// A "cnt3" value outside 0 to 3 matches no branch, so the call does nothing beyond the
		// reset above.
		if (cnt3 == 0) {
			executePhase0(world, x, y, z, entity);
		} else if (cnt3 == 1) {
			executePhase1(world, x, y, z, entity);
		} else if (cnt3 == 2) {
			executePhase2(world, x, y, z, entity);
		} else if (cnt3 == 3) {
			executePhase3(world, x, y, z, entity);
		}
	}

	/**
	 * Charge phase. It counts calls in "cnt2" and moves on to phase 1 on the tenth call.
	 */
	private static void executePhase0(LevelAccessor world, double x, double y, double z, Entity entity) {
		entity.getPersistentData().m_128347_("cnt2", (entity.getPersistentData().m_128459_("cnt2") + 1));

		// On the first charge tick the counters are set and the dash direction and sound are fixed
		// once. This check relies on "cnt2" being 0 on entry, which the other phases and the
		// cleanup leave behind.
		if (entity.getPersistentData().m_128459_("cnt2") == 1) {
			entity.getPersistentData().m_128347_("cnt4", 0);
			entity.getPersistentData().m_128347_("cnt7", 0);

			// Gives a 15-tick effect at amplifier 4 that lasts through the charge; it is removed
			// below when the charge ends.
			if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
				_entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 15, 4, false, false));

			// The look vector is saved once here, so the dash keeps this direction even if the
			// entity turns while charging.
			var lookVec = entity.m_20154_();
			entity.getPersistentData().m_128347_("x_power", lookVec.f_82479_);
			entity.getPersistentData().m_128347_("y_power", lookVec.f_82480_);
			entity.getPersistentData().m_128347_("z_power", lookVec.f_82481_);

			entity.getPersistentData().m_128347_("start_x", entity.m_20185_());
			entity.getPersistentData().m_128347_("start_y", entity.m_20186_());
			entity.getPersistentData().m_128347_("start_z", entity.m_20189_());

			if (world instanceof Level _level && !_level.m_5776_()) {
				_level.m_5594_(null, BlockPos.m_274561_(x, y, z), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.end_gateway.spawn")), SoundSource.NEUTRAL, 0.3F, 0.5F);
			}
		}

		// The bonus grows by 0.5 per call while it is below 5. Starting from 0, ten charge calls
		// reach exactly 5, which phase 3 turns into a damage multiplier of 1 + 5 × 0.1 = 1.5.
		if (entity.getPersistentData().m_128459_("cnt6") < 5) {
			entity.getPersistentData().m_128347_("cnt6", entity.getPersistentData().m_128459_("cnt6") + 0.5);
		}

		if (world instanceof ServerLevel _level) {
			_level.m_8767_(ParticleTypes.f_123797_, x, y + entity.m_20206_() * 0.5, z, 2, 0.25, 0.25, 0.25, 0.25);
			_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_BLUE.get(), x, y + entity.m_20206_() * 0.5, z, 3, 0.3, 0.3, 0.3, 0.2);
		}

		// After ten calls the charge ends, the effect added on tick 1 is removed, and a burst is
		// spawned whose size follows the entity size.
		if (entity.getPersistentData().m_128459_("cnt2") >= 10) {
			entity.getPersistentData().m_128347_("cnt2", 0);
			entity.getPersistentData().m_128347_("cnt3", 1);

			if (entity instanceof LivingEntity _entity)
				_entity.m_21195_(MobEffects.f_19597_);

			if (world instanceof ServerLevel _level) {
				double range = ReturnEntitySizeProcedure.execute(entity);

				// The particle count is 10 × range, cast to int: a range of 1 gives 10 particles
				// and a range of 1.5 gives 15.
				_level.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), (int) ((10) * range), 0.25, 0.1, 0.25, 0.5);
			}
		}
	}

	/**
	 * Dash phase. Each call moves the entity along the saved direction, looks for one target
	 * nearby, and ends after six calls or earlier on a hit or a wall.
	 */
	private static void executePhase1(LevelAccessor world, double x, double y, double z, Entity entity) {
		entity.getPersistentData().m_128347_("cnt2", (entity.getPersistentData().m_128459_("cnt2") + 1));

		// --- Physics & Movement ---
		if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
			_entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.HIGH_SPEED.get(), 5, 0, false, false));

		// The saved direction is scaled by 2.5 on every tick, so the dash speed stays the same
		// throughout the phase.
		double xPower = entity.getPersistentData().m_128459_("x_power") * 2.5;
		double yPower = entity.getPersistentData().m_128459_("y_power") * 2.5;
		double zPower = entity.getPersistentData().m_128459_("z_power") * 2.5;

		// This is checked before moving. If the entity is inside a solid it is not moved this
		// tick, and the transition below ends the dash at once.
		boolean insideWall = InsideSolidCalculateProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_20206_(), entity.m_20205_());

		if (!insideWall) {
			// The first dash tick goes through EntityVectorProcedure; later ticks set the motion
			// directly to the same scaled vector.
			if (entity.getPersistentData().m_128459_("cnt2") == 1) {
				EntityVectorProcedure.execute(entity, xPower, yPower, zPower);
			} else {
				entity.m_20256_(new Vec3(xPower, yPower, zPower));
			}

			StepBlockProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity, xPower, yPower, zPower);
		}

		// --- Visuals ---
		if (world instanceof ServerLevel _level) {
			_level.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_(), 3, 0.3, 0.2, 0.3, 0.1);
			_level.m_8767_(ParticleTypes.f_123797_, entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_(), 2, 0.2, 0.1, 0.2, 0.05);
		}

		// --- Collision Detection ---
		boolean hitDetected = false;

		// Targets are searched around the middle of the entity's height rather than its feet.
		Vec3 _center = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_());
		double range = ReturnEntitySizeProcedure.execute(entity);

		// The box reaches 3 × range on every side of the centre, and the list is sorted by squared
		// distance. Because the loop breaks on the first success, at most one target, the nearest
		// accepted one, counts as a hit per tick.
		for (Entity entityiterator : world.m_6443_(Entity.class, new AABB(_center, _center).m_82400_(3 * range), e -> true).stream().sorted(Comparator.comparingDouble(_entcnd -> _entcnd.m_20238_(_center))).toList()) {
			// The entity itself, anything that is not living, and dead entities are skipped before
			// LogicAttackProcedure is asked.
			if (entity != entityiterator && entityiterator instanceof LivingEntity && entityiterator.m_6084_()) {
				if (LogicAttackProcedure.execute(world, entity, entityiterator)) {
					hitDetected = true;

					if (world instanceof ServerLevel _level) {
						_level.m_8767_(ParticleTypes.f_123747_, entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_(), 1, 0, 0, 0, 0);
					}

					break;
				}
			}
		}

		// --- Transition to Phase 2 (Slam) ---
		if (entity.getPersistentData().m_128459_("cnt2") >= 6 || hitDetected || insideWall) {
			// Motion is zeroed so the entity stops where the dash ended. That spot becomes the
			// impact point that phases 2 and 3 use as the centre of every effect.
			entity.m_20256_(Vec3.f_82478_);
			entity.getPersistentData().m_128347_("cnt2", 0);
			entity.getPersistentData().m_128347_("cnt3", 2);

			entity.getPersistentData().m_128347_("impactX", entity.m_20185_());
			entity.getPersistentData().m_128347_("impactY", entity.m_20186_());
			entity.getPersistentData().m_128347_("impactZ", entity.m_20189_());
		}
	}

	/**
	 * Wind-up phase. It lasts five calls, freezes the entity in place, and starts the swing
	 * animation on the third call.
	 */
	private static void executePhase2(LevelAccessor world, double x, double y, double z, Entity entity) {
		entity.getPersistentData().m_128347_("cnt2", (entity.getPersistentData().m_128459_("cnt2") + 1));

		// Re-applies a 10-tick effect at amplifier 9 on every call; the cleanup in phase 3 removes
		// it.
		if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
			_entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 9, false, false));

		// Motion is cleared on every call, not just once, so nothing carries the entity away
		// during the wind-up.
		entity.m_20256_(Vec3.f_82478_);

		if (world instanceof ServerLevel _level) {
			double impactX = entity.getPersistentData().m_128459_("impactX");
			double impactY = entity.getPersistentData().m_128459_("impactY");
			double impactZ = entity.getPersistentData().m_128459_("impactZ");

			_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_BLUE.get(), impactX, impactY + 0.5, impactZ, 5, 0.5, 0.25, 0.5, 0.3);

			// The marker particle is spawned only on the first wind-up tick, while the blue
			// particles repeat on every tick.
			if (entity.getPersistentData().m_128459_("cnt2") == 1) {
				_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_NANAMI_2.get(), impactX, impactY + 0.5, impactZ, 1, 0, 0, 0, 0);
			}
		}

		if (entity.getPersistentData().m_128459_("cnt2") == 3) {
			if (entity instanceof LivingEntity _entity) {
				// The main-hand swing is triggered and the two animation attributes are set (4 and
				// 0) only if the entity has them. PlayAnimationProcedure is called after that; the
				// cleanup sets both attributes back to 0.
				_entity.m_21011_(InteractionHand.MAIN_HAND, true);

				if (_entity.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get()))
					_entity.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(4);

				if (_entity.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_2.get()))
					_entity.m_21051_(JujutsucraftModAttributes.ANIMATION_2.get()).m_22100_(0);

				PlayAnimationProcedure.execute(world, entity);
			}
		}

		if (entity.getPersistentData().m_128459_("cnt2") >= 5) {
			entity.getPersistentData().m_128347_("cnt2", 0);
			entity.getPersistentData().m_128347_("cnt3", 3);
		}
	}

	/**
	 * Slam phase. "cnt2" counts from 1 upward: ticks 1 to 8 deal the slam, ticks 3 to 11 draw the
	 * first ripple, ticks 20, 23, 26 and 29 fire the strike rings, and tick 41 runs the cleanup.
	 */
	private static void executePhase3(LevelAccessor world, double x, double y, double z, Entity entity) {
		entity.getPersistentData().m_128347_("cnt2", (entity.getPersistentData().m_128459_("cnt2") + 1));

		double impactX = entity.getPersistentData().m_128459_("impactX");
		double impactY = entity.getPersistentData().m_128459_("impactY");
		double impactZ = entity.getPersistentData().m_128459_("impactZ");
		// The charge bonus is read once and used by both the slam damage and the ring damage.
		double cnt6 = entity.getPersistentData().m_128459_("cnt6");
		double range = ReturnEntitySizeProcedure.execute(entity);

		// --- SLAM EFFECT (Tick 1-8) ---
		if (entity.getPersistentData().m_128459_("cnt2") <= 8) {
			// Each of the eight slam ticks makes a zero-power explosion with no block interaction
			// at the impact point, together with particles and sounds.
			if (world instanceof Level _level && !_level.m_5776_())
				_level.m_254849_(null, impactX, impactY, impactZ, 0, Level.ExplosionInteraction.NONE);

			if (world instanceof ServerLevel _level) {
				_level.m_8767_(ParticleTypes.f_123813_, impactX, impactY, impactZ, 25, 0.7, 0.2, 0.7, 0.5);
				_level.m_8767_(ParticleTypes.f_123796_, impactX, impactY, impactZ, 50, 0.7, 0.2, 0.7, 1.0);
				_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_BLUE.get(), impactX, impactY, impactZ, 50, 0.7, 0.2, 0.7, 1.0);
				_level.m_8767_(ParticleTypes.f_123797_, impactX, impactY, impactZ, 30, 0.5, 0.1, 0.5, 0.3);
			}

			if (world instanceof Level _level && !_level.m_5776_()) {
				_level.m_5594_(null, BlockPos.m_274561_(impactX, impactY, impactZ), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.zombie.break_wooden_door")), SoundSource.NEUTRAL, 4.0F, 1.0F);
				_level.m_5594_(null, BlockPos.m_274561_(impactX, impactY, impactZ), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.anvil.land")), SoundSource.NEUTRAL, 2.0F, 0.8F);
			}

			// Impact Damage
			double damageMultiplier = 1 + (cnt6 * 0.1);

			// The slam values are written under "Damage", "Range", "knockback" and "attack" just
			// before RangeAttackProcedure runs at the impact point. With a bonus of 5, Damage is
			// 35 × 1.5 = 52.5. The ring strikes later overwrite "Damage" and "knockback" under the
			// same keys.
			entity.getPersistentData().m_128347_("Damage", 35 * damageMultiplier);
			entity.getPersistentData().m_128347_("Range", 6 * range);
			entity.getPersistentData().m_128347_("knockback", 2);
			entity.getPersistentData().m_128379_("attack", true);

			RangeAttackProcedure.execute(world, impactX, impactY, impactZ, entity);
		} else {
			// From tick 9 on, the "attack" flag is cleared on every call.
			entity.getPersistentData().m_128379_("attack", false);
		}

		// --- RIPPLE 1: CURSE POWER SHOCKWAVE (Slow, Continuous) ---
		// Continues until cnt2 reaches 11
		if (entity.getPersistentData().m_128459_("cnt2") >= 3 && entity.getPersistentData().m_128459_("cnt2") <= 11) {
			// The ring radius grows by 3 per tick from the impact point: 0 at tick 3, 12 at tick 7
			// and 24 at tick 11.
			double waveRadius = (entity.getPersistentData().m_128459_("cnt2") - 3) * 3.0;

			// Create a ring effect at current radius
			for (int i = 0; i < 20; i++) {
				// Twenty directions 18° apart cover the full circle, and each direction draws
				// three points at radius, radius + 1 and radius + 2.
				double rad = Math.toRadians(i * 18);

				for (int j = 0; j < 3; j++) {
					double currentRadius = waveRadius + j;
					double xPos = impactX + Math.cos(rad) * currentRadius;
					double yPos = impactY;
					double zPos = impactZ + Math.sin(rad) * currentRadius;

					// Ground/Ceiling Raycast
					boolean logic_a = false;

					// Moves the point onto a surface. If the block at the point passes the state
					// test, it steps up until a block fails it. If the block below fails, it steps
					// down until the block below passes. Otherwise the point already sits on a
					// surface. The step limit is round(2 × radius), so at radius 0 only the last
					// case can place particles.
					if (world.m_8055_(BlockPos.m_274561_(xPos, yPos, zPos)).m_60815_()) {
						for (int _index0 = 0; _index0 < (int) (Math.round(currentRadius * 2)); _index0++) {
							yPos += 1;

							if (!world.m_8055_(BlockPos.m_274561_(xPos, yPos, zPos)).m_60815_()) {
								logic_a = true;

								break;
							}
						}
					} else if (!world.m_8055_(BlockPos.m_274561_(xPos, yPos - 1, zPos)).m_60815_()) {
						for (int _index1 = 0; _index1 < (int) (Math.round(currentRadius * 2)); _index1++) {
							yPos -= 1;

							if (world.m_8055_(BlockPos.m_274561_(xPos, yPos - 1, zPos)).m_60815_()) {
								logic_a = true;

								break;
							}
						}
					} else {
						// A point whose search runs out of steps leaves this flag false, and no
						// particles are drawn for it.
						logic_a = true;
					}

					if (logic_a) {
						if (world instanceof ServerLevel _level) {
							_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_BLUE.get(), xPos, yPos, zPos, 6, 0.5, 0.25, 0.5, 0.1);
							_level.m_8767_(ParticleTypes.f_123796_, xPos, yPos, zPos, 1, 0.2, 0.2, 0.2, 0.2);
							_level.m_8767_(ParticleTypes.f_123797_, xPos, yPos, zPos, 2, 0.15, 0.1, 0.15, 0.05);
						}
					}
				}
			}
		}

		// --- RIPPLE 2: EXPANDING STRIKE RINGS ---
		// Fires every third tick while cnt2 is between 20 and 30.
		if (entity.getPersistentData().m_128459_("cnt2") >= 20 && entity.getPersistentData().m_128459_("cnt2") <= 30 && (int) (entity.getPersistentData().m_128459_("cnt2")) % 3 == 2) {
			// "cnt4" was set to 0 at the start of the charge, so the four ring strikes see it as 1
			// to 4. Tick 20 is the first tick where 20 % 3 == 2, followed by 23, 26 and 29.
			entity.getPersistentData().m_128347_("cnt4", (entity.getPersistentData().m_128459_("cnt4") + 1));

			for (int i = 0; i < 72; i++) {
				// The strike radius is (cnt4 − 0.5) × 6, giving rings at 3, 9, 15 and 21 blocks.
				double strikeRadius = (entity.getPersistentData().m_128459_("cnt4") - 0.5) * 6.0;
				// The 72 points are 5° apart, and each gets a random extra of up to 10°, so
				// neighbouring points overlap and the ring looks uneven.
				double rad = Math.toRadians((i * 5) + (Math.random() * 10));
				double xPos = impactX + Math.cos(rad) * strikeRadius;
				double yPos = impactY;
				double zPos = impactZ + Math.sin(rad) * strikeRadius;

				// Ground Raycast
				boolean logic_a = false;

				// This is the same surface search as in the first ripple, with a step limit of
				// round(2 × strikeRadius); the 3-block ring allows 6 steps.
				if (world.m_8055_(BlockPos.m_274561_(xPos, yPos, zPos)).m_60815_()) {
					for (int _index2 = 0; _index2 < (int) (Math.round(strikeRadius * 2)); _index2++) {
						yPos += 1;

						if (!world.m_8055_(BlockPos.m_274561_(xPos, yPos, zPos)).m_60815_()) {
							logic_a = true;

							break;
						}
					}
				} else if (!world.m_8055_(BlockPos.m_274561_(xPos, yPos - 1, zPos)).m_60815_()) {
					for (int _index3 = 0; _index3 < (int) (Math.round(strikeRadius * 2)); _index3++) {
						yPos -= 1;

						if (world.m_8055_(BlockPos.m_274561_(xPos, yPos - 1, zPos)).m_60815_()) {
							logic_a = true;

							break;
						}
					}
				} else {
					logic_a = true;
				}

				if (logic_a) {
					if (world instanceof ServerLevel _level) {
						_level.m_8767_(ParticleTypes.f_123813_, xPos, yPos, zPos, 6, 0.5, 0.5, 0.5, 0.2);
						_level.m_8767_(ParticleTypes.f_123796_, xPos, yPos, zPos, 6, 0.5, 0.5, 0.5, 0.5);
						_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_BLUE.get(), xPos, yPos, zPos, 6, 0.5, 0.5, 0.5, 0.5);
						_level.m_8767_(ParticleTypes.f_123797_, xPos, yPos, zPos, 3, 0.3, 0.2, 0.3, 0.1);
					}

					if (world instanceof Level _level && !_level.m_5776_()) {
						_level.m_5594_(null, BlockPos.m_274561_(xPos, yPos, zPos), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.zombie.break_wooden_door")), SoundSource.NEUTRAL, 0.02F, 1);
					}

					// Ring damage uses the same bonus: 18 × 1.5 = 27 with a full charge, with
					// knockback 1.2 instead of the slam's 2.
					double damageMultiplier = 1 + (cnt6 * 0.1);

					entity.getPersistentData().m_128347_("Damage", 18 * damageMultiplier);
					entity.getPersistentData().m_128347_("Range", 6 * range);
					entity.getPersistentData().m_128347_("knockback", 1.2);

					// Every ring point that finds a surface runs its own area attack, so one ring
					// can call RangeAttackProcedure up to 72 times in one tick.
					RangeAttackProcedure.execute(world, xPos, yPos, zPos, entity);
				}
			}
		}

		// --- Cleanup ---
		if (entity.getPersistentData().m_128459_("cnt2") > 40) {
			// On tick 41 the animation attributes are set back to 0, the effects added during the
			// move are removed, and a cooldown effect is applied. Its duration is the
			// "COOLDOWN_TICKS" value cast to int.
			if (entity instanceof LivingEntity _entity) {
				if (_entity.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get()))
					_entity.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(0);

				if (_entity.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_2.get()))
					_entity.m_21051_(JujutsucraftModAttributes.ANIMATION_2.get()).m_22100_(0);

				_entity.m_21195_(MobEffects.f_19597_);
				_entity.m_21195_(JujutsucraftModMobEffects.HIGH_SPEED.get());

				if (!_entity.m_9236_().m_5776_())
					_entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), (int) (entity.getPersistentData().m_128459_("COOLDOWN_TICKS")), 0, false, false));
			}

			// The counters go back to 0, including "cnt3", so a later call would start again from
			// phase 0 with no charge bonus left over.
			entity.getPersistentData().m_128347_("skill", 0);
			entity.getPersistentData().m_128347_("cnt1", 0);
			entity.getPersistentData().m_128347_("cnt2", 0);
			entity.getPersistentData().m_128347_("cnt3", 0);
			entity.getPersistentData().m_128347_("cnt4", 0);
			entity.getPersistentData().m_128347_("cnt6", 0);
			entity.getPersistentData().m_128347_("cnt7", 0);

			// The saved direction, start position and impact position are removed from persistent
			// data rather than zeroed.
			entity.getPersistentData().m_128473_("impactX");
			entity.getPersistentData().m_128473_("impactY");
			entity.getPersistentData().m_128473_("impactZ");
			entity.getPersistentData().m_128473_("x_power");
			entity.getPersistentData().m_128473_("y_power");
			entity.getPersistentData().m_128473_("z_power");
			entity.getPersistentData().m_128473_("start_x");
			entity.getPersistentData().m_128473_("start_y");
			entity.getPersistentData().m_128473_("start_z");
			entity.getPersistentData().m_128379_("attack", false);
		}
	}
}
