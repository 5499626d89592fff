// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.*;

public class AttributeInstance {
    private final Attribute attribute;
    private double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute, double base) {
        this.attribute = attribute;
        this.base = base;
    }

    public Attribute m_22099_() { return attribute; } // getAttribute
    public double m_22115_() { return base; } // getBaseValue
    public void m_22100_(double v) { base = v; } // setBaseValue

    /**
     * Unlike Minecraft, the result is not clamped to the attribute's range and is recomputed on
     * every call.
     */
    public double m_22135_() { // getValue
        double v = base;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) v += m.m_22218_();
        double r = v;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) r += v * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) r *= 1.0 + m.m_22218_();
        return r;
    }

    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); } // getModifier
    public boolean m_22109_(AttributeModifier m) { return modifiers.containsKey(m.m_22209_()); } // hasModifier

    public void m_22118_(AttributeModifier m) { // addPermanentModifier
        if (modifiers.putIfAbsent(m.m_22209_(), m) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }

    /**
     * Same as a permanent modifier here; Minecraft keeps transient ones out of saved data.
     */
    public void m_22125_(AttributeModifier m) { m_22118_(m); } // addTransientModifier
    public void m_22120_(UUID id) { modifiers.remove(id); } // removeModifier
    public void m_22130_(AttributeModifier m) { modifiers.remove(m.m_22209_()); } // removeModifier
    public Set<AttributeModifier> m_22122_() { return new HashSet<>(modifiers.values()); } // getModifiers
}
