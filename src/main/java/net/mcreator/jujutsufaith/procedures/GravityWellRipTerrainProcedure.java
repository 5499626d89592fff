/*
 * Tears terrain within 10 blocks of the core into orbit around it, using the same call and numbers
 * as the core tick's periodic rip.
 */
package net.mcreator.jujutsufaith.procedures;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class GravityWellRipTerrainProcedure {

	public static void execute(LevelAccessor world, double coreX, double coreY, double coreZ, Entity gravityCore) {
		if (gravityCore == null)
			return;

		if (world instanceof ServerLevel serverLevel) {
			GravityTerrainTearHelper.tearTerrainIntoOrbit(serverLevel, new Vec3(coreX, coreY, coreZ), 10.0, new Vec3(coreX, coreY, coreZ), 90, 100);
		}
	}
}
