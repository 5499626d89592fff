// Stand-in for Minecraft's net.minecraft.advancements.critereon.SimpleCriterionTrigger: triggering awards every loaded
// advancement criterion that uses this trigger and whose instance passes the test.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonObject;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

import java.util.Map;
import java.util.function.Predicate;

public abstract class SimpleCriterionTrigger<T extends AbstractCriterionTriggerInstance> implements CriterionTrigger<T> {
    protected abstract T m_7214_(JsonObject json, ContextAwarePredicate player, DeserializationContext context); // createInstance

    protected void m_66234_(ServerPlayer player, Predicate<T> test) { // trigger
        String id = m_7295_().toString();
        for (Advancement adv : player.f_8924_.m_129889_().m_136028_()) {
            for (Map.Entry<String, String> c : adv.criterionTriggers().entrySet()) {
                if (!c.getValue().equals(id)) continue;
                // Rebuilt from JSON each trigger, player predicate ANY; Minecraft builds instances
                // once at load and tests the player predicate too.
                T instance = m_7214_(adv.criterionConditions(c.getKey()), ContextAwarePredicate.f_285567_, new DeserializationContext());
                if (test.test(instance)) player.m_8960_().m_135988_(adv, c.getKey());
            }
        }
    }
}
