// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.OnGroundProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class OnGroundProcedure {
    public static boolean execute(LevelAccessor world, Entity entity) {
        return entity != null && entity.m_20096_();
    }
}
