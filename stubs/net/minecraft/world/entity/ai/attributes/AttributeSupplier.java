// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    final Map<Attribute, Double> values;

    private AttributeSupplier(Map<Attribute, Double> values) {
        this.values = values;
    }

    public static Builder m_22244_() { // builder
        return new Builder();
    }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder m_22266_(Attribute a) { // add
            values.put(a, a.m_22082_());
            return this;
        }

        public Builder m_22268_(Attribute a, double v) { // add
            values.put(a, v);
            return this;
        }

        public AttributeSupplier m_22265_() { // build
            return new AttributeSupplier(new LinkedHashMap<>(values));
        }
    }
}
