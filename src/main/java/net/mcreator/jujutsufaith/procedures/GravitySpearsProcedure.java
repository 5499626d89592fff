/*
 * Runs a two-mode ranged ability one tick at a time. Each call to execute advances the counter
 * under "cnt1" and hands that tick to the phase methods. Between calls, all state lives in the
 * caster's persistent data under string keys: the mode flag chosen at the start, the singularity's
 * centre, power and size, and twelve indexed spear slots holding position, direction, pierce
 * count, power and target UUID. The phase methods therefore talk to each other only through those
 * keys. Singularity mode charges, grows a pulling sphere, then collapses it into one blast; spear
 * mode picks targets, launches homing spears, then converges them on one target. cleanupAbility
 * removes the keys once the last phase has passed.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * Enhanced Gravity Spears with Shift Form - Singularity Mode
 *
 * Normal Mode: Launches homing gravity spears at multiple targets (charge time until spears launch at ~18–20 ticks)
 *
 * Shift Mode: Creates a gravitational singularity in front of the caster (longer charge at ticks 1–40; sphere ticks ~41–100)
 */
public class GravitySpearsProcedure {

	// Dust particle colors
	private static final int PURPLE = 0x9B30FF;      // Primary purple
	private static final int DARK_PURPLE = 0x551A8B; // Deep purple
	private static final int BLACK = 0x000000;       // Singularity black

