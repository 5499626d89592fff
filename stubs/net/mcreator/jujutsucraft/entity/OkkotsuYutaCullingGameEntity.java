// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.OkkotsuYutaCullingGameEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class OkkotsuYutaCullingGameEntity extends Monster {
    public OkkotsuYutaCullingGameEntity(EntityType<? extends OkkotsuYutaCullingGameEntity> type, Level level) {
        super(type, level);
    }
}
