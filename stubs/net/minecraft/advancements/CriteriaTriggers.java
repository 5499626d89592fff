// Stand-in for Minecraft's net.minecraft.advancements.CriteriaTriggers: the registered criterion triggers by id.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

import java.util.HashMap;
import java.util.Map;

public class CriteriaTriggers {
    private static final Map<ResourceLocation, CriterionTrigger<?>> TRIGGERS = new HashMap<>();

    public static <T extends CriterionTrigger<?>> T m_10595_(T trigger) { // register
        if (TRIGGERS.containsKey(trigger.m_7295_())) throw new IllegalArgumentException("Duplicate criterion id " + trigger.m_7295_());
        TRIGGERS.put(trigger.m_7295_(), trigger);
        return trigger;
    }

    public static CriterionTrigger<?> m_10597_(ResourceLocation id) { // getCriterion
        return TRIGGERS.get(id);
    }
}
