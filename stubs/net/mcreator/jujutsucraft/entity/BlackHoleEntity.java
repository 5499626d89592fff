// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.BlackHoleEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class BlackHoleEntity extends PathfinderMob {
    public BlackHoleEntity(EntityType<? extends BlackHoleEntity> type, Level level) {
        super(type, level);
    }
}
