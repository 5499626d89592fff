// Stand-in for Forge's net.minecraftforge.event.entity.EntityLeaveLevelEvent: fired when an entity is removed from its level.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

public class EntityLeaveLevelEvent extends EntityEvent {
    public EntityLeaveLevelEvent(Entity entity) {
        super(entity);
    }
}
