// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.TodoAoiEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class TodoAoiEntity extends Monster {
    public TodoAoiEntity(EntityType<? extends TodoAoiEntity> type, Level level) {
        super(type, level);
    }
}
