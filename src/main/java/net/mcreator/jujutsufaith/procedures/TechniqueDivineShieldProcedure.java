package net.mcreator.jujutsufaith.procedures;

import java.util.List;

import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsufaith.init.ModParticles;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Divine Shield (Dabura skill 22, "skill" 2822). KeyStartTechniqueMixin toggles it with
 * "dabura_shield_active"; this procedure runs each tick while the skill is 2822 and sustains the
 * shield: Resistance IV and Fire Resistance on the caster, every attackable living entity inside
 * SHIELD_RADIUS pushed out of the dome, and a light burn every PULSE_INTERVAL ticks. The shield
 * lasts at most MAX_DURATION ticks; then it switches itself off with the same 45 s cooldown
 * (900 ticks) as the manual toggle.
 */
public class TechniqueDivineShieldProcedure {

	/**
	 * Radius in blocks around the caster's mid-height. The entity filter compares squared distance
	 * with 4.0 * 4.0 = 16, which avoids a square root.
	 */
	private static final double SHIELD_RADIUS = 4.0;
	/**
	 * A burn every 10 ticks gives 60 burns over the 600-tick maximum, the first on tick 10.
	 */
	private static final int PULSE_INTERVAL = 10;
	private static final float PULSE_DAMAGE = 2.0f;
	private static final int MAX_DURATION = 600;
	private static final long COOLDOWN_TICKS = 900;

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		CompoundTag data = entity.getPersistentData();
		if (!data.m_128471_("dabura_shield_active")) {
			// Toggled off elsewhere: nothing to sustain.
			data.m_128347_("skill", 0);
			data.m_128347_("shield_ticks", 0);
			return;
		}
		// Counts from 1 on the first active tick, so the first burn lands on tick 10 and the
		// shield ends on tick 600.
		double ticks = data.m_128459_("shield_ticks") + 1;
		data.m_128347_("shield_ticks", ticks);

		if (entity instanceof LivingEntity caster) {
			// Both effects last 10 ticks and are re-applied every tick. They never lapse while the
			// shield holds and wear off within half a second after it ends.
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10, 3, false, false));
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 10, 0, false, false));
		}

		Vec3 center = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_());
		// The box is a cube around the center. The filter trims it to the sphere and leaves out
		// the caster and anything LogicAttackProcedure rejects.
		List<LivingEntity> inside = world.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(SHIELD_RADIUS),
				e -> e != entity && e.m_20238_(center) <= SHIELD_RADIUS * SHIELD_RADIUS && LogicAttackProcedure.execute(world, entity, e));
		boolean pulse = ticks % PULSE_INTERVAL == 0;
		for (LivingEntity target : inside) {
			Vec3 away = target.m_20182_().m_82546_(entity.m_20182_());
			// A target on the caster's exact position has no direction to be pushed in, so it is
			// sent along +x.
			Vec3 dir = away.m_82553_() > 0.001 ? new Vec3(away.f_82479_, 0, away.f_82481_).m_82541_() : new Vec3(1, 0, 0);
			// Velocity is replaced, not added. Targets leave at a fixed horizontal speed of 1.2
			// with a 0.3 lift, whatever their own motion was.
			target.m_20256_(new Vec3(dir.f_82479_ * 1.2, 0.3, dir.f_82481_ * 1.2));
			// Flags the target so the new motion is sent to clients.
			target.f_19864_ = true;
			if (pulse) {
				target.m_6469_(entity instanceof LivingEntity living ? entity.m_269291_().m_269333_(living) : entity.m_269291_().m_269425_(), PULSE_DAMAGE);
			}
		}

		if (world instanceof ServerLevel _level && ticks % 4 == 0) {
			// The dome outline.
			for (int i = 0; i < 16; i++) {
				// 16 points 22.5 degrees apart close the circle. The ticks * 6 term turns it 24
				// degrees on each 4-tick redraw.
				double a = Math.toRadians(i * 22.5 + ticks * 6);
				_level.m_8767_(ModParticles.DIVINE_GLOW.get(), center.f_82479_ + Math.cos(a) * SHIELD_RADIUS, center.f_82480_,
						center.f_82481_ + Math.sin(a) * SHIELD_RADIUS, 1, 0, 0.5, 0, 0);
			}
		}

		// All three keys are reset, so the next activation counts from 1 again.
		if (ticks >= MAX_DURATION) {
			data.m_128379_("dabura_shield_active", false);
			data.m_128347_("skill", 0);
			data.m_128347_("shield_ticks", 0);
			if (entity.m_9236_() != null) {
				// Stored as an absolute game time: 900 ticks is 45 seconds at 20 ticks a second.
				data.m_128356_("dabura_shield_cooldown_until", entity.m_9236_().m_46467_() + COOLDOWN_TICKS);
			}
			if (entity instanceof Player _player && !_player.m_9236_().m_5776_()) {
				_player.m_5661_(Component.m_237113_("§dDivine Shield faded"), true);
			}
			if (world instanceof Level _level && !_level.m_5776_()) {
				SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.deactivate"));
				if (sound != null)
					_level.m_5594_(null, BlockPos.m_274561_(x, y, z), sound, SoundSource.PLAYERS, 1.0f, 1.2f);
			}
		}
	}
}
