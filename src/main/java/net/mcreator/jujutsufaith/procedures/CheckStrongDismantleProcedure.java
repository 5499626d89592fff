package net.mcreator.jujutsufaith.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/**
 * Checks if player is eligible to use Strong Dismantle
 * Allowed for any non-null entity on the server side
 */
public class CheckStrongDismantleProcedure {
	
	/**
	 * This is a server-side gate only; there is no technique or cooldown requirement.
	 */
	public static boolean execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return false;
		
		// Server-only check
		if (world instanceof Level _level && _level.m_5776_())
			return false;
		
		// Any non-null entity on the server passes, including non-players and worlds that are not
		// a Level.
		return true;
	}
}
