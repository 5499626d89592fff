/*
 * Takes a world and an entity, but execute does nothing when called.
 */
package net.mcreator.jujutsufaith.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class BlackFlashDetectorProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
	}
}
