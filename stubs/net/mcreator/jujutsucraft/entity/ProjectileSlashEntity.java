// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.ProjectileSlashEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class ProjectileSlashEntity extends PathfinderMob {
    public ProjectileSlashEntity(EntityType<? extends ProjectileSlashEntity> type, Level level) {
        super(type, level);
    }

    // Not final: the mod's mixin shadows it as a plain static field.
    public static EntityDataAccessor<Integer> DATA_mode = SynchedEntityData.m_135353_(ProjectileSlashEntity.class, EntityDataSerializers.f_135028_);

    @Override
    protected void m_8097_() { // defineSynchedData
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_mode, 0);
    }

    @Override
    public void m_7380_(CompoundTag compound) { // addAdditionalSaveData
        super.m_7380_(compound);
        compound.m_128405_("Datamode", this.f_19804_.m_135370_(DATA_mode));
    }

    @Override
    public void m_7378_(CompoundTag compound) { // readAdditionalSaveData
        super.m_7378_(compound);
        if (compound.m_128441_("Datamode"))
            this.f_19804_.m_135381_(DATA_mode, compound.m_128451_("Datamode"));
    }

    @Override
    public void m_6075_() { // baseTick
        super.m_6075_();
    }
}
