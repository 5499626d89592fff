/*
 * Deals bleed damage on the server at intervals that shorten with the amplifier: m_6584_ decides
 * from the remaining duration whether this tick counts, and m_6742_ then deals 1 plus 0.5 per
 * amplifier. From amplifier 2 a sound may play, and one to three blood particles may spawn around
 * the entity.
 */
package net.mcreator.jujutsufaith.potion;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.init.ModParticles;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * Bleed effect.
 *
 * - Deals periodic damage that grows with the effect level.
 * - Ticks more often at higher levels.
 * - Occasionally plays a sound and spawns a few blood particles.
 */
public class BleedMobEffect extends MobEffect {
	/**
	 * Indexed by amplifier and capped at the last entry, so amplifier 0 fires every 80 ticks and
	 * amplifier 5 or more every 30.
	 */
	private static final int[] TICK_RATES = {80, 70, 60, 50, 40, 30};

	public BleedMobEffect() {
		super(MobEffectCategory.HARMFUL, 9109504);
	}

	@SuppressWarnings("null")
	@Override
	public void m_6742_(@javax.annotation.Nullable LivingEntity entity, int amplifier) {
		// server side only
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		// For example, amplifier 0 deals 1.0 and amplifier 3 deals 2.5.
		float damage = 1.0F + amplifier * 0.5F;
		entity.m_6469_(entity.m_269291_().m_269425_(), damage);
		// Sound chance is 1 in (6 - amplifier): 1 in 4 at amplifier 2, and every time from
		// amplifier 5 through the max(1, ...) floor.
		if (amplifier >= 2 && entity.m_217043_().m_188503_(Math.max(1, 6 - amplifier)) == 0) {
			entity.m_9236_().m_5594_(null, entity.m_20183_(), net.minecraft.sounds.SoundEvents.f_12323_,
					net.minecraft.sounds.SoundSource.NEUTRAL, 0.15f,
					0.9f + entity.m_217043_().m_188501_() * 0.2f);
		}
		if (shouldSpawnParticles(entity, amplifier)) {
			spawnOptimizedParticles(entity, amplifier);
		}
		JujutsuFaith.LOGGER.debug("[BLEED] Applied {} damage to {} (level: {})",
				damage, entity.m_7755_().getString(), amplifier + 1);
	}

	@SuppressWarnings("null")
	@Override
	public boolean m_6584_(int duration, int amplifier) {
		int tickRate = TICK_RATES[Math.min(amplifier, TICK_RATES.length - 1)];
		// A tick counts only when the remaining duration is a multiple of the rate, e.g. 160 at
		// amplifier 0.
		return duration % tickRate == 0;
	}

	private boolean shouldSpawnParticles(LivingEntity entity, int amplifier) {
		if (entity.m_9236_().m_5776_())
			return false;
		// No particles when m_21224_ is true or health is at most 0.1.
		if (entity.m_21224_() || entity.m_21223_() <= 0.1f)
			return false;

		if (amplifier >= 3)
			return true;
		// Amplifier 0 gives 1 in 4, 1 gives 1 in 3, and 2 gives 1 in 2; from 3 upward particles
		// always spawn.
		int chance = 4 - amplifier;
		return entity.m_217043_().m_188503_(Math.max(1, chance)) == 0;
	}

	@SuppressWarnings("null")
	private void spawnOptimizedParticles(LivingEntity entity, int amplifier) {
		if (entity.m_9236_() instanceof ServerLevel serverLevel) {

			// Amplifier 0 or 1 gives one particle, 2 or 3 gives two, and 4 or more is capped at
			// three.
			int particleCount = Math.min(3, 1 + (amplifier / 2));

			for (int i = 0; i < particleCount; i++) {
				double offsetX = (entity.m_217043_().m_188500_() - 0.5) * entity.m_20205_() * 0.2;
				double offsetY = entity.m_217043_().m_188500_() * entity.m_20206_() * 0.6;
				double offsetZ = (entity.m_217043_().m_188500_() - 0.5) * entity.m_20205_() * 0.2;

				serverLevel.m_8767_(
						ModParticles.BLOOD.get(),
						entity.m_20185_() + offsetX,
						entity.m_20186_() + offsetY,
						entity.m_20189_() + offsetZ,
						1,
						0.0,
						0.0,
						0.0,
						0.5);
			}
		}
	}

	@Override
	@SuppressWarnings("null")
	public boolean m_8093_() {
		return false;
	}

	@Override
	@SuppressWarnings("null")
	public String m_19481_() {
		return "effect.jujutsufaith.bleed";
	}
}
