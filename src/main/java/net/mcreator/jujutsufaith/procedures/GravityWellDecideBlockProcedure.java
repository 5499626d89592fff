/*
 * Picks up to three block types for the gravity well by randomly sampling blocks around the core
 * at its stored y_ground height. For each of the three slots it tries up to 50 positions and saves
 * the registry key of the first usable block as block_type, block_type2 or block_type3.
 */
package net.mcreator.jujutsufaith.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraftforge.registries.ForgeRegistries;

public class GravityWellDecideBlockProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null) return;

        double groundY = entity.getPersistentData().m_128459_("y_ground");

        for (int k = 1; k <= 3; k++) {
            for (int i = 0; i < 50; i++) {
                // Mth's random int is inclusive, so samples cover a 31 by 31 area and five layers
                // around y_ground.
                double rx = entity.m_20185_() + Mth.m_216271_(RandomSource.m_216327_(), -15, 15);
                double ry = groundY + Mth.m_216271_(RandomSource.m_216327_(), -2, 2);
                double rz = entity.m_20189_() + Mth.m_216271_(RandomSource.m_216327_(), -15, 15);
                BlockPos pos = BlockPos.m_274561_(rx, ry, rz);

                // A block qualifies if it is not in the forge:no_gravity_well tag, has a hardness
                // of at least 0.2 (which rules out air and unbreakable blocks) and is not a
                // liquid.
                if (!world.m_8055_(pos).m_204336_(BlockTags.create(new ResourceLocation("forge:no_gravity_well")))
                        && world.m_8055_(pos).m_60800_(world, pos) >= 0.2
                        && !(world.m_8055_(pos).m_60734_() instanceof LiquidBlock)) {
                    
                    String blockKey = ForgeRegistries.BLOCKS.getKey(world.m_8055_(pos).m_60734_()).toString();

                    if (k == 1) entity.getPersistentData().m_128359_("block_type", blockKey);
                    if (k == 2) entity.getPersistentData().m_128359_("block_type2", blockKey);
                    if (k == 3) entity.getPersistentData().m_128359_("block_type3", blockKey);
                    
                    // The break leaves only the 50-try loop; if all 50 tries fail, that slot's key
                    // is left as it was.
                    break;
                }
            }
        }
    }
}
