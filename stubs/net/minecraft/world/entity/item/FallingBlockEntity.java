// Stand-in for Minecraft's net.minecraft.world.entity.item.FallingBlockEntity: only the members this mod calls. A block that
// falls by its motion (gravity unless switched off).
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    public BlockState m_31980_() { return blockState; } // getBlockState

    public void setBlockState(BlockState state) { blockState = state; }

    @Override
    public void m_8119_() { // tick
        super.m_8119_();
        applyMotion(0.04);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
