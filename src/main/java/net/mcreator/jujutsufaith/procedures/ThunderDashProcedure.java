/*
 * Runs one tick of a charged lightning dash skill for an entity, keeping all progress in the
 * entity's persistent data so the same execute call is repeated each tick. A windup phase counted
 * in cnt3 aims a mob at its target, builds charge in cnt6 and then freezes a flat dash direction.
 * A dash phase counted in cnt1 moves the entity with decaying speed, hitting around it and forking
 * to nearby entities. A recovery phase counted in iceBreakerCounter fires an end burst and
 * aftershocks before clearing skill. Hits are dealt by writing Damage, Range and knockback into
 * the caster's data just before each RangeAttackProcedure call, so those writes must stay paired
 * with the call that follows them.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.Collections;
import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.jujutsucraft.procedures.ChangeCurseEnergyProcedure;
import net.mcreator.jujutsucraft.procedures.ChargeParticleProcedure;
import net.mcreator.jujutsucraft.procedures.DamageFixProcedure;
import net.mcreator.jujutsucraft.procedures.GetDistanceNearestEnemyProcedure;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsucraft.procedures.ParticleGeneratorCircleProcedure;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.mcreator.jujutsucraft.procedures.RotateEntityProcedure;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds no instance state; everything that must survive between ticks lives in the entity's
 * persistent data.
 */
public class ThunderDashProcedure {

	/**
	 * Windup ends on the call where cnt3 reaches this value, so the first eight calls aim and
	 * charge before the dash begins.
	 */
	private static final int WINDUP_TICKS = 8;
	/**
	 * Dash ends when cnt1 reaches this value; cnt1 is set to 1 at windup end and first incremented
	 * to 2, so dash ticks run 2 through 18, seventeen calls.
	 */
	private static final int DASH_TICKS = 18;
	/**
	 * Full horizontal dash speed, scaled by CNT6 (1.0 to 1.5) and by the per-tick decay fraction.
	 */
	private static final double BASE_SPEED = 3.8D;
	/**
	 * Multiplied by entitySize to give the Range of the hit applied at the caster on each dash
	 * tick.
	 */
	private static final double DASH_WIDTH = 3.2D;
	/**
	 * Half the side of the cube, scaled by entitySize, searched each dash tick for entities to
	 * fork lightning to.
	 */
	private static final double FORK_RANGE = 6.0D;

