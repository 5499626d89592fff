// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.KenjakuEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class KenjakuEntity extends Monster {
    public KenjakuEntity(EntityType<? extends KenjakuEntity> type, Level level) {
        super(type, level);
    }
}
