/*
 * Runs one tick of a two-phase grab-and-smash skill, with all state kept in the entity's
 * persistent data, so each call moves the skill forward by one step. cnt7 picks the phase. In
 * phase 1, cnt3 separates charging from dashing, cnt1 and cnt2 count calls, and cnt6 holds the
 * accumulated charge that scales later damage. Phase 1 ends by saving the position into
 * x_pos/y_pos/z_pos and setting cnt7 to 1. Phase 2 then smashes at that saved spot in timed stages
 * and finally sets skill to 0. Each call ends by counting down the SoulDismantleComboTimer, which
 * a landed smash refills.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.Comparator;
import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.jujutsucraft.procedures.DamageFixProcedure;
import net.mcreator.jujutsucraft.procedures.InsideSolidCalculateProcedure;
import net.mcreator.jujutsucraft.procedures.KnockbackProcedure;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsucraft.procedures.OnGroundProcedure;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.ResetCounterProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.mcreator.jujutsucraft.procedures.RotateEntityProcedure;
import net.mcreator.jujutsucraft.procedures.StepBlockProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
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

public class ItadoriGrabSmashProcedure {
	/**
	 * Setup runs on every call before the phase dispatch, and the combo timer is updated on every
	 * call after it, whichever phase ran.
	 */
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		initializeProcedure(entity);
		// A cnt7 of 0 selects phase 1 and any other value selects phase 2. In this file only
		// executePostDashHold sets cnt7, to 1.
		double phase = entity.getPersistentData().m_128459_("cnt7");
		if (phase == 0) {
			executePhase1_ChargeAndDash(world, x, y, z, entity);
		} else {
			executePhase2_Smash(world, x, y, z, entity);
		}
		updateComboTimer(entity);
	}

	/**
	 * Damage is rewritten as 9 and passed through DamageFixProcedure on every call. Both effects
	 * are applied only when the level's m_5776_() is false. The cooldown length is COOLDOWN_TICKS
	 * truncated to an int.
	 */
	private static void initializeProcedure(Entity entity) {
		entity.getPersistentData().m_128347_("Damage", 9);
		DamageFixProcedure.execute(entity);
		if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
			_entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.ATTACKING.get(), 5, 1, false, false));
			_entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), (int) entity.getPersistentData().m_128459_("COOLDOWN_TICKS"), 0, false, false));
		}
	}

	private static void executePhase1_ChargeAndDash(LevelAccessor world, double x, double y, double z, Entity entity) {
		// cnt1 and cnt2 are both incremented before they are read, so the first call sees 1. cnt2
		// keeps counting even when cnt1 is clamped or rewritten.
		entity.getPersistentData().m_128347_("cnt1", entity.getPersistentData().m_128459_("cnt1") + 1);
		entity.getPersistentData().m_128347_("cnt2", entity.getPersistentData().m_128459_("cnt2") + 1);
		double cnt1 = entity.getPersistentData().m_128459_("cnt1");
		double cnt3 = entity.getPersistentData().m_128459_("cnt3");
		LivingEntity target = null;
		if (entity instanceof Mob) {
			target = ((Mob) entity).m_5448_();
		}
		// launchDash sets cnt3 to 1 and cnt1 to 0, so the next call enters the dash branch with
		// cnt1 = 1. A dash ends when cnt1 is set to 10, and executePostDashHold runs from then on.
		if (cnt3 == 0) {
			executeChargingPhase(world, x, y, z, entity, target, cnt1);
		} else if (cnt1 < 10) {
			executeDashingPhase(world, x, y, z, entity, cnt1);
		} else {
			executePostDashHold(world, x, y, z, entity, cnt1);
		}
		// The check uses the local cnt1 read before dashing. On the tick a collision sets the
		// stored cnt1 to 10, the grab logic therefore still runs.
		if (cnt3 == 1 && cnt1 < 10) {
			executeGrabLogic(world, entity);
		}
	}

	/**
	 * Only mobs have a target. Without one, the facing is never re-aimed and only locked each
	 * tick.
	 */
	private static void executeChargingPhase(LevelAccessor world, double x, double y, double z, Entity entity, LivingEntity target, double cnt1) {
		double cnt2 = entity.getPersistentData().m_128459_("cnt2");
		double entitySize = ReturnEntitySizeProcedure.execute(entity);
		// Because cnt2 starts at 1, the re-aim happens on calls 1, 11, 21 and so on, and the
		// resulting yaw/pitch are stored.
		if (target != null && (cnt2 % 10) == 1) {
			RotateEntityProcedure.execute(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), entity);
			entity.getPersistentData().m_128347_("yaw", entity.m_146908_());
			entity.getPersistentData().m_128347_("pitch", entity.m_146909_());
		}
		lockEntityRotation(entity);
		if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
			_entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 8, 2, false, false));
		// The hold window is only cnt1 9 and 10. The clamp inside handleChargeHold changes only
		// the stored cnt1, not the cnt1 argument this call continues with.
		if (cnt1 >= 9 && cnt1 <= 10) {
			handleChargeHold(world, x, y, z, entity, target);
		}
		displayChargeParticles(world, entity, entitySize);
		// From cnt1 10 the dash launches on the first grounded call. If the entity stays airborne
		// until cnt1 reaches 120, the skill is cleared instead.
		if (cnt1 >= 10) {
			if (OnGroundProcedure.execute(world, entity)) {
				launchDash(world, x, y, z, entity);
			} else if (cnt1 >= 120) {
				entity.getPersistentData().m_128347_("skill", 0);
			}
		}
	}

	/**
	 * A mob with a target always has PRESS_Z cleared, so only an entity with no target can keep
	 * cnt1 at 9 by holding.
	 */
	private static void handleChargeHold(LevelAccessor world, double x, double y, double z, Entity entity, LivingEntity target) {
		if (target != null) {
			entity.getPersistentData().m_128379_("PRESS_Z", false);
		}
		if (entity.getPersistentData().m_128471_("PRESS_Z")) {
			entity.getPersistentData().m_128347_("cnt1", Math.min(entity.getPersistentData().m_128459_("cnt1"), 9));
		}
		// cnt6 rises by 0.1 per call in the window, so it takes about 50 calls to reach the cap.
		// The cap is forced to exactly 5, and the zero-power m_254849_ burst fires once, on the
		// call that reaches it.
		double cnt6 = entity.getPersistentData().m_128459_("cnt6");
		if (cnt6 < 5) {
			entity.getPersistentData().m_128347_("cnt6", cnt6 + 0.1);
			if (entity.getPersistentData().m_128459_("cnt6") >= 5) {
				entity.getPersistentData().m_128347_("cnt6", 5);
				if (world instanceof Level _level && !_level.m_5776_()) {
					_level.m_254849_(null, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(), 0, Level.ExplosionInteraction.NONE);
				}
			}
		}
	}

	/**
	 * The particle count is 2 × entity size truncated to an int: size 1 gives 2, and size 0.4
	 * gives 0. The particle type switches once cnt6 has reached 5.
	 */
	private static void displayChargeParticles(LevelAccessor world, Entity entity, double entitySize) {
		if (!(world instanceof ServerLevel _level))
			return;
		double cnt6 = entity.getPersistentData().m_128459_("cnt6");
		double particleAmount = 2 * entitySize;
		double spread = entity.m_20205_() * 0.5;

		if (cnt6 >= 5) {
			_level.m_8767_(ParticleTypes.f_123762_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(), (int) particleAmount, spread, entity.m_20206_() * 0.5, spread, 0);
		} else {
			_level.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(), (int) particleAmount, spread, entity.m_20206_() * 0.5, spread, 0);
		}
	}

	/**
	 * cnt1 and cnt2 are reset so that dash timing and grab timing both start counting from 1 on
	 * the next call.
	 */
	private static void launchDash(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity instanceof LivingEntity _entity)
			_entity.m_21195_(MobEffects.f_19606_);
		entity.getPersistentData().m_128347_("cnt1", 0);
		entity.getPersistentData().m_128347_("cnt2", 0);
		entity.getPersistentData().m_128347_("cnt3", 1);
		// Adding 90° to yaw maps facing onto the x/z axes. With yaw 0 and pitch 0, cos(90°) = 0
		// and sin(90°) = 1, so the powers are x 0, z 3, y 0. Pitch scales the horizontal parts by
		// cos and gives y = −2·sin.
		double dashYaw = Math.toRadians(entity.m_146908_() + 90);
		double dashPitch = Math.toRadians(entity.m_146909_());
		entity.getPersistentData().m_128347_("x_power", Math.cos(dashYaw) * Math.cos(dashPitch) * 3.0);
		entity.getPersistentData().m_128347_("y_power", Math.sin(dashPitch) * -1.0 * 2.0);
		entity.getPersistentData().m_128347_("z_power", Math.sin(dashYaw) * Math.cos(dashPitch) * 3.0);
		if (world instanceof Level _level && !_level.m_5776_()) {
			_level.m_5594_(null, BlockPos.m_274561_(x, y, z),
					ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.player.attack.sweep")), SoundSource.NEUTRAL, 2, 0.5f);
		}
		if (world instanceof ServerLevel _level) {
			double cnt6 = entity.getPersistentData().m_128459_("cnt6");
			// Burst size grows with the charge. cnt6 = 2.5 gives int(25) = 25 particles at speed
			// 0.625.
			_level.m_8767_(ParticleTypes.f_123796_, x, y, z, (int) (cnt6 * 10), 0.1, 0.1, 0.1, cnt6 * 0.25);
		}
		if (entity instanceof LivingEntity _entity)
			_entity.m_21011_(InteractionHand.MAIN_HAND, true);
	}

	private static void executeDashingPhase(LevelAccessor world, double x, double y, double z, Entity entity, double cnt1) {
		if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
			_entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.HIGH_SPEED.get(), 5, 0, false, false));
		// The stored powers are tripled again here. The example (0, 0, 3) becomes (0, 0, 9), and
		// the same values go to m_20256_, StepBlockProcedure and the collision sweep.
		double xPower = entity.getPersistentData().m_128459_("x_power") * 3;
		double yPower = entity.getPersistentData().m_128459_("y_power") * 3;
		double zPower = entity.getPersistentData().m_128459_("z_power") * 3;
		entity.m_20256_(new Vec3(xPower, yPower, zPower));
		StepBlockProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity, xPower, yPower, zPower);
		if (world instanceof ServerLevel _level) {
			_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_BLUE.get(), entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(), 5, 0.5, 0.5, 0.5, 0.1);

		}
		// A hit ends the dash at once by setting cnt1 to 10, and adds 1 to cnt6. This raises cnt6
		// past the charge cap of 5 and increases every damage formula that reads it.
		if (checkDashCollision(world, entity, xPower, yPower, zPower)) {
			entity.m_20256_(new Vec3(0, 0, 0));
			entity.getPersistentData().m_128347_("cnt1", 10);
			double cnt6 = entity.getPersistentData().m_128459_("cnt6");
			entity.getPersistentData().m_128347_("cnt6", cnt6 + 1);
		}
		if (entity.getPersistentData().m_128459_("cnt2") > 10) {
			entity.m_20256_(new Vec3(0, 0, 0));
			entity.getPersistentData().m_128347_("cnt1", 10);
		}
		entity.getPersistentData().m_128379_("attack", true);
	}

	/**
	 * The sweep walks from the entity's position one block per step along the normalized power
	 * vector, for int(max(length, 1)) steps. It returns true at the first valid entity in any
	 * step's box.
	 */
	private static boolean checkDashCollision(LevelAccessor world, Entity entity, double xPower, double yPower, double zPower) {
		double entitySize = ReturnEntitySizeProcedure.execute(entity);
		double range = 4.0 * entitySize;
		double distance = Math.sqrt(xPower * xPower + yPower * yPower + zPower * zPower);
		// A zero power vector has no direction to normalize, so it counts as no collision.
		if (distance == 0.0) {
			return false;
		}
		double xDir = (xPower / distance);
		double yDir = (yPower / distance);
		double zDir = (zPower / distance);
		double xPos = entity.m_20185_();
		double yPos = entity.m_20186_();
		double zPos = entity.m_20189_();
		// With power (0, 0, 9) there are 9 steps. Their boxes are centred 0 to 8 blocks ahead at
		// mid-height, each reaching range/2 = 2 × size on every side.
		for (int i = 0; i < (int) Math.max(distance, 1); i++) {
			Vec3 center = new Vec3(xPos, (yPos + (entity.m_20206_() * 0.5)), zPos);
			List<Entity> nearbyEntities = world.m_6443_(Entity.class, new AABB(center, center).m_82400_(range / 2), e -> true).stream()
					.sorted(Comparator.comparingDouble(e -> e.m_20238_(center))).toList();
			for (Entity target : nearbyEntities) {
				if (isValidTarget(entity, target, world)) {
					return true;
				}
			}
			xPos += xDir;
			yPos += yDir;
			zPos += zDir;
		}
		return false;
	}

	/**
	 * The entity is held for the calls where cnt1 goes from 11 to 20. It is 10 after the dash
	 * ends, so this lasts 10 calls.
	 */
	private static void executePostDashHold(LevelAccessor world, double x, double y, double z, Entity entity, double cnt1) {
		entity.m_20256_(new Vec3(0, 0, 0));
		if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
			_entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 2, 9, false, false));
		// The position is saved after ResetCounterProcedure, and phase 2 reads it as the smash
		// centre.
		if (cnt1 >= 20) {
			ResetCounterProcedure.execute(entity);
			entity.getPersistentData().m_128347_("cnt7", 1);
			entity.getPersistentData().m_128347_("x_pos", entity.m_20185_());
			entity.getPersistentData().m_128347_("y_pos", entity.m_20186_());
			entity.getPersistentData().m_128347_("z_pos", entity.m_20189_());
		}
	}

	/**
	 * cnt1 sets the stage: 1 starts the smash, 1–3 hold the grabbed entity below, 3–9 strike at
	 * the centre, 3–11 spread the rings, 11 fires the final blast, and after 20 the skill is
	 * cleared.
	 */
	private static void executePhase2_Smash(LevelAccessor world, double x, double y, double z, Entity entity) {
		entity.getPersistentData().m_128347_("cnt1", entity.getPersistentData().m_128459_("cnt1") + 1);
		double cnt1 = entity.getPersistentData().m_128459_("cnt1");
		entity.m_20256_(new Vec3(0, 0, 0));
		LivingEntity target = null;
		if (entity instanceof Mob) {
			target = ((Mob) entity).m_5448_();
		}
		if (target != null) {
			// The entity re-aims at 0.9 of the target's height on every call of this phase, not
			// only at its start.
			RotateEntityProcedure.execute(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.9, target.m_20189_(), entity);
		}
		if (cnt1 == 1) {
			initializeSmashPhase(world, x, y, z, entity);
		}
		// The centre is re-read each call. A y_pos rewritten by executeMainSmashImpact therefore
		// affects the rings only from the next call on.
		double smashX = entity.getPersistentData().m_128459_("x_pos");
		double smashY = entity.getPersistentData().m_128459_("y_pos");
		double smashZ = entity.getPersistentData().m_128459_("z_pos");
		if (cnt1 >= 3 && cnt1 < 10) {
			executeMainSmashImpact(world, entity, smashX, smashY, smashZ);
		}
		if (cnt1 <= 11 && cnt1 >= 3) {
			executeDismantleRings(world, entity, smashX, smashY, smashZ, cnt1);
		}
		if (cnt1 == 11) {
			executeFinalExplosion(world, entity, smashX, smashY, smashZ);
		}
		if (cnt1 < 4) {
			executeSmashGrabHold(world, entity);
		}
		if (cnt1 > 20) {
			entity.getPersistentData().m_128347_("skill", 0);
		}
	}

	private static void initializeSmashPhase(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (world instanceof Level _level && !_level.m_5776_()) {
			_level.m_5594_(null, BlockPos.m_274561_(x, y, z),
					ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsucraft:sword_sweep")), SoundSource.NEUTRAL, 2, 0.5f);
			_level.m_5594_(null, BlockPos.m_274561_(x, y, z),
					ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.wither.shoot")), SoundSource.NEUTRAL, 2, 1f);
		}
		if (entity instanceof LivingEntity _entity) {
			if (_entity.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get()))
				_entity.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(4);
			if (_entity.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_2.get()))
				_entity.m_21051_(JujutsucraftModAttributes.ANIMATION_2.get()).m_22100_(0);
		}
		PlayAnimationProcedure.execute(world, entity);
	}

	/**
	 * The blow repeats on each call from 3 to 9 at the same centre, so one target can be hit up to
	 * 7 times.
	 */
	private static void executeMainSmashImpact(LevelAccessor world, Entity entity, double smashX, double smashY, double smashZ) {
		double entitySize = ReturnEntitySizeProcedure.execute(entity);
		double cnt6 = entity.getPersistentData().m_128459_("cnt6");
		double yPos = smashY;
		// Step down until solid ground is found; nothing happens if none is found within 32 blocks
		for (int i = 0; i < 32; i++) {
			if (!InsideSolidCalculateProcedure.execute(world, smashX, yPos, smashZ, 1, 4)) {
				yPos -= 1;
				continue;
			}
			// The box is centred on the found ground point and reaches 3 × size in each direction.
			// The list is sorted nearest first.
			double damageRange = 6.0 * entitySize;
			Vec3 center = new Vec3(smashX, yPos, smashZ);
			boolean hitSomething = false;
			List<Entity> targets = world.m_6443_(Entity.class, new AABB(center, center).m_82400_(damageRange / 2), e -> true).stream().sorted(Comparator.comparingDouble(e -> e.m_20238_(center)))
					.toList();
			for (Entity target : targets) {
				if (isValidTarget(entity, target, world)) {
					// Damage is 27 × (1 + 0.1 × cnt6). cnt6 = 5 gives 40.5, and 6 after a dash
					// collision gives 43.2.
					float damage = (float) (27.0 * (1 + (cnt6 * 0.1)));
					dealDamageToTarget(entity, target, damage);
					// Knockback grows with the horizontal offset from the centre. A target 2
					// blocks east is pushed with x = 3, z = 0, y = 0.5.
					double knockbackX = (target.m_20185_() - smashX) * 1.5;
					double knockbackZ = (target.m_20189_() - smashZ) * 1.5;
					target.m_20256_(new Vec3(knockbackX, 0.5, knockbackZ));
					hitSomething = true;
				}
			}
			// A single valid hit enables the combo flag and sets its timer to 100.
			// updateComboTimer decrements that to 99 later in this same call.
			if (hitSomething) {
				entity.getPersistentData().m_128379_("CanSoulDismantleCombo", true);
				entity.getPersistentData().m_128347_("SoulDismantleComboTimer", 100.0);
			}
			if (world instanceof Level _level && !_level.m_5776_())
				_level.m_254849_(null, smashX, yPos, smashZ, 0, Level.ExplosionInteraction.NONE);
			if (world instanceof ServerLevel _level) {
				_level.m_8767_(ParticleTypes.f_123813_, smashX, yPos, smashZ, 25, 0.7, 0.2, 0.7, 0.5);
				_level.m_8767_(ParticleTypes.f_123796_, smashX, yPos, smashZ, 50, 0.7, 0.2, 0.7, 1);
				_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_BLUE.get(), smashX, yPos, smashZ, 50, 0.7, 0.2, 0.7, 1);
			}
			if (world instanceof Level _level && !_level.m_5776_()) {
				_level.m_5594_(null, BlockPos.m_274561_(smashX, yPos, smashZ),
						ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.zombie.break_wooden_door")), SoundSource.NEUTRAL, 4, 1);
			}
			// The found ground height is stored so later impacts and the rings start from it
			// instead of searching again from the saved height.
			entity.getPersistentData().m_128347_("y_pos", yPos);
			break;
		}
	}

	/**
	 * There are 20 angles in 18° steps, covering the full circle. At each angle, points lie at d,
	 * d + 1 and d + 2 with d = (cnt1 − 3) × 3. At cnt1 3 that is 0, 1 and 2 blocks, and at cnt1 11
	 * it is 24, 25 and 26. Unlike the other attacks, these radii are not scaled by entity size.
	 */
	private static void executeDismantleRings(LevelAccessor world, Entity entity, double smashX, double smashY, double smashZ, double cnt1) {
		double rad = 0;
		for (int ring = 0; ring < 20; ring++) {
			double distance = (cnt1 - 3) * 3;
			for (int layer = 0; layer < 3; layer++) {
				double xPos = smashX + Math.cos(rad) * distance;
				double yPos = smashY;
				double zPos = smashZ + Math.sin(rad) * distance;
				// The ground search depth equals the ring radius, so it is up to round(2 ×
				// distance) steps. At distance 0 it only checks the point and the block below.
				yPos = findGroundLevel(world, xPos, yPos, zPos, distance);
				if (yPos != -9999.0) {
					if (world instanceof ServerLevel _level) {
						_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_DISMANTLE_ITADORI.get(), xPos, yPos, zPos, 1, 0.1, 0.1, 0.1, 0);
						_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_BLUE.get(), xPos, yPos, zPos, 3, 0.3, 0.15, 0.3, 0.05);
					}
					// Ring points deal a flat 15 damage only on calls 4 to 8. The other ring calls
					// are particles only.
					if (cnt1 >= 4 && cnt1 <= 8) {
						Vec3 center = new Vec3(xPos, yPos, zPos);
						double slashRange = 6.0;
						List<Entity> targets = world.m_6443_(Entity.class, new AABB(center, center).m_82400_(slashRange / 2), e -> true).stream()
								.sorted(Comparator.comparingDouble(e -> e.m_20238_(center))).toList();
						for (Entity target : targets) {
							if (isValidTarget(entity, target, world)) {
								dealDamageToTarget(entity, target, 15.0f);
								double knockbackX = (target.m_20185_() - xPos) * 1.0;
								double knockbackZ = (target.m_20189_() - zPos) * 1.0;
								target.m_20256_(new Vec3(knockbackX, 0.2, knockbackZ));
							}
						}
					}
				}
				distance += 1.0;
			}
			rad += Math.toRadians(18);
		}
	}

	/**
	 * There are 72 points at 5° spacing on a circle of radius 15 × size, each dealing a flat 20.
	 * Each point's ground search allows up to round(30 × size) steps.
	 */
	private static void executeFinalExplosion(LevelAccessor world, Entity entity, double smashX, double smashY, double smashZ) {
		double entitySize = ReturnEntitySizeProcedure.execute(entity);
		double cnt6 = entity.getPersistentData().m_128459_("cnt6");
		if (world instanceof Level _level && !_level.m_5776_()) {
			_level.m_5594_(null, BlockPos.m_274561_(smashX, smashY, smashZ),
					ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")), SoundSource.NEUTRAL, 2, 1);
			_level.m_5594_(null, BlockPos.m_274561_(smashX, smashY, smashZ),
					ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsucraft:sword_sweep")), SoundSource.NEUTRAL, 2, 1.25f);
		}
		for (int i = 0; i < 72; i++) {
			double finalRad = Math.toRadians(i * 5.0);
			double finalDist = 15.0 * entitySize;
			double finalX = smashX + Math.cos(finalRad) * finalDist;
			double finalY = smashY;
			double finalZ = smashZ + Math.sin(finalRad) * finalDist;
			finalY = findGroundLevel(world, finalX, finalY, finalZ, finalDist);
			if (finalY != -9999.0) {
				if (world instanceof ServerLevel _level) {
					_level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_DISMANTLE_ITADORI.get(), finalX, finalY, finalZ, 2, 0.5, 0.5, 0.5, 0);
					_level.m_8767_(ParticleTypes.f_123796_, finalX, finalY, finalZ, 2, 1, 1, 1, 0.5);
				}
				Vec3 center = new Vec3(finalX, finalY, finalZ);
				double ringRange = 6.0;
				List<Entity> targets = world.m_6443_(Entity.class, new AABB(center, center).m_82400_(ringRange / 2), e -> true).stream().sorted(Comparator.comparingDouble(e -> e.m_20238_(center)))
						.toList();
				for (Entity target : targets) {
					if (isValidTarget(entity, target, world)) {
						dealDamageToTarget(entity, target, 20.0f);
						double knockbackX = (target.m_20185_() - finalX) * 1.0;
						double knockbackZ = (target.m_20189_() - finalZ) * 1.0;
						target.m_20256_(new Vec3(knockbackX, 0.3, knockbackZ));
					}
				}
			}
		}
		// d = sqrt(27 × (1 + 0.1 × cnt6)). With cnt6 = 5, d ≈ 6.36, BlockRange ≈ 12.7 and Range ≈
		// 25.5. The keys are written just before each procedure call that reads them.
		double d = Math.sqrt(27 * (1 + (cnt6 * 0.1)));
		entity.getPersistentData().m_128347_("BlockDamage", d);
		entity.getPersistentData().m_128347_("BlockRange", 10.0 * d * 0.2);
		entity.getPersistentData().m_128379_("noParticle", true);
		BlockDestroyAllDirectionProcedure.execute(world, smashX, smashY, smashZ, entity);
		entity.getPersistentData().m_128347_("knockback", 1);
		entity.getPersistentData().m_128347_("Range", 20.0 * d * 0.2);
		KnockbackProcedure.execute(world, smashX, smashY, smashZ, entity);
	}

	/**
	 * Runs on each dash call. The facing is saved first and restored at the end, so the grab maths
	 * cannot leave the attacker's rotation changed.
	 */
	private static void executeGrabLogic(LevelAccessor world, Entity entity) {
		// cnt2 still counts dash ticks on the tick a hit has moved cnt1 to 10.
		double cnt1 = entity.getPersistentData().m_128459_("cnt2");
		double savedYaw = entity.m_146908_();
		double savedPitch = entity.m_146909_();
		entity.m_146926_(entity.m_146909_());
		lockEntityRotation(entity);
		// On the first two dash calls (cnt2 1 and 2), the nearest valid entity is grabbed and
		// damaged. Later dash calls only carry whoever is in front, without damage.
		if (cnt1 < 3) {
			entity.m_20256_(new Vec3(0, -9, 0));
			double grabYaw = Math.toRadians(entity.m_146908_() + 90);
			double grabPitch = Math.toRadians(entity.m_146909_());
			// The grab point lies 2 + width ahead along the look direction at 0.9 height. With
			// width 0.6 it is 2.6 ahead, and the box is 1 + 2 × 2.6 = 6.2 wide.
			double distance = 2.0 + entity.m_20205_();
			double grabX = entity.m_20185_() + Math.cos(grabYaw) * Math.cos(grabPitch) * distance;
			double grabY = entity.m_20186_() + (entity.m_20206_() * 0.9) + Math.sin(grabPitch) * -1.0 * distance;
			double grabZ = entity.m_20189_() + Math.sin(grabYaw) * Math.cos(grabPitch) * distance;
			double range = 1.0 + distance * 2.0;
			Vec3 center = new Vec3(grabX, grabY, grabZ);
			List<Entity> nearbyEntities = world.m_6443_(Entity.class, new AABB(center, center).m_82400_(range / 2), e -> true).stream().sorted(Comparator.comparingDouble(e -> e.m_20238_(center)))
					.toList();
			for (Entity grabbed : nearbyEntities) {
				if (!isValidTarget(entity, grabbed, world))
					continue;
				if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
					_entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10, 4, false, false));
				}
				if (grabbed instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
					_entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10, 9, false, false));
				}
				// The hold point uses the pitch capped at 45° only for the horizontal spread,
				// while the height uses the full pitch. The height is never below the attacker's
				// feet. At pitch 0 with two entities 1.8 tall, the held one stands level with the
				// attacker, 2 + half of both widths ahead.
				double holdDistance = 2.0 + (0.5 * (entity.m_20205_() + grabbed.m_20205_()));
				double holdPitch = Math.min(grabPitch, Math.toRadians(45)); // Cap downward pitch at 45 degrees
				double holdX = entity.m_20185_() + Math.cos(grabYaw) * Math.cos(holdPitch) * holdDistance;
				double holdY = Math.max(entity.m_20186_() + (entity.m_20206_() * 0.9) + Math.sin(grabPitch) * -1.0 * holdDistance - (grabbed.m_20206_() * 0.9), entity.m_20186_());
				double holdZ = entity.m_20189_() + Math.sin(grabYaw) * Math.cos(holdPitch) * holdDistance;
				grabbed.m_6021_(holdX, holdY, holdZ);
				if (grabbed instanceof ServerPlayer _player)
					_player.f_8906_.m_9774_(holdX, holdY, holdZ, grabbed.m_146908_(), grabbed.m_146909_());
				// The held entity is turned to face the attacker, with its pitch mirrored, and its
				// rotation is locked the same way.
				grabbed.m_146922_(entity.m_146908_() + 180.0f);
				grabbed.m_146926_(entity.m_146909_() * -1.0f);
				lockEntityRotation(grabbed);
				grabbed.m_20256_(entity.m_20184_());
				double cnt6 = entity.getPersistentData().m_128459_("cnt6");
				// Grab damage is 19 × (1 + 0.1 × cnt6), so cnt6 = 5 gives 28.5.
				float grabDamage = (float) (19.0 * (1 + (cnt6 * 0.1)));
				dealDamageToTarget(entity, grabbed, grabDamage);
				grabbed.m_20256_(new Vec3(grabbed.m_20184_().f_82479_ * 0.1, -9, grabbed.m_20184_().f_82481_ * 0.1));
				break;
			}
			entity.m_20256_(new Vec3(0, 0, 0));
		} else {
			double grabYaw = Math.toRadians(entity.m_146908_() + 90);
			double grabPitch = Math.toRadians(entity.m_146909_());
			double distance = 2.0 + entity.m_20205_();
			double grabX = entity.m_20185_() + Math.cos(grabYaw) * Math.cos(grabPitch) * distance;
			double grabY = entity.m_20186_() + (entity.m_20206_() * 0.9) + Math.sin(grabPitch) * -1.0 * distance;
			double grabZ = entity.m_20189_() + Math.sin(grabYaw) * Math.cos(grabPitch) * distance;
			double range = 1.0 + distance * 2.0;
			Vec3 center = new Vec3(grabX, grabY, grabZ);
			List<Entity> nearbyEntities = world.m_6443_(Entity.class, new AABB(center, center).m_82400_(range / 2), e -> true).stream().sorted(Comparator.comparingDouble(e -> e.m_20238_(center)))
					.toList();
			for (Entity grabbed : nearbyEntities) {
				if (isValidTarget(entity, grabbed, world)) {
					double holdDistance = 2.0 + (0.5 * (entity.m_20205_() + grabbed.m_20205_()));
					double holdPitch = Math.min(grabPitch, Math.toRadians(45));
					double holdX = entity.m_20185_() + Math.cos(grabYaw) * Math.cos(holdPitch) * holdDistance;
					double holdY = Math.max(entity.m_20186_() + (entity.m_20206_() * 0.9) + Math.sin(grabPitch) * -1.0 * holdDistance - (grabbed.m_20206_() * 0.9), entity.m_20186_());
					double holdZ = entity.m_20189_() + Math.sin(grabYaw) * Math.cos(holdPitch) * holdDistance;
					grabbed.m_6021_(holdX, holdY, holdZ);
					if (grabbed instanceof ServerPlayer _player)
						_player.f_8906_.m_9774_(holdX, holdY, holdZ, grabbed.m_146908_(), grabbed.m_146909_());
					grabbed.m_146922_(entity.m_146908_() + 180.0f);
					grabbed.m_146926_(entity.m_146909_() * -1.0f);
					lockEntityRotation(grabbed);
					grabbed.m_20256_(entity.m_20184_());
					break;
				}
			}
		}
		entity.m_146922_((float) savedYaw);
		entity.m_146926_((float) savedPitch);
		lockEntityRotation(entity);
	}

	/**
	 * The pitch is fixed at 90°, so the cos factors are zero and the grab box centres straight
	 * below the attacker, at 0.9 height minus 2 + width.
	 */
	private static void executeSmashGrabHold(LevelAccessor world, Entity entity) {
		entity.m_20256_(new Vec3(0, -9, 0));
		double grabYaw = Math.toRadians(entity.m_146908_() + 90);
		double grabPitch = Math.toRadians(90);
		double distance = 2.0 + entity.m_20205_();
		double grabX = entity.m_20185_() + Math.cos(grabYaw) * Math.cos(grabPitch) * distance;
		double grabY = entity.m_20186_() + (entity.m_20206_() * 0.9) + Math.sin(grabPitch) * -1.0 * distance;
		double grabZ = entity.m_20189_() + Math.sin(grabYaw) * Math.cos(grabPitch) * distance;
		double range = 1.0 + distance * 2.0;
		Vec3 center = new Vec3(grabX, grabY, grabZ);
		List<Entity> nearbyEntities = world.m_6443_(Entity.class, new AABB(center, center).m_82400_(range / 2), e -> true).stream().sorted(Comparator.comparingDouble(e -> e.m_20238_(center)))
				.toList();
		for (Entity grabbed : nearbyEntities) {
			if (!isValidTarget(entity, grabbed, world))
				continue;
			double holdDistance = 2.0 + (0.5 * (entity.m_20205_() + grabbed.m_20205_()));
			double holdX = entity.m_20185_() + Math.cos(grabYaw) * Math.cos(grabPitch) * holdDistance;
			// With heights of 1.8 and widths of 0.6, 1.62 − 2.6 − 1.62 is below zero, so the max
			// clamps the held entity to the attacker's own y. No damage is dealt here.
			double holdY = Math.max(entity.m_20186_() + (entity.m_20206_() * 0.9) + Math.sin(grabPitch) * -1.0 * holdDistance - (grabbed.m_20206_() * 0.9), entity.m_20186_());
			double holdZ = entity.m_20189_() + Math.sin(grabYaw) * Math.cos(grabPitch) * holdDistance;
			grabbed.m_6021_(holdX, holdY, holdZ);
			if (grabbed instanceof ServerPlayer _player)
				_player.f_8906_.m_9774_(holdX, holdY, holdZ, grabbed.m_146908_(), grabbed.m_146909_());
			grabbed.m_146922_(entity.m_146908_() + 180.0f);
			grabbed.m_146926_(entity.m_146909_() * -1.0f);
			lockEntityRotation(grabbed);
			grabbed.m_20256_(entity.m_20184_());
			break;
		}
		entity.m_20256_(new Vec3(0, 0, 0));
	}

	/**
	 * Copies the current m_146908_ yaw, and the m_146909_ pitch for f_19860_, into the other
	 * rotation setters and fields, including two extra fields for living entities, so they all
	 * agree with it.
	 */
	private static void lockEntityRotation(Entity entity) {
		entity.m_5618_(entity.m_146908_());
		entity.m_5616_(entity.m_146908_());
		entity.f_19859_ = entity.m_146908_();
		entity.f_19860_ = entity.m_146909_();
		if (entity instanceof LivingEntity) {
			LivingEntity livingEntity = (LivingEntity) entity;
			livingEntity.f_20884_ = livingEntity.m_146908_();
			livingEntity.f_20886_ = livingEntity.m_146908_();
		}
	}

	/**
	 * The cheap checks run first: self, non-living, m_6084_ false, or a type in the
	 * forge:ranged_ammo tag. Only what passes reaches LogicAttackProcedure, which makes the final
	 * decision.
	 */
	private static boolean isValidTarget(Entity attacker, Entity target, LevelAccessor world) {
		if (attacker == target)
			return false;
		if (!(target instanceof LivingEntity))
			return false;
		if (!target.m_6084_())
			return false;
		if (target.m_6095_().m_204039_(TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("forge:ranged_ammo"))))
			return false;
		return LogicAttackProcedure.execute(world, attacker, target);
	}

	/**
	 * The damage source is built from the target's m_269291_, attributed to the attacker when it
	 * is living. The result of m_6469_ is ignored.
	 */
	private static void dealDamageToTarget(Entity attacker, Entity target, float damage) {
		DamageSource damageSource;
		if (attacker instanceof LivingEntity livingAttacker) {
			damageSource = target.m_269291_().m_269333_(livingAttacker);
		} else {
			damageSource = target.m_269291_().m_269264_();
		}
		target.m_6469_(damageSource, damage);
	}

	/**
	 * Inside a block that passes m_60815_, the search climbs until one does not. Otherwise it
	 * returns the current y when the block below passes, and descends until it does. Each search
	 * takes at most round(2 × maxSearch) steps, so maxSearch 3 allows 6. The fractional part of y
	 * is kept. If nothing is found it returns −9999, which callers treat as "skip this point".
	 */
	private static double findGroundLevel(LevelAccessor world, double x, double y, double z, double maxSearch) {
		if (world.m_8055_(BlockPos.m_274561_(x, y, z)).m_60815_()) {
			for (int i = 0; i < (int) Math.round(maxSearch * 2); i++) {
				y += 1;
				if (!world.m_8055_(BlockPos.m_274561_(x, y, z)).m_60815_()) {
					return y;
				}
			}
		} else {
			if (world.m_8055_(BlockPos.m_274561_(x, y - 1, z)).m_60815_()) {
				return y;
			}
			for (int i = 0; i < (int) Math.round(maxSearch * 2); i++) {
				y -= 1;
				if (world.m_8055_(BlockPos.m_274561_(x, y - 1, z)).m_60815_()) {
					return y;
				}
			}
		}
		return -9999.0;
	}

	/**
	 * Ticks only while this procedure runs. A timer set to 100 reaches 0 after 100 calls in all,
	 * and the flag is cleared on the next call after that.
	 */
	private static void updateComboTimer(Entity entity) {
		double timer = entity.getPersistentData().m_128459_("SoulDismantleComboTimer");
		if (timer > 0) {
			entity.getPersistentData().m_128347_("SoulDismantleComboTimer", timer - 1);
		} else {
			entity.getPersistentData().m_128379_("CanSoulDismantleCombo", false);
		}
	}
}
