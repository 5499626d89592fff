// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.MahitoEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class MahitoEntity extends Monster {
    public MahitoEntity(EntityType<? extends MahitoEntity> type, Level level) {
        super(type, level);
    }
}
