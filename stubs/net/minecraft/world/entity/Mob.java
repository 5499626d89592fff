// Stand-in for Minecraft's net.minecraft.world.entity.Mob: only the members this mod calls. Target and no-AI flag.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    public int f_21364_; // xpReward
    private final net.minecraft.world.entity.ai.navigation.PathNavigation navigation = new net.minecraft.world.entity.ai.navigation.PathNavigation();

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_21552_() { // createMobAttributes
        return LivingEntity.m_21183_().m_22266_(Attributes.f_22277_).m_22266_(Attributes.f_22282_);
    }

    public LivingEntity m_5448_() { return target; } // getTarget
    public net.minecraft.world.entity.ai.navigation.PathNavigation m_21573_() { return navigation; } // getNavigation
    public void m_6710_(LivingEntity t) { target = t; } // setTarget
    public boolean m_21525_() { return noAi; } // isNoAi
    public void m_21557_(boolean v) { noAi = v; } // setNoAi
    public void m_21530_() { persistenceRequired = true; } // setPersistenceRequired
    public boolean m_21532_() { return persistenceRequired; } // isPersistenceRequired

    /**
     * Does nothing here, while Minecraft uses this step to drop or pull a leash.
     */
    public void m_21373_() { // tickLeash
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().m_5776_() && !m_213877_()) m_21373_();
    }

    @Override
    public void m_8107_() {
        if (!noAi) super.m_8107_();
    }
}
