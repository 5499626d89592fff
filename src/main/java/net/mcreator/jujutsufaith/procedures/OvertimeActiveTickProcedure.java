/*
 * Runs the per-tick upkeep of an overtime state, flagged by "NanamiOvertime" in an entity's
 * persistent data, and does so only on the server. Each call first checks the end conditions in
 * order: a 4800-tick limit counted from "OvertimeActivationTime", daytime, then death. The first
 * condition met calls endOvertime. Otherwise it refreshes two effects, drains curse power from
 * players every 10 ticks and spawns a particle circle. endOvertime removes the effects and clears
 * the flag, "skill", "cnt1" and the stored activation time.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.ParticleGeneratorCircleProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

// ==========================================
// ACTIVE TICK
// ==========================================
public class OvertimeActiveTickProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null || !(world instanceof ServerLevel)) return;

		if (!entity.getPersistentData().m_128471_("NanamiOvertime")) return;

		System.out.println("[DEBUG ACTIVE] OvertimeActiveTickProcedure running for: " + entity.m_7755_().getString());

		// Check 4 minute limit
		if (entity.getPersistentData().m_128441_("OvertimeActivationTime")) {
			long activationTime = entity.getPersistentData().m_128454_("OvertimeActivationTime");
			long currentTime = world.m_6106_().m_6792_();
			// 4800 ticks is four minutes at 20 ticks per second; when no activation time is
			// stored, this limit is skipped.
			if (currentTime - activationTime > 4800) {
				System.out.println("[DEBUG ACTIVE] 4 minutes passed, ending");
				endOvertime(entity);
				return;
			}
		}

		// Check daytime
		long time = world.m_6106_().m_6792_() % 24000;
		// The state survives only for day times from 13000 to 23000; for example, a game time of
		// 30000 gives 6000, which counts as day and ends it.
		boolean isDay = time < 13000 || time > 23000;
		if (isDay) {
			System.out.println("[DEBUG ACTIVE] Daytime reached, ending");
			endOvertime(entity);
			return;
		}

		// Check death
		if (!entity.m_6084_()) {
			endOvertime(entity);
			return;
		}

		// ===== APPLY EFFECTS (EVERY TICK) =====

		// Apply Domain Effect
		if (entity instanceof LivingEntity _ent && !_ent.m_9236_().m_5776_())
			_ent.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.ZONE.get(), 5, 0, false, false));

		// Apply Night Vision
		if (entity instanceof LivingEntity _ent && !_ent.m_9236_().m_5776_())
			_ent.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 219, 1, false, false));

		// Drain CE every 10 ticks (0.5 seconds)
		if (entity instanceof Player player && player.f_19797_ % 10 == 0) {
			// The drain is added to PlayerCursePowerChange rather than to the power itself, and
			// the end check sums the two, so a player at 25 with no pending change ends on the
			// third drain.
			player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
				double newChange = vars.PlayerCursePowerChange - 10.0;
				vars.PlayerCursePowerChange = newChange;
				vars.syncPlayerVariables(player);

				if (vars.PlayerCursePower + vars.PlayerCursePowerChange <= 0) {
					System.out.println("[DEBUG ACTIVE] Out of CE, ending");
					// Ending here does not stop the rest of this call, so the particles are still
					// spawned once more.
					endOvertime(player);
				}
			});
		}

		// Visual particles
		double range = ReturnEntitySizeProcedure.execute(entity);
		// Particle count, radii and height spread all scale with the entity's size.
		ParticleGeneratorCircleProcedure.execute(world, 1 * range, 90, 0.5 * range, 0.75 * range, 0.75 * range,
			entity.m_20185_(), entity.m_20185_(), entity.m_20186_(), entity.m_20186_() + (Math.random() * range),
			0, entity.m_20189_(), entity.m_20189_(), "jujutsucraft:particle_curse_power_blue");

		System.out.println("[DEBUG ACTIVE] Sent particles");
	}

	private static void endOvertime(Entity entity) {
		System.out.println("[DEBUG ACTIVE] Ending Overtime for: " + entity.m_7755_().getString());
		if (entity instanceof LivingEntity _ent) {
			_ent.m_21195_(MobEffects.f_19600_);
			_ent.m_21195_(JujutsucraftModMobEffects.ZONE.get());
			_ent.m_21195_(MobEffects.f_19611_);
		}
		// Clearing the flag makes later calls return at the flag check.
		entity.getPersistentData().m_128379_("NanamiOvertime", false);
		entity.getPersistentData().m_128347_("skill", 0);
		entity.getPersistentData().m_128347_("cnt1", 0);
		entity.getPersistentData().m_128473_("OvertimeActivationTime");
	}
}
