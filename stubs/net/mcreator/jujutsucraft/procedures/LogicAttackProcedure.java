// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.LogicAttackProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class LogicAttackProcedure {
    public static boolean execute(LevelAccessor world, Entity entity, Entity entityiterator) {
        // Attackable: another living entity that is alive and not allied.
        if (entity == null || entityiterator == null || entity == entityiterator)
            return false;
        return entityiterator instanceof LivingEntity && entityiterator.m_6084_() && !entity.m_7307_(entityiterator);
    }
}
