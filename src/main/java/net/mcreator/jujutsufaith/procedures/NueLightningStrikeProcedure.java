/*
 * Drives a timed lightning attack by a mob against its current attack target, advancing one step
 * per call and keeping its progress in the caster's persistent data under "skill", "lightningTick"
 * and "currentStrike". A "skill" value of exactly 3 starts the attack and moves it to 3.1. Values
 * from 3.1 up to below 4 run the strike phase, which drops ten area strikes around the target. The
 * tenth strike is followed by a larger final blast, after which "skill" is set back to 0 and a
 * combat cooldown effect is applied. All damage goes through damageInRadius, which writes damage
 * and knockback into the caster's data before handing each hit to the shared range attack
 * procedure. Losing the target at any point resets the skill.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.procedures.DamageFixProcedure;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsucraft.procedures.ResetCounterProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.mcreator.jujutsucraft.procedures.RotateEntityProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class NueLightningStrikeProcedure {
	
	/**
	 * Number of scattered strikes before the final blast; with STRIKE_DELAY at 4, the tenth strike
	 * lands on lightningTick 40.
	 */
	private static final int TOTAL_STRIKES = 10;
	/**
	 * Largest horizontal distance of a strike centre from the target; the damage radius of each
	 * strike is set separately, as 3.5 times the caster size.
	 */
	private static final double STRIKE_RADIUS = 6.0;
	/**
	 * Ticks between strikes, applied as lightningTick modulo this value.
	 */
	private static final int STRIKE_DELAY = 4;

	/**
	 * Meant to be called repeatedly while "skill" is between 3 and 4; the x, y and z arguments are
	 * unused, and every position comes from the caster or its target.
	 */
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null) return;

		CompoundTag data = entity.getPersistentData();
		double skillState = data.m_128459_("skill");

		LivingEntity target = null;
		// Only a Mob yields a target here, so any other entity falls into the reset branch below.
		if (entity instanceof Mob mob) {
			target = mob.m_5448_();
		}

		// A missing or dead target also cancels the attack mid-way, and clearing "skill" keeps the
		// strike phase from resuming later.
		if (target == null || !target.m_6084_()) {
			data.m_128347_("skill", 0);
			ResetCounterProcedure.execute(entity);
			return;
		}

		// Step 1: Start charging (play thunder, prepare)
		if (skillState == 3) {
			// The counters are zeroed so a new attack does not inherit the previous strike count.
			// Because skillState was read before this block, the strike phase starts on the next
			// call, not on this one.
			data.m_128347_("lightningTick", 0);
			data.m_128347_("currentStrike", 0);
			data.m_128347_("skill", 3.1);

			// Sound
			playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 
				"entity.lightning_bolt.thunder", 2.0, 0.8f);

			// Rotate to target
			RotateEntityProcedure.execute(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), entity);

			// Initial charge effect
			if (world instanceof ServerLevel serverLevel) {
				chargeUpEffect(serverLevel, entity, target);
			}
		}

	// Step 2: Rapid lightning strikes
	if (skillState >= 3.1 && skillState < 4) {
		// Counts calls made during the strike phase, so it is 1 on the first of them.
		double lightningTick = data.m_128459_("lightningTick") + 1;
		double currentStrike = data.m_128459_("currentStrike");
		data.m_128347_("lightningTick", lightningTick);

		// Track target continuously
		RotateEntityProcedure.execute(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), entity);

		// Hold position
		if (entity instanceof Mob mob) mob.m_21573_().m_26573_();
		entity.m_20256_(Vec3.f_82478_);

		// The caster's size scales the strike radius, the blast radius and the particle spreads.
		double entitySize = ReturnEntitySizeProcedure.execute(entity);
			
