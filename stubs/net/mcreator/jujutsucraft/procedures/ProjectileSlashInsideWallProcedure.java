// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.ProjectileSlashInsideWallProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class ProjectileSlashInsideWallProcedure {
    public static boolean execute(LevelAccessor world, double x, double y, double z, Entity entity, boolean vertical) {
        // The slash is inside a wall when its box (lying or upright) holds a non-air block.
        if (entity == null)
            return false;
        double width = entity.m_20205_();
        double height = entity.m_20206_();
        return InsideSolidCalculateProcedure.execute(world, x, y, z, vertical ? width : height, vertical ? height : width);
    }
}
