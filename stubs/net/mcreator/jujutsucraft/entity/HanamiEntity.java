// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.HanamiEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class HanamiEntity extends Monster {
    public HanamiEntity(EntityType<? extends HanamiEntity> type, Level level) {
        super(type, level);
    }
}
