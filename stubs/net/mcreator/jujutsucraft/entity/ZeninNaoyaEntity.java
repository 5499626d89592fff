// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.ZeninNaoyaEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class ZeninNaoyaEntity extends Monster {
    public ZeninNaoyaEntity(EntityType<? extends ZeninNaoyaEntity> type, Level level) {
        super(type, level);
    }
}
