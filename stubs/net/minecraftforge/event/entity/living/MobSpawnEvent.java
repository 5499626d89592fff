// Stand-in for Forge's net.minecraftforge.event.entity.living.MobSpawnEvent: only the members this mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;

/** Fired about a mob that is about to spawn in a level at a position. */
public class MobSpawnEvent extends EntityEvent {
    private final LevelAccessor level;
    private final double x, y, z;

    public MobSpawnEvent(Mob mob, LevelAccessor level, double x, double y, double z) {
        super(mob);
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Mob getEntity() {
        return (Mob) super.getEntity();
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** Whether the position suits the mob: DENY stops the spawn, ALLOW forces it, DEFAULT leaves it to the game's checks. */
    public static class PositionCheck extends MobSpawnEvent {
        public PositionCheck(Mob mob, LevelAccessor level, double x, double y, double z) {
            super(mob, level, x, y, z);
        }
    }
}
