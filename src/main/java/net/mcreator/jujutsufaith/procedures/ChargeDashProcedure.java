package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsufaith.init.ModParticles;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Increments the secondary counter 'cnt6' up to a maximum of 5
 * and shows particles while charging.
 */
public class ChargeDashProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;

		// A missing tag reads as 0.0, so charging starts from empty.
		double currentCharge = entity.getPersistentData().m_128459_("cnt6");
		double maxCharge = 5.0;

		// At 5.0 the call does nothing, including not spawning particles.
		if (currentCharge < maxCharge) {
			// Charge added per call
			double chargeRate = 0.1;
			// This is clamped so a charge of 4.95 becomes 5.0 rather than 5.05; it takes 50 calls
			// to go from 0 to full.
			entity.getPersistentData().m_128347_("cnt6", Math.min(currentCharge + chargeRate, maxCharge));
			if (world instanceof ServerLevel _level) {
                // The particle count is based on the charge before this step, so the first call
                // spawns 0 and a charge of 4.9 spawns 9.
                _level.m_8767_(ModParticles.HOLY_LIGHT.get(), entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(), (int) (currentCharge * 2.0D), 0.2D, 0.2D, 0.2D, 0.01D);
            }
		}
	}
}
