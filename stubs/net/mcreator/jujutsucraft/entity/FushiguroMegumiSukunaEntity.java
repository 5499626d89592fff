// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.FushiguroMegumiSukunaEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class FushiguroMegumiSukunaEntity extends Monster {
    public FushiguroMegumiSukunaEntity(EntityType<? extends FushiguroMegumiSukunaEntity> type, Level level) {
        super(type, level);
    }
}
