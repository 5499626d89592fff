/*
 * Runs one step of a jump-and-dive ground-slam move each call, keeping all progress in the
 * entity's persistent NBT tag. The counters cnt1 to cnt4 and iceBreakerCounter choose the phase.
 * In the ascent the entity is launched, and once the climb slows a dive vector and angles are
 * stored. The dive sweeps range attacks along its path until the entity is grounded or times out.
 * The impact phase then calls executeThunderImpact every step until the counter passes 30. Attack
 * keys such as Damage, Range and knockback are written to that same tag just before each
 * RangeAttackProcedure or BlockDestroyAllDirectionProcedure call, so the order of writes matters.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.jujutsucraft.procedures.DamageFixProcedure;
import net.mcreator.jujutsucraft.procedures.GetPowerFixProcedure;
import net.mcreator.jujutsucraft.procedures.ParticleGeneratorCircleProcedure;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.mcreator.jujutsucraft.procedures.RotateEntityProcedure;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class GaragaraJumpThunderProcedure {

	/**
	 * Every branch reads and writes the same CompoundTag, so unset counters reading as 0.0 is what
	 * marks the first call of each phase.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		CompoundTag data = entity.getPersistentData();
		// strAmp stays 0 unless the entity is living and has the MobEffects.f_19600_ effect, in
		// which case it takes that effect's amplifier.
		int strAmp = 0;
		if (entity instanceof LivingEntity _le && _le.m_21023_(MobEffects.f_19600_))
			strAmp = _le.m_21124_(MobEffects.f_19600_).m_19564_();

		// The amplifier is capped at 50 and then scales size by 2.5% per level. With a base size
		// of 1, amplifier 10 gives 1.25, and amplifier 50 or more gives 2.25.
		double strengthBonus = Math.min(strAmp, 50);
		double entitySize = ReturnEntitySizeProcedure.execute(entity) * (1.0 + strengthBonus * 0.025);
		// cnt6 is overwritten with 2.5 on every call, so CNT6 is always 1.25 and every CNT6-scaled
		// damage is 25% higher, for example 11 becomes 13.75.
		data.m_128347_("cnt6", 2.5);
		double CNT6 = 1.0 + data.m_128459_("cnt6") * 0.1;
		// cnt2 rises by one on every call in every phase. The ascent uses it as a timeout (above
		// 20) and as the spiral's angle and radius.
		data.m_128347_("cnt2", data.m_128459_("cnt2") + 1.0);
		if (entity instanceof Mob _entity)
			_entity.m_21573_().m_26573_();

		// Reapplies the cooldown effect on every call with a duration taken from COOLDOWN_TICKS,
		// truncated to int. An unset key gives a duration of 0.
		if (entity instanceof LivingEntity _entity && !(entity.m_9236_().m_5776_())) {
			_entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), (int) data.m_128459_("COOLDOWN_TICKS"), 0, false, false));
		}
		entity.f_19789_ = 0;
		// cnt1 is 0 only before the apex. It is set to 1 at the apex and then counts dive and
		// impact calls.
		if (data.m_128459_("cnt1") == 0.0) {
			// Ascent phase: launch upward, then lock the dive direction once the climb slows
			setAnim(entity, -8, 2);
			PlayAnimationProcedure.execute(world, entity);
			// cnt3 makes the launch burst, sounds and vertical push happen on the first ascent
			// call only. Later ascent calls just draw the spiral while the y component is still
			// positive.
			if (data.m_128459_("cnt3") == 0.0) {
				launchBurstParticles(world, entity, entitySize);
				playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "entity.lightning_bolt.thunder", entitySize * 1.5, 0.55F);
				playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "entity.lightning_bolt.impact", entitySize, 0.9F);
				// The vertical value is 1.75 times the rounded size, clamped to 1..3. Size 1.25
				// rounds to 1 and gives 1.75. Size 2.25 rounds to 2, which gives 3.5 and is
				// clamped to 3. Size 0.4 rounds to 0 and is raised to 1. The x and z components
				// are kept.
				entity.m_20256_(new Vec3(entity.m_20184_().m_7096_(), Math.min(Math.max(1.75 * Math.round(entitySize), 1), 3), entity.m_20184_().m_7094_()));
				data.m_128347_("cnt3", 1);
			} else {
				if (entity.m_20184_().m_7098_() > 0.0 && world instanceof ServerLevel _slvl)
					ascentSpiralParticles(_slvl, entity, data);
			}

			// The apex is taken either when the y component falls below 0.5 or, as a fallback,
			// after more than 20 calls.
			if (entity.m_20184_().m_7098_() < 0.5 || data.m_128459_("cnt2") > 20.0) {
				// Only a Mob with a target is turned toward it. Other entities keep their own
				// facing.
				LivingEntity rotationTarget = getTarget(entity);
				if (rotationTarget != null) {
					RotateEntityProcedure.execute(rotationTarget.m_20185_(), rotationTarget.m_20186_(), rotationTarget.m_20189_(), entity);
				}
				entity.m_146926_((float) (Math.max(entity.m_146909_(), 45.0)));
				entity.m_5618_(entity.m_146908_());
				entity.m_5616_(entity.m_146908_());
				// The f_19859_/f_19860_ fields, and the body and head fields on living entities,
				// are given the same yaw and pitch so all stored angles agree.
				entity.f_19859_ = entity.m_146908_();
				entity.f_19860_ = entity.m_146909_();
				if (entity instanceof LivingEntity _entity) {
					_entity.f_20884_ = _entity.m_146908_();
					_entity.f_20886_ = _entity.m_146908_();
				}
				data.m_128379_("canFly", true);
				// The dive vector is stored as three times the m_20154_ vector.
				// GetPowerFixProcedure runs after these writes, so it sees them. The dive later
				// applies double these values.
				data.m_128347_("x_power", entity.m_20154_().f_82479_ * 3);
				data.m_128347_("y_power", entity.m_20154_().f_82480_ * 3);
				data.m_128347_("z_power", entity.m_20154_().f_82481_ * 3);
				GetPowerFixProcedure.execute(entity);
				// The angles are saved so the dive phase can reapply the same facing on each call.
				data.m_128347_("yaw", entity.m_146908_());
				data.m_128347_("pitch", entity.m_146909_());
				apexTransitionParticles(world, entity, entitySize);
				playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "entity.lightning_bolt.thunder", entitySize, 1.1F);
				data.m_128347_("cnt1", 1);
			}
			// This return skips the attack flag and old_x/old_y/old_z writes at the end, which
			// only the dive and impact calls reach.
			return;
		} else {
			LivingEntity target = getTarget(entity);
			// Stored angles are reapplied only while a Mob has a target. getTarget returns null
			// for non-Mob entities, so those are not turned.
			if (target != null) {
				entity.m_146922_((float) data.m_128459_("yaw"));
				entity.m_146926_((float) data.m_128459_("pitch"));
				entity.m_5618_(entity.m_146908_());
				entity.m_5616_(entity.m_146908_());
				entity.f_19859_ = entity.m_146908_();
				entity.f_19860_ = entity.m_146909_();
				if (entity instanceof LivingEntity _entity) {
					_entity.f_20883_ = _entity.m_146908_();
					_entity.f_20884_ = _entity.m_146908_();
				}
			}
			// The first dive call sees cnt1 = 2, because the apex call set it to 1.
			data.m_128347_("cnt1", data.m_128459_("cnt1") + 1.0);
			double cnt1 = data.m_128459_("cnt1");

			// cnt4 stays 0 while diving. It becomes 1 on landing or timeout and is never reset
			// here.
			if (data.m_128459_("cnt4") == 0.0) {

				setAnim(entity, -8, 2);
				PlayAnimationProcedure.execute(world, entity);

				// The vector is overwritten on every dive call from the stored power, doubled. If
				// the stored vector has length 3 and GetPowerFixProcedure leaves it alone, speed
				// is 6.
				double vx = data.m_128459_("x_power") * 2.0;
				double vy = data.m_128459_("y_power") * 2.0;
				double vz = data.m_128459_("z_power") * 2.0;
				entity.m_20256_(new Vec3(vx, vy, vz));

				// The unit direction is guarded against zero length. A zero vector gives a zero
				// step, so every sweep call hits the start point.
				double speed = Math.sqrt(vx * vx + vy * vy + vz * vz);
				double nx = speed != 0.0 ? vx / speed : 0.0;
				double ny = speed != 0.0 ? vy / speed : 0.0;
				double nz = speed != 0.0 ? vz / speed : 0.0;
				if (world instanceof ServerLevel _slvl)
					diveStreamParticles(_slvl, entity, entitySize, cnt1);

				// Sweep range attacks along the dive path, one block per step
				double sweepX = entity.m_20185_();
				// The sweep starts at mid-height of the entity.
				double sweepY = entity.m_20186_() + entity.m_20206_() * 0.5;
				double sweepZ = entity.m_20189_();
				// Knockback is 1.1 times the vector that was just set. It is written before the
				// loop so every sweep call uses it, and it is zeroed again after
				// DamageFixProcedure.
				data.m_128347_("x_knockback", entity.m_20184_().m_7096_() * 1.1);
				data.m_128347_("y_knockback", entity.m_20184_().m_7098_() * 1.1);
				data.m_128347_("z_knockback", entity.m_20184_().m_7094_() * 1.1);
				// The number of sweep calls is the integer part of max(speed, 1). Speed 6 gives
				// six attacks at 0 to 5 blocks ahead. Speed 0.4 gives one attack at the start
				// point.
				for (int i = 0; i < (int) Math.max(speed, 1); i++) {

					// Damage is 13.75 (11 × 1.25) with a radius of 3.5 × size, rewritten before
					// each call.
					data.m_128347_("Damage", 11.0 * CNT6);
					data.m_128347_("Range", 3.5 * entitySize);
					data.m_128347_("knockback", 0.8);
					data.m_128379_("attack", true);
					RangeAttackProcedure.execute(world, sweepX, sweepY, sweepZ, entity);
					sweepX += nx;
					sweepY += ny;
					sweepZ += nz;

				}

				// After the sweep, Damage is set to 18.75 (15 × 1.25) for DamageFixProcedure.
				data.m_128347_("Damage", 15.0 * CNT6);
				data.m_128379_("attack", true);
				DamageFixProcedure.execute(entity);
				data.m_128347_("x_knockback", 0);
				data.m_128347_("y_knockback", 0);
				data.m_128347_("z_knockback", 0);

				// The dive ends on m_20096_ or when cnt1 exceeds 30, which is the 30th dive call
				// because cnt1 starts at 2.
				if (entity.m_20096_() || cnt1 > 30) {
					data.m_128347_("cnt4", 1);

					// The impact point is one entity width (m_20205_) along yaw + 90. For yaw 0
					// and width 0.6, cos is 0 and sin is 1, so the point is (x, y, z + 0.6).
					data.m_128347_("iceBreakerCounter", 0);
					double radYaw = Math.toRadians(entity.m_146908_() + 90);
					double stepLen = entity.m_20205_();
					data.m_128347_("x_pos", entity.m_20185_() + Math.cos(radYaw) * stepLen);
					data.m_128347_("y_pos", entity.m_20186_());
					data.m_128347_("z_pos", entity.m_20189_() + Math.sin(radYaw) * stepLen);
					entity.m_20256_(Vec3.f_82478_);
					if (entity instanceof LivingEntity _entity)
						_entity.m_21011_(InteractionHand.MAIN_HAND, true);
					setAnim(entity, 4, 0);
					PlayAnimationProcedure.execute(world, entity);

					playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "entity.lightning_bolt.thunder", entitySize * 2.5, 0.5F);
					playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "entity.lightning_bolt.thunder", entitySize * 2.5, 0.8F);
					playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "entity.lightning_bolt.impact", entitySize * 2.0, 0.75F);
					playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "entity.lightning_bolt.impact", entitySize * 2.0, 1.3F);
					playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "entity.generic.explode", entitySize * 1.5, 0.65F);
					playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "entity.zombie.break_wooden_door", entitySize, 0.5F);
					// This runs with iceBreakerCounter 0. The same call then falls into the cnt4
					// block below and runs the impact again at 1, so on the landing call the heavy
					// stage runs twice.
					executeThunderImpact(world, entity, entitySize, strengthBonus, CNT6);
				}
			}

			// ibc holds the value before the increment, while executeThunderImpact reads the
			// incremented value from the tag. The heavy stage (3 or less) therefore runs for the
			// counter values 0, 1, 2 and 3.
			if (data.m_128459_("cnt4") > 0.0) {

				double ibc = data.m_128459_("iceBreakerCounter");
				data.m_128347_("iceBreakerCounter", ibc + 1.0);
				if (entity instanceof LivingEntity _entity && !(entity.m_9236_().m_5776_())) {
					// Each impact call applies MobEffects.f_19597_ for 2 ticks at amplifier 9, and
					// only where m_5776_ is false.
					_entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 2, 9, false, false));
				}
				entity.m_20256_(Vec3.f_82478_);
				setAnim(entity, 4, 0);
				PlayAnimationProcedure.execute(world, entity);
				executeThunderImpact(world, entity, entitySize, strengthBonus, CNT6);
				// "skill" is set to 0 on the call where the counter before the increment is 31,
				// which stores 32.
				if (ibc > 30)
					data.m_128347_("skill", 0);
			}
		}
		// The attack flag and the mid-height position are written on every dive and impact call.
		data.m_128379_("attack", true);
		data.m_128347_("old_x", entity.m_20185_());
		data.m_128347_("old_y", entity.m_20186_() + entity.m_20206_() * 0.5);
		data.m_128347_("old_z", entity.m_20189_());

	}

	/**
	 * Stages are keyed by iceBreakerCounter: 3 or less is the heavy blast, 4 to 20 are
	 * aftershocks, and exactly 20 adds a finale. At 20 both of the last two stages run. Attacks in
	 * the heavy stage run whatever the level type, and only its particles need a ServerLevel.
	 */
	private static void executeThunderImpact(LevelAccessor world, Entity entity, double entitySize, double strengthBonus, double CNT6) {
		CompoundTag data = entity.getPersistentData();
		double ibc = data.m_128459_("iceBreakerCounter");
		double ix = data.m_128459_("x_pos");
		double iy = data.m_128459_("y_pos");
		double iz = data.m_128459_("z_pos");
		if (ibc <= 3.0) {
			// The upward knockback is set for both blasts and then cleared. x and z knockback are
			// still 0 from the dive reset.
			data.m_128347_("y_knockback", 1.5);
			// The inner blast deals 34.375 (27.5 × 1.25) within 6 × size. The outer blast deals
			// 23.75 within 14 × size, so targets near the center are hit by both.
			data.m_128347_("Damage", 27.5 * CNT6);
			data.m_128347_("knockback", 2.5);
			data.m_128347_("Range", 6.0 * entitySize);
			data.m_128379_("attack", true);
			RangeAttackProcedure.execute(world, ix, iy, iz, entity);
			data.m_128347_("Damage", 19.0 * CNT6);
			data.m_128347_("knockback", 2.0);
			data.m_128347_("Range", 14.0 * entitySize);
			data.m_128379_("attack", true);
			RangeAttackProcedure.execute(world, ix, iy, iz, entity);

			data.m_128347_("y_knockback", 0);

			// BlockDamage grows by a tenth of the capped bonus; amplifier 10 gives 9. BlockRange
			// 12 × size is the same radius as the outer particle ring.
			data.m_128347_("BlockDamage", 8.0 + strengthBonus / 10.0);
			data.m_128347_("BlockRange", 12.0 * entitySize);
			data.m_128379_("noParticle", true);
			BlockDestroyAllDirectionProcedure.execute(world, ix, iy, iz, entity);

			if (world instanceof ServerLevel _slvl) {
				_slvl.m_8767_(ParticleTypes.f_123747_, ix, iy + 0.5, iz, 1, 0.0, 0.0, 0.0, 0.0);
				_slvl.m_8767_(ParticleTypes.f_123812_, ix, iy, iz, (int) (8 * entitySize), entitySize * 0.5, 0.5, entitySize * 0.5, 0.25);

				// Loop counts scale with size and are truncated. Size 1.25 gives 125 iterations,
				// each with a random radius below 24 × size.
				for (int i = 0; i < (int) (100 * entitySize); i++) {
					double r = Mth.m_216283_(RandomSource.m_216327_(), 0, (float) (24 * entitySize));
					ParticleGeneratorCircleProcedure.execute(world, 1, 90, r, r, Mth.m_216283_(RandomSource.m_216327_(), 0, 6), ix, ix, iy - 1, iy + 1, 0, iz, iz,
							"jujutsucraft:particle_thunder_purple");
				}

				for (int i = 0; i < (int) (50 * entitySize); i++) {
					double r = Mth.m_216283_(RandomSource.m_216327_(), 0, (float) (16 * entitySize));
					ParticleGeneratorCircleProcedure.execute(world, 1, 90, r, r, Mth.m_216283_(RandomSource.m_216327_(), 0, 20), ix, ix, iy - 1, iy, 0, iz, iz,
							"jujutsucraft:particle_thunder_purple");
				}

				for (int i = 0; i < (int) (80 * entitySize); i++) {
					double r = Mth.m_216283_(RandomSource.m_216327_(), 0, (float) (22 * entitySize));
					ParticleGeneratorCircleProcedure.execute(world, 1, 90, r, r, Mth.m_216283_(RandomSource.m_216327_(), 0, 14), ix, ix, iy - 1, iy, 0, iz, iz,
							"minecraft:crit");
				}

				for (int i = 0; i < (int) (70 * entitySize); i++) {
					double r = Mth.m_216283_(RandomSource.m_216327_(), 0, (float) (20 * entitySize));
					ParticleGeneratorCircleProcedure.execute(world, 1, 90, r, r * r, 0, ix, ix,
							iy + Mth.m_216283_(RandomSource.m_216327_(), 0, (float) (10 * entitySize)),
							iy + Mth.m_216283_(RandomSource.m_216327_(), 0, (float) (10 * entitySize)), 0, iz, iz,
							"jujutsucraft:particle_thunder_purple");
				}

				for (int i = 0; i < (int) (8 * entitySize); i++) {
					double a = Math.random() * Math.PI * 2.0;
					double d = Math.random() * 9.0 * entitySize;
					_slvl.m_8767_(ParticleTypes.f_123813_, ix + Math.cos(a) * d, iy + Math.random() * 4.0, iz + Math.sin(a) * d, 2, 0.3, 0.3, 0.3, 0.1);
				}
				_slvl.m_8767_(ParticleTypes.f_123746_, ix, iy + 2, iz, (int) (20 * entitySize), entitySize, 5.0, entitySize, 0.35);
				_slvl.m_8767_(JujutsucraftModParticleTypes.PARTICLE_NANAMI_2.get(), ix, iy + 0.5, iz, 1, 0.0, 0.0, 0.0, 0.0);
				_slvl.m_8767_(ParticleTypes.f_123808_, ix, iy + 1.0, iz, (int) (30 * entitySize), entitySize * 0.8, 0.5, entitySize * 0.8, 0.3);
				// Eight beams 45° apart, each with points every 0.6 blocks out to 12 × size. Size
				// 1 gives 20 points per beam, an extra particle on every third point and a flash
				// at the tip.
				for (int beam = 0; beam < 8; beam++) {
					double beamAngle = Math.toRadians(beam * 45.0);
					double beamLen = 12.0 * entitySize;
					int steps = (int) (beamLen / 0.6);
					for (int s = 0; s < steps; s++) {
						double dist = s * 0.6;
						double bx = ix + Math.cos(beamAngle) * dist;
						double bz = iz + Math.sin(beamAngle) * dist;
						double jx = (Math.random() - 0.5) * 0.35;
						double jz = (Math.random() - 0.5) * 0.35;
						_slvl.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), bx + jx, iy + 0.3 + Math.random() * 0.4, bz + jz, 1, 0.05, 0.15, 0.05, 0.06);
						if (s % 3 == 0) {
							_slvl.m_8767_(ParticleTypes.f_123808_, bx + jx, iy + 0.5 + Math.random() * 0.5, bz + jz, 1, 0.0, 0.1, 0.0, 0.08);
						}
					}
					double tipX = ix + Math.cos(beamAngle) * beamLen;
					double tipZ = iz + Math.sin(beamAngle) * beamLen;
					_slvl.m_8767_(ParticleTypes.f_123747_, tipX, iy + 0.5, tipZ, 1, 0.0, 0.0, 0.0, 0.0);
				}
				// The inner ring has 60 × size points at radius 6 × size. The outer ring has 80 ×
				// size points at 12 × size. Both use even angular steps with small random jitter.
				int ringPoints = (int) (60 * entitySize);
				double ringR = 6.0 * entitySize;
				for (int i = 0; i < ringPoints; i++) {
					double a = Math.toRadians(360.0 * i / ringPoints);
					double jx = (Math.random() - 0.5) * 0.4;
					double jz = (Math.random() - 0.5) * 0.4;
					_slvl.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), ix + Math.cos(a) * ringR + jx, iy + 0.15, iz + Math.sin(a) * ringR + jz, 2, 0.05, 0.25, 0.05, 0.08);
				}
				int outerPoints = (int) (80 * entitySize);
				double outerR = 12.0 * entitySize;
				for (int i = 0; i < outerPoints; i++) {
					double a = Math.toRadians(360.0 * i / outerPoints);
					double jx = (Math.random() - 0.5) * 0.5;
					double jz = (Math.random() - 0.5) * 0.5;
					_slvl.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), ix + Math.cos(a) * outerR + jx, iy + 0.1, iz + Math.sin(a) * outerR + jz, 1, 0.05, 0.2, 0.05, 0.06);
					_slvl.m_8767_(ParticleTypes.f_123808_, ix + Math.cos(a) * outerR, iy + 0.5, iz + Math.sin(a) * outerR, 1, 0.0, 0.15, 0.0, 0.1);
				}
			}

			// Being inside the 3-or-less stage, four fragments and these sounds are produced on
			// each of the four heavy-stage calls.
			spawnRockFragments(world, entity, entitySize, CNT6);
			playSound(world, ix, iy, iz, "entity.lightning_bolt.thunder", entitySize * 2.5, 0.6F);
			playSound(world, ix, iy, iz, "entity.lightning_bolt.thunder", entitySize * 2.5, 1.0F);
			playSound(world, ix, iy, iz, "entity.lightning_bolt.impact", entitySize * 2.5, 0.75F);
			playSound(world, ix, iy, iz, "entity.lightning_bolt.impact", entitySize * 2.5, 1.25F);
			playSound(world, ix, iy, iz, "entity.generic.explode", entitySize * 1.5, 0.7F);
		}

		if (ibc >= 4 && ibc <= 20) {

			if (world instanceof ServerLevel _slvl) {
				// The ring radius grows with the counter: ibc 7 gives a scale of 2 and a radius of
				// 4.4.
				double ringScale = ibc / 3.5;
				for (int i = 0; i < (int) (20 * entitySize); i++) {
					ParticleGeneratorCircleProcedure.execute(world, 1, 90, 0, 2.2 * ringScale, 18, ix, ix, iy, iy + Mth.m_216283_(RandomSource.m_216327_(), 0, 1.2F), 0, iz, iz,
							"jujutsucraft:particle_thunder_purple");
					ParticleGeneratorCircleProcedure.execute(world, 1, 90, 0, 2.2 * ringScale, 9, ix, ix, iy, iy + Mth.m_216283_(RandomSource.m_216327_(), 0, 0.6F), 0, iz, iz,
							"minecraft:crit");
				}
				// On even counts, (int)(5 × size) streaks each take six random steps of 1 to 2.5
				// blocks, turning up to ±0.6 rad from their start angle.
				if (ibc % 2 == 0) {
					for (int streak = 0; streak < (int) (5 * entitySize); streak++) {
						double startAngle = Math.random() * Math.PI * 2.0;
						double startDist = Math.random() * 3.0 * entitySize;
						double sx = ix + Math.cos(startAngle) * startDist;
						double sz = iz + Math.sin(startAngle) * startDist;
						for (int step = 0; step < 6; step++) {
							double stepAngle = startAngle + (Math.random() - 0.5) * 1.2;
							double stepDist = 1.0 + Math.random() * 1.5;
							sx += Math.cos(stepAngle) * stepDist;
							sz += Math.sin(stepAngle) * stepDist;
							_slvl.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), sx, iy + 0.15, sz, 2, 0.05, 0.2, 0.05, 0.05);
							if (step % 2 == 0)
								_slvl.m_8767_(ParticleTypes.f_123808_, sx, iy + 0.4, sz, 1, 0.0, 0.1, 0.0, 0.07);
						}
					}
				}
				// Within 4 to 20 this fires at 6, 9, 12, 15 and 18. Each bolt is a column of eight
				// points 0.5 apart, 2 to 2 + 11 × size from the center. Each bolt also makes a
				// range attack of 10 damage, not scaled by CNT6, within 3 × size.
				if (ibc % 3 == 0) {
					for (int bolt = 0; bolt < (int) (5 * entitySize); bolt++) {
						double a = Math.random() * Math.PI * 2.0;
						double d = 2.0 + Math.random() * 11.0 * entitySize;
						double bx = ix + Math.cos(a) * d;
						double bz = iz + Math.sin(a) * d;
						for (int h = 0; h < 8; h++) {
							double jx = (Math.random() - 0.5) * 0.3;
							double jz = (Math.random() - 0.5) * 0.3;
							_slvl.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), bx + jx, iy + h * 0.5, bz + jz, 1, 0.05, 0.1, 0.05, 0.06);
							if (h % 2 == 0)
								_slvl.m_8767_(ParticleTypes.f_123808_, bx + jx, iy + h * 0.5, bz + jz, 1, 0.0, 0.05, 0.0, 0.05);
						}
						_slvl.m_8767_(ParticleTypes.f_123747_, bx, iy + 0.5, bz, 1, 0.0, 0.0, 0.0, 0.0);
						_slvl.m_8767_(ParticleTypes.f_123813_, bx, iy + 0.5, bz, 1, 0.2, 0.2, 0.2, 0.05);
						// entityData is the same tag as data, so these writes overwrite the impact
						// values set earlier.
						CompoundTag entityData = entity.getPersistentData();
						entityData.m_128347_("Damage", 10.0);
						entityData.m_128347_("knockback", 1.5);
						entityData.m_128347_("Range", 3.0 * entitySize);
						entityData.m_128379_("attack", true);
						RangeAttackProcedure.execute(world, bx, iy, bz, entity);
					}
					playSound(world, ix, iy, iz, "entity.lightning_bolt.thunder", entitySize, 0.8F);
					playSound(world, ix, iy, iz, "entity.lightning_bolt.impact", entitySize, 1.0F);
				}
				// At counter 10 blocks are destroyed with BlockRange 1.2 × strengthBonus, which is
				// 0 when the entity has no strength amplifier.
				if (ibc == 10) {
					entity.getPersistentData().m_128347_("BlockDamage", 0.4);
					entity.getPersistentData().m_128347_("BlockRange", strengthBonus * 1.2);
					entity.getPersistentData().m_128379_("noParticle", true);
					BlockDestroyAllDirectionProcedure.execute(world, ix, iy, iz, entity);
				}
			}
		}

		// The finale deals 30 (24 × 1.25) within 20 × size, the widest radius in the move.
		if (ibc == 20 && world instanceof ServerLevel _slvl) {
			entity.getPersistentData().m_128347_("Damage", 24.0 * CNT6);
			entity.getPersistentData().m_128347_("knockback", 3.5);
			entity.getPersistentData().m_128347_("Range", 20.0 * entitySize);
			entity.getPersistentData().m_128379_("attack", true);
			RangeAttackProcedure.execute(world, ix, iy, iz, entity);
			for (int i = 0; i < (int) (120 * entitySize); i++) {
				double r = Mth.m_216283_(RandomSource.m_216327_(), 0, (float) (28 * entitySize));
				ParticleGeneratorCircleProcedure.execute(world, 1, 90, r, r, Mth.m_216283_(RandomSource.m_216327_(), 0, 7), ix, ix, iy - 1, iy + 2.5, 0, iz, iz,
						"jujutsucraft:particle_thunder_purple");
			}

			for (int i = 0; i < (int) (70 * entitySize); i++) {
				double r = Mth.m_216283_(RandomSource.m_216327_(), 0, (float) (24 * entitySize));
				ParticleGeneratorCircleProcedure.execute(world, 1, 90, r, r * r, 0, ix, ix,
						iy + Mth.m_216283_(RandomSource.m_216327_(), 0, (float) (12 * entitySize)),
						iy + Mth.m_216283_(RandomSource.m_216327_(), 0, (float) (12 * entitySize)), 0, iz, iz, "explosion");
			}
			_slvl.m_8767_(ParticleTypes.f_123812_, ix, iy + 3, iz, (int) (12 * entitySize), entitySize, 1.5, entitySize, 0.4);
			// Sixteen beams 22.5° apart with points every 0.5 blocks out to 16 × size. Size 1
			// gives 32 points per beam and a flash at each tip.
			for (int beam = 0; beam < 16; beam++) {
				double beamAngle = Math.toRadians(beam * 22.5);
				double beamLen = 16.0 * entitySize;
				int steps = (int) (beamLen / 0.5);
				for (int s = 0; s < steps; s++) {
					double dist = s * 0.5;
					double bx = ix + Math.cos(beamAngle) * dist;
					double bz = iz + Math.sin(beamAngle) * dist;
					_slvl.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), bx + (Math.random() - 0.5) * 0.4, iy + 0.3 + Math.random() * 0.5, bz + (Math.random() - 0.5) * 0.4, 1, 0.05, 0.18, 0.05, 0.07);
					if (s % 2 == 0) {
						_slvl.m_8767_(ParticleTypes.f_123808_, bx, iy + 0.6, bz, 1, 0.0, 0.1, 0.0, 0.09);
					}
				}
				_slvl.m_8767_(ParticleTypes.f_123747_, ix + Math.cos(beamAngle) * beamLen, iy + 0.5, iz + Math.sin(beamAngle) * beamLen, 1, 0.0, 0.0, 0.0, 0.0);
			}
			playSound(world, ix, iy, iz, "entity.lightning_bolt.thunder", entitySize * 3.5, 0.5F);
			playSound(world, ix, iy, iz, "entity.lightning_bolt.thunder", entitySize * 3.5, 0.85F);
			playSound(world, ix, iy, iz, "entity.lightning_bolt.impact", entitySize * 3.0, 0.7F);
			playSound(world, ix, iy, iz, "entity.lightning_bolt.impact", entitySize * 3.0, 1.3F);
		}
	}

	private static void diveStreamParticles(ServerLevel _slvl, Entity entity, double entitySize, double cnt1) {
		Vec3 vel = entity.m_20184_();
		// back is the unit vector reversed and halved. It is passed in the slots the other calls
		// fill with spread values.
		Vec3 back = vel.m_82541_().m_82490_(-0.5);
		_slvl.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), entity.m_20185_(), entity.m_20186_() + 0.4, entity.m_20189_(), 5, 0.2, 0.2, 0.2, 0.1);
		_slvl.m_8767_(ParticleTypes.f_123808_, entity.m_20185_(), entity.m_20186_() + 0.6, entity.m_20189_(), 4, 0.25, 0.2, 0.25, 0.18);
		_slvl.m_8767_(ParticleTypes.f_123810_, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(), 3, back.f_82479_, 0.05, back.f_82481_, 0.04);
		// Three points 120° apart orbit at radius 0.6 + 0.3 × size, turning 40° per dive call. A
		// flash is added on every fourth value of cnt1.
		double arc = Math.toRadians(cnt1 * 40.0);
		for (int i = 0; i < 3; i++) {
			double a = arc + Math.toRadians(i * 120);
			double r = 0.6 + entitySize * 0.3;
			double px = entity.m_20185_() + Math.cos(a) * r;
			double pz = entity.m_20189_() + Math.sin(a) * r;
			_slvl.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), px, entity.m_20186_() + entity.m_20206_() * 0.5, pz, 1, 0.05, 0.15, 0.05, 0.06);
			_slvl.m_8767_(ParticleTypes.f_123808_, px, entity.m_20186_() + entity.m_20206_() * 0.5, pz, 1, 0.0, 0.1, 0.0, 0.05);
		}
		if (cnt1 % 4 == 0) {
			_slvl.m_8767_(ParticleTypes.f_123747_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
		}
	}

	private static void spawnRockFragments(LevelAccessor world, Entity entity, double entitySize, double CNT6) {
		if (!(world instanceof ServerLevel _slvl))
			return;
		// strAmp is read again here without the 50 cap, so fragment health is 20 + 4 × amplifier.
		// Amplifier 10 gives 60.
		int strAmp = 0;
		if (entity instanceof LivingEntity _le2 && _le2.m_21023_(MobEffects.f_19600_))
			strAmp = _le2.m_21124_(MobEffects.f_19600_).m_19564_();
		double fragHealth = 20 + strAmp * 4;
		// Four fragments, one per quadrant, each at i × 90° plus up to 45°. The distance comes
		// from Mth.m_216283_ between 2 + entity width and 18 × size.
		for (int i = 0; i < 4; i++) {
			double fragDist = Mth.m_216283_(RandomSource.m_216327_(), 2.0f + entity.m_20205_(), (float) (18 * entitySize));
			double angle = Math.toRadians(i * 90.0 + Math.random() * 45);
			double fx = entity.getPersistentData().m_128459_("x_pos") + Math.cos(angle) * fragDist;
			// The height is resolved at the fragment's x and z. The z expression here repeats the
			// fz calculation on the next line.
			double fy = resolveGroundY(world, entity.getPersistentData().m_128459_("y_pos"), fx, entity.getPersistentData().m_128459_("z_pos") + Math.sin(angle) * fragDist, fragDist);
			double fz = entity.getPersistentData().m_128459_("z_pos") + Math.sin(angle) * fragDist;
			Entity frag = JujutsucraftModEntities.ROCK_FRAGMENT.get().m_20615_(_slvl);
			if (frag != null) {
				// Each fragment gets a random rotation and its ranged-ammo link. Max health is set
				// before current health so the new value is not limited by the old maximum.
				frag.m_7678_(fx, fy, fz, world.m_213780_().m_188501_() * 360.0f, 0.0f);
				SetRangedAmmoProcedure.execute(entity, frag);
				if (frag instanceof LivingEntity fragLiving) {
					if (fragLiving.m_21204_().m_22171_(Attributes.f_22276_))
						fragLiving.m_21051_(Attributes.f_22276_).m_22100_(fragHealth);
					fragLiving.m_21153_((float) fragHealth);
				}
				// The upward value is 1.2 to 3.4 times 1.25, so 1.5 to 4.25. The SIZE attribute,
				// when present, is set to 1.875 to 3.125.
				frag.m_20256_(new Vec3((Math.random() - 0.5) * 4.5, (Math.random() * 2.2 + 1.2) * CNT6, (Math.random() - 0.5) * 4.5));
				if (frag instanceof LivingEntity sizedFrag && sizedFrag.m_21204_().m_22171_(JujutsucraftModAttributes.SIZE.get()))
					sizedFrag.m_21051_(JujutsucraftModAttributes.SIZE.get()).m_22100_((Math.random() + 1.5) * CNT6);
				_slvl.m_7967_(frag);
			}
		}
	}

	private static void launchBurstParticles(LevelAccessor world, Entity entity, double size) {
		if (!(world instanceof ServerLevel _slvl))
			return;
		// The ring has 24 × size points at radius 1.6 × size. A size small enough to truncate to 0
		// points skips the ring.
		int pts = (int) (24 * size);
		for (int i = 0; i < pts; i++) {
			double a = Math.toRadians(360.0 * i / pts);
			double r = 1.6 * size;
			_slvl.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), entity.m_20185_() + Math.cos(a) * r, entity.m_20186_() + 0.1, entity.m_20189_() + Math.sin(a) * r, 3, 0.05, 0.3, 0.05, 0.1);
		}
		_slvl.m_8767_(ParticleTypes.f_123747_, entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
		_slvl.m_8767_(ParticleTypes.f_123812_, entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_(), (int) (3 * size), size * 0.3, 0.3, size * 0.3, 0.1);
		_slvl.m_8767_(ParticleTypes.f_123808_, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(), (int) (18 * size), size * 0.4, 0.4, size * 0.4, 0.25);
	}

	private static void ascentSpiralParticles(ServerLevel _slvl, Entity entity, CompoundTag data) {
		// Four points 90° apart turn 28° per call. The radius grows from 0.97 at cnt2 2 to 1.6 at
		// cnt2 20.
		double cnt2 = data.m_128459_("cnt2");
		double arc = Math.toRadians(cnt2 * 28.0);
		for (int i = 0; i < 4; i++) {
			double a = arc + Math.toRadians(i * 90);
			double r = 0.9 + (cnt2 / 20.0) * 0.7;
			double px = entity.m_20185_() + Math.cos(a) * r;
			double pz = entity.m_20189_() + Math.sin(a) * r;
			_slvl.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), px, entity.m_20186_(), pz, 2, 0.07, 0.18, 0.07, 0.09);
			_slvl.m_8767_(ParticleTypes.f_123808_, px, entity.m_20186_(), pz, 1, 0.0, 0.12, 0.0, 0.1);
		}
		_slvl.m_8767_(ParticleTypes.f_123810_, entity.m_20185_(), entity.m_20186_() + 0.2, entity.m_20189_(), 3, 0.12, 0.35, 0.12, 0.05);
	}

	private static void apexTransitionParticles(LevelAccessor world, Entity entity, double size) {
		if (!(world instanceof ServerLevel _slvl))
			return;
		// Twelve points 30° apart at radius 2.2 × size, each with a flash.
		for (int i = 0; i < 12; i++) {
			double a = Math.toRadians(i * 30);
			double r = 2.2 * size;
			_slvl.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), entity.m_20185_() + Math.cos(a) * r, entity.m_20186_(), entity.m_20189_() + Math.sin(a) * r, 3, 0.0, 0.35, 0.0, 0.12);
			_slvl.m_8767_(ParticleTypes.f_123747_, entity.m_20185_() + Math.cos(a) * r, entity.m_20186_(), entity.m_20189_() + Math.sin(a) * r, 1, 0.0, 0.0, 0.0, 0.0);
		}
		_slvl.m_8767_(ParticleTypes.f_123812_, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), (int) (4 * size), size * 0.3, 0.3, size * 0.3, 0.2);
	}

	// Moves the spawn height up out of solid blocks, or down onto the nearest solid block below
	private static double resolveGroundY(LevelAccessor world, double startY, double fx, double fz, double fragDist) {
		// Both searches are capped at round(fragDist × 2) steps, for example 10 steps at distance
		// 5. When the cap is reached, fy can still be inside a block or above a gap.
		double fy = startY;
		if (world.m_8055_(BlockPos.m_274561_(fx, fy, fz)).m_280296_()) {
			for (int k = 0; k < (int) Math.round(fragDist * 2); k++) {
				fy += 1;
				if (!world.m_8055_(BlockPos.m_274561_(fx, fy, fz)).m_280296_())
					break;
			}
		} else {
			if (!world.m_8055_(BlockPos.m_274561_(fx, fy - 1, fz)).m_280296_()) {
				for (int k = 0; k < (int) Math.round(fragDist * 2); k++) {
					fy -= 1;
					if (world.m_8055_(BlockPos.m_274561_(fx, fy - 1, fz)).m_280296_())
						break;
				}
			}
		}
		return fy;
	}

	private static LivingEntity getTarget(Entity entity) {
		// A null result here makes execute skip both the turning and the angle reapplication.
		return entity instanceof Mob m ? m.m_5448_() : null;
	}

	/**
	 * Each base value is written only if the entity has that attribute. execute calls
	 * PlayAnimationProcedure right after each setAnim so the new values are applied.
	 */
	private static void setAnim(Entity entity, double a1, double a2) {
		if (!(entity instanceof LivingEntity le))
			return;
		if (le.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get()))
			le.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(a1);
		if (le.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_2.get()))
			le.m_21051_(JujutsucraftModAttributes.ANIMATION_2.get()).m_22100_(a2);
	}

	/**
	 * An id missing from the Forge registry plays nothing. When m_5776_ is false the sound goes
	 * through m_5594_ at the block position with a null source entity; otherwise it goes through
	 * m_7785_ at the exact coordinates.
	 */
	private static void playSound(LevelAccessor world, double x, double y, double z, String id, double vol, float pitch) {
		if (world instanceof Level lvl) {
			SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id));
			if (sound == null)
				return;
			if (!lvl.m_5776_())
				lvl.m_5594_(null, BlockPos.m_274561_(x, y, z), sound, SoundSource.NEUTRAL, (float) vol, pitch);
			else
				lvl.m_7785_(x, y, z, sound, SoundSource.NEUTRAL, (float) vol, pitch, false);
		}
	}

}
