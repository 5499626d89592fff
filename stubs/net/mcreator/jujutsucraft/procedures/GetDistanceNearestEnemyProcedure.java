// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.GetDistanceNearestEnemyProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

public class GetDistanceNearestEnemyProcedure {
    public static double execute(LevelAccessor world, Entity entity) {
        // Distance to the mob's current target; 0 without one.
        if (entity instanceof Mob mob && mob.m_5448_() != null)
            return entity.m_20270_(mob.m_5448_());
        return 0;
    }
}