	/**
	 * Expects cnt1, cnt3, cnt4 and iceBreakerCounter to be 0 at the start of a use; this method
	 * advances them, and it resets none of them to 0 except iceBreakerCounter at dash end. A null
	 * entity does nothing.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null) {
			return;
		}

		// Phase counters and attack parameters share this tag with the external procedures called
		// below, which read keys such as Damage, Range, knockback and attack from it.
		CompoundTag data = entity.getPersistentData();

		int strAmp = 0;
		if (entity instanceof LivingEntity living && living.m_21023_(MobEffects.f_19600_)) {
			strAmp = living.m_21124_(MobEffects.f_19600_).m_19564_();
		}
		// The amplifier is capped at 50, so entitySize grows by at most 1 + 50 * 0.025 = 2.25
		// times; an amplifier of 4 gives 1.1 times.
		double strengthBonus = Math.min(strAmp, 50);
		double entitySize = ReturnEntitySizeProcedure.execute(entity) * (1.0D + strengthBonus * 0.025D);

		double charge = data.m_128459_("cnt6");
		// Charge is capped at 5 where it is raised, so this multiplier runs from 1.0 with no
		// charge to 1.5 at full charge.
		double CNT6 = 1.0D + charge * 0.10D;
		data.m_128347_("cnt2", data.m_128459_("cnt2") + 1.0D);
		double cnt2 = data.m_128459_("cnt2");

		if (entity instanceof Mob mob) {
			mob.m_21573_().m_26573_();
		}

		// Applied on every call, so the cooldown effect is refreshed with the full COOLDOWN_TICKS
		// duration for as long as the skill runs.
		if (entity instanceof LivingEntity living && !living.m_9236_().m_5776_()) {
			living.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), (int) data.m_128459_("COOLDOWN_TICKS"), 0, false, false));
		}

		entity.f_19789_ = 0;

		// Windup phase: cnt1 stays 0 until the windup finishes, and the return at the end of this
		// block keeps the dash and recovery code out of the same call.
		if (data.m_128459_("cnt1") == 0.0D) {
			// Only mobs yield a target; for players this is null, so they are never rotated, never
			// gain charge here, and dash along their look direction.
			LivingEntity target = getTarget(entity);
			if (target != null) {
				// Aims at the target's mid-height every windup tick, so the yaw saved when the
				// windup ends already faces the target.
				RotateEntityProcedure.execute(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_(), entity);
			}

			data.m_128347_("cnt3", data.m_128459_("cnt3") + 1.0D);
			double windupTick = data.m_128459_("cnt3");

			// One-time start effects, run only on the first counted windup call.
			if (windupTick == 1.0D) {
				if (entity instanceof Player) {
					setAnim(entity, -10.0D, 0.0D);
					PlayAnimationProcedure.execute(world, entity);
				}
				if (entity instanceof LivingEntity living && !living.m_9236_().m_5776_()) {
					living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 10, 9, false, false));
				}
				// Charge 0 gives the base ring of 8 particles at radius 0.7; the charged crackle
				// below is also drawn on this call.
				windupCrackle(world, entity, entitySize, 0.0D);
				playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "entity.lightning_bolt.impact", entitySize, 1.4f);
			}

			boolean pressZ = false;
			// Charging needs a target, a nearest-enemy distance under 24, and a target whose skill
			// or Damage key is 0; reaching charge 5 blocks it.
			if (target instanceof LivingEntity) {
				if (GetDistanceNearestEnemyProcedure.execute(world, entity) < 24.0D
						&& (target.getPersistentData().m_128459_("skill") == 0.0D || target.getPersistentData().m_128459_("Damage") == 0.0D)) {
					pressZ = true;
				}
				if (charge >= 5.0D) {
					pressZ = false;
				}
			}

			if (pressZ && charge < 5.0D) {
				// Each qualifying windup tick adds 0.15 charge and spends 1 through
				// ChangeCurseEnergyProcedure, at most 1.2 over eight ticks, clamped at 5. CNT6 is
				// recomputed so the dash values stored below use the new charge.
				data.m_128347_("cnt6", Math.min(charge + 0.15D, 5.0D));
				ChangeCurseEnergyProcedure.execute(entity, -1.0D);
				charge = data.m_128459_("cnt6");
				CNT6 = 1.0D + charge * 0.10D;
			}

			windupCrackle(world, entity, entitySize, charge);
			// The particle amount is twice the charge, jumping to 10 at full charge; charge 2.5
			// gives 5.
			ChargeParticleProcedure.execute(world, entity, charge >= 5.0D ? 10.0D : charge * 2.0D);

			// Windup end: direction, facing and speed are frozen into data here because the dash
			// ticks read them back instead of re-aiming.
			if (windupTick >= WINDUP_TICKS) {
				Vec3 dir;
				if (target != null) {
					Vec3 toTarget = target.m_20182_().m_82546_(entity.m_20182_()).m_82541_();
					// Only the horizontal part is kept and renormalised, so a target above or
					// below neither tilts nor shortens the dash.
					dir = new Vec3(toTarget.f_82479_, 0.0D, toTarget.f_82481_).m_82541_();
				} else {
					Vec3 look = entity.m_20154_();
					dir = new Vec3(look.f_82479_, 0.0D, look.f_82481_).m_82541_();
				}

				data.m_128347_("x_power", dir.f_82479_);
				data.m_128347_("y_power", 0.0D);
				data.m_128347_("z_power", dir.f_82481_);
				data.m_128347_("yaw", entity.m_146908_());
				data.m_128347_("pitch", entity.m_146909_());
				// The dash ticks below recompute speed from BASE_SPEED and CNT6 rather than
				// reading this key.
				data.m_128347_("DASH_SPEED", BASE_SPEED * CNT6);

				if (entity instanceof Player) {
					setAnim(entity, -8.0D, 2.0D);
					PlayAnimationProcedure.execute(world, entity);
				}
				// Full charge adds an explosion call with power 0 and ExplosionInteraction.NONE at
				// the entity's mid-height.
				if (charge >= 5.0D && world instanceof Level level && !level.m_5776_()) {
					level.m_254849_(null, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_(), 0.0f, Level.ExplosionInteraction.NONE);
				}
				dashStartBurst(world, entity, entitySize, CNT6);
				playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "entity.lightning_bolt.thunder", entitySize * 1.8D, 0.6f);
				playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "entity.lightning_bolt.impact", entitySize * 1.5D, 0.85f);
				// Setting cnt1 to 1 moves the next call into the dash phase.
				data.m_128347_("cnt1", 1.0D);
			}
			return;
		}

		// Dash phase runs while cnt4 is 0; cnt4 becomes 1 on the last dash tick and is not cleared
		// anywhere in this procedure.
		if (data.m_128459_("cnt4") == 0.0D) {
			data.m_128347_("cnt1", data.m_128459_("cnt1") + 1.0D);
			double dashTick = data.m_128459_("cnt1");

			// Reapplies the facing saved at windup end to the current and previous rotation
			// fields, plus body and head rotation for living entities, so the entity keeps one
			// facing for the whole dash.
			entity.m_146922_((float) data.m_128459_("yaw"));
			entity.m_146926_((float) data.m_128459_("pitch"));
			entity.m_5618_(entity.m_146908_());
			entity.m_5616_(entity.m_146908_());
			entity.f_19859_ = entity.m_146908_();
			entity.f_19860_ = entity.m_146909_();
			if (entity instanceof LivingEntity living) {
				living.f_20883_ = living.m_146908_();
				living.f_20884_ = living.m_146908_();
			}

			// Speed falls linearly with the dash tick, floored at a quarter. With CNT6 1.0, tick 2
			// gives 3.8 * (1 - 2/19) ≈ 3.40, tick 10 gives 1.80, and from tick 15 on the floor
			// holds it at 0.95.
			double dashFraction = 1.0D - dashTick / (double) (DASH_TICKS + 1);
			double speed = BASE_SPEED * CNT6 * Math.max(dashFraction, 0.25D);
			double dx = data.m_128459_("x_power") * speed;
			double dz = data.m_128459_("z_power") * speed;
			// Horizontal velocity is replaced outright, while vertical velocity keeps its value
			// less 0.04 each tick, so the entity can still fall mid-dash.
			double dy = entity.m_20184_().m_7098_() - 0.04D;
			entity.m_20256_(new Vec3(dx, dy, dz));

			if (entity instanceof LivingEntity living && !living.m_9236_().m_5776_()) {
				living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 2, 9, false, false));
			}

			// Visuals run after the velocity is set, so dashTrail reads this tick's dash velocity
			// for its rear offset.
			if (world instanceof ServerLevel serverLevel) {
				swirlAura(serverLevel, entity, entitySize, CNT6, dashTick);
				dashTrail(serverLevel, entity, entitySize, dashTick);
				enhanceNueVisuals(serverLevel, entity, entitySize, dashTick);
			}

			double ex = entity.m_20185_();
			double ey = entity.m_20186_() + entity.m_20206_() * 0.5D;
			double ez = entity.m_20189_();

			// Main dash hit at the entity's mid-height: (20 + 3 * charge) * CNT6, so 20 with no
			// charge and 35 * 1.5 = 52.5 at full charge.
			data.m_128347_("Damage", (20.0D + charge * 3.0D) * CNT6);
			data.m_128347_("Range", DASH_WIDTH * entitySize);
			data.m_128347_("knockback", 1.2D);
			data.m_128379_("attack", true);
			RangeAttackProcedure.execute(world, ex, ey, ez, entity);

			// The box reaches FORK_RANGE * entitySize along each axis, so its corners lie farther
			// than that; the caster and non-living or dead entities are skipped next.
			List<Entity> nearby = getNearby(world, new Vec3(ex, ey, ez), FORK_RANGE * entitySize);
			for (Entity e : nearby) {
				if (e == entity || !(e instanceof LivingEntity) || !e.m_6084_()) {
					continue;
				}
				// Entities that LogicAttackProcedure rejects get neither a fork visual nor a hit.
				if (!LogicAttackProcedure.execute(world, entity, e)) {
					continue;
				}
				if (world instanceof ServerLevel serverLevel) {
					forkLightning(serverLevel, entity, e, entitySize, CNT6);
				}
				// Each fork overwrites the shared Damage, Range and knockback before its own
				// RangeAttackProcedure call, so the main-hit values above are not kept. Fork
				// damage is (12 + 2 * charge) * CNT6, from 12 up to 33.
				data.m_128347_("Damage", (12.0D + charge * 2.0D) * CNT6);
				data.m_128347_("Range", 2.5D * entitySize);
				data.m_128347_("knockback", 0.8D);
				data.m_128379_("attack", true);
				RangeAttackProcedure.execute(world, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5D, e.m_20189_(), entity);
			}

			// Knockback components are zeroed after this tick's hits so the next hit starts
			// without them.
			DamageFixProcedure.execute(entity);
			data.m_128347_("x_knockback", 0.0D);
			data.m_128347_("y_knockback", 0.0D);
			data.m_128347_("z_knockback", 0.0D);

			// Last dash tick: stop the entity, start the recovery counter at 0 and fire the end
			// burst. There is no return, so the recovery block below also runs in this same call.
			if (dashTick >= DASH_TICKS) {
				data.m_128347_("cnt4", 1.0D);
				data.m_128347_("iceBreakerCounter", 0.0D);
				entity.m_20256_(Vec3.f_82478_);
				if (entity instanceof LivingEntity living) {
					living.m_21011_(InteractionHand.MAIN_HAND, true);
				}
				if (entity instanceof Player) {
					setAnim(entity, 4.0D, 0.0D);
					PlayAnimationProcedure.execute(world, entity);
				}
				playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "entity.lightning_bolt.thunder", entitySize * 2.2D, 0.55f);
				playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "entity.lightning_bolt.thunder", entitySize * 2.2D, 0.9f);
				playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "entity.lightning_bolt.impact", entitySize * 2.0D, 0.75f);
				playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "entity.lightning_bolt.impact", entitySize * 2.0D, 1.3f);
				playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "entity.generic.explode", entitySize * 1.2D, 0.7f);
				// Runs with iceBreakerCounter at 0, which selects the full burst branch.
				executeEndBurst(world, entity, entitySize, strengthBonus, CNT6, charge);
			}
		}

		// Recovery phase: iceBreakerCounter is incremented before executeEndBurst reads it, while
		// the local ibc keeps the old value. On the last dash tick the burst therefore runs again
		// with counter 1, then with 2 on the next call, after which only aftershocks from 3 to 15
		// remain.
		if (data.m_128459_("cnt4") > 0.0D) {
			double ibc = data.m_128459_("iceBreakerCounter");
			data.m_128347_("iceBreakerCounter", ibc + 1.0D);
			if (entity instanceof LivingEntity living && !living.m_9236_().m_5776_()) {
				living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 2, 9, false, false));
			}
			// Velocity is zeroed on every recovery call, holding the entity in place.
			entity.m_20256_(Vec3.f_82478_);
			if (entity instanceof Player) {
				setAnim(entity, 4.0D, 0.0D);
				PlayAnimationProcedure.execute(world, entity);
			}
			executeEndBurst(world, entity, entitySize, strengthBonus, CNT6, charge);
			// skill is cleared once the value read before incrementing exceeds 20, first when it
			// is 21.
			if (ibc > 20.0D) {
				data.m_128347_("skill", 0.0D);
			}
		}

		// Reached by every call except windup ones, which return early; old_x, old_y and old_z get
		// the entity's mid-height position.
		data.m_128379_("attack", true);
		data.m_128347_("old_x", entity.m_20185_());
		data.m_128347_("old_y", entity.m_20186_() + entity.m_20206_() * 0.5D);
		data.m_128347_("old_z", entity.m_20189_());
	}

	/**
	 * Adds purple and plain particles around a dashing entity that is not a player.
	 */
	private static void enhanceNueVisuals(ServerLevel serverLevel, Entity entity, double entitySize, double tick) {
		if (entity instanceof Player) return;

		double height = entity.m_20206_();
		double width = entity.m_20205_();

		for (int i = 0; i < 8; i++) {
			// Eight points 45 degrees apart rotate by half a degree per tick, each drawn with a
			// mirrored twin on the opposite side at 1.5 times the entity width.
			double angle = (tick * 0.5D + i * 45D) * Math.PI / 180.0D;
			// Height swings from -0.1 to 0.7 of the entity height as the sine runs from -1 to 1,
			// each index one radian out of phase.
			double yOffset = height * (0.3D + 0.4D * Math.sin(tick * 0.3D + i));

			serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(),
					entity.m_20185_() + Math.cos(angle) * width * 1.5D,
					entity.m_20186_() + yOffset,
					entity.m_20189_() + Math.sin(angle) * width * 1.5D,
					1, 0.10D, 0.10D, 0.10D, 0.03D);

			serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(),
					entity.m_20185_() - Math.cos(angle) * width * 1.5D,
					entity.m_20186_() + yOffset,
					entity.m_20189_() - Math.sin(angle) * width * 1.5D,
					1, 0.10D, 0.10D, 0.10D, 0.03D);
		}

		for (int i = 0; i < 2; i++) {
			serverLevel.m_8767_(ParticleTypes.f_123810_,
					entity.m_20185_() + (i == 0 ? -0.3D : 0.3D) * width,
					entity.m_20186_() + height * 0.8D,
					entity.m_20189_(), 1, 0.05D, 0.05D, 0.05D, 0.01D);
		}

		// Every third tick adds two puffs 30 degrees either side of the yaw, at twice the width
		// from the centre.
		if (tick % 3.0D == 0.0D) {
			for (int wing = 0; wing < 2; wing++) {
				double wingAngle = (wing == 0 ? 30 : -30) * Math.PI / 180.0D;
				serverLevel.m_8767_(ParticleTypes.f_123808_,
						entity.m_20185_() + Math.cos(entity.m_146908_() * Math.PI / 180.0D + wingAngle) * width * 2.0D,
						entity.m_20186_() + height * 0.6D,
						entity.m_20189_() + Math.sin(entity.m_146908_() * Math.PI / 180.0D + wingAngle) * width * 2.0D,
						3, 0.2, 0.1, 0.2, 0.1D);
			}
		}
	}

	/**
	 * Picks its work from the stored iceBreakerCounter: 0 to 2 give the full burst, 3 to 15 give
	 * aftershocks, and above 15 nothing happens. It overwrites the same Damage, Range and
	 * knockback keys as the dash hits.
	 */
	private static void executeEndBurst(LevelAccessor world, Entity entity, double entitySize, double strengthBonus, double CNT6, double charge) {
		CompoundTag data = entity.getPersistentData();
		double ibc = data.m_128459_("iceBreakerCounter");
		double ex = entity.m_20185_();
		double ey = entity.m_20186_() + entity.m_20206_() * 0.5D;
		double ez = entity.m_20189_();

		// Full burst: a close strong hit then a wider weaker one, both with upward knockback,
		// which is reset to 0 afterwards so later hits do not inherit it.
		if (ibc <= 2.0D) {
			data.m_128347_("y_knockback", 1.2D);
			// Inner hit: 45 * CNT6 within 7 * entitySize; with CNT6 1.5 and size 1 that is 67.5
			// within 7.
			data.m_128347_("Damage", 45.0D * CNT6);
			data.m_128347_("knockback", 2.2D);
			data.m_128347_("Range", 7.0D * entitySize);
			data.m_128379_("attack", true);
			RangeAttackProcedure.execute(world, ex, ey, ez, entity);

			data.m_128347_("Damage", 28.0D * CNT6);
			data.m_128347_("knockback", 1.8D);
			data.m_128347_("Range", 13.0D * entitySize);
			data.m_128379_("attack", true);
			RangeAttackProcedure.execute(world, ex, ey, ez, entity);
			data.m_128347_("y_knockback", 0.0D);

			// Block damage grows with the capped bonus, from 6 up to 6 + 50/12 ≈ 10.17, over a
			// range of 10 * entitySize, with noParticle set before the call.
			data.m_128347_("BlockDamage", 6.0D + strengthBonus / 12.0D);
			data.m_128347_("BlockRange", 10.0D * entitySize);
			data.m_128379_("noParticle", true);
			BlockDestroyAllDirectionProcedure.execute(world, ex, ey, ez, entity);

			if (world instanceof ServerLevel serverLevel) {
				serverLevel.m_8767_(ParticleTypes.f_123747_, ex, ey, ez, 1, 0.0D, 0.0D, 0.0D, 0.0D);
				serverLevel.m_8767_(ParticleTypes.f_123812_, ex, ey, ez, (int) (6.0D * entitySize), entitySize * 0.4D, 0.5D, entitySize * 0.4D, 0.2D);

				// Loop counts scale with entitySize and are truncated: size 1 gives 90, 60 and 50
				// iterations, size 1.5 gives 135, 90 and 75.
				for (int i = 0; i < (int) (90.0D * entitySize); i++) {
					double r = Mth.m_216283_(RandomSource.m_216327_(), 0.0F, (float) (20.0D * entitySize));
					ParticleGeneratorCircleProcedure.execute(world, 1.0D, 90.0D, r, r, Mth.m_216283_(RandomSource.m_216327_(), 0.0F, 6.0F), ex, ex, ey - 1.0D, ey + 1.0D, 0.0D, ez, ez, "jujutsucraft:particle_thunder_purple");
				}
				for (int i = 0; i < (int) (60.0D * entitySize); i++) {
					double r = Mth.m_216283_(RandomSource.m_216327_(), 0.0F, (float) (18.0D * entitySize));
					ParticleGeneratorCircleProcedure.execute(world, 1.0D, 90.0D, r, r, Mth.m_216283_(RandomSource.m_216327_(), 0.0F, 12.0F), ex, ex, ey - 1.0D, ey, 0.0D, ez, ez, "minecraft:crit");
				}
				for (int i = 0; i < (int) (50.0D * entitySize); i++) {
					double r = Mth.m_216283_(RandomSource.m_216327_(), 0.0F, (float) (16.0D * entitySize));
					ParticleGeneratorCircleProcedure.execute(world, 1.0D, 90.0D, r, r * r, 0.0D, ex, ex, ey + Mth.m_216283_(RandomSource.m_216327_(), 0.0F, (float) (8.0D * entitySize)), ey + Mth.m_216283_(RandomSource.m_216327_(), 0.0F, (float) (8.0D * entitySize)), 0.0D, ez, ez, "jujutsucraft:particle_thunder_purple");
				}

				// Eight ground beams 45 degrees apart, each 10 * entitySize long with a point
				// every 0.55, so size 1 gives 18 points per beam plus a marker at the tip.
				for (int beam = 0; beam < 8; beam++) {
					double ba = Math.toRadians(beam * 45.0D);
					double blen = 10.0D * entitySize;
					int steps = (int) (blen / 0.55D);
					for (int s = 0; s < steps; s++) {
						double d = s * 0.55D;
						double bx = ex + Math.cos(ba) * d + (Math.random() - 0.5D) * 0.35D;
						double bz = ez + Math.sin(ba) * d + (Math.random() - 0.5D) * 0.35D;
						serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), bx, ey - 0.5D + Math.random() * 0.5D, bz, 1, 0.04D, 0.18D, 0.04D, 0.06D);
						if (s % 3 == 0) {
							serverLevel.m_8767_(ParticleTypes.f_123808_, bx, ey + Math.random() * 0.5D, bz, 1, 0.0D, 0.10D, 0.0D, 0.08D);
						}
					}
					serverLevel.m_8767_(ParticleTypes.f_123747_, ex + Math.cos(ba) * blen, ey, ez + Math.sin(ba) * blen, 1, 0.0D, 0.0D, 0.0D, 0.0D);
				}

				// Three jittered rings at foot level with radii 4, 8 and 12 times entitySize and
				// eight points per unit of radius, so size 1 gives 32, 64 and 96 points.
				for (int ring = 1; ring <= 3; ring++) {
					double ringR = ring * 4.0D * entitySize;
					int ringPts = (int) (ringR * 8.0D);
					for (int i = 0; i < ringPts; i++) {
						double a = Math.toRadians(360.0D * i / ringPts);
						double jx = (Math.random() - 0.5D) * 0.35D;
						double jz = (Math.random() - 0.5D) * 0.35D;
						serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), ex + Math.cos(a) * ringR + jx, ey - entity.m_20206_() * 0.5D + 0.10D, ez + Math.sin(a) * ringR + jz, 1, 0.04D, 0.22D, 0.04D, 0.07D);
						if (i % 3 == 0) {
							serverLevel.m_8767_(ParticleTypes.f_123808_, ex + Math.cos(a) * ringR, ey - entity.m_20206_() * 0.5D + 0.40D, ez + Math.sin(a) * ringR, 1, 0.0D, 0.12D, 0.0D, 0.07D);
						}
					}
				}

				serverLevel.m_8767_(ParticleTypes.f_123746_, ex, ey + 2.0D, ez, (int) (15.0D * entitySize), entitySize, 4.0D, entitySize, 0.3D);
			}

			playSound(world, ex, ey, ez, "entity.lightning_bolt.thunder", entitySize * 2.5D, 0.60f);
			playSound(world, ex, ey, ez, "entity.lightning_bolt.thunder", entitySize * 2.5D, 1.00f);
			playSound(world, ex, ey, ez, "entity.lightning_bolt.impact", entitySize * 2.5D, 0.75f);
			playSound(world, ex, ey, ez, "entity.lightning_bolt.impact", entitySize * 2.5D, 1.25f);
		}

		// Aftershocks for counters 3 through 15, only on a server level; the bolt hits inside this
		// branch depend on that check too.
		if (ibc >= 3.0D && ibc <= 15.0D && world instanceof ServerLevel serverLevel) {
			// scale runs from 1 at counter 3 to 5 at counter 15, widening the circle radius from 2
			// to 10.
			double scale = ibc / 3.0D;
			for (int i = 0; i < (int) (14.0D * entitySize); i++) {
				ParticleGeneratorCircleProcedure.execute(world, 1.0D, 90.0D, 0.0D, 2.0D * scale, 16.0D, ex, ex, ey - 0.5D, ey + Mth.m_216283_(RandomSource.m_216327_(), 0.0F, 1.0F), 0.0D, ez, ez, "jujutsucraft:particle_thunder_purple");
				ParticleGeneratorCircleProcedure.execute(world, 1.0D, 90.0D, 0.0D, 2.0D * scale, 8.0D, ex, ex, ey - 0.5D, ey + Mth.m_216283_(RandomSource.m_216327_(), 0.0F, 0.5F), 0.0D, ez, ez, "minecraft:crit");
			}

			// Even counters add ground streaks, each walking five steps of 1 to 2.8 blocks from
			// the centre and turning up to 0.55 radians either way per step. The count is 4 *
			// entitySize truncated, so below 0.25 there are none.
			if (ibc % 2.0D == 0.0D) {
				for (int streak = 0; streak < (int) (4.0D * entitySize); streak++) {
					double sa = Math.random() * Math.PI * 2.0D;
					double sx = ex, sz = ez;
					for (int step = 0; step < 5; step++) {
						double stepA = sa + (Math.random() - 0.5D) * 1.1D;
						double stepD = 1.0D + Math.random() * 1.8D;
						sx += Math.cos(stepA) * stepD;
						sz += Math.sin(stepA) * stepD;
						serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), sx, ey - entity.m_20206_() * 0.5D + 0.10D, sz, 2, 0.04D, 0.20D, 0.04D, 0.05D);
						if (step % 2 == 0) {
							serverLevel.m_8767_(ParticleTypes.f_123808_, sx, ey - entity.m_20206_() * 0.5D + 0.35D, sz, 1, 0.0D, 0.08D, 0.0D, 0.06D);
						}
					}
				}
			}

			// Counters 3, 6, 9, 12 and 15 drop bolts at random points 2 to 2 + 9 * entitySize
			// away, each hitting for 16 * CNT6 within 2.5 * entitySize at the caster's mid-height;
			// on 6 and 12 streaks and bolts both fire.
			if (ibc % 3.0D == 0.0D) {
				for (int bolt = 0; bolt < (int) (4.0D * entitySize); bolt++) {
					double a = Math.random() * Math.PI * 2.0D;
					double d = 2.0D + Math.random() * 9.0D * entitySize;
					double bx = ex + Math.cos(a) * d;
					double bz = ez + Math.sin(a) * d;
					for (int h = 0; h < 7; h++) {
						double jx = (Math.random() - 0.5D) * 0.3D;
						double jz = (Math.random() - 0.5D) * 0.3D;
						serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), bx + jx, ey - entity.m_20206_() * 0.5D + h * 0.45D, bz + jz, 1, 0.04D, 0.10D, 0.04D, 0.06D);
					}
					serverLevel.m_8767_(ParticleTypes.f_123747_, bx, ey, bz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
					data.m_128347_("Damage", 16.0D * CNT6);
					data.m_128347_("knockback", 1.2D);
					data.m_128347_("Range", 2.5D * entitySize);
					data.m_128379_("attack", true);
					RangeAttackProcedure.execute(world, bx, ey, bz, entity);
				}
				playSound(world, ex, ey, ez, "entity.lightning_bolt.thunder", entitySize, 0.75f);
				playSound(world, ex, ey, ez, "entity.lightning_bolt.impact", entitySize, 1.05f);
			}
		}
	}

	/**
	 * Draws three rotating rings of four arms around the dashing entity.
	 */
	private static void swirlAura(ServerLevel serverLevel, Entity entity, double entitySize, double CNT6, double tick) {
		double height = entity.m_20206_();
		// Radius grows with size: size 1 gives 1.15, size 2.25 about 1.59.
		double radius = 0.8D + entitySize * 0.35D;

		for (int ring = 0; ring < 3; ring++) {
			double ringY = entity.m_20186_() + height * (0.2D + ring * 0.3D);
			// Rings sit at 0.2, 0.5 and 0.8 of the height, turn 28 degrees per tick and are offset
			// 120 degrees from one another.
			double ringAngle = Math.toRadians(tick * 28.0D + ring * 120);
			for (int arm = 0; arm < 4; arm++) {
				double a = ringAngle + Math.toRadians(arm * 90);
				double px = entity.m_20185_() + Math.cos(a) * radius;
				double pz = entity.m_20189_() + Math.sin(a) * radius;
				serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), px, ringY, pz, 1, 0.04D, 0.12D, 0.04D, 0.07D);
				if (arm % 2 == 0) {
					serverLevel.m_8767_(ParticleTypes.f_123808_, px, ringY, pz, 1, 0.0D, 0.08D, 0.0D, 0.07D);
				}
			}
		}

		serverLevel.m_8767_(ParticleTypes.f_123810_, entity.m_20185_(), entity.m_20186_() + height * 0.3D, entity.m_20189_(), 2, 0.10D, 0.25D, 0.10D, 0.04D);
		// Every fifth tick adds one extra particle at mid-height.
		if (tick % 5.0D == 0.0D) {
			serverLevel.m_8767_(ParticleTypes.f_123747_, entity.m_20185_(), entity.m_20186_() + height * 0.5D, entity.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
		}
	}

	/**
	 * Leaves particles at the entity's position, one of them set back 0.6 against the velocity.
	 */
	private static void dashTrail(ServerLevel serverLevel, Entity entity, double entitySize, double tick) {
		Vec3 vel = entity.m_20184_();
		// Below a speed of 0.01 the offset is zero rather than normalising a near-zero vector.
		Vec3 back = vel.m_82553_() > 0.01D ? vel.m_82541_().m_82490_(-0.6D) : Vec3.f_82478_;

		serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(),
				entity.m_20185_(), entity.m_20186_() + 0.30D, entity.m_20189_(), 4, 0.18D, 0.18D, 0.18D, 0.09D);
		serverLevel.m_8767_(ParticleTypes.f_123808_,
				entity.m_20185_(), entity.m_20186_() + 0.5D, entity.m_20189_(), 3, 0.22D, 0.18D, 0.22D, 0.18D);
		serverLevel.m_8767_(ParticleTypes.f_123810_,
				entity.m_20185_() + back.f_82479_, entity.m_20186_() + 0.8D, entity.m_20189_() + back.f_82481_, 2, 0.08D, 0.05D, 0.08D, 0.03D);
		serverLevel.m_8767_(ParticleTypes.f_123808_,
				entity.m_20185_(), entity.m_20186_() + 0.05D, entity.m_20189_(), 2, 0.30D, 0.05D, 0.30D, 0.15D);
	}

	/**
	 * Draws a jagged particle line from 0.6 of the caster's height to the middle of the other
	 * entity, then marks that entity.
	 */
	private static void forkLightning(ServerLevel serverLevel, Entity from, Entity to, double entitySize, double CNT6) {
		Vec3 start = from.m_20182_().m_82520_(0.0D, from.m_20206_() * 0.6D, 0.0D);
		Vec3 end = to.m_20182_().m_82520_(0.0D, to.m_20206_() * 0.5D, 0.0D);
		Vec3 dir = end.m_82546_(start);
		double len = dir.m_82553_();
		// Endpoints closer than 0.1 draw nothing.
		if (len < 0.1D) {
			return;
		}
		Vec3 step = dir.m_82541_().m_82490_(0.5D);
		// One point per 0.5 of distance, truncated: a length of 5.3 gives 10 points, stopping up
		// to 0.5 short before the end markers.
		int steps = (int) (len / 0.5D);
		double cx = start.f_82479_, cy = start.f_82480_, cz = start.f_82481_;
		for (int i = 0; i < steps; i++) {
			double jx = (Math.random() - 0.5D) * 0.45D;
			double jy = (Math.random() - 0.5D) * 0.35D;
			double jz = (Math.random() - 0.5D) * 0.45D;
			serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), cx + jx, cy + jy, cz + jz, 1, 0.04D, 0.1D, 0.04D, 0.06D);
			if (i % 2 == 0) {
				serverLevel.m_8767_(ParticleTypes.f_123808_, cx + jx, cy + jy, cz + jz, 1, 0.0D, 0.08D, 0.0D, 0.07D);
			}
			cx += step.f_82479_;
			cy += step.f_82480_;
			cz += step.f_82481_;
		}
		serverLevel.m_8767_(ParticleTypes.f_123747_, to.m_20185_(), to.m_20186_() + to.m_20206_() * 0.5D, to.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
		serverLevel.m_8767_(ParticleTypes.f_123813_, to.m_20185_(), to.m_20186_() + to.m_20206_() * 0.5D, to.m_20189_(), 1, 0.2D, 0.2D, 0.2D, 0.05D);
	}

	/**
	 * Random particles on a cylinder whose radius and count grow with charge: charge 0 gives 8 at
	 * radius 0.7, charge 5 gives 23 at 1.95, with every third point doubled.
	 */
	private static void windupCrackle(LevelAccessor world, Entity entity, double entitySize, double charge) {
		if (!(world instanceof ServerLevel serverLevel)) {
			return;
		}
		double radius = 0.7D + charge * 0.25D;
		int pts = 8 + (int) (charge * 3);
		for (int i = 0; i < pts; i++) {
			double a = Math.toRadians(Math.random() * 360.0D);
			double ht = entity.m_20186_() + Math.random() * entity.m_20206_();
			serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(),
					entity.m_20185_() + Math.cos(a) * radius, ht, entity.m_20189_() + Math.sin(a) * radius, 1, 0.04D, 0.15D, 0.04D, 0.08D);
			if (i % 3 == 0) {
				serverLevel.m_8767_(ParticleTypes.f_123808_,
						entity.m_20185_() + Math.cos(a) * radius, ht, entity.m_20189_() + Math.sin(a) * radius, 1, 0.0D, 0.1D, 0.0D, 0.07D);
			}
		}
	}

	/**
	 * One-off burst at dash start; the purple ring has 20 * entitySize points at radius 1.5 *
	 * entitySize, for example 30 points at 2.25 for size 1.5.
	 */
	private static void dashStartBurst(LevelAccessor world, Entity entity, double entitySize, double CNT6) {
		if (!(world instanceof ServerLevel serverLevel)) {
			return;
		}
		serverLevel.m_8767_(ParticleTypes.f_123747_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
		serverLevel.m_8767_(ParticleTypes.f_123812_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_(), (int) (3.0D * entitySize), entitySize * 0.3D, 0.3D, entitySize * 0.3D, 0.15D);
		serverLevel.m_8767_(ParticleTypes.f_123808_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_(), (int) (20.0D * entitySize), entitySize * 0.5D, 0.4D, entitySize * 0.5D, 0.30D);
		int pts = (int) (20.0D * entitySize);
		for (int i = 0; i < pts; i++) {
			double a = Math.toRadians(360.0D * i / pts);
			double r = 1.5D * entitySize;
			serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(),
					entity.m_20185_() + Math.cos(a) * r, entity.m_20186_() + entity.m_20206_() * 0.3D, entity.m_20189_() + Math.sin(a) * r, 2, 0.04D, 0.28D, 0.04D, 0.10D);
		}
	}

	/**
	 * Only a Mob's current target is used; any other entity, players included, gets null.
	 */
	private static LivingEntity getTarget(Entity entity) {
		return entity instanceof Mob mob ? mob.m_5448_() : null;
	}

	/**
	 * Only players are changed, and each animation attribute is written only if the entity has it,
	 * checked separately.
	 */
	private static void setAnim(Entity entity, double value1, double value2) {
		if (!(entity instanceof Player)) {
			return;
		}
		if (entity instanceof LivingEntity living) {
			if (living.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get())) {
				living.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(value1);
			}
			if (living.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_2.get())) {
				living.m_21051_(JujutsucraftModAttributes.ANIMATION_2.get()).m_22100_(value2);
			}
		}
	}

	/**
	 * Returns entities in an axis-aligned cube of half-side radius around center with no
	 * exclusion, so the caller itself is included; a non-Level accessor yields an empty list.
	 */
	private static List<Entity> getNearby(LevelAccessor world, Vec3 center, double radius) {
		if (world instanceof Level level) {
			return level.m_45933_((Entity) null, new AABB(center, center).m_82400_(radius));
		}
		return Collections.emptyList();
	}

	/**
	 * Plays a registered sound by id at a point; unknown ids and non-Level accessors are ignored.
	 * The side check picks the level-wide call with a null player or the local playback call.
	 */
	private static void playSound(LevelAccessor world, double x, double y, double z, String id, double vol, float pitch) {
		if (!(world instanceof Level level)) {
			return;
		}
		SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id));
		if (sound == null) {
			return;
		}
		if (!level.m_5776_()) {
			level.m_5594_(null, BlockPos.m_274561_(x, y, z), sound, SoundSource.NEUTRAL, (float) vol, pitch);
		} else {
			level.m_7785_(x, y, z, sound, SoundSource.NEUTRAL, (float) vol, pitch, false);
		}
	}
}
