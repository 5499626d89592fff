package net.mcreator.jujutsufaith.procedures;

import java.util.HashSet;
import java.util.Set;

import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsucraft.procedures.ResetCounterProcedure;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Nue / Agito thunder beam, driven by the persistent "skill" value like NueLightningStrike: 4
 * starts the charge, values from 4.1 up to but not including 5 run it, 0 means idle. The beam
 * charges for CHARGE_TICKS while the caster faces its target, then fires once along the line to
 * the target (stopped by the first solid block) and hurts and stuns every attackable living
 * entity on that line; the skill ends END_TICK ticks after the start.
 */
public class NueThunderBeamProcedure {

	private static final int CHARGE_TICKS = 10;
	private static final int END_TICK = 20;
	private static final double BEAM_RANGE = 32.0;
	private static final double BEAM_WIDTH = 0.6;
	private static final double BASE_DAMAGE = 10.0;

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		CompoundTag data = entity.getPersistentData();
		double skillState = data.m_128459_("skill");

		LivingEntity target = null;
		// Only a Mob has a target; any other caster cancels at once below.
		if (entity instanceof Mob mob) {
			target = mob.m_5448_();
		}
		// Without a live target the beam is cancelled at once, as the lightning strike does.
		if (target == null || !target.m_6084_()) {
			data.m_128347_("skill", 0);
			data.m_128347_("beamTick", 0);
			ResetCounterProcedure.execute(entity);
			return;
		}

		// Exactly 4 only on the first tick; 4.1 marks the running state for later ticks.
		if (skillState == 4) {
			data.m_128347_("beamTick", 0);
			data.m_128347_("skill", 4.1);
			playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "entity.lightning_bolt.thunder", 1.5, 1.6f);
			return;
		}

		// The first running tick is 1. Tick 10 fires, tick 20 ends, and ticks 11 to 19 only keep
		// facing the target.
		double tick = data.m_128459_("beamTick") + 1;
		data.m_128347_("beamTick", tick);
		entity.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());

		if (tick < CHARGE_TICKS) {
			// Charge: sparks gather at the mouth, the caster hovers in place.
			entity.m_20256_(entity.m_20184_().m_82542_(0.2, 0.2, 0.2));
			if (world instanceof ServerLevel _level) {
				Vec3 eye = entity.m_146892_();
				// The particle count grows with the charge: 3 on tick 1, 11 on tick 9.
				_level.m_8767_(ParticleTypes.f_123797_, eye.f_82479_, eye.f_82480_, eye.f_82481_, (int) (2 + tick), 0.3, 0.3, 0.3, 0.1);
			}
		} else if (tick == CHARGE_TICKS) {
			fireBeam(world, entity, target);
		} else if (tick >= END_TICK) {
			data.m_128347_("skill", 0);
			data.m_128347_("beamTick", 0);
			ResetCounterProcedure.execute(entity);
		}
	}

	private static void fireBeam(LevelAccessor world, Entity entity, LivingEntity target) {
		Vec3 start = entity.m_146892_();
		Vec3 dir = target.m_146892_().m_82546_(start).m_82541_();
		Vec3 end = start.m_82549_(dir.m_82490_(BEAM_RANGE));
		// Solid blocks stop the beam.
		HitResult blockHit = world.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
		if (blockHit.m_6662_() != HitResult.Type.MISS) {
			end = blockHit.m_82450_();
		}
		double length = start.m_82554_(end);
		double damage = BASE_DAMAGE;
		if (entity instanceof LivingEntity living && living.m_21023_(MobEffects.f_19600_)) {
			// Strength adds 3 per level: Strength II gives 16.
			damage += 3.0 * (living.m_21124_(MobEffects.f_19600_).m_19564_() + 1);
		}
		DamageSource source = entity instanceof LivingEntity living ? entity.m_269291_().m_269333_(living) : entity.m_269291_().m_269425_();
		Set<Entity> hit = new HashSet<>();
		// Samples every 0.5 blocks; the hit set keeps one victim from being struck at several
		// samples.
		for (double d = 0; d <= length; d += 0.5) {
			Vec3 p = start.m_82549_(dir.m_82490_(d));
			// (int)(d * 2) is even only at whole-block distances, so particles appear every block.
			if (world instanceof ServerLevel _level && ((int) (d * 2)) % 2 == 0) {
				_level.m_8767_(ParticleTypes.f_123747_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
			}
			for (LivingEntity victim : world.m_6443_(LivingEntity.class, new AABB(p, p).m_82400_(BEAM_WIDTH), e -> true)) {
				if (victim == entity || hit.contains(victim) || !LogicAttackProcedure.execute(world, entity, victim))
					continue;
				hit.add(victim);
				victim.m_6469_(source, (float) damage);
				victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 4, false, false));
				// Pushed 0.8 along the beam and lifted 0.2.
				victim.m_20256_(victim.m_20184_().m_82549_(dir.m_82490_(0.8)).m_82520_(0, 0.2, 0));
				victim.f_19864_ = true;
			}
		}
		playSound(world, end.f_82479_, end.f_82480_, end.f_82481_, "entity.lightning_bolt.impact", 2.0, 1.0f);
	}

	private static void playSound(LevelAccessor world, double x, double y, double z, String id, double vol, float pitch) {
		if (!(world instanceof Level level))
			return;
		SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id));
		if (sound == null)
			return;
		if (!level.m_5776_()) {
			level.m_5594_(null, BlockPos.m_274561_(x, y, z), sound, SoundSource.NEUTRAL, (float) vol, pitch);
		}
	}
}
