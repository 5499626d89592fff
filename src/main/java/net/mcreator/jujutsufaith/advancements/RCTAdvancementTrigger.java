/*
 * Custom advancement criterion that unlocks whenever code calls trigger(player). Advancement JSON
 * is matched to it through its fixed ID, and it ignores any extra conditions there. Any level
 * argument is ignored, so each listening criterion for the player passes.
 */
package net.mcreator.jujutsufaith.advancements;

import com.google.gson.JsonObject;

import net.minecraft.advancements.critereon.AbstractCriterionTriggerInstance;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Custom advancement trigger for RCT level unlocks
 */
public class RCTAdvancementTrigger extends SimpleCriterionTrigger<RCTAdvancementTrigger.Instance> {
    
    /**
     * Single shared instance, guarded by the private constructor and registered once during common
     * setup.
     */
    public static final RCTAdvancementTrigger INSTANCE = new RCTAdvancementTrigger();
    private static final ResourceLocation ID = new ResourceLocation("jujutsufaith", "rct_advancement");
    
    private RCTAdvancementTrigger() {
    }
    
    /**
     * Advancement files name this criterion as "jujutsufaith:rct_advancement".
     */
    @Override
    public ResourceLocation m_7295_() {
        return ID;
    }
    
    /**
     * The JSON body is not read; only the player predicate passed in survives into the instance.
     */
    @Override
    protected Instance m_7214_(JsonObject json, ContextAwarePredicate predicate, 
                                DeserializationContext context) {
        return new Instance(ID, predicate);
    }
    
    public void trigger(ServerPlayer player) {
        // The always-true test means every criterion instance this player has for the trigger
        // completes together.
        this.m_66234_(player, instance -> true);
    }
    
    public static class Instance extends AbstractCriterionTriggerInstance {
        
        public Instance(ResourceLocation criterion, ContextAwarePredicate player) {
            super(criterion, player);
        }
        
        /**
         * The level is ignored, so this returns true for every input.
         */
        public boolean testLevel(int level) {
            return true; // Always passes, whatever the level
        }
        
        /**
         * The level argument is not used; every call builds the same instance, with the shared ID
         * and a fixed predicate.
         */
        public static Instance forLevel(int level) {
            return new Instance(ID, ContextAwarePredicate.f_285567_);
        }
    }
}
