package net.mcreator.jujutsufaith.procedures;

import java.util.Collections;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AttackStrongPunchProcedure;
import net.mcreator.jujutsucraft.procedures.AttackWeakProcedure;
import net.mcreator.jujutsucraft.procedures.ParticleGeneratorCircleProcedure;
import net.mcreator.jujutsufaith.init.ModEntities;
import net.mcreator.jujutsufaith.obs.entity.NaoyaAfterimageEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Naoya's dash-into-combo skill. A steered dash locks onto the first target it
 * touches, then runs four timed cycles of strikes (an opening hit and a
 * mid-cycle smash) followed by a finisher. With shift held at the start, the
 * combo uses the flurry/slam variant with the camera locked on the target.
 * Damage of every hit scales with the caster's Speed %.
 */
public class NaoyaCrushComboProcedure {
	/**
	 * Four cycles (0..3) run before the finisher, so the cycle counter reaches 4 only on the tick
	 * that triggers it.
	 */
	private static final int COMBO_CYCLES = 4; // cycles before the finisher

	private static final int CYCLE_BASE_TICKS = 16; // base cycle length in ticks
	private static final float COMBO_BASE_DMG = 85.0F; // cycle0 punch base dmg
	private static final float COMBO_DMG_PER_CYCLE = 60.0F; // +dmg per cycle
	private static final double DASH_SPEED = 6.4; // dash velocity
	private static final double SHIFT_DASH_SPEED = 7.4;

