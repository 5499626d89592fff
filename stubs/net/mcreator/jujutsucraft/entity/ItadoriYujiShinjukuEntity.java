// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.ItadoriYujiShinjukuEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class ItadoriYujiShinjukuEntity extends Monster {
    public ItadoriYujiShinjukuEntity(EntityType<? extends ItadoriYujiShinjukuEntity> type, Level level) {
        super(type, level);
    }
}
