/*
 * Builds a hollow shell of blocks around the point (x, y, z), two blocks thick with an outer
 * radius of 16, using up to three block ids read from the entity's persistent data. execute checks
 * all 35937 integer offsets in the cube from -16 to 16 and keeps those whose distance from the
 * centre lies in (14, 16]. Each kept position that passes the block-state check gets a random one
 * of the three ids through placeBlock's silent setblock command. After the scan, it sets the
 * entity's "sphere_complete" flag to true, even when the world was not a ServerLevel and nothing
 * was placed.
 */
package net.mcreator.jujutsufaith.procedures;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class GravityWellBuild7Procedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        // A null entity or a true world check returns before any block is placed or the completion
        // flag is set.
        if (entity == null || world.m_5776_()) return;

        // 读取实体自定义方块类型
        CompoundTag tag = entity.getPersistentData();
        // Absent tags read as empty strings and take the defaults below.
        String blockType = tag.m_128461_("block_type");
        String blockType2 = tag.m_128461_("block_type2");
        String blockType3 = tag.m_128461_("block_type3");

        // 设置默认值
        if (blockType.isEmpty()) blockType = "minecraft:black_concrete";
        if (blockType2.isEmpty()) blockType2 = "minecraft:gray_concrete";
        if (blockType3.isEmpty()) blockType3 = "minecraft:obsidian";

        int radius = 16;
        int thickness = 2;

        // With an inner bound of 14, the offset (14, 0, 0) is skipped, while (15, 0, 0) and (16,
        // 0, 0) are filled. The corner (9, 9, 9), at about 15.59, lies inside the shell.
        int innerRadius = radius - thickness;

        if (world instanceof ServerLevel serverLevel) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                        if (distance <= radius && distance > innerRadius) {
                            BlockPos pos = BlockPos.m_274561_(x + dx, y + dy, z + dz);
                            if (world.m_8055_(pos).m_60795_()) {
                                // 在三种方块中等概率随机选择
                                RandomSource rand = RandomSource.m_216327_();
                                // The range [0, 3) is cut at 1.0 and 2.0 into equal thirds; for
                                // example, 0.95 picks blockType.
                                double chance = Mth.m_216263_(rand, 0.0, 3.0);

                                String selectedBlock = chance < 1.0 ? blockType :
                                        chance < 2.0 ? blockType2 : blockType3;

                                placeBlock(serverLevel, pos, selectedBlock);
                            }
                        }
                    }
                }
            }
        }

        // 标记球体构建完成
        tag.m_128379_("sphere_complete", true);
    }

    private static void placeBlock(ServerLevel level, BlockPos pos, String blockId) {
        CommandSourceStack silentSource = new CommandSourceStack(
                CommandSource.f_80164_, // 吞掉输出，不显示给玩家
                new Vec3(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
                Vec2.f_82462_,
                level,
                4, // 权限等级，4 是管理员级别
                "",
                Component.m_237113_(""), // 空显示名
                level.m_7654_(),
                null // 无实体
        );
        // Each selected position becomes one command, for example "setblock 2 72 -9
        // minecraft:obsidian".
        level.m_7654_().m_129892_().m_230957_(
                silentSource,
                "setblock " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " " + blockId
        );
    }

}