	// shift comes from sneaking or the held flag
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		// Shift is read here only for the caller's convenience; once a run is active, the stored
		// flag decides the variant.
		execute(world, x, y, z, entity, isShiftHeld(entity));
	}

	// shift is only consumed when the skill starts; later ticks read the stored flag.
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, boolean shift) {
		// Dead or missing casters are ignored, so a stale active flag is left as is until the
		// caster can tick again.
		if (entity == null || !entity.m_6084_())
			return;
		if (!(world instanceof ServerLevel serverLevel))
			return;
		if (entity.m_9236_().m_5776_())
			return;
		if (!(entity instanceof LivingEntity))
			return;

		// The active flag plus the mode pick the phase: 0 is the dash, 1 the normal combo, 2 the
		// shift combo. Any other stored mode falls back to the dash.
		boolean active = entity.getPersistentData().m_128471_("naoya_combo_c_active");
		if (!active) {
			start(serverLevel, entity, shift);
			return;
		}
		int mode = entity.getPersistentData().m_128451_("naoya_combo_c_mode");
		if (mode == 1) {
			tickCombo(serverLevel, entity);
		} else if (mode == 2) {
			tickComboShift(serverLevel, entity);
		} else {
			tickDash(serverLevel, entity);
		}
	}

	// shift counts as held when sneaking or when the held flag is set.
	private static boolean isShiftHeld(Entity entity) {
		return entity.m_6144_() || entity.getPersistentData().m_128471_("naoya_shift_held");
	}

	// ---------- DASH ----------
	private static void start(ServerLevel serverLevel, Entity entity, boolean shift) {
		// All run state lives in the caster's persistent data, so every per-tick call must read it
		// back from there rather than keep it in fields.
		entity.getPersistentData().m_128379_("naoya_combo_c_active", true);
		entity.getPersistentData().m_128405_("naoya_combo_c_mode", 0);
		entity.getPersistentData().m_128379_("naoya_combo_c_shift", shift);
		// The dash tick counter starts at 0 and is raised by one per dash tick; it limits the dash
		// to 21 steering ticks.
		entity.getPersistentData().m_128347_("naoya_combo_c_tick", 0.0);
		Vec3 pos = entity.m_20182_();
		// The start position seeds the previous position so the first dash tick sweeps from here
		// to where the caster ends up.
		entity.getPersistentData().m_128347_("naoya_combo_c_px", pos.f_82479_);
		entity.getPersistentData().m_128347_("naoya_combo_c_py", pos.f_82480_);
		entity.getPersistentData().m_128347_("naoya_combo_c_pz", pos.f_82481_);
		if (entity instanceof LivingEntity le) {
			le.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 2, false, false));
			// A few ticks of hurt immunity cover the launch tick.
			le.f_19802_ = 4;
		}
		Vec3 stabDir = entity.m_20154_().m_82541_();
		entity.m_20256_(stabDir.m_82490_(shift ? SHIFT_DASH_SPEED : DASH_SPEED));
		entity.f_19864_ = true;
		entity.f_19812_ = true;
		playSoundSafe(serverLevel, BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_), "entity.player.attack.sweep", 1.1F, 0.55F);
		// afterimages trailing behind the start point
		for (int i = 0; i < 3; i++)
			spawnAfterimage(serverLevel, entity, pos.m_82546_(stabDir.m_82490_(i * 0.55)));
	}

	private static void tickDash(ServerLevel serverLevel, Entity entity) {
		double tick = entity.getPersistentData().m_128459_("naoya_combo_c_tick") + 1.0;
		entity.getPersistentData().m_128347_("naoya_combo_c_tick", tick);
		// the dash ran out without touching a target: end, no combo.
		if (tick >= 22.0) {
			entity.m_20242_(false);
			endSkill(serverLevel, entity, false);
			return;
		}
		// The previous and current positions are read before overwriting, so the swept box below
		// covers exactly this tick's travel.
		Vec3 prev = new Vec3(entity.getPersistentData().m_128459_("naoya_combo_c_px"), entity.getPersistentData().m_128459_("naoya_combo_c_py"), entity.getPersistentData().m_128459_("naoya_combo_c_pz"));
		Vec3 cur = entity.m_20182_();
		entity.getPersistentData().m_128347_("naoya_combo_c_px", cur.f_82479_);
		entity.getPersistentData().m_128347_("naoya_combo_c_py", cur.f_82480_);
		entity.getPersistentData().m_128347_("naoya_combo_c_pz", cur.f_82481_);

		// steering only (never teleport): the nearest target eases the bearing
		// toward it so the dash curves in.
		boolean shift = entity.getPersistentData().m_128471_("naoya_combo_c_shift");
		net.minecraft.world.entity.LivingEntity pull = null;
		// Only targets closer than 10 blocks can steer; the nearest valid one wins.
		double best = 10.0;
		for (net.minecraft.world.entity.LivingEntity t : serverLevel.m_6443_(net.minecraft.world.entity.LivingEntity.class,
				new net.minecraft.world.phys.AABB(entity.m_20182_(), entity.m_20182_()).m_82400_(10),
				isValidTarget(entity))) {
			double d = entity.m_20270_(t);
			if (d < best) {
				best = d;
				pull = t;
			}
		}
		Vec3 steer = entity.m_20154_().m_82541_();
		if (pull != null) {
			Vec3 toT = pull.m_20182_().m_82520_(0, pull.m_20206_() * 0.5, 0)
					.m_82546_(entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.5, 0)).m_82541_();
			// Steering weight by distance: under 5 blocks 0.85, under 8 0.6, otherwise 0.4. With
			// shift it goes up by 0.1 but stays at most 0.92, so a target at 4 blocks gives 0.92,
			// not 0.95.
			double str = best < 5.0 ? 0.85 : best < 8.0 ? 0.6 : 0.4;
			// shift steers a little harder
			if (shift)
				str = Math.min(0.92, str + 0.10);
			// Blend of the current look and the direction to the target's mid-height, normalised
			// again; the weight of the target direction is str.
			steer = steer.m_82490_(1 - str).m_82549_(toT.m_82490_(str)).m_82541_();
		}
		// Vertical steer is damped by 0.18 and clamped to -0.30..0.15 before scaling, so vertical
		// speed stays within -1.8..0.9 (or -1.98..0.99 with shift). The vector is not
		// renormalised, so the total speed can fall slightly below 6.0 or 6.6.
		Vec3 dir = new Vec3(steer.f_82479_, Math.max(-0.30, Math.min(0.15, steer.f_82480_ * 0.18)), steer.f_82481_)
				.m_82490_(shift ? 6.6 : 6.0);
		entity.m_20256_(dir);
		entity.f_19864_ = true;
		entity.f_19812_ = true;
		// Fall distance is reset every dash tick so the descent does not add up to fall damage.
		entity.f_19789_ = 0.0F;

		// first target touched along the path swept this tick starts the combo.
		AABB touch = new AABB(prev, cur).m_82400_(2.8);
		for (LivingEntity target : serverLevel.m_6443_(LivingEntity.class, touch, isValidTarget(entity))) {
			// Contact rule: centre distance must be at most 0.9 times the summed widths plus 1.25.
			// For two 0.6-wide entities that is 1.2 * 0.9 + 1.25 = 2.33 blocks.
			if (entity.m_20270_(target) > (entity.m_20205_() + target.m_20205_()) * 0.9 + 1.25)
				continue;
			// A target touched within the last 6 game ticks is skipped, so the same target cannot
			// restart a combo right away. A missing key reads as 0, which always passes.
			long cd = target.getPersistentData().m_128454_("naoya_combo_c_hitcd");
			if (serverLevel.m_46467_() - cd < 6L)
				continue;
			target.getPersistentData().m_128356_("naoya_combo_c_hitcd", serverLevel.m_46467_());
			if (shift)
				beginComboShift(serverLevel, entity, target);
			else
				beginCombo(serverLevel, entity, target);
			return;
		}
		// The skill key is rewritten every tick the run continues; endSkill sets it back to 0.
		entity.getPersistentData().m_128347_("skill", 1913.0);
	}

	// ---------- COMBO: each cycle = opening hit on the locked target, then a
	// ---------- mid-cycle smash into the ground; after the last cycle the finisher.
	// ---------- Every hit / smash scales with Speed % ----------
	private static void beginCombo(ServerLevel serverLevel, Entity entity, LivingEntity target) {
		entity.getPersistentData().m_128405_("naoya_combo_c_mode", 1);
		// The target is stored by entity id, so it is looked up again each tick and the combo ends
		// when the lookup fails or the target dies.
		entity.getPersistentData().m_128405_("naoya_combo_c_tid", target.m_19879_());
		entity.getPersistentData().m_128405_("naoya_combo_c_cycle", 0);
		entity.getPersistentData().m_128347_("naoya_combo_c_ptick", 0.0);
		// baseY is the caster's height at contact; every hover, slam and finisher height is
		// measured from it.
		entity.getPersistentData().m_128347_("naoya_combo_c_baseY", entity.m_20186_());
		entity.m_20242_(false);
		// The opening hit of cycle 0 lands on the same tick as the contact.
		comboImpact(serverLevel, entity, target, 0);
	}

	private static void tickCombo(ServerLevel serverLevel, Entity entity) {
		Entity te = serverLevel.m_6815_(entity.getPersistentData().m_128451_("naoya_combo_c_tid"));
		if (!(te instanceof LivingEntity target) || !target.m_6084_()) {
			endSkill(serverLevel, entity, false);
			return;
		}
		int cycle = entity.getPersistentData().m_128451_("naoya_combo_c_cycle");
		double pt = entity.getPersistentData().m_128459_("naoya_combo_c_ptick") + 1.0;
		entity.getPersistentData().m_128347_("naoya_combo_c_ptick", pt);
		int len = cycleLength(entity, cycle); // shortens per cycle
		// With len 25 the smash comes at tick 13 (25 * 0.55 = 13.75, cut to 13). Because it is
		// matched with ==, ptick must rise by exactly one per tick. At len 3 the smash falls on
		// the same tick as the cycle end and runs first.
		int smashAt = Math.max(3, (int) (len * 0.55));
		if ((int) pt == smashAt)
			comboSmash(serverLevel, entity, target, cycle);
		// After cycle 3 ends the counter reaches 4, so the finisher runs and the skill ends on
		// that tick.
		if ((int) pt >= len) {
			if (++cycle >= COMBO_CYCLES) {
				finisher(serverLevel, entity, target);
				endSkill(serverLevel, entity, false);
				return;
			}
			entity.getPersistentData().m_128405_("naoya_combo_c_cycle", cycle);
			entity.getPersistentData().m_128347_("naoya_combo_c_ptick", 0.0);
			comboImpact(serverLevel, entity, target, cycle);
			return;
		}
		// 12.25 is 3.5 squared: a target more than 3.5 blocks away is pulled back in front and
		// frozen again.
		if (target.m_20182_().m_82557_(entity.m_20182_()) > 12.25) {
			yankTarget(serverLevel, target, frontOfMe(entity, 1.7));
			freeze(target, 30);
		}
		// Caster speed is cut to 60% each tick so that the slam's drop and other pushes fade out.
		entity.m_20256_(entity.m_20184_().m_82490_(0.6));
		entity.f_19789_ = 0.0F;
		entity.getPersistentData().m_128347_("skill", 1913.0);
	}

	// opening hit of a cycle: the target is placed in front of the caster, higher
	// each cycle, and hit through AttackWeakProcedure (the caster's skill state is
	// saved and restored around it) plus a direct hit.
	private static void comboImpact(ServerLevel serverLevel, Entity entity, LivingEntity target, int cycle) {
		float pct = speedPct(entity);
		// grows per cycle, scaled by Speed %
		double dmg = (COMBO_BASE_DMG + cycle * COMBO_DMG_PER_CYCLE) * (0.5 + pct / 100.0);
		double baseY = entity.getPersistentData().m_128459_("naoya_combo_c_baseY");
		// lift the target toward baseY + cycle * 2.2, never lower than it already is
		double hover = cycle * 2.2;
		// The target is only ever lifted. At cycle 2 the goal is baseY + 4.4; a target already
		// higher keeps its height.
		Vec3 stand = frontOfMe(entity, 1.9).m_82520_(0, Math.max(0, baseY + hover - target.m_20186_()), 0);
		yankTarget(serverLevel, target, stand);
		freeze(target, 60 + cycle * 8);
		blinkWithTrail(serverLevel, entity, stand.m_82546_(faceVec(entity).m_82490_(2.0)));
		// The attack procedure may change skill and cnt keys. They are saved before and restored
		// after so this run's own state is not lost. Damage is not among the saved keys and keeps
		// the value written here.
		double[] saved = saveState(entity);
		entity.getPersistentData().m_128347_("Damage", dmg);
		AttackWeakProcedure.execute(serverLevel, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), entity);
		restoreState(entity, saved);
		// direct hit on top of the procedure's attack
		boolean wasAlive = target.m_6084_();
		target.m_6469_(serverLevel.m_269111_().m_269333_((LivingEntity) entity), (float) (dmg * 0.60));
		if (entity instanceof LivingEntity sw)
			sw.m_21011_(InteractionHand.MAIN_HAND, true);

		target.m_20334_(0, 0.45, 0);
		target.f_19864_ = true;
		target.f_19812_ = true;
		// impact burst
		serverLevel.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 10, 0.3,
				0.3, 0.3, 0.12);
		playSoundSafe(serverLevel, target.m_20183_(), "jujutsucraft:frame_set", 1.15F, 1.25F + cycle * 0.14F);
		playSoundSafe(serverLevel, target.m_20183_(), "entity.player.attack.crit", 1.0F, 1.0F + cycle * 0.12F);
		bumpHits(entity);
		if (!wasAlive) { // the target was already dead before the direct hit → combo is over
			endSkill(serverLevel, entity, false);
		}
	}

	private static void comboSmash(ServerLevel serverLevel, Entity entity, LivingEntity target, int cycle) {
		float pct = speedPct(entity);
		// The smash is 1.25 times the cycle's opening hit. At Speed 50%, cycle 1 gives 145 * 1.25
		// = 181.25.
		double dmg = (COMBO_BASE_DMG + cycle * COMBO_DMG_PER_CYCLE) * 1.25 * (0.5 + pct / 100.0);
		double baseY = entity.getPersistentData().m_128459_("naoya_combo_c_baseY");
		// blink above the target
		blinkWithTrail(serverLevel, entity, target.m_20182_().m_82520_(0, 2.6, 0));
		attackStrongPunch(serverLevel, entity, target, dmg); // the strong punch on the target
		// pull it down to the base height in front of the caster and freeze it there
		Vec3 ground = frontOfMe(entity, 2.0);
		// The target is placed 0.05 above baseY, so it lands at the height the combo started from
		// rather than at the current ground.
		yankTarget(serverLevel, target, new Vec3(ground.f_82479_, baseY + 0.05, ground.f_82481_));
		freeze(target, 40 + cycle * 6);
		// the caster drops down after it
		entity.m_20334_((ground.f_82479_ - entity.m_20185_()) * 0.45, -0.85, (ground.f_82481_ - entity.m_20189_()) * 0.45);
		entity.f_19864_ = true;
		entity.f_19812_ = true;
		// ground shockwave: white ash ring plus impact particles
		ParticleGeneratorCircleProcedure.execute(serverLevel, 26, 0, 2.4, 2.4, 0.02, ground.f_82479_, ground.f_82479_, baseY + 0.1,
				baseY + 0.5, entity.m_146908_(), ground.f_82481_, ground.f_82481_, "minecraft:white_ash");
		serverLevel.m_8767_(ParticleTypes.f_123813_, ground.f_82479_, baseY + 0.6, ground.f_82481_, 1, 0, 0, 0, 0);
		serverLevel.m_8767_(ParticleTypes.f_175830_, ground.f_82479_, baseY + 0.4, ground.f_82481_, 16, 0.5, 0.2, 0.5, 0.15);
		playSoundSafe(serverLevel, target.m_20183_(), "entity.generic.explode", 0.8F, 1.4F + cycle * 0.1F);
		playSoundSafe(serverLevel, target.m_20183_(), "block.glass.break", 0.9F, 1.3F);
		spawnAfterimage(serverLevel, entity, entity.m_20182_()); // afterimage left at the
																	// caster's position
		bumpHits(entity);
	}

	private static void finisher(ServerLevel serverLevel, Entity entity, LivingEntity target) {
		float pct = speedPct(entity);
		// At Speed 50% the finisher is 477. Each of the three orbit hits writes 40% (190.8) as
		// Damage and adds a direct 22% (104.94), and then the strong punch uses the full value.
		double dmg = 477 * (0.5 + pct / 100.0);
		double baseY = entity.getPersistentData().m_128459_("naoya_combo_c_baseY");
		Vec3 spot = frontOfMe(entity, 1.9);
		// 1) move the target in front, at least 1.2 above the base height
		yankTarget(serverLevel, target, new Vec3(spot.f_82479_, Math.max(baseY + 1.2, target.m_20186_()), spot.f_82481_));
		faceMe(target, entity); // turn the target toward the caster
		// 2) three hits from points circling the target
		for (int i = 0; i < 3; i++) {
			// Three points 120 degrees apart, starting 90 degrees off the yaw, rising 0.5 per hit.
			double ang = Math.toRadians(entity.m_146908_() + 90 + i * 120.0);
			Vec3 orbit = spot.m_82520_(Math.cos(ang) * 2.0, 0.4 + i * 0.5, Math.sin(ang) * 2.0);
			blinkWithTrail(serverLevel, entity, orbit);
			double[] saved = saveState(entity);
			entity.getPersistentData().m_128347_("Damage", dmg * 0.40);
			AttackWeakProcedure.execute(serverLevel, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), entity);
			restoreState(entity, saved);
			target.m_6469_(serverLevel.m_269111_().m_269333_((LivingEntity) entity), (float) (dmg * 0.22));
			serverLevel.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(), 8, 0.3, 0.3, 0.3, 0.12);
			playSoundSafe(serverLevel, target.m_20183_(), "entity.player.attack.sweep", 1.0F, 1.3F + i * 0.2F);
		}
		// 3) final strong punch
		blinkWithTrail(serverLevel, entity, spot.m_82546_(faceVec(entity).m_82490_(1.6)));
		attackStrongPunch(serverLevel, entity, target, dmg);
		// 4) release the freeze and launch the target upward
		target.m_21195_(JujutsucraftModMobEffects.PROJECTION_SORCERY.get());
		target.m_20334_(target.m_20184_().m_7096_() * 0.3, 1.5, target.m_20184_().m_7094_() * 0.3);
		target.f_19864_ = true;
		target.f_19812_ = true;
		serverLevel.m_8767_(ParticleTypes.f_123747_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 2, 0, 0, 0, 0);
		serverLevel.m_8767_(ParticleTypes.f_123790_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 30, 0.5, 0.6, 0.5, 0.12);
		playSoundSafe(serverLevel, target.m_20183_(), "block.glass.break", 1.5F, 0.55F);
		playSoundSafe(serverLevel, target.m_20183_(), "entity.wither.shoot", 0.9F, 1.25F);
		for (int i = 0; i < 3; i++)
			spawnAfterimage(serverLevel, entity, target.m_20182_().m_82520_(0, i * 0.7, 0));
		bumpHits(entity);
	}

	private static void beginComboShift(ServerLevel serverLevel, Entity entity, LivingEntity target) {
		entity.getPersistentData().m_128405_("naoya_combo_c_mode", 2);
		entity.getPersistentData().m_128405_("naoya_combo_c_tid", target.m_19879_());
		entity.getPersistentData().m_128405_("naoya_combo_c_cycle", 0);
		entity.getPersistentData().m_128347_("naoya_combo_c_ptick", 0.0);
		entity.getPersistentData().m_128347_("naoya_combo_c_baseY", entity.m_20186_());
		entity.m_20242_(false);
		comboFlurryShift(serverLevel, entity, target, 0);
	}

	private static void tickComboShift(ServerLevel serverLevel, Entity entity) {
		Entity te = serverLevel.m_6815_(entity.getPersistentData().m_128451_("naoya_combo_c_tid"));
		if (!(te instanceof LivingEntity target) || !target.m_6084_()) {
			endSkill(serverLevel, entity, true);
			return;
		}
		lockCameraOnTarget(entity, target); // keep the camera on the target every tick
		int cycle = entity.getPersistentData().m_128451_("naoya_combo_c_cycle");
		double pt = entity.getPersistentData().m_128459_("naoya_combo_c_ptick") + 1.0;
		entity.getPersistentData().m_128347_("naoya_combo_c_ptick", pt);
		// shift cycles run at 80% of the normal cycle length
		int len = Math.max(3, (int) Math.round(cycleLength(entity, cycle) * 0.80));
		// At len 3 the slam is at tick 2, one tick before the cycle ends.
		int slamAt = Math.max(2, (int) (len * 0.60));
		if ((int) pt == slamAt)
			comboSlamShift(serverLevel, entity, target, cycle);
		if ((int) pt >= len) {
			if (++cycle >= COMBO_CYCLES) {
				finisherShift(serverLevel, entity, target);
				endSkill(serverLevel, entity, true);
				return;
			}
			entity.getPersistentData().m_128405_("naoya_combo_c_cycle", cycle);
			entity.getPersistentData().m_128347_("naoya_combo_c_ptick", 0.0);
			comboFlurryShift(serverLevel, entity, target, cycle);
			return;
		}
		// Same 3.5-block leash as the normal combo, but the pull has no particles and a shorter
		// freeze.
		if (target.m_20182_().m_82557_(entity.m_20182_()) > 12.25) {
			yankSilent(target, frontOfMe(entity, 1.6));
			freeze(target, 25);
		}
		entity.m_20256_(entity.m_20184_().m_82490_(0.6));
		entity.f_19789_ = 0.0F;
		entity.getPersistentData().m_128347_("skill", 1913.0);
	}

	// one shift flurry: the target is frozen in front of the caster and hit from
	// points circling it; the cycle's damage is split over the hits.
	private static void comboFlurryShift(ServerLevel serverLevel, Entity entity, LivingEntity target, int cycle) {
		lockCameraOnTarget(entity, target);
		float pct = speedPct(entity);
		// Cycle 0 has 5 hits and cycle 3 has 8. The cycle's damage is divided by the hit count, so
		// at Speed 50% cycle 3 gives 265 / 8 = 33.125 per hit.
		int hits = 5 + cycle; // 5..8 punches per flurry, climbing
		double perHitDmg = ((COMBO_BASE_DMG + cycle * COMBO_DMG_PER_CYCLE) / hits) * (0.5 + pct / 100.0);
		double baseY = entity.getPersistentData().m_128459_("naoya_combo_c_baseY");
		// hover rises with the cycle, the strike radius tightens, the swing angle widens
		double hover = Math.max(0, baseY + cycle * 2.5 - target.m_20186_());
		// The radius goes 2.2, 2.05, 1.9, 1.75 over the cycles; the 1.0 floor is never reached
		// within four cycles.
		double radius = Math.max(1.0, 2.2 - cycle * 0.15);
		double spin = 75.0 + cycle * 30.0;
		// move the target in front of the caster at the hover height
		yankSilent(target, frontOfMe(entity, radius + 0.4).m_82520_(0, hover, 0));
		freeze(target, 40 + cycle * 6);
		for (int i = 0; i < hits; i++) {
			// Each hit moves spin degrees further around the target: 75 at cycle 0, up to 165 at
			// cycle 3, with a further 30-degree offset per cycle.
			double ang = Math.toRadians(entity.m_146908_() + i * spin + cycle * 30.0);
			Vec3 strikePos = target.m_20182_().m_82520_(Math.cos(ang) * radius, 0.2, Math.sin(ang) * radius);
			blinkSilent(serverLevel, entity, strikePos);
			double[] saved = saveState(entity);
			entity.getPersistentData().m_128347_("Damage", perHitDmg);
			AttackWeakProcedure.execute(serverLevel, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), entity);
			restoreState(entity, saved);
			target.m_6469_(serverLevel.m_269111_().m_269333_((LivingEntity) entity), (float) (perHitDmg * 0.60));
			if (entity instanceof LivingEntity sw)
				sw.m_21011_(InteractionHand.MAIN_HAND, true);
			// sound only, no particles
			playSoundSafe(serverLevel, target.m_20183_(), "jujutsucraft:frame_set", 0.85F, 1.35F + cycle * 0.10F + i * 0.06F);
		}
		// The small upward push at the end carries the target up between flurries.
		target.m_20334_(0, 0.85, 0);
		target.f_19864_ = true;
		target.f_19812_ = true;
		bumpHits(entity);
	}

	// mid-cycle slam of the shift combo
	private static void comboSlamShift(ServerLevel serverLevel, Entity entity, LivingEntity target, int cycle) {
		lockCameraOnTarget(entity, target);
		float pct = speedPct(entity);
		// The slam is 1.20 times the cycle's damage, slightly below the normal smash's 1.25.
		double dmg = (COMBO_BASE_DMG + cycle * COMBO_DMG_PER_CYCLE) * 1.20 * (0.5 + pct / 100.0);
		double baseY = entity.getPersistentData().m_128459_("naoya_combo_c_baseY");
		// blink above the target, punch, then pin it to the ground in front
		blinkSilent(serverLevel, entity, target.m_20182_().m_82520_(0, 2.8, 0));
		attackStrongPunch(serverLevel, entity, target, dmg);
		Vec3 ground = frontOfMe(entity, 2.0);
		yankSilent(target, new Vec3(ground.f_82479_, baseY + 0.05, ground.f_82481_));
		freeze(target, 35 + cycle * 6);
		entity.m_20334_((ground.f_82479_ - entity.m_20185_()) * 0.5, -1.15, (ground.f_82481_ - entity.m_20189_()) * 0.5);
		entity.f_19864_ = true;
		entity.f_19812_ = true;
		playSoundSafe(serverLevel, target.m_20183_(), "entity.generic.explode", 0.7F, 1.5F + cycle * 0.10F);
		playSoundSafe(serverLevel, target.m_20183_(), "block.glass.break", 0.8F, 1.35F);
		spawnAfterimage(serverLevel, entity, entity.m_20182_());
		bumpHits(entity);
	}

	// shift finisher: nine spiralling hits, a strong punch, then a launch
	private static void finisherShift(ServerLevel serverLevel, Entity entity, LivingEntity target) {
		lockCameraOnTarget(entity, target);
		float pct = speedPct(entity);
		// At Speed 50% the shift finisher is 503.5. Each of the nine hits writes 18% (90.63) as
		// Damage and adds 10% directly.
		double dmg = 503.5 * (0.5 + pct / 100.0);
		double baseY = entity.getPersistentData().m_128459_("naoya_combo_c_baseY");
		Vec3 spot = frontOfMe(entity, 1.8);
		// move the target in front and freeze it
		yankSilent(target, new Vec3(spot.f_82479_, Math.max(baseY + 1.5, target.m_20186_()), spot.f_82481_));
		freeze(target, 40);
		faceMe(target, entity);
		int hits = 9;
		for (int i = 0; i < hits; i++) {
			// Each hit steps 68 degrees (40 * 1.7); the radius shrinks from 2.4 to 1.44 and the
			// height rises from 0.3 to 1.26.
			double ang = Math.toRadians(entity.m_146908_() + i * (360.0 / 9) * 1.7);
			double radius = 2.4 - i * 0.12;
			Vec3 orbit = spot.m_82520_(Math.cos(ang) * radius, 0.3 + i * 0.12, Math.sin(ang) * radius);
			blinkSilent(serverLevel, entity, orbit);
			double[] saved = saveState(entity);
			entity.getPersistentData().m_128347_("Damage", dmg * 0.18);
			AttackWeakProcedure.execute(serverLevel, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), entity);
			restoreState(entity, saved);
			target.m_6469_(serverLevel.m_269111_().m_269333_((LivingEntity) entity), (float) (dmg * 0.10));
			playSoundSafe(serverLevel, target.m_20183_(), "entity.player.attack.sweep", 0.9F, 1.1F + i * 0.09F);
		}
		blinkSilent(serverLevel, entity, spot.m_82546_(faceVec(entity).m_82490_(1.5)));
		attackStrongPunch(serverLevel, entity, target, dmg);
		target.m_21195_(JujutsucraftModMobEffects.PROJECTION_SORCERY.get());
		// push away from the caster, then keep 40% of the horizontal push and
		// drive the target downward
		Vec3 kbDir = target.m_20182_().m_82546_(entity.m_20182_()).m_82541_().m_82490_(1.8).m_82520_(0, 0.5, 0);
		target.m_20256_(kbDir);
		target.f_19864_ = true;
		target.f_19812_ = true;
		target.m_20334_(target.m_20184_().m_7096_() * 0.4, -1.8, target.m_20184_().m_7094_() * 0.4);
		target.f_19864_ = true;
		target.f_19812_ = true;
		playSoundSafe(serverLevel, target.m_20183_(), "entity.wither.shoot", 1.0F, 0.7F);
		playSoundSafe(serverLevel, target.m_20183_(), "block.glass.break", 1.3F, 0.5F);
		for (int i = 0; i < 3; i++)
			spawnAfterimage(serverLevel, entity, target.m_20182_().m_82520_(0, i * 0.7, 0));
		bumpHits(entity);
	}

	// ---------- shared picks ----------
	private static java.util.function.Predicate<LivingEntity> isValidTarget(Entity caster) {
		// Excludes the caster, dead entities, its allies, afterimages and mobs that fail the last
		// check, so afterimages cannot start or steer a combo.
		return e -> e != caster && e.m_6084_() && !e.m_7307_(caster) && !(e instanceof NaoyaAfterimageEntity)
				&& !(e instanceof net.minecraft.world.entity.Mob mb && mb.m_21525_());
	}

	private static void freeze(LivingEntity target, int durationTicks) {
		target.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.PROJECTION_SORCERY.get(), durationTicks, 0, false, true));
	}

	private static void playSoundSafe(ServerLevel serverLevel, net.minecraft.core.BlockPos pos, String path, float vol, float pitch) {
		// An unknown sound id gives null and the sound is skipped, so a missing sound never breaks
		// the attack.
		net.minecraft.sounds.SoundEvent sound = net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS
				.getValue(new net.minecraft.resources.ResourceLocation(path));
		if (sound != null)
			serverLevel.m_5594_(null, pos, sound, net.minecraft.sounds.SoundSource.PLAYERS, vol, pitch);
	}

	// cycle length: base 16 ticks shrinking by 0.72 per cycle, scaled by
	// Speed %, at least 3 ticks
	private static int cycleLength(Entity entity, int cycle) {
		double pct = speedPct(entity);
		// At Speed 100% the lengths are 25, 18, 13 and 9 ticks (16 * 0.72^n * 1.55, rounded). At
		// 0% they are 9, 6, 5 and 3 ticks.
		return Math.max(3, (int) Math.round(CYCLE_BASE_TICKS * Math.pow(0.72, cycle) * (0.55 + pct / 100.0)));
	}

	// Speed %, clamped to 0..100
	private static float speedPct(Entity entity) {
		// A missing key reads as 0, giving the slowest cycles and the 0.5 damage factor.
		double p = entity.getPersistentData().m_128459_("naoya_speed_pct");
		if (p < 0)
			p = 0;
		return (float) Math.min(100.0, p);
	}

	// horizontal unit vector built from the yaw
	private static Vec3 faceVec(Entity me) {
		double rot = Math.toRadians(me.m_146908_());
		return new Vec3(Math.cos(rot), 0, Math.sin(rot)).m_82541_();
	}

	private static Vec3 frontOfMe(Entity me, double dist) {
		// Only the horizontal look is used. When the caster looks almost straight up or down, +Z
		// is used instead so the vector never becomes zero before normalising.
		Vec3 look = me.m_20154_().m_82542_(1, 0, 1);
		if (look.m_82556_() < 0.01)
			look = new Vec3(0, 0, 1);
		return me.m_20182_().m_82549_(look.m_82541_().m_82490_(dist));
	}

	// teleport the target with a particle puff at both ends and stop its motion
	private static void yankTarget(ServerLevel serverLevel, LivingEntity target, Vec3 to) {
		serverLevel.m_8767_(ParticleTypes.f_123796_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 2, 0.12, 0.12, 0.12, 0.08);
		target.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
		target.f_19789_ = 0.0F;
		target.m_20256_(Vec3.f_82478_);
		target.f_19864_ = true;
		serverLevel.m_8767_(ParticleTypes.f_123796_, to.f_82479_, to.f_82480_ + target.m_20206_() * 0.5, to.f_82481_, 2, 0.10, 0.10, 0.10, 0.06);
	}

	// same teleport without particles
	private static void yankSilent(LivingEntity target, Vec3 to) {
		target.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
		target.f_19789_ = 0.0F;
		target.m_20256_(Vec3.f_82478_);
		target.f_19864_ = true;
	}

	private static void faceMe(LivingEntity target, Entity me) {
		Vec3 d = me.m_20182_().m_82546_(target.m_20182_());
		// The -90 turns the atan2 angle into a yaw value for this entity.
		target.m_146922_((float) (Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90));
		target.m_5618_(target.m_146908_());
		target.m_5616_(target.m_146908_());
	}

	// turn the attacker to look from its eyes at the target's eyes; players get a
	// position packet so the client camera follows.
	private static void lockCameraOnTarget(Entity attacker, LivingEntity target) {
		Vec3 from = attacker instanceof LivingEntity le ? le.m_146892_() : attacker.m_20182_().m_82520_(0, 1.62, 0);
		Vec3 to = target.m_146892_();
		Vec3 dir = to.m_82546_(from).m_82541_();
		// Yaw and pitch here follow the same convention as the entity's own look vector, so the
		// rotation points its eyes at the target's eyes.
		float yaw = (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
		float pitch = (float) Math.toDegrees(-Math.asin(dir.f_82480_));
		attacker.m_146922_(yaw);
		attacker.m_146926_(pitch);
		attacker.m_5616_(yaw);
		if (attacker instanceof LivingEntity living) {
			living.f_20885_ = yaw;
			living.f_20883_ = yaw;
		}
		if (attacker instanceof ServerPlayer sp) {
			// no relative flags: absolute position and angles
			sp.f_8906_.m_9829_(
					new ClientboundPlayerPositionPacket(sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), yaw, pitch, Collections.emptySet(), 0));
		} else {
			attacker.f_19864_ = true;
		}
	}

	// teleport the caster, leaving three afterimages along the way and particles
	// at both ends
	private static void blinkWithTrail(ServerLevel serverLevel, Entity entity, Vec3 to) {
		Vec3 from = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.5, 0);
		for (int i = 0; i < 3; i++) {
			// Afterimages are placed at 30%, 55% and 80% of the way from the old mid-body to the
			// new position.
			double f = 0.30 + i * 0.25;
			spawnAfterimage(serverLevel, entity, from.m_165921_(to, f));
		}
		serverLevel.m_8767_(ParticleTypes.f_123796_, from.f_82479_, from.f_82480_, from.f_82481_, 2, 0.12, 0.10, 0.12, 0.08);
		entity.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
		// Blinks reset fall distance so repeated drops do not add up.
		entity.f_19789_ = 0.0F;
		serverLevel.m_8767_(ParticleTypes.f_123796_, to.f_82479_, to.f_82480_ + entity.m_20206_() * 0.5, to.f_82481_, 2, 0.10, 0.10, 0.10, 0.06);
	}

	// teleport the caster leaving two afterimages, no particles
	private static void blinkSilent(ServerLevel serverLevel, Entity entity, Vec3 to) {
		Vec3 from = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.5, 0);
		for (int i = 0; i < 2; i++) {
			double f = 0.35 + i * 0.35;
			spawnAfterimage(serverLevel, entity, from.m_165921_(to, f));
		}
		entity.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
		entity.f_19789_ = 0.0F;
	}

	private static double[] saveState(Entity entity) {
		net.minecraft.nbt.CompoundTag pd = entity.getPersistentData();
		// The index order here must match restoreState: skill, cnt5, cnt6, cnt1, cnt2.
		return new double[]{pd.m_128459_("skill"), pd.m_128459_("cnt5"), pd.m_128459_("cnt6"),
				pd.m_128459_("cnt1"), pd.m_128459_("cnt2")};
	}

	private static void restoreState(Entity entity, double[] s) {
		net.minecraft.nbt.CompoundTag pd = entity.getPersistentData();
		pd.m_128347_("skill", s[0]);
		pd.m_128347_("cnt5", s[1]);
		pd.m_128347_("cnt6", s[2]);
		pd.m_128347_("cnt1", s[3]);
		pd.m_128347_("cnt2", s[4]);
	}

	// strong punch on the locked target through AttackStrongPunchProcedure with
	// temporary cnt1/cnt6/Damage values (the rest of the state is restored
	// afterwards), then a direct hit.
	private static void attackStrongPunch(ServerLevel serverLevel, Entity entity, LivingEntity target, double dmg) {
		double[] saved = saveState(entity);
		// The punch procedure runs with fixed cnt1 12 and cnt6 3.5. They and the other saved keys
		// are put back right after, but Damage keeps this value.
		entity.getPersistentData().m_128347_("cnt1", 12.0);
		entity.getPersistentData().m_128347_("cnt6", 3.5);
		entity.getPersistentData().m_128347_("Damage", dmg);
		AttackStrongPunchProcedure.execute(serverLevel, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), entity);
		restoreState(entity, saved);
		target.m_6469_(serverLevel.m_269111_().m_269333_((LivingEntity) entity), (float) (dmg * 0.60));
		if (entity instanceof LivingEntity sw)
			sw.m_21011_(InteractionHand.MAIN_HAND, true);
	}

	// counts landed hits
	private static void bumpHits(Entity entity) {
		entity.getPersistentData().m_128347_("naoya_combo_c_hits", entity.getPersistentData().m_128459_("naoya_combo_c_hits") + 1.0);
	}

	private static void endSkill(ServerLevel serverLevel, Entity entity, boolean shift) {
		// Clears the run so the next call starts a new dash. It also removes the held-shift flag,
		// so a new run needs shift again.
		entity.getPersistentData().m_128379_("naoya_combo_c_active", false);
		entity.getPersistentData().m_128405_("naoya_combo_c_mode", 0);
		entity.getPersistentData().m_128347_("naoya_combo_c_tick", 0.0);
		entity.getPersistentData().m_128473_("naoya_combo_c_tid");
		entity.getPersistentData().m_128473_("naoya_combo_c_shift");
		entity.getPersistentData().m_128473_("naoya_shift_held"); // consume the hold
		entity.getPersistentData().m_128347_("skill", 0.0);
		entity.getPersistentData().m_128347_("cnt5", 0.0);
		entity.m_20242_(false);
		// Keeps 20% of the current speed so the caster does not stop dead.
		entity.m_20256_(entity.m_20184_().m_82490_(0.2));
		entity.f_19864_ = true;
		if (entity instanceof LivingEntity le) {
			// the shift variant gets a longer cooldown (58 vs 42 ticks)
			le.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), shift ? 58 : 42, 0, false, false));
			le.f_19789_ = 0.0F;
		}
		if (!shift) // no end particles for the shift variant
			serverLevel.m_8767_(ParticleTypes.f_123747_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(),
					1, 0, 0, 0, 0);
	}

	private static void spawnAfterimage(ServerLevel world, Entity owner, Vec3 pos) {
		// Any error while spawning an afterimage is swallowed; afterimages are only visual and
		// must not stop the combo.
		try {
			if (!(owner instanceof LivingEntity le))
				return;
			NaoyaAfterimageEntity ghost = new NaoyaAfterimageEntity(ModEntities.NAOYA_AFTERIMAGE.get(), world);
			ghost.capturePose(le);
			ghost.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, owner.m_146908_(), owner.m_146909_());
			world.m_7967_((Entity) ghost);
		} catch (Exception e) {
		}
	}
}
