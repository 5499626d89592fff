// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.GojoSatoruEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class GojoSatoruEntity extends Monster {
    public GojoSatoruEntity(EntityType<? extends GojoSatoruEntity> type, Level level) {
        super(type, level);
    }
}
