// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.ChangeTechniqueTestProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class ChangeTechniqueTestProcedure {
    public static boolean execute(LevelAccessor world, double x, double y, double z, Entity entity, double techId, double slot) {
        // True means "skip": no entity, or no technique in that slot.
        return entity == null || techId == 0;
    }
}
