// Stand-in for Minecraft's net.minecraft.world.level.ClipContext: only the members this mod calls. A ray from one point to
// another; the level's clip walks it through the block grid and stops at the first block that counts as solid.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    public enum Block { COLLIDER, OUTLINE, VISUAL }

    public enum Fluid { NONE, SOURCE_ONLY, ANY }

    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, net.minecraft.world.entity.Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 m_45702_() { return from; } // getFrom
    public Vec3 m_45693_() { return to; } // getTo

    /**
     * Any non-air block stops the ray whatever the block mode, and the entity is ignored; the game
     * tests the shape that the mode selects.
     */
    private boolean stops(BlockState s) {
        if (s.m_60795_()) return false;
        boolean liquid = s.m_60734_() == net.minecraft.world.level.block.Blocks.f_49990_ || s.m_60734_() == net.minecraft.world.level.block.Blocks.f_49991_;
        // SOURCE_ONLY acts as ANY here, so any water or lava block stops the ray, while the game
        // stops only at source blocks for that mode.
        return liquid ? fluid != Fluid.NONE : true;
    }

    /** Voxel traversal from {@code from} to {@code to}; the hit point is where the ray enters the first stopping block. */
    BlockHitResult march(LevelAccessor level) {
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int ex = (int) Math.floor(to.f_82479_), ey = (int) Math.floor(to.f_82480_), ez = (int) Math.floor(to.f_82481_);
        BlockPos start = new BlockPos(x, y, z);
        if (stops(level.m_8055_(start))) return new BlockHitResult(from, start);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = dx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tdy = dy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tdz = dz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tmx = dx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? (x + 1 - from.f_82479_) : (from.f_82479_ - x));
        double tmy = dy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? (y + 1 - from.f_82480_) : (from.f_82480_ - y));
        double tmz = dz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? (z + 1 - from.f_82481_) : (from.f_82481_ - z));
        int guard = Math.abs(ex - x) + Math.abs(ey - y) + Math.abs(ez - z) + 1;
        for (int i = 0; i < guard; i++) {
            double t;
            if (tmx <= tmy && tmx <= tmz) {
                t = tmx;
                x += sx;
                tmx += tdx;
            } else if (tmy <= tmz) {
                t = tmy;
                y += sy;
                tmy += tdy;
            } else {
                t = tmz;
                z += sz;
                tmz += tdz;
            }
            if (t > 1.0) break;
            BlockPos p = new BlockPos(x, y, z);
            if (stops(level.m_8055_(p))) {
                return new BlockHitResult(new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t), p);
            }
        }
        // A miss always faces UP here, while the game's miss faces the side nearest the ray's
        // reversed direction.
        return BlockHitResult.m_82426_(to, Direction.UP, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }
}
