package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsufaith.events.DomainLifecycleManager;
import net.mcreator.jujutsufaith.init.ModGameRules;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Universal Domain Expansion Buffs Procedure
 * <p>
 * Applies automatic cooldown reductions to ALL living domain expanders
 * ONLY if they won the domain clash (or no one else joined).
 * Losers in domain clashes do NOT receive buffs.
 */
public class UniversalDomainBuffsProcedure {

    public static void execute(Level world, Entity entity) {
        if (entity == null || !entity.m_6084_() || !(entity instanceof LivingEntity))
            return;
        LivingEntity living = (LivingEntity) entity;

        // Check if domain buffs are enabled
        if (!world.m_46469_().m_46207_(ModGameRules.JJF_ENABLE_DOMAIN_BUFFS))
            return;

        // Apply buffs only if entity has Domain Expansion effect
        if (!living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()))
            return;

        // Only apply buffs if entity is actually inside their own domain
        if (!DomainLifecycleManager.isInsideOwnDomain(entity))
            return;

        // Check domain clash result - only winners get buffs
        double clashValue = entity.getPersistentData().m_128459_("domain_clash");
        // Any value at or below 0 counts as won; the == 0 check below is already covered by this.
        boolean clashWon = clashValue <= 0.0; // non-positive value counts as won

        if (!(clashValue == 0 || clashWon))
            return;


        // Apply buff 1: Universal Domain Cooldown Reduction
        applyUniversalCooldownReduction(living, entity, world);
    }

    /**
     * Universal Domain Cooldown Reduction for ALL domain expanders
     * Reduces the cooldown by a percentage once every configured interval
     */
    private static void applyUniversalCooldownReduction(LivingEntity living, Entity entity, Level world) {
        // Check if entity has cooldown effect
        if (!living.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME.get())) {
            return; // No cooldown to reduce
        }

        // Get current cooldown effect
        MobEffectInstance cooldownEffect = living.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
        int currentDuration = cooldownEffect.m_19557_();
        int amplifier = cooldownEffect.m_19564_();

        // Get configuration values
        int reductionInterval = world.m_46469_().m_46215_(ModGameRules.JJF_DOMAIN_COOLDOWN_INTERVAL);
        int reductionPercentage = world.m_46469_().m_46215_(ModGameRules.JJF_DOMAIN_COOLDOWN_REDUCTION);

        // Validate config values
        if (reductionInterval <= 0)
            reductionInterval = 20; // Default 1 second
        if (reductionPercentage < 0)
            reductionPercentage = 0;
        if (reductionPercentage > 100)
            reductionPercentage = 100;

        // Check if we should apply cooldown reduction this tick
        if (currentDuration > 20 && reductionInterval > 0 && entity.f_19797_ % reductionInterval == 0) {

            // Calculate new cooldown duration
            int percentageMultiplier = 100 - reductionPercentage;
            if (percentageMultiplier <= 0) {
                // 100% reduction = remove cooldown completely
                living.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
                return;
            }

            // Apply percentage reduction with overflow protection
            long newDurationLong = ((long) currentDuration * percentageMultiplier) / 100L;
            int newDuration = (int) Math.max(10L, newDurationLong);

            // Remove old effect and add reduced version
            living.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());

            // Only add if more than the minimum duration is left
            if (newDuration > 10) {
                living.m_7292_(new MobEffectInstance(
                        JujutsucraftModMobEffects.COOLDOWN_TIME.get(),
                        newDuration,
                        amplifier,
                        false,
                        false
                ));
            }
        }
    }
}
