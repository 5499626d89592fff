// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.EntityVectorProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class EntityVectorProcedure {
    public static void execute(Entity entity, double dx, double dy, double dz) {
    }
}