	/**
	 * Called once per tick for each active cast and returns at once for a null entity. Every call
	 * raises cnt1 and cnt2 before any phase work, so a call sees tick 1 only when cnt1 started at
	 * 0.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;

		// Check for shift mode (only when not already charging)
		boolean isShiftVariant = entity.m_6144_()
				&& entity.getPersistentData().m_128459_("cnt1") <= 1;

		// Store shift mode state at the start of the cast only
		if (entity.getPersistentData().m_128459_("cnt1") <= 1) {
			entity.getPersistentData().m_128379_("gravity_shift_mode", isShiftVariant);
		}
		boolean isShiftMode = entity.getPersistentData().m_128471_("gravity_shift_mode");

		// Increment counters
		entity.getPersistentData().m_128347_("cnt1", entity.getPersistentData().m_128459_("cnt1") + 1);
		entity.getPersistentData().m_128347_("cnt2", entity.getPersistentData().m_128459_("cnt2") + 1);

		double cursedEnergy = entity.getPersistentData().m_128459_("cursed_energy");
		// Power grows with the values under "cursed_energy" and "cnt6". For example, 200 and 2
		// give 1 + 1.0 + 0.3 = 2.3.
		double powerMultiplier = 1.0 + (cursedEnergy * 0.005) + (entity.getPersistentData().m_128459_("cnt6") * 0.15);
		double currentTick = entity.getPersistentData().m_128459_("cnt1");

		// Face target while channeling
		LivingEntity target = null;
		// Only a Mob supplies a target here. For any other caster, target stays null, faceTarget
		// is skipped and the phase methods receive null.
		if (entity instanceof Mob mob) {
			target = mob.m_5448_();
		}
		if (target != null) {
			faceTarget(entity, target);
		}

		// Cooldown, animation value and start message run only on the first tick after the
		// increment.
		if (currentTick == 1) {
			initializeAbility(world, entity, isShiftMode);
		}

		// Execute based on mode
		if (isShiftMode) {
			executeSingularityMode(world, entity, currentTick, powerMultiplier, target);
		} else {
			executeSpearStormMode(world, entity, currentTick, powerMultiplier, target);
		}

		// Handle ending
		if (currentTick > (isShiftMode ? 120 : 100)) {
			// Fires on the first tick past the last phase: tick 121 in singularity mode, where
			// collapse spans 101–120, and tick 101 in spear mode, where convergence spans 81–100.
			// It resets cnt1 to 0, so the next call starts a fresh cast.
			cleanupAbility(entity, isShiftMode);
		}
	}

	// ===== SINGULARITY MODE =====

	private static void executeSingularityMode(LevelAccessor world, Entity entity, double tick, double power, LivingEntity target) {
		// Charging phase (1-40 ticks)
		if (tick > 1 && tick <= 40) {
			// Charging covers ticks 2–40, because tick 1 is spent on initializeAbility.
			Vec3 handPos = getHandPosition(entity, 1.5);

			// Freeze the caster
			if (entity instanceof LivingEntity living) {
				// The 40-tick effect is reapplied on every charge tick, so it cannot lapse before
				// charging ends.
				living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3, false, false));
			}

			if (world instanceof ServerLevel serverLevel) {
				// Create swirling vortex
				float chargeProgress = (float) ((tick - 2) / 38.0);
				float size = 0.5f + chargeProgress * 3.0f;

				// Spiraling ring
				for (int i = 0; i < 15; i++) {
					// Fifteen points sit 24° apart, and the whole ring turns 0.3 rad per tick
					// while its shared height bobs with sin(tick × 0.2).
					double angle = tick * 0.3 + (i * (Math.PI * 2 / 15));
					double radius = size * (0.5 + chargeProgress);

					double x = handPos.f_82479_ + Math.cos(angle) * radius;
					double y = handPos.f_82480_ + Math.sin(tick * 0.2) * size * 0.3;
					double z = handPos.f_82481_ + Math.sin(angle) * radius;

					spawnColoredParticle(serverLevel, x, y, z, BLACK, 0.1f);
				}

				// Periodic shake pulse around the charge
				if (tick % 5 == 0) {
					// The shake reach scales with the vortex, e.g. size 2.0 gives a 20-block
					// radius.
					createScreenShake(world, handPos, size * 10, 0.2f);
				}
			}

			if (tick % 10 == 0) {
				// Volume ramps with tick/40: 0.25 at tick 10, 1.5 at tick 40.
				playSound(world, handPos.f_82479_, handPos.f_82480_, handPos.f_82481_,
					"entity.ender_dragon.growl", 1.5f * (float) (tick / 40.0), 0.8f, SoundSource.PLAYERS);
			}

			// Charge indicator
			if (entity instanceof Player player && tick % 5 == 0) {
				// Filled cells are chargePercent/10 and grey cells make up the rest of ten. Tick
				// 25 gives 62%, six filled and four grey; tick 40 gives 100%, all ten filled.
				int chargePercent = (int) ((tick / 40.0) * 100);
				String bar = "§5[§d" + "█".repeat(chargePercent / 10) + "§7" + "█".repeat(10 - chargePercent / 10) + "§5] §lSINGULARITY";
				player.m_5661_(Component.m_237113_(bar), true);
			}
		}

		// Launch singularity (tick 41)
		if (tick == 41) {
			// Tick 41 runs once. This hand position becomes the fixed centre for the rest of the
			// cast, because later phases read the stored coordinates instead of tracking the
			// caster.
			Vec3 handPos = getHandPosition(entity, 1.5);

			if (world instanceof ServerLevel serverLevel) {
				// The helper's return value is used as a cluster count; only a positive count on a
				// Player caster produces a message.
				int torn = GravityTerrainTearHelper.tearTerrainIntoOrbit(serverLevel, handPos, 12.0, handPos, 50, 70);
				if (torn > 0 && entity instanceof Player player) {
					player.m_5661_(Component.m_237113_("§5Torn " + torn + "§7 block clusters into the singularity!"), true);
				}
			}

			// Store singularity data
			entity.getPersistentData().m_128347_("singularity_x", handPos.f_82479_);
			entity.getPersistentData().m_128347_("singularity_y", handPos.f_82480_);
			entity.getPersistentData().m_128347_("singularity_z", handPos.f_82481_);
			// Stored power is twice the cast power, so 2.3 becomes 4.6 for all pull and damage
			// maths. singularity_active gates both later phases, and the collapse blast clears it.
			entity.getPersistentData().m_128347_("singularity_power", power * 2.0);
			entity.getPersistentData().m_128347_("singularity_size", 0.5);
			entity.getPersistentData().m_128379_("singularity_active", true);

			playSound(world, handPos.f_82479_, handPos.f_82480_, handPos.f_82481_,
				"entity.wither.spawn", 3.0f, 0.7f, SoundSource.PLAYERS);
			playSound(world, handPos.f_82479_, handPos.f_82480_, handPos.f_82481_,
				"block.beacon.deactivate", 2.5f, 0.5f, SoundSource.PLAYERS);

			// Launch explosion effect
			if (world instanceof ServerLevel serverLevel) {
				// A 100-particle burst at random points within 3 blocks horizontally and up to 2
				// blocks above the centre.
				for (int i = 0; i < 100; i++) {
					double angle = Math.random() * Math.PI * 2;
					double speed = Math.random() * 3.0;
					serverLevel.m_8767_(ParticleTypes.f_123747_,
						handPos.f_82479_ + Math.cos(angle) * speed,
						handPos.f_82480_ + Math.random() * 2.0,
						handPos.f_82481_ + Math.sin(angle) * speed,
						1, 0, 0, 0, 0);
				}
			}
		}

		// Singularity active phase
		if (tick > 41 && tick <= 100 && entity.getPersistentData().m_128471_("singularity_active")) {
			// age runs from 1 to 59 across ticks 42–100.
			updateSingularity(world, entity, tick - 41);
		}

		// Collapse phase
		if (tick > 100 && tick <= 120 && entity.getPersistentData().m_128471_("singularity_active")) {
			// collapseProgress runs from 1 to 20 across ticks 101–120, and the phase stops early
			// once the flag is cleared.
			collapseSingularity(world, entity, tick - 100);
		}
	}

	/**
	 * Grows the sphere around the stored centre, pulls and damages nearby targets, and writes the
	 * new size back each tick so the collapse uses the last one.
	 */
	private static void updateSingularity(LevelAccessor world, Entity entity, double age) {
		double x = entity.getPersistentData().m_128459_("singularity_x");
		double y = entity.getPersistentData().m_128459_("singularity_y");
		double z = entity.getPersistentData().m_128459_("singularity_z");
		double power = entity.getPersistentData().m_128459_("singularity_power");
		// Example: age 30 gives 3.5; age 59 gives 6.4.
		double size = 0.5 + (age / 60.0) * 6.0; // Grows to about 6.5 blocks

		entity.getPersistentData().m_128347_("singularity_size", size);

		if (world instanceof ServerLevel serverLevel) {
			// Gravity particles orbiting
			for (int i = 0; i < 30; i++) {
				// Thirty points orbit at 1.5 × size, turning 0.5 rad per age step.
				double angle = (age * 0.5) + (i * (Math.PI * 2 / 30));
				double radius = size * 1.5;
				serverLevel.m_8767_(
					JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(),
					x + Math.cos(angle) * radius,
					y,
					z + Math.sin(angle) * radius,
					3,
					0.1, 0.1, 0.1,
					0.05
				);
			}

			// Pull strong affected entities
			AABB pullRange = new AABB(
				x - size * 10, y - size * 5, z - size * 10,
				x + size * 10, y + size * 5, z + size * 10
			);

			// The box reaches 10 × size horizontally and 5 × size vertically, e.g. 35 and 17.5
			// blocks at size 3.5. Only living entities other than the caster that pass
			// LogicAttackProcedure are affected.
			for (Entity target : world.m_45976_(Entity.class, pullRange)) {
				if (target != entity && target instanceof LivingEntity
					&& LogicAttackProcedure.execute(world, entity, target)) {
					LivingEntity livingTarget = (LivingEntity) target;
					Vec3 toCenter = new Vec3(x - target.m_20185_(), y - target.m_20186_(), z - target.m_20189_());
					double distance = toCenter.m_82553_();

					// Targets within 1 block of the centre get no pull or effects; only the
					// close-range damage below applies to them.
					if (distance > 1.0) {
						// Strong pull towards singularity
						double pullStrength = (1.0 - (distance / (size * 10))) * 0.5 * power;
						Vec3 pullForce = toCenter.m_82541_().m_82490_(pullStrength);
						target.m_20256_(target.m_20184_().m_82549_(pullForce).m_82490_(0.9));

						// Apply gravity effects
						livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3, false, false));
						livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 1, false, false));
					}

