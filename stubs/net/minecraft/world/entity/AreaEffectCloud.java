// Stand-in for Minecraft's net.minecraft.world.entity.AreaEffectCloud (no caller creates one here; type checks only).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AreaEffectCloud extends Entity {
    protected AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
    }
}
