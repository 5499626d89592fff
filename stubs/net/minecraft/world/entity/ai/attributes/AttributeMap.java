// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeMap: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.values.forEach((a, v) -> instances.put(a, new AttributeInstance(a, v)));
    }

    public AttributeInstance m_22146_(Attribute a) { return instances.get(a); } // getInstance
    public boolean m_22171_(Attribute a) { return instances.containsKey(a); } // hasAttribute
    /**
     * A missing attribute throws NullPointerException here; Minecraft throws
     * IllegalArgumentException.
     */
    public double m_22181_(Attribute a) { return instances.get(a).m_22135_(); } // getValue
    public double m_22185_(Attribute a) { return instances.get(a).m_22115_(); } // getBaseValue
}
