// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: a block with property values.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block) {
        this(block, new LinkedHashMap<>());
    }

    private BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block m_60734_() { return block; } // getBlock
    public boolean m_60713_(Block b) { return block == b; } // is
    public boolean m_60795_() { return block == Blocks.f_50016_; } // isAir
    public net.minecraft.world.level.block.RenderShape m_60799_() { // getRenderShape
        return m_60795_() ? net.minecraft.world.level.block.RenderShape.INVISIBLE : net.minecraft.world.level.block.RenderShape.MODEL;
    }
    public boolean m_280296_() { return !m_247087_(); } // isSolid
    public boolean m_204336_(net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> tag) { return tag.contains(block); } // is(TagKey)
    public boolean m_60815_() { return !m_60795_() && !(block instanceof net.minecraft.world.level.block.LiquidBlock); } // canOcclude
    public net.minecraft.world.level.material.FluidState m_60819_() { // getFluidState
        return new net.minecraft.world.level.material.FluidState(block instanceof net.minecraft.world.level.block.LiquidBlock ? block : null);
    }
    public boolean m_247087_() { return m_60795_() || block == Blocks.f_49990_ || block == Blocks.f_49991_; } // canBeReplaced
    public boolean m_278721_() { return block == Blocks.f_49990_ || block == Blocks.f_49991_; } // liquid
    public boolean m_60838_(LevelAccessor level, BlockPos pos) { return !m_247087_(); } // blocks the position (solid full block)

    public float m_60800_(LevelAccessor level, BlockPos pos) { // getDestroySpeed
        // Every block but bedrock, barrier and air gives 1.5 here, while Minecraft returns each
        // block's own hardness.
        return block == Blocks.f_50752_ || block == Blocks.f_50375_ ? -1.0F : m_60795_() ? 0.0F : 1.5F;
    }

    public boolean m_60710_(LevelAccessor level, BlockPos pos) { // canSurvive
        // Every block needs a non-air block below it here, whereas Minecraft's default lets any
        // block survive.
        return !level.m_8055_(pos.m_7495_()).m_60795_();
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V value) { // setValue
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(p, value);
        return new BlockState(block, copy);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> p) { // getValue
        // An unset property gives its default here, while Minecraft throws for a property the
        // state lacks.
        Comparable<?> v = values.get(p);
        return v != null ? (T) v : p.defaultValue();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(block, values);
    }

    @Override
    public String toString() {
        return block + (values.isEmpty() ? "" : values.toString());
    }
}
