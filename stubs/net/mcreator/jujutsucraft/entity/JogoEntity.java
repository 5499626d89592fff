// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.JogoEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class JogoEntity extends Monster {
    public JogoEntity(EntityType<? extends JogoEntity> type, Level level) {
        super(type, level);
    }
}
