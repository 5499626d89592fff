// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.SukunaFushiguroEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class SukunaFushiguroEntity extends Monster {
    public SukunaFushiguroEntity(EntityType<? extends SukunaFushiguroEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Never saved to NBT here, unlike MCreator entities; reloading resets it to false.
     */
    public static final EntityDataAccessor<Boolean> DATA_world_cut = SynchedEntityData.m_135353_(SukunaFushiguroEntity.class, EntityDataSerializers.f_135035_);

    @Override
    protected void m_8097_() { // defineSynchedData
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_world_cut, false);
    }
}