					// Damage when very close
					if (distance < size * 1.5) {
						// "Damage" and "Range" go into the caster's data just before
						// RangeAttackProcedure, which takes only the world, the centre and the
						// caster. The call repeats for each close target on each tick.
						entity.getPersistentData().m_128347_("Damage", 8.0 * power);
						entity.getPersistentData().m_128347_("Range", size * 3.0);
						RangeAttackProcedure.execute(world, x, y, z, entity);

						// Direct damage lands only at ages 10, 20, 30, 40 and 50, at most five
						// hits of 3 × power each.
						if (age % 10 == 0) {
							livingTarget.m_6469_(entity.m_269291_().m_269425_(), (float) (3.0 * power));
							playSound(world, target.m_20185_(), target.m_20186_(), target.m_20189_(),
								"entity.iron_golem.damage", 0.5f, 1.8f, SoundSource.PLAYERS);
						}
					}
				}
			}

			// Periodic distortion effect
			if (age % 20 == 0) {
				// Runs at ages 20 and 40 only.
				createScreenShake(world, new Vec3(x, y, z), size * 15, 0.3f);
				playSound(world, x, y, z, "block.conduit.ambient", 2.0f, 0.6f, SoundSource.PLAYERS);
			}
		}
	}

	/**
	 * Reads the last size written by updateSingularity, so the blast scales with how far the
	 * sphere grew.
	 */
	private static void collapseSingularity(LevelAccessor world, Entity entity, double collapseProgress) {
		double x = entity.getPersistentData().m_128459_("singularity_x");
		double y = entity.getPersistentData().m_128459_("singularity_y");
		double z = entity.getPersistentData().m_128459_("singularity_z");
		double power = entity.getPersistentData().m_128459_("singularity_power");
		double size = entity.getPersistentData().m_128459_("singularity_size");

		if (world instanceof ServerLevel serverLevel) {
			// Collapse effect
			float implosionFactor = (float) (collapseProgress / 20.0);
			float currentSize = (float) (size * (1.0 - implosionFactor));

			// Implosion particles
			for (int i = 0; i < 50; i++) {
				// Particles scatter within 2 × size horizontally and ±size vertically around the
				// centre.
				double angle = Math.random() * Math.PI * 2;
				double distance = Math.random() * size * 2.0;
				serverLevel.m_8767_(ParticleTypes.f_123745_,
					x + Math.cos(angle) * distance,
					y + Math.random() * size * 2.0 - size,
					z + Math.sin(angle) * distance,
					1, 0, 0, 0, 0.1);
			}

			// Massive damage at full collapse
			if (collapseProgress >= 19) {
				// The blast runs at progress 19 (tick 119). Clearing singularity_active at its end
				// stops execute from calling this again at tick 120, so it fires once. The box
				// spans ±5 × size.
				AABB explosionRange = new AABB(
					x - size * 5, y - size * 5, z - size * 5,
					x + size * 5, y + size * 5, z + size * 5
				);

				for (Entity target : world.m_45976_(Entity.class, explosionRange)) {
					if (target != entity && target instanceof LivingEntity
						&& LogicAttackProcedure.execute(world, entity, target)) {
						double distance = target.m_20275_(x, y, z);
						// The multiplier is 1 − reading / (9 · size²). At size 6.4, 9 · size² ≈
						// 368.6, so a squared distance of 100 (10 blocks) gives about 0.73, i.e.
						// 60 × power × 0.73 damage.
						double damageMultiplier = 1.0 - (distance / (size * size * 9));

						// Each target takes its own share once; targets at or past 3×size take none.
						if (damageMultiplier > 0) {
							((LivingEntity) target).m_6469_(entity.m_269291_().m_269425_(), (float) (60.0 * power * damageMultiplier));
						}

						// Apply powerful effects
						if (target instanceof LivingEntity livingTarget) {
							// These effects reach every checked target in the box, including those
							// past the damage cutoff.
							livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 1, false, false));
							livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 0, false, false));
						}
					}
				}

				// Massive explosion particles
				for (int i = 0; i < 200; i++) {
					double angle = Math.random() * Math.PI * 2;
					double angle2 = Math.random() * Math.PI;
					double speed = 0.5 + Math.random() * 1.0;
					// With a count of 0, the three offsets are sent as a motion vector, giving a
					// spherical burst from the centre at speeds of 0.5–1.5.
					serverLevel.m_8767_(ParticleTypes.f_123799_,
						x, y, z,
						0,
						Math.sin(angle2) * Math.cos(angle) * speed,
						Math.cos(angle2) * speed,
						Math.sin(angle2) * Math.sin(angle) * speed,
						0.1);
				}

				// Ring wave effect
				for (int r = 1; r <= 5; r++) {
					// Five rings with radii of 1–5 blocks, each of 20 particles set 18° apart.
					int radius = r;
					for (int i = 0; i < 20; i++) {
						double angle = i * (Math.PI / 10);
						serverLevel.m_8767_(ParticleTypes.f_123813_,
							x + Math.cos(angle) * radius, y, z + Math.sin(angle) * radius,
							1, 0, 0, 0, 0);
					}
				}

				playSound(world, x, y, z, "entity.generic.explode", 4.0f, 0.5f, SoundSource.PLAYERS);
				playSound(world, x, y, z, "entity.ender_dragon.death", 3.0f, 0.8f, SoundSource.PLAYERS);

				entity.getPersistentData().m_128379_("singularity_active", false);
			}
		}
	}

	// ===== SPEAR STORM MODE =====

	private static void executeSpearStormMode(LevelAccessor world, Entity entity, double tick, double power, LivingEntity target) {
		// Charging phase - scan for multiple targets
		if (tick > 1 && tick <= 20) {
			// Charging covers ticks 2–20.
			Vec3 handPos = getHandPosition(entity, 1.2);

			// Effects on the caster while charging
			if (entity instanceof LivingEntity living) {
				// Both 25-tick effects are reapplied each charge tick, so they last slightly past
				// the end of charging.
				living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 25, 2, false, false));
				living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 25, 2, false, false));
			}

			if (tick == 2) {
				// Targets are chosen once, on tick 2; later phases follow the stored UUIDs, not
				// fresh searches.
				findAndStoreTargetsEnhanced(world, entity);
			}

			// Create orbiting spear charges
			if (world instanceof ServerLevel serverLevel) {
				float chargeProgress = (float) ((tick - 2) / 18.0);
				// The orbit count is 4 at tick 2, 8 at tick 11 and 12 at tick 20, while the orbit
				// radius grows from 1 to 3.
				int orbitingSpears = 4 + (int) (chargeProgress * 8);

				for (int i = 0; i < orbitingSpears; i++) {
					double orbitRadius = 1.0 + chargeProgress * 2.0;
					double angle = tick * 0.3 + (i * (Math.PI * 2 / orbitingSpears));
					double orbitX = handPos.f_82479_ + Math.cos(angle) * orbitRadius;
					double orbitY = handPos.f_82480_ + Math.sin(tick * 0.5) * 0.5;
					double orbitZ = handPos.f_82481_ + Math.sin(angle) * orbitRadius;

					// Gravity-themed particles
					spawnColoredParticle(serverLevel, orbitX, orbitY, orbitZ, PURPLE, 0.2f);

					// Subtle spiral effect
					Vec3 direction = new Vec3(Math.cos(angle + Math.PI/2), 0, Math.sin(angle + Math.PI/2)).m_82541_();
					// The direction is the orbit's tangent, so each gravity particle trails 0.5
					// blocks behind its orbiting point.
					serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(),
						orbitX - direction.f_82479_ * 0.5,
						orbitY,
						orbitZ - direction.f_82481_ * 0.5,
						1, 0, 0, 0, 0.02);
				}
			}

			if (tick % 4 == 0) {
				// Pitch rises with charge: 0.88 at tick 4, 1.2 at tick 20.
				float pitch = 0.8f + (float) (tick / 20.0) * 0.4f;
				playSound(world, handPos.f_82479_, handPos.f_82480_, handPos.f_82481_,
					"block.beacon.activate", 1.0f, pitch, SoundSource.PLAYERS);
			}

			// Charge indicator
			if (entity instanceof Player player && tick % 5 == 0) {
				// Same ten-cell bar over 20 ticks: tick 5 gives 25% and two filled cells, tick 20
				// a full bar.
				int chargePercent = (int) ((tick / 20.0) * 100);
				String bar = "§5[§d" + "█".repeat(chargePercent / 10) + "§7" + "█".repeat(10 - chargePercent / 10) + "§5] §lGRAVITY SPEARS";
				player.m_5661_(Component.m_237113_(bar), true);
			}
		}

		// Launch spears
		if (tick > 20 && tick <= 35) {
			int spearsToLaunch = 12;
			double launchInterval = 1.2;
			int spearsLaunched = (int) entity.getPersistentData().m_128459_("spear_count");
			// Taking the minimum with 1.2 and then truncating yields one spear per tick while
			// fewer than 12 have gone out, and zero after. Spears 0–11 launch on ticks 21–32, and
			// ticks 33–35 launch none. spear_count persists between calls and is reset only by
			// cleanupAbility.
			int spearsThisTick = (int) Math.min(spearsToLaunch - spearsLaunched, launchInterval);

			for (int i = 0; i < spearsThisTick; i++) {
				int spearIndex = spearsLaunched + i;
				launchEnhancedGravitySpear(world, entity, spearIndex, power, spearsToLaunch);

				// One sound per tick, with pitch rising 0.05 per index, from 0.3 for spear 0 to
				// 0.85 for spear 11.
				if (i == 0) {
					playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
						"entity.arrow.shoot", 1.5f, 0.3f + (spearIndex * 0.05f), SoundSource.PLAYERS);
				}
			}

			entity.getPersistentData().m_128347_("spear_count", spearsLaunched + spearsThisTick);
		}

		// Update spears with homing behavior
		if (tick > 20 && tick <= 80) {
			// Homing runs on ticks 21–80, so a spear launched on tick 21 gets up to 60 updates.
			updateEnhancedGravitySpears(world, entity, power, tick);
		}

		// Final convergence
		if (tick > 80 && tick <= 100) {
			// convergenceTick runs from 1 to 20.
			executeFinalConvergence(world, entity, power, tick - 80);
		}
	}

	private static void findAndStoreTargetsEnhanced(LevelAccessor world, Entity entity) {
		double searchRadius = 80;
		AABB searchBox = new AABB(
			entity.m_20185_() - searchRadius, entity.m_20186_() - searchRadius, entity.m_20189_() - searchRadius,
			entity.m_20185_() + searchRadius, entity.m_20186_() + searchRadius, entity.m_20189_() + searchRadius
		);

		List<Entity> potentialTargets = new ArrayList<>();
		List<Entity> lineOfSightTargets = new ArrayList<>();

		// Collects living, attackable entities other than the caster in an 80-block cube. Those
		// with no block between the two m_146892_ points (a MISS) form the preferred list; fluids
		// are ignored.
		for (Entity target : world.m_45976_(Entity.class, searchBox)) {
			if (target != entity && target instanceof LivingEntity
				&& LogicAttackProcedure.execute(world, entity, target)) {
				potentialTargets.add(target);

				ClipContext context = new ClipContext(
					entity.m_146892_(),
					target.m_146892_(),
					ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE,
					entity
				);

				if (world.m_45547_(context).m_6662_() == HitResult.Type.MISS) {
					lineOfSightTargets.add(target);
				}
			}
		}

		List<Entity> finalTargets = new ArrayList<>(lineOfSightTargets);

		// If fewer than 12 have a clear line, the rest come from blocked entities, nearest to the
		// caster first. For example, 5 clear and 20 blocked give the 5 plus the 7 nearest blocked.
		// With more than 12 clear, the first 12 in query order are kept without sorting.
		if (finalTargets.size() < 12) {
			potentialTargets.removeAll(lineOfSightTargets);
			potentialTargets.sort(Comparator.comparingDouble(e -> e.m_20280_(entity)));
			int needed = 12 - finalTargets.size();
			finalTargets.addAll(potentialTargets.subList(0, Math.min(needed, potentialTargets.size())));
		}

		for (int i = 0; i < Math.min(12, finalTargets.size()); i++) {
			Entity target = finalTargets.get(i);
			// An entry failing m_6084_ leaves its slot's keys unwritten but still counts in
			// total_targets. The spear with that index then flies without homing.
			if (target != null && target.m_6084_()) {
				entity.getPersistentData().m_128347_("target_x_" + i, target.m_20185_());
				// The aim point is at mid-height, half of m_20206_ above the feet.
				entity.getPersistentData().m_128347_("target_y_" + i, target.m_20186_() + target.m_20206_() * 0.5);
				entity.getPersistentData().m_128347_("target_z_" + i, target.m_20189_());

				try {
					// If storing the UUID throws, the key is removed, so the update skips homing
					// for that slot.
					entity.getPersistentData().m_128362_("target_uuid_" + i, target.m_20148_());
				} catch (Exception e) {
					entity.getPersistentData().m_128473_("target_uuid_" + i);
				}

				if (world instanceof ServerLevel serverLevel) {
					serverLevel.m_8767_(ParticleTypes.f_123810_,
						target.m_20185_(), target.m_20186_() + target.m_20206_(), target.m_20189_(),
						5, 0.3, 0.3, 0.3, 0.05);
				}
			}
		}

		// The update uses this count as a bound: spear i homes only when i is below it.
		entity.getPersistentData().m_128405_("total_targets", Math.min(12, finalTargets.size()));
	}

	private static void launchEnhancedGravitySpear(LevelAccessor world, Entity entity, int spearIndex, double power, int totalSpears) {
		Vec3 startPos = getHandPosition(entity, 1.5);

		// The sign alternates with index: spear 0 gets 0, 1 gets −0.05, 2 gets 0.1, and 11 gets
		// −0.55. The look vector is turned by half of that value and then by 0.3 of it, so later
		// spears fan wider on alternating sides.
		double spreadAngle = ((spearIndex % 2 == 0) ? 1 : -1) * (spearIndex * 0.05);
		Vec3 direction = entity.m_20154_()
			.m_82524_((float)(spreadAngle * 0.5))
			.m_82496_((float)(spreadAngle * 0.3));

		// The spear starts 0.5 blocks ahead of the hand point. All its state goes under keys
		// suffixed with the index, which the update and convergence read back.
		double startX = startPos.f_82479_ + direction.f_82479_ * 0.5;
		double startY = startPos.f_82480_ + direction.f_82480_ * 0.5;
		double startZ = startPos.f_82481_ + direction.f_82481_ * 0.5;

		entity.getPersistentData().m_128347_("spear_x_" + spearIndex, startX);
		entity.getPersistentData().m_128347_("spear_y_" + spearIndex, startY);
		entity.getPersistentData().m_128347_("spear_z_" + spearIndex, startZ);
		entity.getPersistentData().m_128347_("spear_dir_x_" + spearIndex, direction.f_82479_);
		entity.getPersistentData().m_128347_("spear_dir_y_" + spearIndex, direction.f_82480_);
		entity.getPersistentData().m_128347_("spear_dir_z_" + spearIndex, direction.f_82481_);
		entity.getPersistentData().m_128379_("spear_active_" + spearIndex, true);
		entity.getPersistentData().m_128347_("spear_life_" + spearIndex, 0);
		// Three pierces are shared across all hits of this spear, and power is snapshotted per
		// spear at launch.
		entity.getPersistentData().m_128405_("spear_pierce_" + spearIndex, 3);
		entity.getPersistentData().m_128347_("spear_power_" + spearIndex, power);

		if (world instanceof ServerLevel serverLevel) {
			// Initial launch burst
			for (int i = 0; i < 10; i++) {
				// A launch trail of ten particles, 0.1 apart, running back 0.9 blocks from the
				// start.
				double offset = i * 0.1;
				spawnColoredParticle(serverLevel,
					startX - direction.f_82479_ * offset,
					startY - direction.f_82480_ * offset,
					startZ - direction.f_82481_ * offset,
					PURPLE, 0.15f);
			}
		}
	}

	/**
	 * Each tick, moves every active spear slot 0–11 along its stored direction, bends it toward
	 * its matching target, and resolves hits. Spear i pairs only with target i.
	 */
	private static void updateEnhancedGravitySpears(LevelAccessor world, Entity entity, double basePower, double tick) {
		int totalTargets = entity.getPersistentData().m_128451_("total_targets");

		for (int i = 0; i < 12; i++) {
			if (!entity.getPersistentData().m_128471_("spear_active_" + i)) continue;

			double spearX = entity.getPersistentData().m_128459_("spear_x_" + i);
			double spearY = entity.getPersistentData().m_128459_("spear_y_" + i);
			double spearZ = entity.getPersistentData().m_128459_("spear_z_" + i);
			double life = entity.getPersistentData().m_128459_("spear_life_" + i);
			int pierceLeft = entity.getPersistentData().m_128451_("spear_pierce_" + i);
			double power = entity.getPersistentData().m_128459_("spear_power_" + i);

			double dirX = entity.getPersistentData().m_128459_("spear_dir_x_" + i);
			double dirY = entity.getPersistentData().m_128459_("spear_dir_y_" + i);
			double dirZ = entity.getPersistentData().m_128459_("spear_dir_z_" + i);

			if (i < totalTargets && entity.getPersistentData().m_128441_("target_uuid_" + i)) {
				try {
					UUID targetUUID = entity.getPersistentData().m_128342_("target_uuid_" + i);
					Entity target = null;

					// The target is found by UUID in a 160-block cube around the spear. One
					// farther than 80 blocks on any axis is not found, and the spear keeps its
					// heading.
					for (Entity e : world.m_45976_(Entity.class,
						new AABB(spearX - 80, spearY - 80, spearZ - 80, spearX + 80, spearY + 80, spearZ + 80))) {
						if (e.m_20148_().equals(targetUUID)) {
							target = e;
							break;
						}
					}

					if (target != null && target.m_6084_()) {
						double targetX = target.m_20185_();
						double targetY = target.m_20186_() + target.m_20206_() * 0.5;
						double targetZ = target.m_20189_();

						Vec3 toTarget = new Vec3(targetX - spearX, targetY - spearY, targetZ - spearZ);
						double distance = toTarget.m_82553_();
						// Strength is capped at 0.15 near the target and shrinks with distance.
						// Distance 4 gives 10/5 = 2, capped to 1, so 0.15; distance 39 gives 0.25
						// × 0.15 = 0.0375. The pull is added to the heading and renormalised.
						double homingStrength = Math.min(1.0, 10.0 / (distance + 1.0)) * 0.15;

						Vec3 currentDir = new Vec3(dirX, dirY, dirZ);
						Vec3 newDir = currentDir.m_82549_(toTarget.m_82541_().m_82490_(homingStrength)).m_82541_();

						dirX = newDir.f_82479_;
						dirY = newDir.f_82480_;
						dirZ = newDir.f_82481_;

						entity.getPersistentData().m_128347_("spear_dir_x_" + i, dirX);
						entity.getPersistentData().m_128347_("spear_dir_y_" + i, dirY);
						entity.getPersistentData().m_128347_("spear_dir_z_" + i, dirZ);
					}
				} catch (Exception e) {
					// A lookup failure drops the UUID, so later ticks skip homing for this spear.
					entity.getPersistentData().m_128473_("target_uuid_" + i);
				}
			}

			// Speed grows with life: 0.9 at life 0, 1.2 at life 30, 1.49 at life 59. Life is
			// stored incremented after the move.
			double speed = 0.9 + (life * 0.01);
			double newX = spearX + dirX * speed;
			double newY = spearY + dirY * speed;
			double newZ = spearZ + dirZ * speed;

			entity.getPersistentData().m_128347_("spear_x_" + i, newX);
			entity.getPersistentData().m_128347_("spear_y_" + i, newY);
			entity.getPersistentData().m_128347_("spear_z_" + i, newZ);
			entity.getPersistentData().m_128347_("spear_life_" + i, life + 1);

			if (world instanceof ServerLevel serverLevel) {
				// Enhanced trail effect
				spawnColoredParticle(serverLevel, newX, newY, newZ, DARK_PURPLE, 0.2f);

				// Gravity well effect
				for (int j = 0; j < 3; j++) {
					double trailPos = j * 0.3;
					spawnColoredParticle(serverLevel,
						newX - dirX * trailPos,
						newY - dirY * trailPos,
						newZ - dirZ * trailPos,
						PURPLE, 0.1f);
				}

				// The gravity particle appears every 5 steps of life.
				if (life % 5 == 0) {
					serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(),
						newX, newY, newZ, 2, 0.1, 0.1, 0.1, 0.01);
				}
			}

			// The hit box is a 1.6-block cube around the new position. Hits are sorted by nearness
			// to the previous position, so the first entities along the path use up pierce first.
			AABB hitBox = new AABB(newX - 0.8, newY - 0.8, newZ - 0.8, newX + 0.8, newY + 0.8, newZ + 0.8);
			boolean hit = false;
			List<Entity> hitEntities = new ArrayList<>();

			for (Entity target : world.m_45976_(Entity.class, hitBox)) {
				if (target != entity && target instanceof LivingEntity
					&& LogicAttackProcedure.execute(world, entity, target)) {
					hitEntities.add(target);
				}
			}

			if (!hitEntities.isEmpty()) {
				hit = true;
				hitEntities.sort(Comparator.comparingDouble(e -> e.m_20275_(spearX, spearY, spearZ)));

				// At most pierceLeft targets are struck per tick. With 3 pierces and 5 entities in
				// the box, the nearest 3 are hit and the spear ends this tick.
				for (int j = 0; j < Math.min(pierceLeft, hitEntities.size()); j++) {
					Entity target = hitEntities.get(j);

					// These keys are written before each RangeAttackProcedure call at the spear
					// point, and the call repeats for every pierced target.
					entity.getPersistentData().m_128347_("Damage", 28.0 * power);
					entity.getPersistentData().m_128347_("knockback", 1.0);
					entity.getPersistentData().m_128347_("y_knockback", 0.6);
					entity.getPersistentData().m_128347_("Range", 3.0);
					RangeAttackProcedure.execute(world, newX, newY, newZ, entity);

					if (target instanceof LivingEntity livingTarget) {
						livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 30, 1, false, false));
						livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2, false, false));

						// Mini gravity pulse on hit
						if (world instanceof ServerLevel serverLevel) {
							// The pulse strength is half the spear's power.
							createMiniGravityPulse(serverLevel, target.m_20185_(), target.m_20186_(), target.m_20189_(), power * 0.5);
						}
					}

					if (world instanceof ServerLevel serverLevel) {
						for (int k = 0; k < 10; k++) {
							double angle = Math.random() * Math.PI * 2;
							double dist = Math.random() * 0.5;
							serverLevel.m_8767_(ParticleTypes.f_123745_,
								target.m_20185_() + Math.cos(angle) * dist,
								target.m_20186_() + Math.random() * target.m_20206_(),
								target.m_20189_() + Math.sin(angle) * dist,
								1, 0, 0, 0, 0.05);
						}
					}

					pierceLeft--;
				}

				// Remaining pierce is persisted. The sound marks a spear that continues versus one
				// that is spent.
				entity.getPersistentData().m_128405_("spear_pierce_" + i, pierceLeft);

				if (pierceLeft > 0) {
					playSound(world, newX, newY, newZ, "entity.arrow.hit", 0.8f, 1.5f, SoundSource.PLAYERS);
				} else {
					playSound(world, newX, newY, newZ, "entity.generic.explode", 1.2f, 1.8f, SoundSource.PLAYERS);
				}
			}

			// A spear stops when its pierce is used up, its life passes 80, or the block state at
			// its new point passes the m_280296_ test. Inactive slots are skipped by later updates
			// and by the convergence.
			if (pierceLeft <= 0 || life > 80 ||
				world.m_8055_(BlockPos.m_274561_(newX, newY, newZ)).m_280296_()) {
				entity.getPersistentData().m_128379_("spear_active_" + i, false);

				if (world instanceof ServerLevel serverLevel) {
					serverLevel.m_8767_(ParticleTypes.f_123813_, newX, newY, newZ, 1, 0, 0, 0, 0);
				}
			}
		}
	}

	/**
	 * Picks a primary target each tick and drives every still-active spear straight at it. One
	 * area blast of 90 × power is dealt at that target's position.
	 */
	private static void executeFinalConvergence(LevelAccessor world, Entity entity, double power, double convergenceTick) {
		if (world instanceof ServerLevel serverLevel) {
			Entity primaryTarget = null;

			// A Mob uses its own target; otherwise the nearest living, attackable entity in a
			// 30-block cube is chosen, after removing the caster.
			if (entity instanceof Mob mob && mob.m_5448_() != null) {
				primaryTarget = mob.m_5448_();
			} else {
				AABB search = new AABB(entity.m_20185_() - 30, entity.m_20186_() - 30, entity.m_20189_() - 30,
					entity.m_20185_() + 30, entity.m_20186_() + 30, entity.m_20189_() + 30);
				List<Entity> targets = world.m_45976_(Entity.class, search);
				targets.remove(entity);
				targets.removeIf(e -> !(e instanceof LivingEntity));
				targets.removeIf(e -> !LogicAttackProcedure.execute(world, entity, e));

				if (!targets.isEmpty()) {
					targets.sort(Comparator.comparingDouble(e -> e.m_20280_(entity)));
					primaryTarget = targets.get(0);
				}
			}

			if (primaryTarget != null && primaryTarget.m_6084_()) {
				double targetX = primaryTarget.m_20185_();
				double targetY = primaryTarget.m_20186_() + primaryTarget.m_20206_() * 0.5;
				double targetZ = primaryTarget.m_20189_();

				// Marks the target at convergence ticks 10 and 20.
				if (convergenceTick % 10 == 0) {
					serverLevel.m_8767_(ParticleTypes.f_123810_, targetX, targetY, targetZ, 10, 0.5, 0.5, 0.5, 0.1);
				}

				int activeSpears = 0;
				int remainingSpears = 0;
				for (int i = 0; i < 12; i++) {
					if (!entity.getPersistentData().m_128471_("spear_active_" + i)) continue;

					double spearX = entity.getPersistentData().m_128459_("spear_x_" + i);
					double spearY = entity.getPersistentData().m_128459_("spear_y_" + i);
					double spearZ = entity.getPersistentData().m_128459_("spear_z_" + i);

					// There is no blending here: the direction is recomputed straight at the
					// target each tick, at speed 1.2 + 0.1 × convergenceTick, i.e. 1.3 on tick 1
					// and 3.2 on tick 20.
					Vec3 toTarget = new Vec3(targetX - spearX, targetY - spearY, targetZ - spearZ).m_82541_();
					double speed = 1.2 + (convergenceTick * 0.1);

					double newX = spearX + toTarget.f_82479_ * speed;
					double newY = spearY + toTarget.f_82480_ * speed;
					double newZ = spearZ + toTarget.f_82481_ * speed;

					entity.getPersistentData().m_128347_("spear_x_" + i, newX);
					entity.getPersistentData().m_128347_("spear_y_" + i, newY);
					entity.getPersistentData().m_128347_("spear_z_" + i, newZ);

					serverLevel.m_8767_(ParticleTypes.f_175830_, spearX, spearY, spearZ, 0,
						toTarget.f_82479_ * 0.2, toTarget.f_82480_ * 0.2, toTarget.f_82481_ * 0.2, 0.05);

					activeSpears++;

					// Arrival is measured from the position before this tick's move. A spear
					// within 2 blocks is dropped with a burst; any other counts as remaining.
					if (new Vec3(spearX, spearY, spearZ).m_82554_(new Vec3(targetX, targetY, targetZ)) < 2.0) {
						entity.getPersistentData().m_128379_("spear_active_" + i, false);
						serverLevel.m_8767_(ParticleTypes.f_123745_, newX, newY, newZ, 5, 0.3, 0.3, 0.3, 0.1);
					} else {
						remainingSpears++;
					}
				}

				// activeSpears counts spears that were active at the start of the loop. The 90×power
				// blast fires once: when the last spears arrive, at tick 19, or on the first tick if
				// none are left. It then drops any remaining spears.
				if (activeSpears > 0 ? (convergenceTick >= 19 || remainingSpears == 0) : convergenceTick == 1) {
					for (int i = 0; i < 12; i++) {
						entity.getPersistentData().m_128379_("spear_active_" + i, false);
					}
					// With power 2.3 the blast is 207 damage over a 15-block range, with strong
					// outward and upward knockback values.
					entity.getPersistentData().m_128347_("Damage", 90.0 * power);
					entity.getPersistentData().m_128347_("knockback", 2.5);
					entity.getPersistentData().m_128347_("y_knockback", 2.0);
					entity.getPersistentData().m_128347_("Range", 15.0);
					RangeAttackProcedure.execute(world, targetX, targetY, targetZ, entity);

					for (int i = 0; i < 100; i++) {
						double angle1 = Math.random() * Math.PI * 2;
						double angle2 = Math.random() * Math.PI;
						double radius = Math.random() * 4.0;

						serverLevel.m_8767_(ParticleTypes.f_123799_,
							targetX + Math.sin(angle2) * Math.cos(angle1) * radius,
							targetY + Math.cos(angle2) * radius,
							targetZ + Math.sin(angle2) * Math.sin(angle1) * radius,
							1, 0, 0, 0, 0.1);
					}

					createScreenShake(world, new Vec3(targetX, targetY, targetZ), 20, 0.5f);
					playSound(world, targetX, targetY, targetZ, "entity.wither.ambient", 3.0f, 0.7f, SoundSource.PLAYERS);
				}
			} else {
				// With no target, every spear is dropped and no blast happens.
				for (int i = 0; i < 12; i++) {
					if (entity.getPersistentData().m_128471_("spear_active_" + i)) {
						entity.getPersistentData().m_128379_("spear_active_" + i, false);
					}
				}
			}
		}
	}

	// ===== HELPER METHODS =====

	private static void initializeAbility(LevelAccessor world, Entity entity, boolean isShiftMode) {
		// Cooldown applies only to a living caster whose level fails m_5776_, and never to a
		// Player passing m_7500_.
		if (entity instanceof LivingEntity living && !living.m_9236_().m_5776_()) {
			boolean isCreative = (entity instanceof Player) && ((Player) entity).m_7500_();

			if (!isCreative) {
				// The cooldown value comes from the caster's data and is 1.5× in singularity mode,
				// so 200 becomes 300; the result is truncated to an int.
				int cooldownTicks = (int) entity.getPersistentData().m_128459_("COOLDOWN_TICKS");
				if (isShiftMode) {
					cooldownTicks = (int)(cooldownTicks * 1.5);
				}
				living.m_7292_(new MobEffectInstance(
					JujutsucraftModMobEffects.COOLDOWN_TIME.get(),
					cooldownTicks,
					0,
					false,
					false
				));
			}
		}

		if (entity instanceof LivingEntity living
			&& living.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get())) {
			// The animation value is set only when the attribute is present: −6 for the
			// singularity, −4 for spears. cleanupAbility returns it to 0.
			living.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get())
				.m_22100_(isShiftMode ? -6 : -4);
		}

		// Display mode message
		if (entity instanceof Player player) {
			String modeName = isShiftMode ? "§5§lGRAVITY SINGULARITY" : "§d§lGRAVITY SPEARS";
			String subtitle = isShiftMode ? "§7Black Hole Formation" : "§7Spear Storm";
			player.m_5661_(Component.m_237113_(modeName), true);
			player.m_5661_(Component.m_237113_(subtitle), true);
		}

		// The start sound and pitch differ by mode: a low deactivate tone for the singularity, a
		// higher select tone for spears.
		String sound = isShiftMode ? "block.beacon.deactivate" : "block.beacon.power_select";
		float pitch = isShiftMode ? 0.7f : 1.2f;
		playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound, 2.0f, pitch, SoundSource.PLAYERS);
	}

	private static void cleanupAbility(Entity entity, boolean isShiftMode) {
		// Zeroing cnt1 lets the next call start a new cast. Zeroing cnt6 means its power bonus
		// holds for one cast only.
		entity.getPersistentData().m_128347_("skill", 0);
		entity.getPersistentData().m_128347_("cnt1", 0);
		entity.getPersistentData().m_128347_("cnt2", 0);
		entity.getPersistentData().m_128347_("cnt6", 0);
		entity.getPersistentData().m_128347_("spear_count", 0);
		entity.getPersistentData().m_128379_("gravity_shift_mode", false);

		// Removes per-slot keys for indices 0–11, matching the twelve-spear and twelve-target
		// limit.
		for (int i = 0; i < 12; i++) {
			entity.getPersistentData().m_128473_("target_x_" + i);
			entity.getPersistentData().m_128473_("target_y_" + i);
			entity.getPersistentData().m_128473_("target_z_" + i);
			entity.getPersistentData().m_128473_("target_uuid_" + i);
			entity.getPersistentData().m_128473_("spear_x_" + i);
			entity.getPersistentData().m_128473_("spear_y_" + i);
			entity.getPersistentData().m_128473_("spear_z_" + i);
			entity.getPersistentData().m_128473_("spear_dir_x_" + i);
			entity.getPersistentData().m_128473_("spear_dir_y_" + i);
			entity.getPersistentData().m_128473_("spear_dir_z_" + i);
			entity.getPersistentData().m_128473_("spear_active_" + i);
			entity.getPersistentData().m_128473_("spear_pierce_" + i);
			entity.getPersistentData().m_128473_("spear_power_" + i);
		}

		// Clean up singularity data
		entity.getPersistentData().m_128473_("singularity_x");
		entity.getPersistentData().m_128473_("singularity_y");
		entity.getPersistentData().m_128473_("singularity_z");
		entity.getPersistentData().m_128473_("singularity_power");
		entity.getPersistentData().m_128473_("singularity_size");
		entity.getPersistentData().m_128473_("singularity_active");

		if (entity instanceof LivingEntity living
			&& living.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get())) {
			living.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(0);
		}
	}

	/**
	 * Turns the caster toward the target's mid-height. Yaw is atan2(z, x) in degrees minus 90, so
	 * a target due +z gives 0 and one due +x gives −90. Pitch is asin(−y), negative when the
	 * target is above.
	 */
	private static void faceTarget(Entity entity, LivingEntity target) {
		Vec3 lookVec = new Vec3(
			target.m_20185_() - entity.m_20185_(),
			target.m_20186_() + target.m_20206_() * 0.5 - entity.m_20186_(),
			target.m_20189_() - entity.m_20189_()
		).m_82541_();

		double yaw = Math.toDegrees(Math.atan2(lookVec.f_82481_, lookVec.f_82479_)) - 90;
		double pitch = Math.toDegrees(Math.asin(-lookVec.f_82480_));

		entity.m_146922_((float) yaw);
		entity.m_146926_((float) pitch);
		// The new yaw and pitch are copied into f_19859_ and f_19860_ as well.
		entity.f_19859_ = entity.m_146908_();
		entity.f_19860_ = entity.m_146909_();
	}

	/**
	 * Uses the same yaw convention as faceTarget. Yaw 0, pitch 0 and distance 1.5 give a point 1.5
	 * blocks along +z at three quarters of m_20206_ above the feet, and positive pitch lowers the
	 * point.
	 */
	private static Vec3 getHandPosition(Entity entity, double distance) {
		double yaw = Math.toRadians(entity.m_146908_() + 90);
		double pitch = Math.toRadians(entity.m_146909_());

		return new Vec3(
			entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * distance,
			entity.m_20186_() + entity.m_20206_() * 0.75 + Math.sin(pitch) * -1 * distance,
			entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * distance
		);
	}

	private static void spawnColoredParticle(ServerLevel level, double x, double y, double z, int color, float size) {
		// Unpacks 0xRRGGBB into 0–1 floats. PURPLE gives about 0.61, 0.19, 1.0 and fades to half
		// of each; BLACK gives zero throughout.
		float r = ((color >> 16) & 0xFF) / 255.0f;
		float g = ((color >> 8) & 0xFF) / 255.0f;
		float b = (color & 0xFF) / 255.0f;

		try {
			level.m_8767_(
				new DustColorTransitionOptions(
					new Vector3f(r, g, b),
					new Vector3f(r * 0.5f, g * 0.5f, b * 0.5f),
					size
				),
				x, y, z, 1, 0, 0, 0, 0
			);
		} catch (Exception e) {
			// If building or sending the dust particle throws, a plain particle is sent at the
			// same point instead.
			level.m_8767_(ParticleTypes.f_123810_, x, y, z, 1, 0, 0, 0, 0);
		}
	}

	/**
	 * Adds 0.3 × strength of upward velocity to every living entity in a ±5-block cube that fails
	 * m_20096_; no caster or LogicAttackProcedure filter applies here. With spear power 2,
	 * strength is 1, so the lift is 0.3.
	 */
	private static void createMiniGravityPulse(ServerLevel level, double x, double y, double z, double strength) {
		AABB pulseRange = new AABB(x - 5, y - 5, z - 5, x + 5, y + 5, z + 5);
		for (Entity target : level.m_45976_(Entity.class, pulseRange)) {
			if (target instanceof LivingEntity && !target.m_20096_()) {
				target.m_20256_(target.m_20184_().m_82520_(0, 0.3 * strength, 0));
			}
		}

		// Visual effect
		for (int i = 0; i < 10; i++) {
			// A ring of ten particles, 36° apart, at radius 2.
			double angle = i * (Math.PI / 5);
			level.m_8767_(
				JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(),
				x + Math.cos(angle) * 2, y, z + Math.sin(angle) * 2,
				1, 0, 0, 0, 0.05
			);
		}
	}

	/**
	 * Narrows the cube query to a sphere by comparing m_20238_ against radius². The falloff value
	 * is intensity × (1 − d²/r²), e.g. intensity × 0.75 at half the radius.
	 */
	private static void createScreenShake(LevelAccessor world, Vec3 center, double radius, float intensity) {
		if (world instanceof ServerLevel serverLevel) {
			AABB shakeRange = new AABB(
				center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
				center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius
			);

			for (Player player : serverLevel.m_45976_(Player.class, shakeRange)) {
				if (player instanceof ServerPlayer serverPlayer) {
					double distance = player.m_20238_(center);
					if (distance < radius * radius) {
						float f = intensity * (float)(1.0 - (distance / (radius * radius)));
					}
				}
			}
		}
	}

	/**
	 * Looks the name up in the Forge sound registry. An unknown name yields null and plays
	 * nothing. The m_5776_ result chooses between the two play calls, and the server branch passes
	 * a null player.
	 */
	private static void playSound(LevelAccessor world, double x, double y, double z,
								  String soundName, float volume, float pitch, SoundSource source) {
		if (world instanceof Level level) {
			SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(soundName));
			if (sound != null) {
				if (!level.m_5776_()) {
					level.m_5594_(null, BlockPos.m_274561_(x, y, z), sound, source, volume, pitch);
				} else {
					level.m_7785_(x, y, z, sound, source, volume, pitch, false);
				}
			}
		}
	}
}
