// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnEntitySizeProcedure {
    public static double execute(Entity entity) {
        // The entity's size: the mean of its box width and height.
        if (entity == null)
            return 1.0;
        return (entity.m_20205_() + entity.m_20206_()) / 2.0;
    }
}
