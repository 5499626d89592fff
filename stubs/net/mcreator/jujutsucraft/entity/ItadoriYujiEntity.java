// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.ItadoriYujiEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class ItadoriYujiEntity extends Monster {
    public ItadoriYujiEntity(EntityType<? extends ItadoriYujiEntity> type, Level level) {
        super(type, level);
    }
}
