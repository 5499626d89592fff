// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.BlueEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class BlueEntity extends PathfinderMob {
    public BlueEntity(EntityType<? extends BlueEntity> type, Level level) {
        super(type, level);
    }
}
