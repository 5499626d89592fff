/*
 * Returns at once on the client; on the server it ends without acting.
 */
package net.mcreator.jujutsufaith.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class SukunaMalevolentShrineProcedure {

	public static void execute(Level world, double x, double y, double z, Entity e) {
		if (world.f_46443_) return;

	}
}