// Calculate damage multiplier based on strength effect amplifier (0-50+)
int effectAmplifier = 0;
// The amplifier is zero-based, so amplifier 0 adds nothing. For example, amplifier 10 gives 1 + 10
// × 0.025 = 1.25, so a strike deals up to 18.75 and the final blast up to 31.25; amplifier 50 or
// higher gives the ceiling of 2.25.
if (entity instanceof LivingEntity livingEntity && livingEntity.m_21023_(MobEffects.f_19600_)) {
    effectAmplifier = livingEntity.m_21124_(MobEffects.f_19600_).m_19564_();
}
// Cap at 50
double strengthBonus = Math.min(effectAmplifier, 50);
double damageMultiplier = 1.0 + (strengthBonus * 0.025); // 2.5% per level

		// Rapid lightning strikes every STRIKE_DELAY ticks
		if (lightningTick % STRIKE_DELAY == 0 && currentStrike < TOTAL_STRIKES) {
			// Calculate strike position (scattered around target)
			double angle = Math.random() * Math.PI * 2;
			// Because the distance is uniform rather than the area, strike points cluster nearer
			// the target than an even spread would.
			double distance = Math.random() * STRIKE_RADIUS;
			double strikeX = target.m_20185_() + Math.cos(angle) * distance;
			double strikeZ = target.m_20189_() + Math.sin(angle) * distance;
			// Strikes land at the target's current height, not at ground level.
			double strikeY = target.m_20186_();

			// Strike visual effect
			if (world instanceof ServerLevel serverLevel) {
				spawnLightningStrike(serverLevel, strikeX, strikeY, strikeZ, entitySize);
			}

			// Damage in area
			damageInRadius(world, strikeX, strikeY, strikeZ, entity, 3.5 * entitySize, 15.0 * damageMultiplier, 1.5);

			// Sound
			playSound(world, strikeX, strikeY, strikeZ, "entity.lightning_bolt.impact", 1.5, 0.9f + (float)Math.random() * 0.2f);

			// The local copy is updated as well, so the completion check below sees the tenth
			// strike within this same call.
			currentStrike++;
			data.m_128347_("currentStrike", currentStrike);
		}

			// Continuous particles around target
			if (world instanceof ServerLevel serverLevel) {
				// Particles are spawned only on even ticks, which halves their volume.
				if (lightningTick % 2 == 0) {
					chargingEffect(serverLevel, target, entitySize, lightningTick);
				}
			}

			// Check completion
			if (currentStrike >= TOTAL_STRIKES) {
				// Final explosion
				if (world instanceof ServerLevel serverLevel) {
					// Runs in the same call as the tenth strike, so the final blast follows it
					// with no delay.
					finalExplosion(serverLevel, target.m_20185_(), target.m_20186_(), target.m_20189_(), entitySize);
				}
				
				// The final blast is wider and harder than a single strike, at 8 times the caster
				// size, base damage 25 and knockback 2.5.
				damageInRadius(world, target.m_20185_(), target.m_20186_(), target.m_20189_(), entity, 8.0 * entitySize, 25.0 * damageMultiplier, 2.5);

				// Final sound
				playSound(world, target.m_20185_(), target.m_20186_(), target.m_20189_(), 
					"entity.lightning_bolt.thunder", 3.0, 0.5f);

				// Resetting "skill" ends the strike phase; the counters are left as they are and
				// get zeroed on the next start.
				data.m_128347_("skill", 0);
				if (entity instanceof LivingEntity livingEntity) {
					// Applies a cooldown effect lasting 100 ticks.
					livingEntity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), 100, 0, false, false));
				}
				ResetCounterProcedure.execute(entity);
			}
		}
	}

	//Spectacular charge-up effect
	private static void chargeUpEffect(ServerLevel serverLevel, Entity entity, LivingEntity target) {
		double entitySize = ReturnEntitySizeProcedure.execute(entity);

		// Energy gathering orbs
		for (int i = 0; i < 30; i++) {
			double angle = Math.random() * Math.PI * 2;
			double height = Math.random() * entity.m_20206_();
			// Places 30 particles on a ring of 1.5 times the caster size, at random heights up to
			// the caster's full height.
			double radius = 1.5 * entitySize;
			
			serverLevel.m_8767_(
				JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(),
				entity.m_20185_() + Math.cos(angle) * radius,
				entity.m_20186_() + height,
				entity.m_20189_() + Math.sin(angle) * radius,
				1, 0.1, 0.1, 0.1, 0.05
			);
		}

		// Connecting beam to target
		Vec3 start = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.7, 0);
		// The particle line starts at 70% of the caster's height and aims at the middle of the
		// target.
		Vec3 end = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
		Vec3 dir = end.m_82546_(start);
		double dist = dir.m_82553_();
		Vec3 step = dir.m_82541_().m_82490_(0.5);

		for (double d = 0; d < dist; d += 0.5) {
			Vec3 p = start.m_82549_(step.m_82490_(d));
			serverLevel.m_8767_(
				ParticleTypes.f_123810_,
				p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.05, 0.05, 0.05, 0.01
			);
		}

		// Target marker
		serverLevel.m_8767_(
			ParticleTypes.f_123747_,
			target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
			1, 0.5, 0.5, 0.5, 0
		);
	}

	//Charging effect during strike phase
	private static void chargingEffect(ServerLevel serverLevel, LivingEntity target, double entitySize, double tick) {
		// Spiraling energy around target
		double radius = 2.0 + Math.sin(tick * 0.2) * 1.0;
		// The spiral radius swings between 1 and 3 with the tick. Its eight points sit 45 degrees
		// apart and turn by 0.3 radians per tick value.
		for (int i = 0; i < 8; i++) {
			double angle = (tick * 0.3) + (i * Math.PI * 2 / 8);
			serverLevel.m_8767_(
				JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(),
				target.m_20185_() + Math.cos(angle) * radius,
				target.m_20186_() + target.m_20206_() * 0.5 + Math.sin(tick * 0.5) * 1.0,
				target.m_20189_() + Math.sin(angle) * radius,
				1, 0.1, 0.1, 0.1, 0.02
			);
		}

				// Electric crackles
		if (tick % 3 == 0) {
			// Because this method is only called on even ticks, crackles appear only when the tick
			// is a multiple of 6.
			for (int i = 0; i < 4; i++) {
				serverLevel.m_8767_(
					ParticleTypes.f_123810_,
					target.m_20185_() + (Math.random() - 0.5) * 2,
					target.m_20186_() + Math.random() * target.m_20206_(),
					target.m_20189_() + (Math.random() - 0.5) * 2,
					1, 0.0, 0.1, 0.0, 0.02
				);
			}
		}
	}

	//Spawn single lightning strike
	private static void spawnLightningStrike(ServerLevel serverLevel, double x, double y, double z, double entitySize) {
		  // Vertical lightning bolt
		  for (int i = 0; i < 15; i++) {
		  	double offsetX = (Math.random() - 0.5) * 1.5;
		  	double offsetZ = (Math.random() - 0.5) * 1.5;
		  	// The bolt column reaches up to 8 blocks above the strike point, whatever the caster's
		  	// size.
		  	double height = Math.random() * 8;
		  	
		  	serverLevel.m_8767_(
		  		JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(),
		  		x + offsetX, y + height, z + offsetZ,
		  		2, 0.2, 0.2, 0.2, 0.05
		  	);
		  }

		// Main flash
		serverLevel.m_8767_(ParticleTypes.f_123747_, x, y + 0.5, z, 1, 0.3, 0.3, 0.3, 0);

		// Ground impact burst
		for (int i = 0; i < 20; i++) {
			double angle = Math.random() * Math.PI * 2;
			// The burst reaches out to 2 times the caster size, and the arc particles use half of
			// each distance.
			double distance = Math.random() * 2.0 * entitySize;
			
			// Explosion particles
			serverLevel.m_8767_(
				ParticleTypes.f_123797_,
				x + Math.cos(angle) * distance,
				y + 0.5,
				z + Math.sin(angle) * distance,
				1, 0.1, 0.1, 0.1, 0.1
			);

			// Electric arcs
			serverLevel.m_8767_(
				ParticleTypes.f_123808_,
				x + Math.cos(angle) * distance * 0.5,
				y + 1.0,
				z + Math.sin(angle) * distance * 0.5,
				1, 0.1, 0.1, 0.1, 0.05
			);
		}

		// Lingering sparks
		for (int i = 0; i < 10; i++) {
			serverLevel.m_8767_(
				ParticleTypes.f_123777_,
				x + (Math.random() - 0.5) * 1.5,
				y + 0.5 + Math.random() * 2.0,
				z + (Math.random() - 0.5) * 1.5,
				1, 0.1, 0.1, 0.1, 0.01
			);
		}
	}

	/**
	 * Hits each living entity other than source inside a cube of half-width radius, when
	 * LogicAttackProcedure allows it, with damage scaled down by distance. For example, radius
	 * 3.5, damage 15 and a target 1.75 away give a factor of 0.75, so 11.25 damage. At the full
	 * radius the factor is 0.5, and toward the cube corners it falls to about 0.13.
	 */
	private static void damageInRadius(LevelAccessor world, double tx, double ty, double tz, Entity source, double radius, double damage, double kb) {
		if (!(world instanceof Level level)) return;
		AABB area = new AABB(tx - radius, ty - radius, tz - radius, tx + radius, ty + radius, tz + radius);
		for (Entity target : level.m_45933_(source, area)) {
			if (target == source || !(target instanceof LivingEntity)) continue;
			if (LogicAttackProcedure.execute(world, source, target)) {
				double dist = target.m_20182_().m_82554_(new Vec3(tx, ty, tz));
				double fall = 1.0 - (dist / radius) * 0.5;
				double finalDmg = damage * fall;

				CompoundTag data = source.getPersistentData();
				// These keys carry the hit to RangeAttackProcedure, so they are written again for
				// each target before the call, since damage differs per target.
				data.m_128347_("Damage", finalDmg);
				data.m_128347_("knockback", kb);
				data.m_128379_("attack", true);

				RangeAttackProcedure.execute(world, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), source);
				
				if (target instanceof LivingEntity livingTarget) {
					// Each target hit also receives two effects lasting 40 ticks.
					livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2, false, false));
					livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 1, false, false));
				}
			}
		}
		// Called once after the loop, including when no entity was hit.
		DamageFixProcedure.execute(source);
	}

	//Spectacular final explosion with expanding shockwave
	private static void finalExplosion(ServerLevel serverLevel, double x, double y, double z, double entitySize) {
		// Massive central explosion
		for (int i = 0; i < 50; i++) {
			double angle = Math.random() * Math.PI * 2;
			double distance = Math.random() * 8.0 * entitySize;
			
			serverLevel.m_8767_(
				JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(),
				x + Math.cos(angle) * distance,
				y + 1.0 + Math.random() * 3.0,
				z + Math.sin(angle) * distance,
				2, 0.3, 0.3, 0.3, 0.1
			);
		}

		// Expanding shockwave rings
		for (int ring = 0; ring < 5; ring++) {
			// Ring 0 has radius 0, so its particles all spawn at the centre; the outermost ring
			// sits at 8 times the caster size.
			double ringRadius = ring * 2.0 * entitySize;
			for (int p = 0; p < 20; p++) {
				double angle = Math.random() * Math.PI * 2;
				serverLevel.m_8767_(
					ParticleTypes.f_123813_,
					x + Math.cos(angle) * ringRadius,
					y + 0.5,
					z + Math.sin(angle) * ringRadius,
					1, 0.2, 0.1, 0.2, 0
				);
			}
		}

		// Pillars of purple energy
		for (int i = 0; i < 8; i++) {
			// Eight pillars stand 45 degrees apart at 4 times the caster size, each made of ten
			// particles stacked 0.8 apart up to 7.2 above y.
			double angle = (i * Math.PI * 2 / 8);
			double pillarX = x + Math.cos(angle) * 4.0 * entitySize;
			double pillarZ = z + Math.sin(angle) * 4.0 * entitySize;
			
			for (int height = 0; height < 10; height++) {
				serverLevel.m_8767_(
					JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(),
					pillarX, y + height * 0.8, pillarZ,
					1, 0.2, 0.3, 0.2, 0.05
				);
			}
		}
	}

	private static void playSound(LevelAccessor world, double x, double y, double z, String id, double vol, float pitch) {
		if (!(world instanceof Level level)) return;
		// An id missing from the sound registry makes the call silently do nothing.
		SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id));
		if (sound == null) return;

		// On the server the sound is sent from the block position with a null player; on the
		// client it plays locally at the exact point.
		if (!level.m_5776_()) {
			level.m_5594_(null, BlockPos.m_274561_(x, y, z), sound, SoundSource.NEUTRAL, (float) vol, pitch);
		} else {
			level.m_7785_(x, y, z, sound, SoundSource.NEUTRAL, (float) vol, pitch, false);
		}
	}

	// No-op overload
	public static void execute(LevelAccessor world, Entity entity) {}
}
