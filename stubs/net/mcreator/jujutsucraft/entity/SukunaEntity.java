// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.SukunaEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class SukunaEntity extends Monster {
    public SukunaEntity(EntityType<? extends SukunaEntity> type, Level level) {
        super(type, level);
    }
}
