// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity: only the members this mod calls. Data kept at
// one block position of a level (set with Level.m_151523_), with Forge's persistent data.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;
    private final CompoundTag persistentData = new CompoundTag();

    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos.m_7949_();
        this.state = state;
    }

    public BlockPos m_58899_() { return pos; } // getBlockPos
    public BlockState m_58900_() { return state; } // getBlockState
    public CompoundTag getPersistentData() { return persistentData; }
}
