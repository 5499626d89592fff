/*
 * Fills the air inside a sphere of radius 4 around (x, y, z) with a random mix of three block ids.
 * The ids come from the entity's persistent data keys block_type, block_type2 and block_type3,
 * with black concrete, gray concrete and obsidian used for any that are empty. Each block is
 * placed by running a setblock command through the server's command dispatcher at permission level
 * 4, so any id string the command accepts can be used.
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

public class GravityWellBuild1Procedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		if (!world.m_5776_()) {
			CompoundTag persistentData = entity.getPersistentData();
			String block1 = persistentData.m_128461_("block_type");
			String block2 = persistentData.m_128461_("block_type2");
			String block3 = persistentData.m_128461_("block_type3");
			if (block1.isEmpty()) {
				block1 = "minecraft:black_concrete";
			}
			if (block2.isEmpty()) {
				block2 = "minecraft:gray_concrete";
			}
			if (block3.isEmpty()) {
				block3 = "minecraft:obsidian";
			}
			// Final copies let the later loop use the chosen ids after the defaults are applied.
			final String blocktypes = block1;
			final String  blocktypes2 = block2;
			final String  blocktypes3 = block3;
			final int radius = 4;
			// Fill air inside a sphere with a random mix of the three block types
			for (int i = -radius; i <= radius; i++) {
				for (int j = -radius; j <= radius; j++) {
					for (int k = -radius; k <= radius; k++) {
						// The squared offset is divided by radius squared, so the sphere test
						// compares with 1: offset (2, 2, 3) gives 17/16 and is skipped, while (2,
						// 2, 2) gives 12/16 and is filled.
						double distanceSq = (double) (i * i + j * j + k * k) / (radius * radius);
						if (distanceSq <= 1.0) {
							BlockPos pos = BlockPos.m_274561_(x + i, y + j, z + k);
							// Positions that fail the m_60795_ check are left untouched, so
							// existing blocks are not replaced.
							if (world instanceof ServerLevel _level && world.m_8055_(pos).m_60795_()) {
								// r is drawn between 0 and 3 and split at 1 and 2 into three equal
								// bands, one per block id.
								double r = Mth.m_216263_(RandomSource.m_216327_(), 0, 3);
								String selectedBlock = (r < 1 ? blocktypes : (r < 2 ? blocktypes2 : blocktypes3));
								// Place the block using a setblock command
								var cmdSource = new CommandSourceStack(
									CommandSource.f_80164_,
									new Vec3(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
									Vec2.f_82462_,
									_level,
									4,
									"",
									Component.m_237113_(""),
									_level.m_7654_(),
									null
								);
								// The command uses pos's absolute coordinates, so the source
								// position built above does not affect where the block lands.
								_level.m_7654_().m_129892_().m_230957_(cmdSource,
									"setblock " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " " + selectedBlock);
							}
						}
					}
				}
			}
		}
	}
}
