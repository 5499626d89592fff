// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.SukunaPerfectEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class SukunaPerfectEntity extends Monster {
    public SukunaPerfectEntity(EntityType<? extends SukunaPerfectEntity> type, Level level) {
        super(type, level);
    }
}
