// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.RedEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class RedEntity extends PathfinderMob {
    public RedEntity(EntityType<? extends RedEntity> type, Level level) {
        super(type, level);
    }
}
