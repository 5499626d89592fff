package net.mcreator.jujutsufaith.procedures;

import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Ice Jump Breaker (Uro skill 16, "skill" 3816): a short crouch, a high leap forward, a slam
 * straight down, and on landing a shock that hurts and launches everything attackable around the
 * impact and breaks the ground beneath it.
 *
 * State lives in the caster's persistent data (KeyStartTechniqueMixin zeroes cnt1-cnt3 first):
 * cnt1 counts the ticks of the cast, cnt2 is 1 while airborne, cnt3 is 1 once the slam started.
 * The cast ends with "skill" 0 after the impact, or after MAX_TICKS without landing.
 */
public class IceJumpBreakerProcedure {

	private static final int CHARGE_TICKS = 8;
	private static final int MAX_TICKS = 80;
	private static final double BASE_DAMAGE = 14.0;
	private static final double BASE_RANGE = 4.0;

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		// cnt1 is incremented first, so the first tick of a cast sees 1.
		double cnt1 = entity.getPersistentData().m_128459_("cnt1") + 1;
		double cnt2 = entity.getPersistentData().m_128459_("cnt2");
		double cnt3 = entity.getPersistentData().m_128459_("cnt3");
		entity.getPersistentData().m_128347_("cnt1", cnt1);

		// Strength raises damage and range, as in the sibling Uro skills.
		double boosted = 0;
		if (entity instanceof LivingEntity _le && _le.m_21023_(MobEffects.f_19600_)) {
			// boosted is amplifier + 1, capped at 50. Strength II gives 2: range 4 × 1.05 = 4.2,
			// damage 14 × 1.1 = 15.4. At the cap, range is 9 and damage 49.
			boosted = Math.min(_le.m_21124_(MobEffects.f_19600_).m_19564_() + 1, 50);
		}
		double range = BASE_RANGE * (1 + boosted * 0.025);

		// The cooldown is applied once, on the first tick, for 120 ticks.
		if (cnt1 == 1 && entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
			_entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 120, 0, false, false));
		}

		// Ticks 1 to 7 are the crouch.
		if (cnt1 < CHARGE_TICKS) {
			// Crouch: stand still and gather frost.
			entity.m_20256_(new Vec3(0, Math.min(entity.m_20184_().f_82480_, 0), 0));
			if (world instanceof ServerLevel _level) {
				_level.m_8767_(ParticleTypes.f_123795_, entity.m_20185_(), entity.m_20186_() + 0.2, entity.m_20189_(), 6, 0.6, 0.1, 0.6, 0.05);
			}
			return;
		}

		if (cnt1 == CHARGE_TICKS) {
			// Leap forward and up.
			Vec3 look = entity.m_20154_();
			Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
			// Looking straight up or down gives a zero flat vector; normalising is skipped and the
			// leap goes straight up.
			if (flat.m_82553_() > 0)
				flat = flat.m_82541_();
			entity.m_20256_(new Vec3(flat.f_82479_ * 0.9, 1.4, flat.f_82481_ * 0.9));
			entity.f_19864_ = true;
			entity.m_6853_(false);
			entity.getPersistentData().m_128347_("cnt2", 1);
			playSound(world, entity, "entity.player.attack.sweep", 1.0f, 0.6f);
			return;
		}

		// The slam starts at the apex, or on tick 20 (12 after the leap) even if the caster is
		// still rising.
		if (cnt2 == 1 && cnt3 == 0 && (entity.m_20184_().f_82480_ <= 0 || cnt1 >= CHARGE_TICKS + 12)) {
			// Top of the jump: slam straight down.
			entity.getPersistentData().m_128347_("cnt3", 1);
			entity.m_20256_(new Vec3(entity.m_20184_().f_82479_ * 0.2, -2.5, entity.m_20184_().f_82481_ * 0.2));
			entity.f_19864_ = true;
			return;
		}

		// With the slam started, timing out at MAX_TICKS still lands the impact, once, before
		// finish.
		if (cnt3 == 1 && (entity.m_20096_() || cnt1 >= MAX_TICKS)) {
			impact(world, entity, range, BASE_DAMAGE * (1 + boosted * 0.05));
			finish(entity);
			return;
		}

		if (cnt3 == 1) {
			// Keep the slam speed while falling.
			entity.m_20256_(new Vec3(entity.m_20184_().f_82479_, Math.min(entity.m_20184_().f_82480_, -2.5), entity.m_20184_().f_82481_));
			entity.f_19864_ = true;
		}
		// Reached only without a slam: the cast ends with no impact.
		if (cnt1 >= MAX_TICKS) {
			finish(entity);
		}
	}

	private static void impact(LevelAccessor world, Entity entity, double range, double damage) {
		Vec3 center = entity.m_20182_();
		DamageSource source = entity instanceof LivingEntity living ? entity.m_269291_().m_269333_(living) : entity.m_269291_().m_269264_();
		List<LivingEntity> victims = world.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(range),
				e -> e != entity && e.m_20238_(center) <= range * range && LogicAttackProcedure.execute(world, entity, e));
		for (LivingEntity victim : victims) {
			// Closer victims take more: full damage at the centre, half at the edge.
			double falloff = 1.0 - 0.5 * Math.sqrt(victim.m_20238_(center)) / range;
			victim.m_6469_(source, (float) (damage * falloff));
			victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 3, false, false));
			Vec3 away = victim.m_20182_().m_82546_(center);
			// A victim exactly at the centre gets no horizontal push, only the upward 0.9.
			Vec3 push = away.m_82553_() > 0 ? away.m_82541_().m_82490_(0.8) : Vec3.f_82478_;
			victim.m_20256_(victim.m_20184_().m_82520_(push.f_82479_, 0.9, push.f_82481_));
			victim.f_19864_ = true;
		}
		// Break the ground in a disc under the impact (not unbreakable blocks).
		int r = (int) Math.ceil(range * 0.5);
		BlockPos base = BlockPos.m_274561_(center.f_82479_, center.f_82480_ - 1, center.f_82481_);
		for (int dx = -r; dx <= r; dx++) {
			for (int dz = -r; dz <= r; dz++) {
				if (dx * dx + dz * dz > r * r)
					continue;
				BlockPos pos = base.m_7918_(dx, 0, dz);
				if (!world.m_8055_(pos).m_60795_() && world.m_8055_(pos).m_60800_(world, pos) >= 0) {
					world.m_46961_(pos, false);
				}
			}
		}
		if (world instanceof ServerLevel _level) {
			_level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0, 0, 0, 0);
			_level.m_8767_(ParticleTypes.f_123795_, center.f_82479_, center.f_82480_ + 0.3, center.f_82481_, 60, range * 0.4, 0.2, range * 0.4, 0.3);
		}
		playSound(world, entity, "block.glass.break", 2.0f, 0.5f);
		playSound(world, entity, "entity.generic.explode", 1.5f, 1.2f);
	}

	private static void finish(Entity entity) {
		// All counters are reset so the next cast starts from zero.
		entity.getPersistentData().m_128347_("skill", 0);
		entity.getPersistentData().m_128347_("cnt1", 0);
		entity.getPersistentData().m_128347_("cnt2", 0);
		entity.getPersistentData().m_128347_("cnt3", 0);
	}

	private static void playSound(LevelAccessor world, Entity entity, String id, float vol, float pitch) {
		if (world instanceof Level _level && !_level.m_5776_()) {
			SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id));
			// Unknown sound ids are skipped.
			if (sound != null)
				_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()), sound, SoundSource.NEUTRAL, vol, pitch);
		}
	}
}
