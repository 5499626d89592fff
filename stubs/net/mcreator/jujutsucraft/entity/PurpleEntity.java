// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.PurpleEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class PurpleEntity extends PathfinderMob {
    public PurpleEntity(EntityType<? extends PurpleEntity> type, Level level) {
        super(type, level);
    }
}
