/*
 * Runs a two-mode gravity attack one step at a time, keeping all of its state in the caster's
 * persistent data. On the first step, execute captures the mode into gravity_hammer_shift, and at
 * tick 1 initializeAbility runs. After that, every step goes either to the wide hammer (charge on
 * ticks 1–20, expanding waves on ticks 21–80) or to the concentrated hammer (charge on ticks 1–10,
 * pull and damage on ticks 11–40, collapse on ticks 41–60). Damage, knockback and block breaking
 * are handed to RangeAttackProcedure, KnockbackProcedure and BlockDestroyAllDirectionProcedure,
 * with values such as Damage and Range written into the caster's persistent data just before each
 * call. cleanupAbility ends the ability after tick 80 (wide) or tick 60 (concentrated), or once
 * cnt2 passes 120, and clears the counters and stored keys so the next activation starts over.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.jujutsucraft.procedures.KnockbackProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.mcreator.jujutsucraft.procedures.RotateEntityProcedure;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class GravityHammerProcedure {
	/**
	 * Entry point for one step of the ability; it returns at once for a null entity, and since
	 * every counter and flag lives in the entity's persistent data, the same entity must be passed
	 * on every call.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		double CNT6 = 0;
		double strength = 0;
		double range = 0;
		double x_pos = 0;
		double y_pos = 0;
		double z_pos = 0;
		double entitySize = 0;

		// Only on the very first step (cnt1 still 0, before the increment below) is the mode read
		// from m_6144_ and stored, so a change in that state partway through does not switch
		// modes.
		if (entity.getPersistentData().m_128459_("cnt1") == 0) {
			boolean isShiftMode = entity.m_6144_();
			entity.getPersistentData().m_128379_("gravity_hammer_shift", isShiftMode);
		}

		boolean isShiftMode = entity.getPersistentData().m_128471_("gravity_hammer_shift");
		double cursedEnergy = entity.getPersistentData().m_128459_("cursed_energy");
		// CNT6 is the power multiplier handed to every phase; for example cnt6 = 2 and
		// cursed_energy = 100 give 1 + 0.3 + 0.3 = 1.6.
		CNT6 = 1 + entity.getPersistentData().m_128459_("cnt6") * 0.15 + cursedEnergy * 0.003;

		entitySize = ReturnEntitySizeProcedure.execute(entity);

		// Both counters go up before currentTick is read, so the first call sees tick 1; cnt2
		// moves with cnt1 and backs the 120 limit below.
		entity.getPersistentData().m_128347_("cnt1", entity.getPersistentData().m_128459_("cnt1") + 1);
		entity.getPersistentData().m_128347_("cnt2", entity.getPersistentData().m_128459_("cnt2") + 1);

		double currentTick = entity.getPersistentData().m_128459_("cnt1");
		x_pos = entity.m_20185_();
		y_pos = entity.m_20186_();
		z_pos = entity.m_20189_();

		LivingEntity target = null;
		// Only a Mob supplies a target; for players target stays null, so no facing is forced and
		// concentrated mode aims along the look vector instead.
		if (entity instanceof Mob) {
			target = ((Mob) entity).m_5448_();
		}
		if (target != null) {
			// Turns the caster toward the middle of the target's height (m_20206_ times 0.5) on
			// every step, before either mode runs.
			RotateEntityProcedure.execute(target.m_20185_(), target.m_20186_() + (target.m_20206_() * 0.5), target.m_20189_(), entity);
		}

		if (currentTick == 1) {
			initializeAbility(world, entity, isShiftMode, x_pos, y_pos, z_pos, entitySize, CNT6, target);
		}

		// The mode is re-read from persistent data each step, so it holds until cleanupAbility
		// removes the key.
		if (isShiftMode) {
			executeConcentratedHammer(world, entity, currentTick, x_pos, y_pos, z_pos, entitySize, CNT6, target);
		} else {
			executeWideHammer(world, entity, currentTick, x_pos, y_pos, z_pos, entitySize, CNT6, target);
		}

		// The mode branch still runs on the ending step: wide mode finishes at tick 81,
		// concentrated mode at tick 61, and either ends early once cnt2 exceeds 120.
		if (currentTick > (isShiftMode ? 60 : 80) || entity.getPersistentData().m_128459_("cnt2") > 120) {
			cleanupAbility(world, entity, x_pos, y_pos, z_pos, CNT6, isShiftMode);
		}
	}

	/**
	 * Runs once, at tick 1: applies the cooldown effect, sets the animation attribute, plays the
	 * opening sound and particles, shows the title to players and, in concentrated mode with a
	 * target, fixes the impact point.
	 */
	private static void initializeAbility(LevelAccessor world, Entity entity, boolean isShiftMode, double x, double y, double z, double entitySize, double power, LivingEntity target) {
		String abilityName = isShiftMode ? "§5§lGRAVITY IMPACT" : "§8§lGRAVITY HAMMER";
		String subtitle = isShiftMode ? "§7Concentrated Devastation" : "§7Area Denial";

		if (entity instanceof LivingEntity _living && !_living.m_9236_().m_5776_()) {
			// COOLDOWN_TICKS is truncated to int; concentrated mode multiplies it by 1.3 and
			// truncates again, so 100 becomes 130 and 45 becomes 58.
			int cooldownTicks = (int) entity.getPersistentData().m_128459_("COOLDOWN_TICKS");
			if (isShiftMode) {
				cooldownTicks = (int) (cooldownTicks * 1.3);
			}
			_living.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), cooldownTicks, 0, false, false));
		}

		// ANIMATION_1 is set to 6 for concentrated mode and 4 for wide mode, but only if the
		// entity has the attribute; cleanupAbility sets it back to 0.
		if (entity instanceof LivingEntity _livingEntity17 && _livingEntity17.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get()))
			_livingEntity17.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(isShiftMode ? 6 : 4);

		playSound(world, x, y, z, "jujutsucraft:gravity", 2.0F, isShiftMode ? 0.3f : 0.5f, SoundSource.NEUTRAL);

		if (world instanceof ServerLevel _level) {
			// The count scales with power and mode: power 1.6 in concentrated mode gives (int)(20
			// × 1.6 × 1.5) = 48.
			int particleCount = (int) (20 * power * (isShiftMode ? 1.5 : 1.0));
			_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), x, y + 1, z, particleCount, entitySize * 2.5, 0.1, entitySize * 2.5, 0.6);

			if (isShiftMode) {
				// Fifteen points 24 degrees apart close a full circle of radius 1.5 × entitySize
				// at y + 1.5.
				for (int i = 0; i < 15; i++) {
					double angle = Math.toRadians(i * 24);
					double radius = entitySize * 1.5;
					_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), x + Math.cos(angle) * radius, y + 1.5, z + Math.sin(angle) * radius, 1, 0.1, 0.1, 0.1, 0.05);
				}
			}
		}

		if (entity instanceof Player _player) {
			_player.m_5661_(Component.m_237113_(abilityName), true);
			_player.m_5661_(Component.m_237113_(subtitle), true);
		}

		// The target's position is copied once here, so the concentrated strike lands where the
		// target stood at tick 1 even if it moves later.
		if (isShiftMode && target != null) {
			// Store target for concentrated mode
			entity.getPersistentData().m_128347_("target_impact_x", target.m_20185_());
			entity.getPersistentData().m_128347_("target_impact_y", target.m_20186_());
			entity.getPersistentData().m_128347_("target_impact_z", target.m_20189_());
		}
	}

	/**
	 * Wide mode: ticks 1–20 charge with spiralling particles and a progress bar, tick 21 triggers
	 * megaImpact, and ticks 21–80 grow a wave radius from 0 that drives layered attacks, rings and
	 * crushing on fixed tick intervals.
	 */
	private static void executeWideHammer(LevelAccessor world, Entity entity, double tick, double x, double y, double z, double entitySize, double power, LivingEntity target) {
		// Horizontal motion is zeroed and any upward motion is clipped to 0, so the caster can
		// fall but cannot drift or rise; effect f_19591_ at amplifier 9 is renewed for 10 ticks on
		// every step.
		entity.m_20256_(new Vec3(0, Math.min(entity.m_20184_().f_82480_, 0), 0));
		if (entity instanceof LivingEntity _entity)
			_entity.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 10, 9, false, false));
		if (entity instanceof Player)
			entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
				// Players pay 2 from PlayerCursePowerChange on every fifth tick (5, 10, ...), and
				// the change is synced right away.
				capability.PlayerCursePowerChange -= (tick % 5 == 0 ? 2 : 0);
				capability.syncPlayerVariables(entity);
			});

		if (tick >= 1 && tick <= 20) {
			// chargeProgress runs from 0.05 at tick 1 to 1.0 at tick 20 and scales the spiral
			// radius, its height, the sound and the bar.
			double chargeProgress = tick / 20;
			if (world instanceof ServerLevel _level && ((int) tick) % 2 == 0) {
				for (int i = 0; i < 12; i++) {
					// Twelve points 30 degrees apart turn 12 degrees per tick; at tick 10 with
					// entitySize 1 the ring has radius 1.25 and sits about 1.25 above the feet,
					// bobbing by up to 0.3.
					double angle = Math.toRadians(i * 30 + (tick * 12));
					double radius = entitySize * 2.5 * chargeProgress;
					double offsetX = Math.cos(angle) * radius;
					double offsetZ = Math.sin(angle) * radius;
					double offsetY = chargeProgress * 2.5 + Math.sin(tick * 0.3 + i) * 0.3;

					_level.m_8767_(ParticleTypes.f_123765_, x + offsetX, y + offsetY, z + offsetZ, 2, 0.08, 0.08, 0.08, 0.04 * chargeProgress);
					_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), x + offsetX * 0.8, y + offsetY + 0.2, z + offsetZ * 0.8, 1, 0.04, 0.04, 0.04, 0.02 * chargeProgress);
				}
				if (tick > 5) {
					// After tick 5, a 16-point ground ring previews the reach, growing to 3 ×
					// entitySize by tick 20.
					double previewRadius = entitySize * 3.0 * chargeProgress;
					for (int i = 0; i < 16; i++) {
						double angle = Math.toRadians(i * 22.5);
						_level.m_8767_(ParticleTypes.f_123762_, x + Math.cos(angle) * previewRadius, y + 0.05, z + Math.sin(angle) * previewRadius, 1, 0, 0, 0, 0.01);
					}
				}
			}

			if (((int) tick) % 4 == 0) {
				// Plays every fourth tick; pitch rises from 0.4 to 0.7 and volume from 1.2 to 2.2
				// over the charge.
				float pitch = 0.4f + (float) (chargeProgress * 0.3f);
				playSound(world, x, y, z, "block.beacon.ambient", 1.2f + (float) chargeProgress, pitch, SoundSource.NEUTRAL);
			}

			if (entity instanceof Player _player && ((int) tick) % 5 == 0) {
				// Shown every fifth tick: tick 5 gives 25 percent and 2 of 10 filled blocks, tick
				// 15 gives 75 percent and 7, and tick 20 fills all 10.
				int chargePercent = (int) (chargeProgress * 100);
				String bar = "§8[§7" + "█".repeat(chargePercent / 10) + "§8" + "█".repeat(10 - chargePercent / 10) + "§8] §lHAMMER";
				_player.m_5661_(Component.m_237113_(bar), true);
			}
		}

		if (tick > 20 && tick <= 80) {
			// megaImpact fires exactly once, on the first tick of the release phase.
			if (((int) tick) == 21) {
				megaImpact(world, entity, x, y, z, entitySize, power);
			}

			// waveProgress is 0 at tick 21 and 1 at tick 80; with entitySize 1 and power 1.6, tick
			// 50 gives about 0.49 × 31 × 1.6 ≈ 24.4 blocks, while tick 21 gives radius 0.
			double waveProgress = (tick - 21) / 59.0;
			double currentRadius = waveProgress * (25 + entitySize * 6) * power;
			double waveHeight = 8 + entitySize * 2;
			// One extra layer per 1.5 × entitySize, truncated: entitySize 1 gives 4 layers and
			// entitySize 2 gives 6.
			int waveCount = 3 + (int) (entitySize * 1.5);

			// Layered attacks run every third tick, rings every second, crushing every fourth and
			// the heartbeat every eighth.
			if ((int) tick % 3 == 0) {
				executeMultiLayerWave(world, entity, x, y, z, currentRadius, waveHeight, waveCount, power, tick);
			}

			if (world instanceof ServerLevel _level && ((int) tick) % 2 == 0) {
				createExpandingRings(_level, x, y, z, currentRadius, tick);
			}

			if (((int) tick) % 4 == 0) {
				applyAdvancedCrushing(world, entity, x, y, z, currentRadius, waveHeight, tick);
			}

			if (((int) tick) % 8 == 0) {
				playSound(world, x, y, z, "entity.warden.heartbeat", 1.8f, 0.4f + (float) (waveProgress * 0.3f), SoundSource.NEUTRAL);
			}

			// Extra ground particles appear every third tick, and only while the block state at
			// the caster's position passes m_280296_; the vertical spread is entitySize × 0, so
			// they stay flat.
			if (world.m_8055_(BlockPos.m_274561_(x, y, z)).m_280296_() && world instanceof ServerLevel _level && ((int) tick) % 3 == 0) {
				_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), x, y, z, (int) (8 * power), entitySize * 2, entitySize * 0, entitySize * 2, 0.15 * power);
			}
		}
	}

	/**
	 * Concentrated mode: ticks 1–10 charge at the impact point, tick 11 triggers
	 * concentratedImpact, ticks 11–40 pull and damage living entities around that point with a
	 * fading strength, and ticks 41–60 shrink the effect into finalCollapse.
	 */
	private static void executeConcentratedHammer(LevelAccessor world, Entity entity, double tick, double x, double y, double z, double entitySize, double power, LivingEntity target) {
		double impactX = x, impactY = y, impactZ = z;

		// A point stored at tick 1 wins; without one, the impact is recomputed each step as 8
		// blocks along the caster's current look vector from its current position.
		if (entity.getPersistentData().m_128441_("target_impact_x")) {
			impactX = entity.getPersistentData().m_128459_("target_impact_x");
			impactY = entity.getPersistentData().m_128459_("target_impact_y");
			impactZ = entity.getPersistentData().m_128459_("target_impact_z");
		} else {
			Vec3 look = entity.m_20154_();
			impactX = x + look.f_82479_ * 8;
			impactY = y + look.f_82480_ * 8;
			impactZ = z + look.f_82481_ * 8;
		}

		// Same movement lock as wide mode, plus a second effect, f_19606_, at amplifier 2 renewed
		// for 20 ticks.
		entity.m_20256_(new Vec3(0, Math.min(entity.m_20184_().f_82480_, 0), 0));
		if (entity instanceof LivingEntity _entity) {
			_entity.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 10, 9, false, false));
			_entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 20, 2, false, false));
		}

		if (tick >= 1 && tick <= 10) {
			// chargeProgress goes from 0.1 to 1.0; 20 points 18 degrees apart spin 25 degrees per
			// tick, with a radius of up to entitySize around the impact point.
			double chargeProgress = tick / 10;

			if (world instanceof ServerLevel _level) {
				for (int i = 0; i < 20; i++) {
					double angle = Math.toRadians(i * 18 + (tick * 25));
					double radius = entitySize * 1.0 * chargeProgress;
					double offsetX = Math.cos(angle) * radius;
					double offsetZ = Math.sin(angle) * radius;
					double offsetY = Math.sin(tick * 0.4 + i) * radius * 0.5;

					_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), impactX + offsetX, impactY + offsetY + 0.5, impactZ + offsetZ, 2, 0.05, 0.05, 0.05, 0.03);
					_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), impactX + offsetX * 0.5, impactY + offsetY + 0.7, impactZ + offsetZ * 0.5, 1, 0.03, 0.03, 0.03, 0.02);
				}
				if (tick % 2 == 0) {
					// On even ticks, a 10-point line runs from 1.5 above the caster toward the
					// impact point, spanning 0 to 7.2 blocks (progress 0 to 0.9 times 8) whatever
					// the real distance.
					Vec3 toTarget = new Vec3(impactX - x, impactY - y, impactZ - z).m_82541_();
					for (int i = 0; i < 10; i++) {
						double progress = i / 10.0;
						_level.m_8767_(ParticleTypes.f_123765_, x + toTarget.f_82479_ * progress * 8, y + 1.5 + toTarget.f_82480_ * progress * 8, z + toTarget.f_82481_ * progress * 8, 1, 0.05, 0.05, 0.05,
								0.01);
					}
				}
			}

			if (((int) tick) % 2 == 0) {
				// Plays at the impact point on even ticks, with pitch rising from 0.2 to 0.7 over
				// the charge.
				playSound(world, impactX, impactY, impactZ, "block.beacon.ambient", 1.5f, 0.2f + (float) (chargeProgress * 0.5), SoundSource.NEUTRAL);
			}
		}

		if (tick > 10 && tick <= 40) {
			if (((int) tick) == 11) {
				concentratedImpact(world, entity, impactX, impactY, impactZ, entitySize, power);
			}

			// currentRadius stays fixed (8 for entitySize 1), while gravityStrength fades from 8 ×
			// power at tick 11 to 30 percent of that at tick 40: power 1 gives 8, then 2.4.
			double impactProgress = (tick - 11) / 29.0;
			double currentRadius = (5 + entitySize * 3);
			double gravityStrength = 8 * power * (1 - impactProgress * 0.7);

			// The box reaches 3 radii sideways, 2 radii below and 4 above the impact point; the
			// distance test below trims the pull to within 3 radii of the point.
			AABB pullBox = new AABB(impactX - currentRadius * 3, impactY - currentRadius * 2, impactZ - currentRadius * 3, impactX + currentRadius * 3, impactY + currentRadius * 4, impactZ + currentRadius * 3);

			List<Entity> pulledEntities = new ArrayList<>();
			for (Entity entityiterator : world.m_45976_(Entity.class, pullBox)) {
				if (entityiterator != entity && entityiterator instanceof LivingEntity) {
					double distance = Math.sqrt(entityiterator.m_20275_(impactX, impactY, impactZ));
					if (distance < currentRadius * 3) {
						// Pull toward the impact point, weaker with distance
						Vec3 toCenter = new Vec3(impactX - entityiterator.m_20185_(), impactY - entityiterator.m_20186_(), impactZ - entityiterator.m_20189_());
						// The pull falls linearly to 0 at 3 radii: radius 8, distance 12 and
						// strength 8 give (1 − 12/24) × 0.8 × 8 = 3.2, added to the current
						// velocity along the direction to the point.
						double pullPower = (1 - (distance / (currentRadius * 3))) * 0.8 * gravityStrength;

						// Entities whose pull would be 0.01 or less are left untouched and get no
						// slowing effects or marker particles.
						if (pullPower > 0.01) {
							Vec3 pullForce = toCenter.m_82541_().m_82490_(pullPower);
							entityiterator.m_20256_(entityiterator.m_20184_().m_82549_(pullForce));
							entityiterator.f_19864_ = true;
							pulledEntities.add(entityiterator);

							// Apply debuffs
							((LivingEntity) entityiterator).m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3, false, false));
							((LivingEntity) entityiterator).m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 1, false, false));
						}
					}
				}
			}

			if (world instanceof ServerLevel _level) {
				for (int i = 0; i < 16; i++) {
					double angle = Math.toRadians(i * 22.5 + (tick * 10));
					double radius = currentRadius * 1.5;
					_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), impactX + Math.cos(angle) * radius, impactY, impactZ + Math.sin(angle) * radius, 2, 0.1, 0.1, 0.1, 0.02);
				}

				// Pulled entities get a marker particle at mid-height, but only on ticks divisible
				// by 3.
				for (Entity pulled : pulledEntities) {
					if (tick % 3 == 0) {
						_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), pulled.m_20185_(), pulled.m_20186_() + pulled.m_20206_() * 0.5, pulled.m_20189_(), 2, 0.2, 0.2, 0.2, 0.01);
					}
				}
			}

			// Every fifth tick (15, 20, ..., 40), Damage = 12 × power and Range = currentRadius
			// are written to the caster right before RangeAttackProcedure runs at the impact
			// point, and each living entity in the cube gets effect f_19599_ at amplifier 2.
			if (((int) tick) % 5 == 0) {
				AABB damageBox = new AABB(impactX - currentRadius, impactY - currentRadius, impactZ - currentRadius, impactX + currentRadius, impactY + currentRadius, impactZ + currentRadius);

				for (Entity entityiterator : world.m_45976_(Entity.class, damageBox)) {
					if (entityiterator != entity && entityiterator instanceof LivingEntity) {
						{
							double _setval = 12 * power;
							entity.getPersistentData().m_128347_("Damage", _setval);
						}
						{
							double _setval = currentRadius;
							entity.getPersistentData().m_128347_("Range", _setval);
						}
						RangeAttackProcedure.execute(world, impactX, impactY, impactZ, entity);

						((LivingEntity) entityiterator).m_7292_(new MobEffectInstance(MobEffects.f_19599_, 60, 2, false, false));
					}
				}
			}

			if (((int) tick) % 10 == 0) {
				playSound(world, impactX, impactY, impactZ, "entity.warden.heartbeat", 2.0f, 0.3f, SoundSource.NEUTRAL);
			}
		}

		if (tick > 40 && tick <= 60) {
			// collapseProgress goes from 0 at tick 41 to 1 at tick 60; collapseRadius shrinks to
			// 30 percent (8 to 2.4 for entitySize 1), while the ring is drawn at collapseRadius ×
			// (1 + 2 × progress), so it starts at 8, swells to 10.4 at the midpoint and ends at
			// 7.2.
			double collapseProgress = (tick - 41) / 19.0;
			double collapseRadius = (5 + entitySize * 3) * (1 - collapseProgress * 0.7);

			if (world instanceof ServerLevel _level) {
				for (int i = 0; i < 24; i++) {
					double angle = Math.toRadians(i * 15);
					double radius = collapseRadius * (1 + collapseProgress * 2);
					double offsetX = Math.cos(angle) * radius;
					double offsetZ = Math.sin(angle) * radius;
					_level.m_8767_(ParticleTypes.f_123765_, impactX + offsetX, impactY, impactZ + offsetZ, 1, 0, 0.1, 0, 0.02);
				}
				// The core particle count drops from 10 toward 0 as the collapse completes.
				_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), impactX, impactY, impactZ, (int) (10 * (1 - collapseProgress)), 0.5, 0.5, 0.5, 0.1);
			}

			if (tick >= 59) {
				finalCollapse(world, entity, impactX, impactY, impactZ, entitySize, power);
			}
		}
	}

	/**
	 * Wide-mode blast at tick 21: tears terrain debris within radius 6 + 4 × entitySize, plays
	 * three sounds whose volume scales with power, then draws a burst, three rings and a
	 * command-driven particle column.
	 */
	private static void megaImpact(LevelAccessor world, Entity entity, double x, double y, double z, double entitySize, double power) {
		if (world instanceof ServerLevel _serverLevel) {
			GravityTerrainTearHelper.tearTerrainDebris(_serverLevel, new Vec3(x, y, z), 6.0 + entitySize * 4.0, 14, 120);
		}

		playSound(world, x, y, z, "entity.generic.explode", 4.0f * (float) power, 0.3f, SoundSource.NEUTRAL);
		playSound(world, x, y, z, "entity.warden.sonic_boom", 3.0f * (float) power, 0.6f, SoundSource.NEUTRAL);
		playSound(world, x, y, z, "block.beacon.deactivate", 2.5f * (float) power, 0.4f, SoundSource.NEUTRAL);

		if (world instanceof ServerLevel _level) {
			_level.m_8767_(ParticleTypes.f_123812_, x, y + 0.1, z, 1, 0, 0, 0, 0);

			// 100 particles start from y + 0.5, each given a random direction from two angles and
			// a speed between 0.5 and 1.5, with the vertical part halved to flatten the burst.
			for (int i = 0; i < 100; i++) {
				double angle1 = Math.random() * Math.PI * 2;
				double angle2 = Math.random() * Math.PI;
				double speed = 0.5 + Math.random() * 1.0;
				double vx = Math.sin(angle2) * Math.cos(angle1) * speed;
				double vy = Math.cos(angle2) * speed * 0.5;
				double vz = Math.sin(angle2) * Math.sin(angle1) * speed;
				_level.m_8767_(ParticleTypes.f_123765_, x, y + 0.5, z, 0, vx, vy, vz, 0.5);
			}

			for (int ring = 0; ring < 3; ring++) {
				// Rings of 24 points at radii 2, 4 and 6 × entitySize.
				double ringRadius = entitySize * (ring + 1) * 2.0;
				for (int i = 0; i < 24; i++) {
					double angle = Math.toRadians(i * 15);
					_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), x + Math.cos(angle) * ringRadius, y + 0.2, z + Math.sin(angle) * ringRadius, 1, 0.2, 0.3, 0.2, 0.05);
				}
			}

			// The particle command runs from a source placed 3 × entitySize above the point at
			// permission level 4; for entitySize 1 the command reads particle
			// jujutsucraft:particle_gravity ~ ~ ~ 3.0 4.0 3.0 1 6 force.
			_level.m_7654_().m_129892_().m_230957_(
					new CommandSourceStack(CommandSource.f_80164_, new Vec3(x, y + 3 * entitySize, z), Vec2.f_82462_, _level, 4, "", Component.m_237113_(""), _level.m_7654_(), null).m_81324_(),
					"particle jujutsucraft:particle_gravity ~ ~ ~ " + 3 * entitySize + " " + 4 * entitySize + " " + 3 * entitySize + " 1 " + Math.round(6 * entitySize) + " force");
		}
	}

	/**
	 * Hits the area in stacked layers from y upward, each with its own height, power and radius;
	 * for 4 layers the power factors are 1, 0.8, 0.6 and 0.4 and the radius factors 0.8, 0.9, 1.0
	 * and 1.1.
	 */
	private static void executeMultiLayerWave(LevelAccessor world, Entity entity, double x, double y, double z, double radius, double height, int layers, double power, double tick) {
		for (int layer = 0; layer < layers; layer++) {
			double layerY = y + layer * (height / layers);
			double layerPower = power * (1 - layer * 0.2);
			double layerRadius = radius * (0.8 + layer * 0.1);

			{
				// x and z knockback sway gently with the tick, while y_knockback pushes down at
				// −1.5 × layerPower.
				double _setval = Math.sin(tick * 0.1) * 0.05;
				entity.getPersistentData().m_128347_("x_knockback", _setval);
			}
			{
				double _setval = -1.5 * layerPower;
				entity.getPersistentData().m_128347_("y_knockback", _setval);
			}
			{
				double _setval = Math.cos(tick * 0.1) * 0.05;
				entity.getPersistentData().m_128347_("z_knockback", _setval);
			}
			{
				// Damage grows slightly with cnt2: cnt2 = 30 and layerPower 1.6 give (25 + 1.5) ×
				// 1.6 = 42.4.
				double _setval = (25 + entity.getPersistentData().m_128459_("cnt2") * 0.05) * layerPower;
				entity.getPersistentData().m_128347_("Damage", _setval);
			}
			{
				double _setval = 0.3;
				entity.getPersistentData().m_128347_("knockback", _setval);
			}
			{
				double _setval = layerRadius;
				entity.getPersistentData().m_128347_("Range", _setval);
			}
			{
				// effect is 17 only for the RangeAttackProcedure call, and is set back to −1
				// before KnockbackProcedure and any block breaking run.
				double _setval = 17;
				entity.getPersistentData().m_128347_("effect", _setval);
			}
			RangeAttackProcedure.execute(world, x, layerY, z, entity);
			{
				double _setval = -1;
				entity.getPersistentData().m_128347_("effect", _setval);
			}

			KnockbackProcedure.execute(world, x, layerY, z, entity);

			// Blocks break only from the bottom layer, on about 35 percent of wave ticks, with
			// strength 3 × layerPower and reach 0.7 × layerRadius.
			if (Math.random() < 0.35 && layer == 0) {
				{
					double _setval = 3 * layerPower;
					entity.getPersistentData().m_128347_("BlockDamage", _setval);
				}
				{
					double _setval = layerRadius * 0.7;
					entity.getPersistentData().m_128347_("BlockRange", _setval);
				}
				BlockDestroyAllDirectionProcedure.execute(world, x, layerY, z, entity);
			}

			// Particle fill appears on even layers only (0, 2, ...), spread over half the layer
			// radius and one layer's height.
			if (world instanceof ServerLevel _level && layer % 2 == 0) {
				_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), x, layerY, z, (int) (8 * layerPower), layerRadius * 0.5, height / layers, layerRadius * 0.5, 0.1);
			}
		}
		{
			// Only the three directional knockback keys are zeroed after the loop; Damage, Range,
			// knockback and effect keep the last layer's values.
			double _setval = 0;
			entity.getPersistentData().m_128347_("x_knockback", _setval);
		}
		{
			double _setval = 0;
			entity.getPersistentData().m_128347_("y_knockback", _setval);
		}
		{
			double _setval = 0;
			entity.getPersistentData().m_128347_("z_knockback", _setval);
		}
	}

	/**
	 * Draws three rings at 0.3, 0.65 and 1.0 times the wave radius, lifted 0.1, 0.4 and 0.7 above
	 * y; each has 32 points 11.25 degrees apart turning 2 degrees per tick, with every fourth
	 * point (8 per ring) adding a gravity particle and every point adding a ground particle at y +
	 * 0.05.
	 */
	private static void createExpandingRings(ServerLevel _level, double x, double y, double z, double radius, double tick) {
		int ringCount = 3;
		for (int ring = 0; ring < ringCount; ring++) {
			double ringRadius = radius * (0.3 + ring * 0.35);
			double ringHeight = y + 0.1 + ring * 0.3;

			for (int i = 0; i < 32; i++) {
				double angle = Math.toRadians(i * 11.25 + tick * 2);
				double ringX = x + Math.cos(angle) * ringRadius;
				double ringZ = z + Math.sin(angle) * ringRadius;
				double particleY = ringHeight + Math.sin(tick * 0.5 + i) * 0.2;

				_level.m_8767_(ParticleTypes.f_123765_, ringX, particleY, ringZ, 2, 0.15, 0.25, 0.15, 0.04);
				if (i % 4 == 0) {
					_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), ringX, particleY + 0.1, ringZ, 1, 0.08, 0.15, 0.08, 0.02);
				}
				_level.m_8767_(ParticleTypes.f_123762_, ringX, y + 0.05, ringZ, 1, 0.1, 0.1, 0.1, 0.01);
			}
		}
	}

	/**
	 * Slows, weakens and drags down living entities inside the wave, hardest near the center; the
	 * box spans the radius sideways and runs from 2 below y to height above it.
	 */
	private static void applyAdvancedCrushing(LevelAccessor world, Entity entity, double x, double y, double z, double radius, double height, double tick) {
		AABB crushBox = new AABB(x - radius, y - 2, z - radius, x + radius, y + height, z + radius);

		List<Entity> entitiesInRange = new ArrayList<>();
		for (Entity entityiterator : world.m_45976_(Entity.class, crushBox)) {
			if (entityiterator != entity && entityiterator instanceof LivingEntity) {
				entitiesInRange.add(entityiterator);
			}
		}
		// Entities are handled nearest first, ordered by m_20275_ to the center.
		entitiesInRange.sort(Comparator.comparingDouble(e -> e.m_20275_(x, y, z)));
		for (Entity entityiterator : entitiesInRange) {
			LivingEntity livingTarget = (LivingEntity) entityiterator;
			double distance = Math.sqrt(entityiterator.m_20275_(x, y, z));
			// distanceFactor is 1 at the center and 0 at the radius; entities in the box corners
			// beyond the radius get a negative factor and are skipped.
			double distanceFactor = 1 - (distance / radius);

			if (distanceFactor > 0) {
				// The amplifier is (int)(3 × factor): factor 0.5 gives 1 and factor 0.8 gives 2,
				// and factor 0.8 also passes the 0.7 threshold for the two extra effects.
				int amplifier = (int) (3 * distanceFactor);
				livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, Math.min(4, amplifier), false, false, false));
				livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 50, Math.min(2, amplifier), false, false, false));

				if (distanceFactor > 0.7) {
					livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0, false, false, false));
					livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 60, 1, false, false, false));
				}

				Vec3 toCenter = new Vec3(x - entityiterator.m_20185_(), 0, z - entityiterator.m_20189_()).m_82541_();
				double vortexStrength = 0.3 * distanceFactor;
				Vec3 currentVelocity = entityiterator.m_20184_();
				// Horizontal speed keeps 60 percent plus a pull toward the center of 0.3 × factor;
				// vertical speed is 70 percent of the old value minus 0.8 × factor, but never
				// above −0.5, so every hit entity is forced downward.
				entityiterator.m_20334_(currentVelocity.f_82479_ * 0.6 + toCenter.f_82479_ * vortexStrength, Math.min(currentVelocity.f_82480_ * 0.7 - 0.8 * distanceFactor, -0.5),
						currentVelocity.f_82481_ * 0.6 + toCenter.f_82481_ * vortexStrength);

				entityiterator.f_19864_ = true;

				if (world instanceof ServerLevel _level && tick % 3 == 0) {
					_level.m_8767_(ParticleTypes.f_123765_, entityiterator.m_20185_(), entityiterator.m_20186_() + entityiterator.m_20206_() * 0.5, entityiterator.m_20189_(), 2, 0.2, 0.2, 0.2, 0.03);
				}
			}
		}
	}

	/**
	 * Concentrated strike at tick 11: a smaller terrain tear (radius 4 + 3 × entitySize), two
	 * sounds scaled by power, 50 gravity particles bursting at speeds 0.8 to 2.0, one f_123747_
	 * particle above, and four 16-point rings at 1.5, 3, 4.5 and 6 × entitySize.
	 */
	private static void concentratedImpact(LevelAccessor world, Entity entity, double x, double y, double z, double entitySize, double power) {
		if (world instanceof ServerLevel _serverLevel) {
			GravityTerrainTearHelper.tearTerrainDebris(_serverLevel, new Vec3(x, y, z), 4.0 + entitySize * 3.0, 10, 100);
		}

		playSound(world, x, y, z, "entity.generic.explode", 3.5f * (float) power, 0.2f, SoundSource.NEUTRAL);
		playSound(world, x, y, z, "entity.warden.sonic_boom", 2.8f * (float) power, 0.4f, SoundSource.NEUTRAL);

		if (world instanceof ServerLevel _level) {
			for (int i = 0; i < 50; i++) {
				double angle1 = Math.random() * Math.PI * 2;
				double angle2 = Math.random() * Math.PI;
				double speed = 0.8 + Math.random() * 1.2;
				_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), x, y, z, 0, Math.sin(angle2) * Math.cos(angle1) * speed, Math.cos(angle2) * speed, Math.sin(angle2) * Math.sin(angle1) * speed,
						0.3);
			}
			_level.m_8767_(ParticleTypes.f_123747_, x, y + 1, z, 1, 0, 0, 0, 0);
			for (int ring = 0; ring < 4; ring++) {
				double ringRadius = entitySize * (ring + 1) * 1.5;
				for (int i = 0; i < 16; i++) {
					double angle = Math.toRadians(i * 22.5);
					_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), x + Math.cos(angle) * ringRadius, y + 0.1, z + Math.sin(angle) * ringRadius, 2, 0.15, 0.2, 0.15, 0.04);
				}
			}
		}
	}

	/**
	 * Closing blast of concentrated mode: within a cube of half-width 8 + 5 × entitySize (13 for
	 * entitySize 1), each living entity other than the caster triggers a RangeAttackProcedure call
	 * at the point with Damage 55 × power, knockback 2.5, y_knockback 1.8 and Range equal to that
	 * half-width, and receives two effects.
	 */
	private static void finalCollapse(LevelAccessor world, Entity entity, double x, double y, double z, double entitySize, double power) {
		playSound(world, x, y, z, "entity.generic.explode", 4.0f * (float) power, 0.1f, SoundSource.NEUTRAL);

		double collapseRadius = 8 + entitySize * 5;

		AABB collapseBox = new AABB(x - collapseRadius, y - collapseRadius, z - collapseRadius, x + collapseRadius, y + collapseRadius, z + collapseRadius);

		for (Entity entityiterator : world.m_45976_(Entity.class, collapseBox)) {
			if (entityiterator != entity && entityiterator instanceof LivingEntity) {
				{

					double _setval = 55 * power;
					entity.getPersistentData().m_128347_("Damage", _setval);
				}
				{
					double _setval = 2.5;
					entity.getPersistentData().m_128347_("knockback", _setval);
				}
				{
					double _setval = 1.8;
					entity.getPersistentData().m_128347_("y_knockback", _setval);
				}
				{
					double _setval = collapseRadius;
					entity.getPersistentData().m_128347_("Range", _setval);
				}
				RangeAttackProcedure.execute(world, x, y, z, entity);

				((LivingEntity) entityiterator).m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 1, false, false));
				((LivingEntity) entityiterator).m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 3, false, false));
			}
		}
		{
			// Block breaking runs once after the entity loop, even when no entity was found, with
			// strength 12 × power across the full collapse radius.
			double _setval = 12 * power;
			entity.getPersistentData().m_128347_("BlockDamage", _setval);
		}
		{
			double _setval = collapseRadius * 1.0;
			entity.getPersistentData().m_128347_("BlockRange", _setval);
		}
		BlockDestroyAllDirectionProcedure.execute(world, x, y, z, entity);

		if (world instanceof ServerLevel _level) {
			// 150 particles burst in random directions at speeds 1 to 3; every third one (50 in
			// all) also sends a gravity particle at 70 percent of that speed.
			for (int i = 0; i < 150; i++) {
				double angle1 = Math.random() * Math.PI * 2;
				double angle2 = Math.random() * Math.PI;
				double speed = 1.0 + Math.random() * 2.0;

				_level.m_8767_(ParticleTypes.f_123765_, x, y, z, 0, Math.sin(angle2) * Math.cos(angle1) * speed, Math.cos(angle2) * speed, Math.sin(angle2) * Math.sin(angle1) * speed, 0.5);

				if (i % 3 == 0) {
					_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), x, y, z, 0, Math.sin(angle2) * Math.cos(angle1) * speed * 0.7, Math.cos(angle2) * speed * 0.7,
							Math.sin(angle2) * Math.sin(angle1) * speed * 0.7, 0.3);
				}
			}
			// Five flat rings at fixed radii of 1 to 5 blocks, not scaled by entitySize.
			for (int ring = 1; ring <= 5; ring++) {
				int radius = ring;
				for (int i = 0; i < 24; i++) {
					double angle = i * (Math.PI * 2 / 24);
					_level.m_8767_(ParticleTypes.f_123813_, x + Math.cos(angle) * radius, y, z + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
				}
			}
		}
	}

	/**
	 * Resets skill and the counters cnt1, cnt2 and cnt6, and removes the stored mode and impact
	 * point, so the next activation recaptures the mode at cnt1 = 0 and concentrated mode cannot
	 * reuse an old target position; the animation attribute returns to 0.
	 */
	private static void cleanupAbility(LevelAccessor world, Entity entity, double x, double y, double z, double power, boolean isShiftMode) {
		if (world instanceof ServerLevel _level) {
			_level.m_8767_(ParticleTypes.f_123813_, x, y + 0.5, z, 2, 1, 0.5, 1, 0);
		}

		playSound(world, x, y, z, "block.beacon.deactivate", 1.5f, 0.4f, SoundSource.NEUTRAL);

		{
			double _setval = 0;
			entity.getPersistentData().m_128347_("skill", _setval);
		}
		{
			double _setval = 0;
			entity.getPersistentData().m_128347_("cnt1", _setval);
		}
		{
			double _setval = 0;
			entity.getPersistentData().m_128347_("cnt2", _setval);
		}
		{
			double _setval = 0;
			entity.getPersistentData().m_128347_("cnt6", _setval);
		}

		entity.getPersistentData().m_128473_("gravity_hammer_shift");
		entity.getPersistentData().m_128473_("target_impact_x");
		entity.getPersistentData().m_128473_("target_impact_y");
		entity.getPersistentData().m_128473_("target_impact_z");

		if (entity instanceof LivingEntity _livingEntity30 && _livingEntity30.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get()))
			_livingEntity30.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(0);
	}

	/**
	 * Looks the name up in the Forge sound registry, where names without a namespace resolve under
	 * minecraft and unregistered names play nothing; the m_5776_ branch uses the block position
	 * containing the point in the first case and the exact coordinates in the second.
	 */
	private static void playSound(LevelAccessor world, double x, double y, double z, String soundName, float volume, float pitch, SoundSource source) {
		if (world instanceof Level level) {
			SoundEvent soundEvent = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(soundName));
			if (soundEvent != null) {
				if (!level.m_5776_()) {
					level.m_5594_(null, BlockPos.m_274561_(x, y, z), soundEvent, source, volume, pitch);
				} else {
					level.m_7785_(x, y, z, soundEvent, source, volume, pitch, false);
				}
			}
		}
	}
}
