// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.DagonEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class DagonEntity extends Monster {
    public DagonEntity(EntityType<? extends DagonEntity> type, Level level) {
        super(type, level);
    }
}
