package net.mcreator.jujutsufaith.procedures;

import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsufaith.init.ModParticles;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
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
 * Purification Wave (Dabura skill 23, "skill" 2823). KeyStartTechniqueMixin zeroes cnt1,
 * wave_charge and wave_radius; this procedure runs each tick:
 * - cnt1 1..CHARGE_TICKS: charge. wave_charge rises by 0.05 a tick (to 1.0); holding PRESS_Z
 *   keeps charging up to MAX_CHARGE. The caster is slowed.
 * - afterwards: release. On the first release tick the caster is cleansed of harmful effects.
 *   wave_radius grows by WAVE_SPEED a tick up to 12 * (1 + wave_charge); every attackable living
 *   entity the wave front passes is hit once: damage 8 * (1 + wave_charge), Weakness II and
 *   Glowing, pushed outwards.
 * - when the radius is full the skill ends ("skill" 0, counters 0) with a 10 s COOLDOWN_TIME.
 */
public class TechniquePurificationWaveProcedure {

	private static final int CHARGE_TICKS = 20;
	private static final double MAX_CHARGE = 3.0;
	private static final double BASE_RADIUS = 12.0;
	private static final double WAVE_SPEED = 1.5;
	private static final double BASE_DAMAGE = 8.0;

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		CompoundTag data = entity.getPersistentData();
		double cnt1 = data.m_128459_("cnt1") + 1;
		double charge = data.m_128459_("wave_charge");
		double radius = data.m_128459_("wave_radius");

		// Charge phase. cnt1 is saved here and the method returns early, so charge is never
		// changed after this phase.
		if (cnt1 <= CHARGE_TICKS) {
			// Holding PRESS_Z on tick 20 winds cnt1 back to 19, so tick 20 repeats until charge
			// reaches MAX_CHARGE. Going from 1.0 to 3.0 at 0.05 a tick takes 40 more ticks.
			if (data.m_128471_("PRESS_Z") && cnt1 == CHARGE_TICKS && charge < MAX_CHARGE) {
				cnt1 = CHARGE_TICKS - 1; // held: stay in the charge
			}
			// Without PRESS_Z the cap is 1.0, or the charge already built if that is higher.
			// Letting go keeps a larger charge but never lowers it.
			double cap = data.m_128471_("PRESS_Z") ? MAX_CHARGE : Math.max(1.0, charge);
			charge = Math.min(cap, charge + 0.05);
			data.m_128347_("cnt1", cnt1);
			data.m_128347_("wave_charge", charge);
			if (entity instanceof LivingEntity caster) {
				caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 2, false, false));
			}
			if (world instanceof ServerLevel _level && cnt1 % 2 == 0) {
				_level.m_8767_(ModParticles.HOLY_LIGHT.get(), entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5,
						entity.m_20189_(), (int) (4 + charge * 6), 0.6, 0.8, 0.6, 0.02);
			}
			return;
		}
		data.m_128347_("cnt1", cnt1);

		// cnt1 is 21 only on the first release tick, so the cleanse and the sound happen once.
		if (cnt1 == CHARGE_TICKS + 1) {
			purify(entity);
			playSound(world, entity, "block.beacon.power_select", 2.0f, 1.4f);
		}

		// With charge 1.0, maxRadius is 24, reached in 16 ticks at 1.5 a tick, and damage is 16.
		// With charge 3.0 these are 48, 32 ticks and 32.
		double maxRadius = BASE_RADIUS * (1 + charge);
		double newRadius = Math.min(maxRadius, radius + WAVE_SPEED);
		data.m_128347_("wave_radius", newRadius);

		Vec3 center = entity.m_20182_();
		double damage = BASE_DAMAGE * (1 + charge);
		// The box reaches one block past the front as a margin. The filter does the exact distance
		// test.
		List<LivingEntity> hit = world.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(newRadius + 1), e -> {
			if (e == entity)
				return false;
			// On the first release tick radius is 0. The radius == 0 clause also admits an entity
			// at distance exactly 0.
			double d = Math.sqrt(e.m_20238_(center));
			// Only the ring the front moved through this tick: each entity is hit once.
			return d <= newRadius && (d > radius || radius == 0) && LogicAttackProcedure.execute(world, entity, e);
		});
		for (LivingEntity target : hit) {
			target.m_6469_(entity instanceof LivingEntity living ? entity.m_269291_().m_269333_(living) : entity.m_269291_().m_269425_(), (float) damage);
			target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 1, false, true));
			target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 200, 0, false, false));
			Vec3 away = target.m_20182_().m_82546_(center);
			// A target at the exact center still takes the damage and effects but gets no push.
			if (away.m_82553_() > 0.001) {
				Vec3 dir = away.m_82541_();
				// Unlike the shield, this adds to the target's current motion: 0.6 outwards and
				// 0.3 up.
				target.m_20256_(target.m_20184_().m_82520_(dir.f_82479_ * 0.6, 0.3, dir.f_82481_ * 0.6));
				target.f_19864_ = true;
			}
		}

		if (world instanceof ServerLevel _level) {
			// At least 12 particles. Past radius 3 there are 4 per block of radius, e.g. 96 at
			// radius 24.
			int points = (int) Math.max(12, newRadius * 4);
			for (int i = 0; i < points; i++) {
				double a = Math.PI * 2 * i / points;
				_level.m_8767_(ModParticles.RADIANT_SPARK.get(), center.f_82479_ + Math.cos(a) * newRadius, center.f_82480_ + 0.3,
						center.f_82481_ + Math.sin(a) * newRadius, 1, 0, 0.1, 0, 0);
			}
		}

		// Zeroing the counters lets the next cast charge from 0. The cooldown is 200 ticks, i.e.
		// 10 seconds.
		if (newRadius >= maxRadius) {
			data.m_128347_("skill", 0);
			data.m_128347_("cnt1", 0);
			data.m_128347_("wave_charge", 0);
			data.m_128347_("wave_radius", 0);
			if (entity instanceof LivingEntity caster && !caster.m_9236_().m_5776_()) {
				caster.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 200, 0, false, false));
			}
		}
	}

	/** Removes the harmful effects from the caster. */
	private static void purify(Entity entity) {
		if (!(entity instanceof LivingEntity caster))
			return;
		MobEffect[] harmful = {MobEffects.f_19614_, MobEffects.f_19615_, MobEffects.f_19613_, MobEffects.f_19597_, MobEffects.f_19599_,
				MobEffects.f_19604_, MobEffects.f_19610_, MobEffects.f_19612_};
		for (MobEffect effect : harmful) {
			caster.m_21195_(effect);
		}
	}

	private static void playSound(LevelAccessor world, Entity entity, String id, float vol, float pitch) {
		// Client levels skip this, so the sound plays once, from the server. The null player lets
		// every nearby player hear it.
		if (world instanceof Level _level && !_level.m_5776_()) {
			SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id));
			// An id with no registered sound gives null and plays nothing.
			if (sound != null)
				_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()), sound, SoundSource.PLAYERS, vol, pitch);
		}
	}
}
