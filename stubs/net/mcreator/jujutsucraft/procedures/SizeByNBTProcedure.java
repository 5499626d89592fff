// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.SizeByNBTProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class SizeByNBTProcedure {
    public static double execute(Entity entity) {
        // The size stored in the entity's data, 1 when none is stored.
        if (entity == null)
            return 1.0;
        return entity.getPersistentData().m_128441_("Size") ? entity.getPersistentData().m_128459_("Size") : 1.0;
    }
}
