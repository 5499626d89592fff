// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.EntityProjectionSorceryEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class EntityProjectionSorceryEntity extends PathfinderMob {
    public EntityProjectionSorceryEntity(EntityType<? extends EntityProjectionSorceryEntity> type, Level level) {
        super(type, level);
    }
}
