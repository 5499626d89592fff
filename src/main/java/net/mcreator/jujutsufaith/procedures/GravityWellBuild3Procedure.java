/*
 * Builds a hollow shell of blocks around the point (x, y, z), two blocks thick with an outer
 * radius of 8, using up to three block ids read from the entity's persistent data. execute checks
 * all 4913 integer offsets in the cube from -8 to 8 and keeps those whose distance from the centre
 * lies in (6, 8]. For each kept position that passes the block-state check, it picks one of the
 * three ids at random and passes it to placeBlock, which fills the position with a silent setblock
 * command.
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

public class GravityWellBuild3Procedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        // The method stops before reading any tags if the entity is null or the world check is
        // true.
        if (entity == null || world.m_5776_()) return;

        // 读取实体自定义方块类型
        CompoundTag tag = entity.getPersistentData();
        // Missing tags come back empty and fall through to the defaults below, so each of the
        // three slots always holds some id.
        String blockType = tag.m_128461_("block_type");
        String blockType2 = tag.m_128461_("block_type2");
        String blockType3 = tag.m_128461_("block_type3");

        // 设置默认值
        if (blockType.isEmpty()) blockType = "minecraft:black_concrete";
        if (blockType2.isEmpty()) blockType2 = "minecraft:gray_concrete";
        if (blockType3.isEmpty()) blockType3 = "minecraft:obsidian";

        int radius = 8;
        int thickness = 2;

        // With an inner bound of 6, the offset (6, 0, 0) is skipped, while (7, 0, 0) and (8, 0, 0)
        // are filled. The corner (5, 5, 5), at about 8.66, is too far out.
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
                                // The draw is split at 1.0 and 2.0 into three equal bands; for
                                // example, 2.4 lands in the last band and picks blockType3.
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
        // The command is built from the integer coordinates and the chosen id, for example
        // "setblock 3 70 12 minecraft:gray_concrete".
        level.m_7654_().m_129892_().m_230957_(
                silentSource,
                "setblock " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " " + blockId
        );
    }

}
