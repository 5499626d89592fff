/*
 * Runs on the server only and returns true for a player whose selected curse-technique slot is 3.
 * It then also writes 1001 to the entity's "skill" key. Anything else gives false.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public class CheckHanamiSkillProcedure {
	public static boolean execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return false;
		if (entity instanceof Player _player) {
			// Skip on the client
			if (world instanceof Level _level && _level.m_5776_())
				return false;
			// orElse(false) covers a player without the capability.
			return _player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, (Direction) null).map(vars -> {

				double selectedSlot = vars.PlayerSelectCurseTechnique;

				// Slot 3 is the Hanami skill slot
				if (selectedSlot == 3.0) {
					// Setting "skill" before returning true means callers see the new value once
					// the check passes, and other slots leave it untouched.
					entity.getPersistentData().m_128347_("skill", 1001.0);
					return true;
				}

				return false;
			}).orElse(false);
		}
		return false;
	}
}
