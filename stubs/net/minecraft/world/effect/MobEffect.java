// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: only the members this mod calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The tick, duration-tick and removal hooks do nothing here, whereas the game's base class applies
 * vanilla effect logic and removes attribute modifiers.
 */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory m_19483_() { return category; } // getCategory
    public int m_19484_() { return color; } // getColor
    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; } // isBeneficial
    public boolean m_8093_() { return false; } // isInstantenous

    public void m_6742_(LivingEntity entity, int amplifier) { // applyEffectTick
    }

    public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) { // removeAttributeModifiers: the effect ended
    }

    public boolean m_6584_(int duration, int amplifier) { // isDurationEffectTick
        return false;
    }

    public String m_19481_() { // getDescriptionId
        var id = ForgeRegistries.MOB_EFFECTS.getKey(this);
        return id == null ? "effect.unregistered" : "effect." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override
    public String toString() {
        var id = ForgeRegistries.MOB_EFFECTS.getKey(this);
        return id == null ? super.toString() : id.toString();
    }
}
