package net.mcreator.jujutsufaith.procedures;

import java.util.Comparator;
import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsucraft.procedures.OnGroundProcedure;
import net.mcreator.jujutsucraft.procedures.ParticleGeneratorCircleProcedure;
import net.mcreator.jujutsucraft.procedures.ParticleGeneratorProcedure;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsufaith.init.ModParticles;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class TechniqueRadiantBurstProcedure {

	/**
	 * Entry point, called once per tick while the skill runs. All state lives in the entity's
	 * persistent data, so each call reads the counters, advances them by one step and writes them
	 * back.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		executeDivineBeamBarrage(world, entity);
	}

	private static void executeDivineBeamBarrage(LevelAccessor world, Entity entity) {
		// Core variables
		boolean SUCCESS = false;
		double x_pos = 0, y_pos = 0, z_pos = 0, dis = 0, CNT6 = 0;
		double CHARGE_LEVELS = 5; // Number of charge levels
		double SEQUENCE_DELAY = 0.2; // Delay between beam launches
		double BEAMS_PER_BURST = 5; // Number of beams fired in sequence

		boolean water = false, logic_a = false, logic_b = false;
		double yaw = 0, pitch = 0, power = 0, x_power = 0, y_power = 0, z_power = 0, distance = 0;

		// Initialize counters
		entity.getPersistentData().m_128347_("cnt1", entity.getPersistentData().m_128459_("cnt1") + 1);
		// cnt1 drives the phase (charge while it is 20 or less, fire from 21 on). cnt2 only ever
		// counts up and sets the cadence of the repeating particle effects.
		entity.getPersistentData().m_128347_("cnt2", entity.getPersistentData().m_128459_("cnt2") + 1);

		// Calculate charge multiplier
		CNT6 = 1 + entity.getPersistentData().m_128459_("cnt6") * 0.2;

		// Initialize beam sequence counter
		if (entity.getPersistentData().m_128459_("cnt7") == 0) {
			// cnt7 is used only as a first-call flag here. Because it is set to 2, beam_sequence
			// is reset once per skill use and not on every tick.
			entity.getPersistentData().m_128347_("cnt7", 2);
			entity.getPersistentData().m_128347_("beam_sequence", 0); // Track which beam we're firing in sequence
		}

		// Skill phase detection
		if (entity.getPersistentData().m_128459_("cnt1") <= 20) {
			// Charging phase with maximized particle effects

			// Continuous charging with visual progression
			if (entity.getPersistentData().m_128471_("PRESS_Z")) {
				// Holding PRESS_Z pins cnt1 at 19 or below, so after the +1 above it stays at 20
				// at most and the charge phase never ends while the key is held. Releasing it lets
				// cnt1 climb to 21 and start firing.
				entity.getPersistentData().m_128347_("cnt1", Math.min(entity.getPersistentData().m_128459_("cnt1"), 19));
				entity.getPersistentData().m_128347_("cnt5", entity.getPersistentData().m_128459_("cnt5") + 1);

				// Enhanced charge progression with multiple particle bursts
				if (entity.getPersistentData().m_128459_("cnt5") > 20) {
					// cnt5 counts held ticks. Every 21 ticks of holding it wraps to 0 and gains
					// one charge level in cnt6, which is capped at CHARGE_LEVELS (5). A full
					// charge therefore takes about 105 ticks.
					entity.getPersistentData().m_128347_("cnt5", 0);
					if (entity.getPersistentData().m_128459_("cnt6") < CHARGE_LEVELS) {
						entity.getPersistentData().m_128347_("cnt6", entity.getPersistentData().m_128459_("cnt6") + 1);

						// Enhanced charge level notification
						if (entity instanceof Player _player && !_player.m_9236_().m_5776_()) {
							// Because cnt6 was just raised, this index runs 1..5. Entry 0 of the
							// array is never shown from this path, and the bounds check guards any
							// larger stored value.
							int chargeLevel = (int) entity.getPersistentData().m_128459_("cnt6");
							String[] chargeMessages = {"§6§lDivine Power Gathering...", "§6§lDivine Power: I", "§6§lDivine Power: II", "§6§lDivine Power: III", "§6§lDivine Power: IV",
									"§e§lDIVINE POWER MAXIMUM: V"};
							// The sound pitch rises with the level. For example, level 3 gives 0.8
							// + 0.3 = 1.1.
							if (chargeLevel < chargeMessages.length) {
								_player.m_5661_(Component.m_237113_(chargeMessages[chargeLevel]), (false));
							}

							if (world instanceof Level _level && !_level.m_5776_()) {
								_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()),
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.power_select")), SoundSource.NEUTRAL, 1, 0.8f + chargeLevel * 0.1f);
							}
						}

						// Massive charge particle effects with spiraling pattern
						if (world instanceof ServerLevel _level) {
							// The spiral ring grows with charge. At cnt6 = 2 it has 16 points on a
							// radius of 2.3, and at cnt6 = 5 it has 28 points on a radius of 3.5.
							double chargeParticleCount = 8 + entity.getPersistentData().m_128459_("cnt6") * 4;

							yaw = Math.toRadians(entity.m_146908_() + 90);
							pitch = Math.toRadians(entity.m_146909_());
							// This is a point about (0.6 + width) blocks in front of the eyes at
							// 0.75 of the entity's height. Minecraft yaw is offset by +90 degrees
							// so that cos and sin give the facing direction on the X/Z plane. The
							// same formula appears again below for the launch and beam base
							// points.
							double chargeX = entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * (0.6 + entity.m_20205_());
							double chargeY = entity.m_20186_() + entity.m_20206_() * 0.75 + Math.sin(pitch) * -1 * (0.6 + entity.m_20205_());
							double chargeZ = entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * (0.6 + entity.m_20205_());

							// Multiple particle systems for maximum visual impact
							ParticleGeneratorCircleProcedure.execute(world, 36.0 * entity.m_20205_(), entity.m_146909_(), 0.0, 0.1, 8, chargeX, chargeX, chargeY, chargeY, entity.m_146908_(),
									chargeZ, chargeZ, "jujutsufaith:holy_light");

							// Spiraling particle effects
							for (int i = 0; i < chargeParticleCount; i++) {
								double angle = 2 * Math.PI * i / chargeParticleCount;
								double radius = 1.5 + entity.getPersistentData().m_128459_("cnt6") * 0.4;
								double spiralX = chargeX + Math.cos(angle) * radius;
								double spiralY = chargeY;
								double spiralZ = chargeZ + Math.sin(angle) * radius;

								// Spiral different particle types
								var particleType = (Math.random() < 0.7) ? ModParticles.HOLY_LIGHT.get() : ModParticles.LIGHT_ORB.get();
								_level.m_8767_(particleType, spiralX, spiralY, spiralZ, 3, 0.15, 0.15, 0.15, 0.03);

								// Add complementary particles on a slightly smaller ring
								_level.m_8767_(ParticleTypes.f_123815_, chargeX + Math.cos(angle) * radius * 0.8, spiralY + 0.2, chargeZ + Math.sin(angle) * radius * 0.8, 1, 0.0, 0.05, 0.0, 0);
							}

							// Central energy buildup when fully charged
							if (entity.getPersistentData().m_128459_("cnt6") >= CHARGE_LEVELS) {
								_level.m_8767_(ModParticles.HOLY_LIGHT.get(), chargeX, chargeY, chargeZ, 25, 0.6, 0.6, 0.6, 0.15);
								for (int i = 0; i < 16; i++) {
									double angle = 2 * Math.PI * i / 16.0;
									double speed = 0.2 + Math.random() * 0.2;
									_level.m_8767_(ModParticles.HOLY_LIGHT.get(), chargeX, chargeY, chargeZ, 1, Math.cos(angle) * speed, 0.1, Math.sin(angle) * speed, 0);
								}
							}
						}
					}
				}

				// Enhanced continuous charging effects
				if (entity.getPersistentData().m_128459_("cnt6") >= 0 && world instanceof ServerLevel) {
					if (entity.getPersistentData().m_128459_("cnt2") % 2 == 0) {
						// Runs every 2nd tick of cnt2, and the sparkle block below every 4th tick;
						// cnt2 is raised by one each call, so these are tick-rate divisors.
						ServerLevel _level = (ServerLevel) world;
						// This is 0 at no charge and 1 at full charge. At cnt6 = 0 the circle
						// radius and extra particle count are therefore zero, and only the
						// 5-particle base cloud shows.
						double chargeIntensity = entity.getPersistentData().m_128459_("cnt6") / CHARGE_LEVELS;

						yaw = Math.toRadians(entity.m_146908_() + 90);
						pitch = Math.toRadians(entity.m_146909_());
						double chargeX = entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * (0.6 + entity.m_20205_());
						double chargeY = entity.m_20186_() + entity.m_20206_() * 0.75 + Math.sin(pitch) * -1 * (0.6 + entity.m_20205_());
						double chargeZ = entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * (0.6 + entity.m_20205_());

						// Charging particle effects that build intensity
						ParticleGeneratorCircleProcedure.execute(world, 24.0 * entity.m_20205_() * chargeIntensity, entity.m_146909_(), 0.0, 0.05, 6.0, chargeX, chargeX, chargeY, chargeY,
								entity.m_146908_(), chargeZ, chargeZ, "jujutsufaith:holy_light");

						// Dense particle cloud intensifying with charge
						_level.m_8767_(ModParticles.HOLY_LIGHT.get(), chargeX, chargeY, chargeZ, (int) (5.0 + chargeIntensity * 8.0), 0.3, 0.3, 0.3, 0.08);

						// Periodic sparkles around the charge point
						if (entity.getPersistentData().m_128459_("cnt2") % 4 == 0) {
							for (int i = 0; i < 3; i++) {
								double sparkleX = chargeX + (i - 1) * 0.5;
								double sparkleY = chargeY;
								double sparkleZ = chargeZ + (i - 1) * 0.5;
								var sparkleType = (Math.random() < 0.6) ? ModParticles.HOLY_LIGHT.get() : ModParticles.LIGHT_ORB.get();
								_level.m_8767_(sparkleType, sparkleX, sparkleY, sparkleZ, 3, 0.0, 0.3, 0.0, 0.05);
							}
						}
					}
				}
			}

			// Enhanced player state management
			if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
				// Cooldown and slowness are re-applied every charge tick with short durations, so
				// they lapse soon after the phase ends. Slowness lasts only 20 ticks.
				_entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), (int) entity.getPersistentData().m_128459_("COOLDOWN_TICKS"), 0, false, false));
				_entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 4, false, false));

				// Enhanced glowing effect for charged state
				if (entity.getPersistentData().m_128459_("cnt6") > 0) {
					// The amplifier is capped at 2, so glow stops growing after charge level 2.
					int glowLevel = (int) Math.min(entity.getPersistentData().m_128459_("cnt6"), 2);
					_entity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 3, glowLevel, false, false));
				}
			}

			// Enhanced animation for charging pose
			if ((entity instanceof LivingEntity _livingEntity) && _livingEntity.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get()))
				_livingEntity.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_((entity.getPersistentData().m_128459_("cnt6") >= CHARGE_LEVELS) ? -6 : -4 - entity.getPersistentData().m_128459_("cnt6") * 0.4);
			PlayAnimationProcedure.execute(world, entity);

		} else if (entity.getPersistentData().m_128459_("cnt1") >= 21) {
			// Divine Beam Barrage: beams fired in sequence from alternating positions, tracked manually

			// Hold the player in place while airborne
			if (!OnGroundProcedure.execute(world, entity)) {
				// While airborne, velocity and fall distance are zeroed every tick so the caster
				// hovers and takes no fall damage on landing.
				entity.m_20334_(0, 0, 0);
				entity.f_19789_ = 0;

				// Particles beneath the player while airborne
				if (world instanceof ServerLevel && entity.getPersistentData().m_128459_("cnt1") % 5 == 0) {
					ServerLevel _level = (ServerLevel) world;
					_level.m_8767_(ModParticles.HOLY_LIGHT.get(), entity.m_20185_(), entity.m_20186_() - 0.1, entity.m_20189_(), 2, 0.2, 0, 0.2, 0.01);
				}
			}

			// Enhanced arm swing for casting
			if (entity.getPersistentData().m_128459_("cnt1") == 21 && entity instanceof LivingEntity _entity) {
				_entity.m_21011_(InteractionHand.MAIN_HAND, true);
				if (world instanceof Level _level && !_level.m_5776_()) {
					_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()),
							ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.firework_rocket.large_blast_far")), SoundSource.NEUTRAL, 3, 0.8f);
					_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()),
							ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.fire.extinguish")), SoundSource.NEUTRAL, 2, 1f);
				}

				// Massive charge release effect on main hand
				yaw = Math.toRadians(entity.m_146908_() + 90);
				pitch = Math.toRadians(entity.m_146909_());
				double launchX = entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * (0.6 + entity.m_20205_());
				double launchY = entity.m_20186_() + entity.m_20206_() * 0.75 + Math.sin(pitch) * -1 * (0.6 + entity.m_20205_());
				double launchZ = entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * (0.6 + entity.m_20205_());

				// Primary charge explosion
				ParticleGeneratorCircleProcedure.execute(world, 48.0, entity.m_146909_(), 0.2, 1.5, 12, launchX, launchX, launchY, launchY, entity.m_146908_(), launchZ, launchZ,
						"jujutsufaith:holy_light");

				// Secondary charge explosion with different particles
				ParticleGeneratorCircleProcedure.execute(world, 36.0, entity.m_146909_(), 0.1, 1.5, 8, launchX, launchX, launchY, launchY, entity.m_146908_(), launchZ, launchZ,
						"jujutsufaith:light_orb");

				// Spiral burst effect
				if (world instanceof ServerLevel _level) {
					for (int i = 0; i < 12; i++) {
						String particleType = (Math.random() < 0.6) ? "jujutsufaith:holy_light" : "jujutsufaith:light_orb";
						ParticleGeneratorProcedure.execute(world, 0.5, 1.0, 0.0, Mth.m_216263_(RandomSource.m_216327_(), 4, 8), launchX, launchX, launchY, launchY, launchZ,
								launchZ, particleType);
					}
				}
			}

			// Find best target
			Entity bestTarget = findBestTarget(world, entity, 60);

			// Look direction
			Vec3 lookVec = entity.m_20252_(1.0f);

			// Calculate left and right vectors (perpendicular to look vector)
			Vec3 rightVec = new Vec3(-lookVec.f_82481_, 0, lookVec.f_82479_).m_82541_();
			Vec3 upVec = new Vec3(0, 1, 0);

			// Number of beams per side
			int beamsPerSide = 4 + (int) (entity.getPersistentData().m_128459_("cnt6") * 3); // 4-19 beams per side based on charge
			int totalBeams = beamsPerSide * 2;

			// Current beam in sequence
			double currentBeamSequence = entity.getPersistentData().m_128459_("beam_sequence");
			int currentBeamIndex = (int) currentBeamSequence;

			// Ticks since the attack phase began
			double timeSinceAttackStart = entity.getPersistentData().m_128459_("cnt1") - 21;
			boolean shouldFireBeam = false;

			// Fire multiple beams per trigger
			int beamsToFire = (int) BEAMS_PER_BURST;
			if (entity.getPersistentData().m_128459_("cnt6") >= CHARGE_LEVELS) {
				beamsToFire *= 2; // Double beams when max charged
			}

			// Check if it's time to fire a new beam
			if (currentBeamIndex < totalBeams) {
				// Fire first beam immediately, then wait delay
				if (timeSinceAttackStart >= currentBeamIndex * SEQUENCE_DELAY) {
					shouldFireBeam = true;
					entity.getPersistentData().m_128347_("beam_sequence", currentBeamSequence + 1);
				}
			}

			// Fire beams if shouldFireBeam is true
			if (shouldFireBeam) {
				// Fire multiple beams in this burst
				for (int burst = 0; burst < beamsToFire; burst++) {
					// Calculate beam position for this burst
					boolean isRightSide = (currentBeamIndex + burst) % 2 == 0;
					int sideIndex = (currentBeamIndex + burst) / 2;

					// Calculate beam starting position
					double beamStartX, beamStartY, beamStartZ;
					double spreadFactor = burst * 0.1; // Slight spread for multiple beams in burst

					// Determine if this is right side, left side, or center top
					yaw = Math.toRadians(entity.m_146908_() + 90);
					pitch = Math.toRadians(entity.m_146909_());

					// Calculate base position
					double baseX = entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * (0.6 + entity.m_20205_());
					double baseY = entity.m_20186_() + entity.m_20206_() * 0.75 + Math.sin(pitch) * -1 * (0.6 + entity.m_20205_());
					double baseZ = entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * (0.6 + entity.m_20205_());

					// Set position based on pattern: right side, left side, top, repeat
					int positionType = sideIndex % 3;

					if (positionType == 0) {
						// Right side
						double sideOffset = 1.2 + sideIndex * 0.4 + spreadFactor;
						// Gives -0.15 for even sideIndex and +0.15 for odd, which staggers beam
						// heights.
						double heightOffset = (sideIndex % 2) * 0.3 - 0.15; // Alternate heights

						beamStartX = baseX + rightVec.f_82479_ * sideOffset;
						beamStartY = baseY + heightOffset;
						beamStartZ = baseZ + rightVec.f_82481_ * sideOffset;

					} else if (positionType == 1) {
						// Left side
						double sideOffset = -1.2 - sideIndex * 0.4 - spreadFactor;
						double heightOffset = (sideIndex % 2) * 0.3 - 0.15; // Alternate heights

						beamStartX = baseX + rightVec.f_82479_ * sideOffset;
						beamStartY = baseY + heightOffset;
						beamStartZ = baseZ + rightVec.f_82481_ * sideOffset;

					} else {
						// Center top (slight spread)
						double heightOffset = 1.5 + sideIndex * 0.3 + spreadFactor;
						double sideOffset = ((sideIndex % 2) == 0) ? 0.4 : -0.4;

						beamStartX = baseX + rightVec.f_82479_ * sideOffset;
						beamStartY = baseY + heightOffset;
						beamStartZ = baseZ + rightVec.f_82481_ * sideOffset;
					}

					// Create launch effect at beam position
					String circleParticleType = (Math.random() < 0.7) ? "jujutsufaith:holy_light" : "jujutsufaith:light_orb";
					ParticleGeneratorCircleProcedure.execute(world, 12.0 + burst * 2, entity.m_146909_(), 0.0, 0.3, 6, beamStartX, beamStartX, beamStartY, beamStartY, entity.m_146908_(),
							beamStartZ, beamStartZ, circleParticleType);

					// Launch sound for each beam (slightly different pitch for each)
					if (world instanceof Level _level && !_level.m_5776_()) {
						// For example, sideIndex 3 with burst 2 gives 1.2 + 0.15 + 0.04 = 1.39.
						// The second sound plays at 1.2 times that.
						float pitchSound = 1.2f + sideIndex * 0.05f + burst * 0.02f; // Slight pitch variation
						_level.m_5594_(null, BlockPos.m_274561_(beamStartX, beamStartY, beamStartZ),
								ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.firework_rocket.large_blast_far")), SoundSource.NEUTRAL, 0.9f, pitchSound);

						// Second launch sound at a higher pitch
						_level.m_5594_(null, BlockPos.m_274561_(beamStartX, beamStartY, beamStartZ),
								ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.firework_rocket.large_blast_far")), SoundSource.NEUTRAL, 0.9f, pitchSound * 1.2f);
					}

					// Calculate beam direction
					double targetX, targetY, targetZ;

					// Determine target direction
					if (bestTarget != null) {
						// Target the enemy directly
						Vec3 targetPos = bestTarget.m_20182_();
						Vec3 targetVel = bestTarget.m_20184_();

						// Simple prediction for moving targets
						double predictionTime = Math.sqrt(Math.pow(targetPos.f_82479_ - beamStartX, 2) + Math.pow(targetPos.f_82480_ + bestTarget.m_20206_() / 2.0f - beamStartY, 2) + Math.pow(targetPos.f_82481_ - beamStartZ, 2));
						predictionTime = Math.min(predictionTime / 50.0, 0.6); // Cap prediction

						targetX = targetPos.f_82479_ + targetVel.f_82479_ * predictionTime - beamStartX;
						targetY = targetPos.f_82480_ + bestTarget.m_20206_() / 2.0f + targetVel.f_82480_ * predictionTime - beamStartY;
						targetZ = targetPos.f_82481_ + targetVel.f_82481_ * predictionTime - beamStartZ;

					} else {
						// No target - fire in look direction with slight randomness
						targetX = lookVec.f_82479_ + (Math.random() - 0.5) * 0.15; // Very slight horizontal spread
						targetY = lookVec.f_82480_ + (Math.random() - 0.5) * 0.08; // Very slight vertical spread
						targetZ = lookVec.f_82481_ + (Math.random() - 0.5) * 0.15;
					}

					// Normalize the direction
					double direction = Math.sqrt(targetX * targetX + targetY * targetY + targetZ * targetZ);
					// Guards division by zero when the target is exactly at the beam start. The
					// direction is then left at zero, and the beam stays in place for all of its
					// steps.
					if (direction > 0) {
						targetX /= direction;
						targetY /= direction;
						targetZ /= direction;
					}

					// Beam speed
					double speed = 1.5 + entity.getPersistentData().m_128459_("cnt6") * 0.3;
					x_power = targetX * speed;
					y_power = targetY * speed;
					z_power = targetZ * speed;

					// Beam damage
					double beamDamage = 25.0 * CNT6 * (1.0 + burst * 0.08); // Slightly stronger beams later in burst

					// Manual projectile tracking - fires in straight line
					double currentX = beamStartX;
					double currentY = beamStartY;
					double currentZ = beamStartZ;

					double maxDistance = 50.0 + entity.getPersistentData().m_128459_("cnt6") * 15.0;
					double step = 1.0;
					boolean hit = false;

					// The loop stops on the step after an entity or block is found. The path
					// damage below still runs on the hit step too.
					for (distance = 0; distance < maxDistance && !hit; distance += step) {
						// Move projectile
						currentX += targetX * step;
						currentY += targetY * step;
						currentZ += targetZ * step;

						// Check for entity collision
						List<Entity> entitiesAtPoint = world.m_6443_(Entity.class, new AABB(currentX - 1.0, currentY - 1.0, currentZ - 1.0, currentX + 1.0, currentY + 1.0, currentZ + 1.0),
								e -> e != entity && LogicAttackProcedure.execute(world, entity, e));

						// Check for block collision
						boolean hitBlock = !world.m_46859_(BlockPos.m_274561_(currentX, currentY, currentZ));

						if (!entitiesAtPoint.isEmpty() || hitBlock) {
							hit = true;

							// Impact explosion
							double expansionSize = 5.0 + entity.getPersistentData().m_128459_("cnt6") * 2.0;
							// This spawns (expansionSize + 1) / 2 rings with radii 1, 3, 5…; for
							// example, 3 rings at cnt6 = 0 and 8 at cnt6 = 5. The work is deferred
							// to the server executor, so it runs after the current tick's work.
							// The hit coordinates are copied into locals so the lambda captures
							// fixed values.
							for (int circleSize = 1; circleSize <= expansionSize; circleSize += 2) {
								double circleRadius = circleSize;
								double hitX = currentX, hitY = currentY, hitZ = currentZ;

								if (world instanceof ServerLevel _level) {
									int finalCircleSize = circleSize;
									String expansionParticleType = (Math.random() < 0.6) ? "jujutsufaith:holy_light" : "jujutsufaith:light_orb";

									_level.m_7654_().execute(() -> {
										// Expanding circle of particles
										ParticleGeneratorCircleProcedure.execute(_level, finalCircleSize * 2.0, 0.0, 0.0, 0.1, 8.0 + finalCircleSize * 0.5, hitX, hitX, hitY, hitY,
												entity.m_146908_(), hitZ, hitZ, expansionParticleType);

										// Add vertical sparkles
										for (int ring = 0; ring < 3; ring++) {
											double ringOffset = ring * 0.3;
											String ringParticleType = (Math.random() < 0.5) ? "jujutsufaith:holy_light" : "jujutsufaith:light_orb";
											ParticleGeneratorCircleProcedure.execute(_level, (finalCircleSize + ringOffset) * 2.0, 0.0, 0.0, 0.05, 4.0, hitX, hitX, hitY + ringOffset,
													hitY + ringOffset, entity.m_146908_(), hitZ, hitZ, ringParticleType);
										}
									});
								}
							}

							// Impact sound
							if (world instanceof Level _level && !_level.m_5776_()) {
								_level.m_5594_(null, BlockPos.m_274561_(currentX, currentY, currentZ),
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.end_gateway.spawn")), SoundSource.NEUTRAL, 1, 1.25f);
							}

							// Apply impact damage
							entity.getPersistentData().m_128347_("Damage", beamDamage * 1.5);
							entity.getPersistentData().m_128347_("Range", 2.5);
							entity.getPersistentData().m_128347_("knockback", 1.2 + entity.getPersistentData().m_128459_("cnt6") * 0.2);
							entity.getPersistentData().m_128347_("projectile_type", 1);
							RangeAttackProcedure.execute(world, currentX, currentY, currentZ, entity);

							// Block destruction
							entity.getPersistentData().m_128347_("BlockRange", 2.5 + entity.getPersistentData().m_128459_("cnt6") * 0.8);
							entity.getPersistentData().m_128347_("BlockDamage", 12.0 * CNT6);
							BlockDestroyAllDirectionProcedure.execute(world, currentX, currentY, currentZ, entity);

							// Impact particles
							String finalHitParticleType = (Math.random() < 0.7) ? "jujutsufaith:holy_light" : "jujutsufaith:light_orb";
							ParticleGeneratorCircleProcedure.execute(world, 8.0, entity.m_146909_(), 0.0, 0.5, 16, currentX, currentX, currentY, currentY, entity.m_146908_(), currentZ, currentZ,
									finalHitParticleType);
						}

						// Damage along the beam path, applied every step
						entity.getPersistentData().m_128347_("Damage", beamDamage * 0.3);
						entity.getPersistentData().m_128347_("Range", 1.5);
						entity.getPersistentData().m_128347_("knockback", 0.8 + entity.getPersistentData().m_128459_("cnt6") * 0.1);
						entity.getPersistentData().m_128347_("projectile_type", 1);
						RangeAttackProcedure.execute(world, currentX, currentY, currentZ, entity);

						// Beam trail particles
						if (world instanceof ServerLevel _level) {
							// Main beam
							var beamParticle = (Math.random() < 0.6) ? ModParticles.HOLY_LIGHT.get() : ModParticles.LIGHT_ORB.get();
							_level.m_8767_(beamParticle, currentX, currentY, currentZ, 2, 0.1, 0.1, 0.1, 0);

							// Periodic particle circles along the beam
							if (distance % 3 == 0) {
								String trailParticleType = (Math.random() < 0.5) ? "jujutsufaith:holy_light" : "jujutsufaith:light_orb";
								ParticleGeneratorCircleProcedure.execute(world, 3.0, entity.m_146909_(), 0.0, 0.1, 2, currentX, currentX, currentY, currentY, entity.m_146908_(), currentZ,
										currentZ, trailParticleType);
							}

							// Add some particle trailing behind (comet-like effect)
							for (int i = 0; i < 3; i++) {
								double trailDistance = i * 0.3;
								// The trail points are offset backwards by 0, 0.3 and 0.6 of the
								// beam's velocity vector.
								double trailX = currentX - x_power * trailDistance;
								double trailY = currentY - y_power * trailDistance;
								double trailZ = currentZ - z_power * trailDistance;
								String particleType = (Math.random() < 0.6) ? "jujutsufaith:holy_light" : "jujutsufaith:light_orb";
								ParticleGeneratorProcedure.execute(world, 0.0, 1.0, 0.0, Mth.m_216263_(RandomSource.m_216327_(), 5, 10), trailX, currentX, trailY, currentY, trailZ, currentZ,
										particleType);
							}

							// Periodic sparkle bursts
							if (distance % 3 == 0) {
								var sparkleParticle = (Math.random() < 0.5) ? ModParticles.HOLY_LIGHT.get() : ModParticles.LIGHT_ORB.get();
								_level.m_8767_(sparkleParticle, currentX, currentY, currentZ, 1, 0.05, 0.05, 0.05, 0);
							}
						}
					}

					// If beam traveled full distance without hitting anything
					if (!hit) {
						// End explosion
						if (world instanceof Level _level && !_level.m_5776_()) {
							// This is reached only when no hit happened, so the explosion sits at
							// the final step point. Its power is 2 + cnt6, so 2..7.
							float explosionPower = (float) (2.0 + entity.getPersistentData().m_128459_("cnt6") * 1.0);
							_level.m_254849_(null, currentX, currentY, currentZ, explosionPower, Level.ExplosionInteraction.MOB);
						}

						// End of beam effect
						String finalCircleParticleType = (Math.random() < 0.7) ? "jujutsufaith:holy_light" : "jujutsufaith:light_orb";
						ParticleGeneratorCircleProcedure.execute(world, 12.0, entity.m_146909_(), 0.0, 0.3, 8, currentX, currentX, currentY, currentY, entity.m_146908_(), currentZ, currentZ,
								finalCircleParticleType);
					}
				} // End of for loop (beams per burst)

				// Sound for firing burst (once per burst, after all beams in burst)
				if (world instanceof Level _level && !_level.m_5776_()) {
					float pitchSound = 0.9f + (float) Math.random() * 0.2f;
					_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()),
							ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.firework_rocket.launch")), SoundSource.NEUTRAL, 0.6f, pitchSound);
				}
			} // End of shouldFireBeam

			// Check if sequence is complete
			if (currentBeamIndex >= totalBeams && timeSinceAttackStart > (totalBeams - 1) * SEQUENCE_DELAY + 2.0) {
				// Attack complete
				entity.getPersistentData().m_128347_("skill", 0);
				entity.getPersistentData().m_128347_("cnt6", 0);
				entity.getPersistentData().m_128347_("cnt5", 0);
				entity.getPersistentData().m_128347_("beam_sequence", 0);

				// End of attack effect
				String finalSkillParticleType = (Math.random() < 0.6) ? "jujutsufaith:holy_light" : "jujutsufaith:light_orb";
				ParticleGeneratorCircleProcedure.execute(world, 32.0, entity.m_146909_(), 0.0, 0.5, 12, entity.m_20185_(), entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5,
						entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_146908_(), entity.m_20189_(), entity.m_20189_(), finalSkillParticleType);

				// Reset animation
				if ((entity instanceof LivingEntity _livingEntity) && _livingEntity.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get()))
					_livingEntity.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(0);

				if (world instanceof Level _level && !_level.m_5776_()) {
					_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()),
							ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.deactivate")), SoundSource.NEUTRAL, 1.5f, 0.8f);
				}
			}
		}
	}

	// Helper method to find best target
	private static Entity findBestTarget(LevelAccessor world, Entity entity, double maxRange) {
		// Targeting first tries the crosshair within maxRange. It casts a ray against block
		// outlines, ignoring fluids. On any non-miss it takes the valid living entity closest to
		// the hit point within 3 blocks.
		Vec3 eyePos = entity.m_20299_(1.0f);
		Vec3 lookVec = entity.m_20252_(1.0f);
		Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(maxRange));

		// Try to find target in crosshair
		if (world instanceof Level _level) {
			ClipContext clipContext = new ClipContext(eyePos, endPos, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity);
			HitResult result = _level.m_45547_(clipContext);

			if (result.m_6662_() != HitResult.Type.MISS) {
				Vec3 hitPos = result.m_82450_();
				List<LivingEntity> entitiesAtHit = world.m_6443_(LivingEntity.class, new AABB(hitPos, hitPos).m_82400_(3.0),
						e -> e != entity && LogicAttackProcedure.execute(world, entity, e));

				if (!entitiesAtHit.isEmpty()) {
					return entitiesAtHit.stream().min(Comparator.comparingDouble(e -> e.m_20275_(hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_))).orElse(null);
				}
			}
		}

		// Fallback: find best target by priority
		List<LivingEntity> allTargets = world.m_6443_(LivingEntity.class,
				new AABB(entity.m_20185_() - maxRange, entity.m_20186_() - maxRange, entity.m_20189_() - maxRange, entity.m_20185_() + maxRange, entity.m_20186_() + maxRange, entity.m_20189_() + maxRange),
				e -> e != entity && LogicAttackProcedure.execute(world, entity, e));

		if (allTargets.isEmpty())
			return null;

		// Priority: distance, view angle, size, health
		return allTargets.stream().max(Comparator.comparingDouble(e -> {
			double score = 0;

			// Distance scoring (closer is better)
			double distance = e.m_20280_(entity);
			// m_20280_ returns the squared distance, so it is divided by maxRange squared. For
			// example, 30 of 60 blocks scores (1 - 0.25) × 40 = 30, not 20.
			score += (1.0 - Math.min(distance / (maxRange * maxRange), 1.0)) * 40;

			// View angle scoring (more central is better)
			double angle = getAngleBetween(entity, e);
			double maxAngle = Math.toRadians(60);
			// Up to 40 points for targets within 60 degrees of the look direction, falling to 0 at
			// 60 degrees or more.
			score += (1.0 - Math.min(angle / maxAngle, 1.0)) * 40;

			// Size scoring (bigger is better)
			score += Math.min(e.m_20205_() * e.m_20206_() * 5.0, 10.0);

			// Health scoring (less health is better for killing)
			float healthPercent = e.m_21223_() / e.m_21233_();
			score += (1.0 - healthPercent) * 10.0;

			return score;
		})).orElse(null);
	}

	// Helper method to calculate angle between view and target
	private static double getAngleBetween(Entity viewer, Entity target) {
		Vec3 viewVec = viewer.m_20252_(1.0f);
		Vec3 toTarget = target.m_20182_().m_82546_(viewer.m_20182_()).m_82541_();
		double dot = viewVec.m_82526_(toTarget);
		// The dot product is clamped to [-1, 1] so that rounding cannot push acos out of its
		// domain. The result is in radians, 0..π. If the two entities share a position,
		// normalising gives zero and the angle is π/2.
		return Math.acos(Math.min(Math.max(dot, -1.0), 1.0));
	}
}
