// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.GetHeightFromGroundProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class GetHeightFromGroundProcedure {
    public static double execute(LevelAccessor world, Entity entity) {
        // Blocks of air between the entity and the first non-air block below it.
        if (entity == null)
            return 0;
        int min = world.m_141937_();
        for (int y = (int) Math.floor(entity.m_20186_()); y >= min; y--) {
            if (!world.m_8055_(BlockPos.m_274561_(entity.m_20185_(), y, entity.m_20189_())).m_60795_())
                return Math.max(0, entity.m_20186_() - (y + 1));
        }
        return entity.m_20186_() - min;
    }
}
