// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.ZeninNaobitoEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class ZeninNaobitoEntity extends Monster {
    public ZeninNaobitoEntity(EntityType<? extends ZeninNaobitoEntity> type, Level level) {
        super(type, level);
    }
}
