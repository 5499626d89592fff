// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrownPotion (no caller creates one here; type checks only).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Abstract here; the game's is concrete.
 */
public abstract class ThrownPotion extends Projectile {
    protected ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }
}
