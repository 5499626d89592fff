/*
 * Runs one server tick of a gravity-well core entity, driving a fixed timeline from a tick counter
 * kept in the entity's persistent data. The first tick stores setup values and picks block types
 * through GravityWellDecideBlockProcedure. Later ticks hold the core still, call the seven build
 * procedures at set ticks with GravityWellSoundHelper sounds, and tear terrain through
 * GravityTerrainTearHelper. Every tick pulls falling blocks and living entities toward the core,
 * and living entities also take damage every fifth tick. At counter 350 the core deals a final
 * burst of damage and removes itself.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GravityWellCoreTickProcedure {

	public static void execute(LevelAccessor world, Entity gravityCore) {
		// Only the server side runs the well, so the counter advances once per tick.
		if (gravityCore == null || world.m_5776_())
			return;

		// Initialize on first tick
		if (!gravityCore.getPersistentData().m_128441_("gravity_initialized")) {
			gravityCore.getPersistentData().m_128379_("gravity_initialized", true);
			// Set to 1 here; any other value later makes each tick return at the check below and
			// leaves the core idle.
			gravityCore.getPersistentData().m_128347_("gravity_active", 1);
			gravityCore.getPersistentData().m_128347_("cnt1", 0);
			// Stored before the block choice is made, because GravityWellDecideBlockProcedure
			// samples blocks at this height, 20 below the core.
			gravityCore.getPersistentData().m_128347_("y_ground", gravityCore.m_20186_() - 20);
			GravityWellDecideBlockProcedure.execute(world, gravityCore);
		}

		if (gravityCore.getPersistentData().m_128459_("gravity_active") != 1) {
			return;
		}

		// Keep the core floating in place
		gravityCore.m_20242_(true);
		// Gravity is off and velocity is zeroed on every tick, so the core stays where it was
		// placed.
		gravityCore.m_20334_(0, 0, 0);

		// The counter is read before it is incremented, so the first active tick sees 0 and the
		// activation sound plays on the second tick.
		double cnt1 = gravityCore.getPersistentData().m_128459_("cnt1");
		gravityCore.getPersistentData().m_128347_("cnt1", cnt1 + 1);

		double coreX = gravityCore.m_20185_();
		double coreY = gravityCore.m_20186_();
		double coreZ = gravityCore.m_20189_();
		Vec3 center = new Vec3(coreX, coreY, coreZ);

		// --- TIMELINE ---

		// Play activation sound at start
		if (cnt1 == 1) {
			GravityWellSoundHelper.playActivateSound(world, coreX, coreY, coreZ);
		}

		// Staged sphere building with sounds
		buildSphereStaged(world, coreX, coreY, coreZ, gravityCore, cnt1);

		// Periodic terrain rip every 60 ticks
		if (cnt1 > 20 && cnt1 < 300 && cnt1 % 60 == 21) {
			// The window and the modulo give rips at counts 21, 81, 141, 201 and 261, five in all.
			ripTerrain(world, coreX, coreY, coreZ, gravityCore);
		}

		// --- FORCE FIELD ---

		// Grab all falling block entities (debris from ripping)
		AABB searchBox = new AABB(center, center).m_82400_(60);
		// The box reaches 60 blocks along each axis, so entities in its corners can be about 104
		// blocks from the center.
		List<FallingBlockEntity> debrisList = world.m_45976_(FallingBlockEntity.class, searchBox);
		for (FallingBlockEntity debris : debrisList) {
			Vec3 debrisPos = debris.m_20182_();
			double dist = center.m_82554_(debrisPos);

			Vec3 dir = center.m_82546_(debrisPos).m_82541_();
			// Speed rises close to the core: at distance 4 it is 0.4 + 5/5 = 1.4, and at distance
			// 49 it is 0.5.
			double speed = 0.4 + (5.0 / (dist + 1.0));

			// With gravity off, the debris flies straight at the core instead of landing.
			debris.m_20242_(true);
			debris.m_20256_(dir.m_82490_(speed));

			// Debris that gets within 3.5 blocks is removed and may be turned into a block near
			// the core.
			if (dist < 3.5) {
				debris.m_146870_();

				if (world instanceof ServerLevel serverLevel) {
					// Each offset falls in [-2.5, 2.5), so the new block lands in a small cube
					// around the core.
					double ox = (Math.random() * 5) - 2.5;
					double oy = (Math.random() * 5) - 2.5;
					double oz = (Math.random() * 5) - 2.5;
					BlockPos placePos = BlockPos.m_274561_(coreX + ox, coreY + oy, coreZ + oz);

					// Only air is replaced; if the chosen spot is occupied, the captured debris
					// leaves nothing behind.
					if (world.m_8055_(placePos).m_60795_()) {
						world.m_7731_(placePos, Blocks.f_50080_.m_49966_(), 3);
						serverLevel.m_8767_(ParticleTypes.f_123796_,
								placePos.m_123341_(), placePos.m_123342_(), placePos.m_123343_(),
								2, 0.1, 0.1, 0.1, 0.02);
					}
				}
			}
		}

		// Affect Living Entities (exclude owner)
		String ownerUUID = gravityCore.getPersistentData().m_128461_("gravity_owner_uuid");
		List<LivingEntity> victims = world.m_45976_(LivingEntity.class, searchBox);
		for (LivingEntity victim : victims) {
			if (victim.m_20149_().equals(ownerUUID) || victim == gravityCore)
				continue;

			Vec3 victimPos = victim.m_20182_();
			double dist = center.m_82554_(victimPos);

			Vec3 pullDir = center.m_82546_(victimPos).m_82541_();
			// Pull strength steps up toward the center: 0.35 beyond 15 blocks, 0.6 under 15 and
			// 0.9 under 10.
			double pullStrength = 0.35;

			if (dist < 15)
				pullStrength = 0.6;
			if (dist < 10)
				pullStrength = 0.9;

			// The pull is added to the victim's current velocity, so it builds up over ticks
			// rather than replacing the motion.
			victim.m_20256_(victim.m_20184_().m_82549_(pullDir.m_82490_(pullStrength)));
			// Marking the entity makes the server send its new velocity to clients, which matters
			// most for players.
			victim.f_19812_ = true;

			// The effect lasts only 10 ticks but is reapplied on every tick, so it ends soon after
			// the victim leaves the box.
			victim.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 10, 2, false, false, false));

			if (cnt1 % 5 == 0) {
				// Base damage, defaults to 8 when unset
				double dmg = gravityCore.getPersistentData().m_128459_("gravity_damage");
				if (dmg == 0)
					dmg = 8;

				// Calculate proximity multiplier (closer = more damage)
				double damageMultiplier = 1.0;
				if (dist < 20) {
					damageMultiplier = 1.5; // 20-15 blocks: 1.5x damage
				}
				if (dist < 15) {
					damageMultiplier = 2.0; // 15-10 blocks: 2.0x damage
				}
				if (dist < 10) {
					damageMultiplier = 2.5; // 10-5 blocks: 2.5x damage
				}
				if (dist < 5) {
					damageMultiplier = 3.0; // 0-5 blocks: 3.0x damage
				}

				// apply multiplier to base damage
				float finalDamage = (float) (dmg * damageMultiplier);

				// Example: with no stored damage, base 8 at distance 12 uses multiplier 2.0 and
				// deals 16.
				victim.m_6469_(victim.m_269291_().m_269425_(), finalDamage);

				// This sits inside the every-fifth-tick damage branch, so hit particles appear
				// only on counts that are multiples of 10.
				if (world instanceof ServerLevel serverLevel && cnt1 % 10 == 0) {
					serverLevel.m_8767_(ParticleTypes.f_123798_,
							victim.m_20185_(), victim.m_20186_() + 1, victim.m_20189_(),
							3, 0.3, 0.3, 0.3, 0.1);
				}
			}
		}

		// Visual effects on the core
		if (world instanceof ServerLevel serverLevel) {
			if (cnt1 % 5 == 0) {
				serverLevel.m_8767_(ParticleTypes.f_123760_,
						coreX, coreY, coreZ, 10, 1, 1, 1, 0.5);
			}
			if (cnt1 % 10 == 0) {
				serverLevel.m_8767_(ParticleTypes.f_123745_,
						coreX, coreY, coreZ, 5, 0.5, 0.5, 0.5, 0.02);
			}
		}

		// Final explosion and despawn (after ~17.5 seconds)
		if (cnt1 >= 350) {
			if (world instanceof ServerLevel serverLevel) {
				serverLevel.m_8767_(ParticleTypes.f_123812_,
						coreX, coreY, coreZ, 3, 1, 1, 1, 0);

				// This reuses the victim list from the current tick and hits everyone within 25
				// blocks, except the owner, for a flat 20.
				for (LivingEntity victim : victims) {
					if (victim.m_20149_().equals(ownerUUID) || victim == gravityCore)
						continue;
					double dist = center.m_82554_(victim.m_20182_());
					if (dist < 25) {
						victim.m_6469_(victim.m_269291_().m_269425_(), 20f);
					}
				}
			}
			// The core is removed on the first tick its counter reaches 350, which is about 17.5
			// seconds at 20 ticks per second.
			gravityCore.m_146870_();
		}
	}

	/**
	 * Handles the staged building of the gravity well sphere
	 */
	private static void buildSphereStaged(LevelAccessor world, double x, double y, double z, Entity gravityCore,
			double cnt1) {
		// Stage timing - adjust these values to control when rings appear
		if (cnt1 == 20) {
			// Exactly one stage can match on a given count, so the seven stages run once each, 20
			// ticks apart, from count 20 to 140.
			GravityWellBuild1Procedure.execute(world, x, y, z, gravityCore);
			GravityWellSoundHelper.playBuildSound1(world, x, y, z);
		} else if (cnt1 == 40) {
			GravityWellBuild2Procedure.execute(world, x, y, z, gravityCore);
			GravityWellSoundHelper.playBuildSound2(world, x, y, z);
		} else if (cnt1 == 60) {
			GravityWellBuild3Procedure.execute(world, x, y, z, gravityCore);
			GravityWellSoundHelper.playBuildSound1(world, x, y, z);
		} else if (cnt1 == 80) {
			GravityWellBuild4Procedure.execute(world, x, y, z, gravityCore);
			GravityWellSoundHelper.playBuildSound2(world, x, y, z);
		} else if (cnt1 == 100) {
			GravityWellBuild5Procedure.execute(world, x, y, z, gravityCore);
			GravityWellSoundHelper.playBuildSound1(world, x, y, z);
		} else if (cnt1 == 120) {
			GravityWellBuild6Procedure.execute(world, x, y, z, gravityCore);
			GravityWellSoundHelper.playBuildSound2(world, x, y, z);
		} else if (cnt1 == 140) {
			GravityWellBuild7Procedure.execute(world, x, y, z, gravityCore);
			GravityWellSoundHelper.playBuildSound3(world, x, y, z);
		}
	}

	/**
	 * Tears nearby terrain into orbit around the core
	 */
	private static void ripTerrain(LevelAccessor world, double coreX, double coreY, double coreZ, Entity gravityCore) {
		if (world instanceof ServerLevel serverLevel) {
			// The core position is passed as both vectors; nothing happens unless the level is a
			// ServerLevel.
			GravityTerrainTearHelper.tearTerrainIntoOrbit(serverLevel, new Vec3(coreX, coreY, coreZ), 10.0, new Vec3(coreX, coreY, coreZ), 90, 100);
		}
	}
}
