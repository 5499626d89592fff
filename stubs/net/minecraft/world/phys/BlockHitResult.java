// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, BlockPos pos) {
        this(location, pos, false);
    }

    private BlockHitResult(Vec3 location, BlockPos pos, boolean miss) {
        super(location);
        this.pos = pos;
        this.miss = miss;
    }

    public static BlockHitResult m_82426_(Vec3 location, net.minecraft.core.Direction dir, BlockPos pos) { // miss
        // Drops the direction, which Minecraft's miss result keeps as its face.
        return new BlockHitResult(location, pos, true);
    }

    public BlockPos m_82425_() { return pos; } // getBlockPos

    public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}
