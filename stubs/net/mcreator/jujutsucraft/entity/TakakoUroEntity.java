// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.TakakoUroEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class TakakoUroEntity extends Monster {
    public TakakoUroEntity(EntityType<? extends TakakoUroEntity> type, Level level) {
        super(type, level);
    }
}
