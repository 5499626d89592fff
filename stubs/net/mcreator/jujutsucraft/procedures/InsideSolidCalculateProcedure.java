// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.InsideSolidCalculateProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

public class InsideSolidCalculateProcedure {
    public static boolean execute(LevelAccessor world, double x, double y, double z, double height, double width) {
        // True when any block in the box of the given width and height at x, y, z is not air.
        double half = Math.max(0.0, width) / 2.0;
        for (int bx = (int) Math.floor(x - half); bx <= (int) Math.floor(x + half); bx++)
            for (int by = (int) Math.floor(y); by <= (int) Math.floor(y + Math.max(0.0, height)); by++)
                for (int bz = (int) Math.floor(z - half); bz <= (int) Math.floor(z + half); bz++)
                    if (!world.m_8055_(new BlockPos(bx, by, bz)).m_60795_())
                        return true;
        return false;
    }
}
