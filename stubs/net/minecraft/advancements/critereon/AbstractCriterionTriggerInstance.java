// Stand-in for Minecraft's net.minecraft.advancements.critereon.AbstractCriterionTriggerInstance.
package net.minecraft.advancements.critereon;

import net.minecraft.resources.ResourceLocation;

public abstract class AbstractCriterionTriggerInstance {
    private final ResourceLocation criterion;
    /**
     * Never read here; Minecraft exposes and serializes this predicate.
     */
    private final ContextAwarePredicate player;

    public AbstractCriterionTriggerInstance(ResourceLocation criterion, ContextAwarePredicate player) {
        this.criterion = criterion;
        this.player = player;
    }

    public ResourceLocation m_7294_() { return criterion; } // getCriterion
}
