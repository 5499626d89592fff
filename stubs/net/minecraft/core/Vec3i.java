// Stand-in for Minecraft's net.minecraft.core.Vec3i: only the members this mod calls.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    /**
     * The coordinates are final here, so nothing can move a position once it is made, unlike
     * Minecraft's Vec3i, whose protected setters let a mutable block position change.
     */
    private final int x, y, z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() { return x; } // getX
    public int m_123342_() { return y; } // getY
    public int m_123343_() { return z; } // getZ

    public double m_203193_(net.minecraft.world.phys.Vec3 v) { // distToCenterSqr
        double dx = x + 0.5 - v.f_82479_, dy = y + 0.5 - v.f_82480_, dz = z + 0.5 - v.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_123331_(Vec3i o) { // distSqr
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public int compareTo(Vec3i o) {
        return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
