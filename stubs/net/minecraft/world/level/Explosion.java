// Stand-in for Minecraft's net.minecraft.world.level.Explosion: damages entities in range and, when it breaks blocks,
// clears the non-air, breakable blocks in its radius.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * Blocks are not limited by blast resistance or cast rays here: the game's explosion spends ray
 * strength on each block's resistance, drops items, and knocks entities back.
 */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean breaksBlocks;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean breaksBlocks) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.breaksBlocks = breaksBlocks;
    }

    void run() {
        double r = radius * 2.0;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(x - r, y - r, z - r, x + r, y + r, z + r), e -> e != source)) {
            double d = Math.sqrt(e.m_20275_(x, y, z)) / r;
            // Damage falls off linearly with distance and ignores cover, while the game scales it
            // by how much of the entity the blast can reach.
            if (d <= 1.0) e.m_6469_(level.m_269111_().m_269264_(), (float) ((1.0 - d) * 7.0 * r + 1.0));
        }
        if (!breaksBlocks) return;
        int ir = (int) Math.ceil(radius);
        BlockPos c = BlockPos.m_274561_(x, y, z);
        for (int dx = -ir; dx <= ir; dx++)
            for (int dy = -ir; dy <= ir; dy++)
                for (int dz = -ir; dz <= ir; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    BlockPos p = c.m_7918_(dx, dy, dz);
                    if (level.m_8055_(p).m_60800_(level, p) >= 0) level.m_7471_(p, false);
                }
    }
}
