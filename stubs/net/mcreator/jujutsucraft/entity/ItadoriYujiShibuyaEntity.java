// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.ItadoriYujiShibuyaEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class ItadoriYujiShibuyaEntity extends Monster {
    public ItadoriYujiShibuyaEntity(EntityType<? extends ItadoriYujiShibuyaEntity> type, Level level) {
        super(type, level);
    }
}
