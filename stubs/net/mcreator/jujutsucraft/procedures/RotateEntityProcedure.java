// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.RotateEntityProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class RotateEntityProcedure {
    public static void execute(double x, double y, double z, Entity entity) {
    }
}
