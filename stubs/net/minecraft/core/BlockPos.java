// Stand-in for Minecraft's net.minecraft.core.BlockPos: only the members this mod calls.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0); // ZERO

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos m_274561_(double x, double y, double z) { // containing
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos m_274446_(Vec3 v) { // containing
        return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    public long m_121878_() { // asLong
        return ((long) m_123341_() & 0x3FFFFFFL) << 38 | ((long) m_123343_() & 0x3FFFFFFL) << 12 | ((long) m_123342_() & 0xFFFL);
    }

    public static BlockPos m_122022_(long v) { // of(long)
        return new BlockPos((int) (v << 0 >> 38), (int) (v << 52 >> 52), (int) (v << 26 >> 38));
    }

    /**
     * Always builds a new position here, where Minecraft gives back this same position for a zero
     * offset.
     */
    public BlockPos m_7918_(int x, int y, int z) { // offset
        return new BlockPos(m_123341_() + x, m_123342_() + y, m_123343_() + z);
    }

    public BlockPos m_7494_() { return m_6630_(1); } // above
    public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); } // above(n)
    public BlockPos m_7495_() { return m_6625_(1); } // below
    public BlockPos m_6625_(int n) { return m_7918_(0, -n, 0); } // below(n)
    public BlockPos m_122012_() { return m_7918_(0, 0, -1); } // north
    public BlockPos m_122019_() { return m_7918_(0, 0, 1); } // south
    public BlockPos m_122029_() { return m_7918_(1, 0, 0); } // east
    public BlockPos m_122024_() { return m_7918_(-1, 0, 0); } // west

    public BlockPos m_121945_(Direction d) { // relative
        return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_());
    }

    public BlockPos m_7949_() { // immutable
        return this;
    }

    public Vec3 m_252807_() { // getCenter
        return Vec3.m_82512_(this);
    }

    public static class MutableBlockPos extends BlockPos {
        /**
         * The coordinates live in these fields while the base position stays at 0, 0, 0, unlike
         * Minecraft, where a mutable position changes the base coordinates themselves.
         */
        private int mx, my, mz;

        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(0, 0, 0);
            mx = x;
            my = y;
            mz = z;
        }

        @Override public int m_123341_() { return mx; }
        @Override public int m_123342_() { return my; }
        @Override public int m_123343_() { return mz; }

        public MutableBlockPos(double x, double y, double z) {
            this((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }

        public MutableBlockPos m_122184_(int dx, int dy, int dz) { // move
            return m_122178_(mx + dx, my + dy, mz + dz);
        }

        public MutableBlockPos m_122169_(double x, double y, double z) { // set
            return m_122178_((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }

        public MutableBlockPos m_122178_(int x, int y, int z) { // set
            mx = x;
            my = y;
            mz = z;
            return this;
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(mx, my, mz);
        }
    }
}
