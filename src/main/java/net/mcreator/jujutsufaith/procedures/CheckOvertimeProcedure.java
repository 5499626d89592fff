/*
 * Decides whether Overtime may start by checking in order: night time, an active technique of 13,
 * the "NanamiOvertime" flag being off, and any stored cooldown having ended. The second technique
 * is used when SecondTechnique is set. The first failing check logs its reason and returns false.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class CheckOvertimeProcedure {
	public static boolean execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return false;

		System.out.println("[DEBUG CHECK] Checking Overtime for: " + entity.m_7755_().getString());

		// Check 1: Is it night?
		long time = world.m_6106_().m_6792_() % 24000L;
		// The time wraps to 0 to 23999 and the bounds are inclusive. For example, 37000 becomes
		// 13000 and passes, while 23500 fails.
		boolean isNight = time >= 13000 && time <= 23000;
		if (!isNight) {
			System.out.println("[DEBUG CHECK] Failed: Not night (time=" + time + ")");
			return false;
		}

		// Check 2: Does player HAVE the technique equipped?
		boolean hasNanami = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, (Direction) null).map(vars -> {

			// Get the technique from the correct slot
			double tech = vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique;

			return tech == 13.0; // Nanami technique
		}).orElse(false);

		if (!hasNanami) {
			System.out.println("[DEBUG CHECK] Failed: Not Nanami technique");
			return false;
		}

		// Check 3: Is Overtime NOT currently active?
		if (entity.getPersistentData().m_128471_("NanamiOvertime")) {
			System.out.println("[DEBUG CHECK] Failed: Already active");
			return false;
		}

		// Check 4: Is cooldown ready?
		if (entity.getPersistentData().m_128441_("OvertimeCooldownEnd")) {
			// The cooldown is compared with the unwrapped time, so the stored end must be an
			// absolute value on that same clock. With no key stored, there is no cooldown.
			long cooldownEnd = entity.getPersistentData().m_128454_("OvertimeCooldownEnd");
			long currentTime = world.m_6106_().m_6792_();
			if (currentTime < cooldownEnd) {
				System.out.println("[DEBUG CHECK] Failed: On cooldown (ends=" + cooldownEnd + ", current=" + currentTime + ")");
				return false;
			}
		}

		// All checks passed!
		System.out.println("[DEBUG CHECK] SUCCESS: Can activate Overtime");
		return true;
	}
}
