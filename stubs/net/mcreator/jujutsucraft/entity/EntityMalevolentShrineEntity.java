// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.EntityMalevolentShrineEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class EntityMalevolentShrineEntity extends PathfinderMob {
    public EntityMalevolentShrineEntity(EntityType<? extends EntityMalevolentShrineEntity> type, Level level) {
        super(type, level);
    }
}
