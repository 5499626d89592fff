// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.RockFragmentEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class RockFragmentEntity extends PathfinderMob {
    public RockFragmentEntity(EntityType<? extends RockFragmentEntity> type, Level level) {
        super(type, level);
    }
}
