// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.DomainExpansionEntityEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class DomainExpansionEntityEntity extends PathfinderMob {
    public DomainExpansionEntityEntity(EntityType<? extends DomainExpansionEntityEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_6075_() { // baseTick
        super.m_6075_();
    }
}
