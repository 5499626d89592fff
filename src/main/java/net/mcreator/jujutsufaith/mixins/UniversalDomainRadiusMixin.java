package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.DomainExpansionOnEffectActiveTickProcedure;
import net.mcreator.jujutsufaith.capability.DomainControlCapability;
import net.mcreator.jujutsufaith.events.DomainRadiusOverrideHandler;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * MIXIN: Per-caster domain radius.
 *
 * Redirects DomainExpansionRadius reads in DomainExpansionOnEffectActiveTickProcedure:
 * 1. Entities with our domain control capability use their own radius.
 * 2. Other entities with the Domain Expansion effect use the NPC radius
 * override, capped at 50.
 * 3. Everything else keeps the map's radius.
 */
@Mixin(value = DomainExpansionOnEffectActiveTickProcedure.class, remap = false, priority = 1000)
public class UniversalDomainRadiusMixin {

    /**
     * Set at HEAD so the static redirect, which only receives the MapVariables instance, can find
     * the entity being ticked, including inside lambdas run synchronously during execute.
     */
    private static final ThreadLocal<Entity> currentEntity = new ThreadLocal<>();

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void captureEntity(LevelAccessor world, double x, double y, double z,
            Entity entity, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        currentEntity.set(entity);
    }

    /**
     * Lambdas listed by synthetic name; require = 0 means a missing one is skipped silently rather
     * than failing the mixin load.
     */
    @Redirect(method = { "execute", "lambda$execute$0", "lambda$execute$1",
            "lambda$execute$2" }, at = @At(value = "FIELD", target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$MapVariables;DomainExpansionRadius:D"), require = 0, remap = false)
    private static double redirectDomainRadius(
            net.mcreator.jujutsucraft.network.JujutsucraftModVariables.MapVariables instance) {
        // Null when the read happens outside an execute call on this thread, such as a lambda run
        // later or elsewhere.
        Entity entity = currentEntity.get();
        if (entity == null)
            return instance.DomainExpansionRadius;

        // PATH 1: Has our capability → skill-specific override (same for all entities)
        DomainControlCapability.IDomainControl cap = entity.getCapability(DomainControlCapability.INSTANCE).resolve().orElse(null);
        // Capability holders take precedence over the NPC override even when they also carry the
        // Domain Expansion effect.
        if (cap != null) {
            // While the Domain Expansion effect is active, amplifier 0 uses the closed
            // radius; higher amplifiers use the domain radius capped at 20 and divided by 9.
            if (entity instanceof LivingEntity living
                    && living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
                // Non-null here because m_21023_ just confirmed the effect is present.
                MobEffectInstance domEffect = living.m_21124_(
                        JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
                int effectAmp = domEffect.m_19564_();
                // Example: domain radius 30 at amplifier 1 gives min(30, 20) / 9 ≈ 2.22; domain
                // radius 9 gives 1.0. Amplifier 0 ignores the domain radius entirely.
                double customRadius = effectAmp > 0
                        ? Math.min(cap.getDomainRadius(), 20.0) / 9.0
                        : cap.getClosedDomainRadius();
                return customRadius;
            }
            // Without the effect the uncapped domain radius is returned as is.
            return cap.getDomainRadius();
        }

        // PATH 2: No capability but entity is in Domain Expansion.
        // Use the NPC radius override, capped at 50.
        if (entity instanceof LivingEntity living
                && living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            // Example: an override of 80 yields 50; values under 50, including 0 or negatives,
            // pass through unchanged.
            return Math.min(DomainRadiusOverrideHandler.npcRadiusOverride, 50.0);
        }

        // PATH 3: Everything else → vanilla behavior
        return instance.DomainExpansionRadius;
    }

    /**
     * Clears the caster so a later read outside execute falls back to the map radius instead of
     * using a stale entity.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void cleanup(LevelAccessor world, double x, double y, double z,
            Entity entity, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        currentEntity.remove();
    }

}
