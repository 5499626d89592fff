// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity extends Monster {
    public EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity(EntityType<? extends EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity> type, Level level) {
        super(type, level);
    }
}
