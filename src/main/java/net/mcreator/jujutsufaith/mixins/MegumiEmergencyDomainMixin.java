/*
 * Adds an emergency domain to the Megumi AI procedure. At HEAD, when a FushiguroMegumiEntity that
 * is not mid-skill drops to 20% health or less while a Mahoraga summon is pending, it switches to
 * skill 620, applies the cursed technique and domain effects, and heals 20% of max health. A hook
 * before each DespawnTenShadowsTechniqueProcedure call redirects skill 618 to 607. At TAIL, the
 * persistent flag emergency_domain_used is cleared once health exceeds 50%. That flag links the
 * three hooks.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.entity.FushiguroMegumiEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AIFushiguroMegumiProcedure;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIFushiguroMegumiProcedure.class, remap = false)
public class MegumiEmergencyDomainMixin {

    private static final Logger LOGGER = LoggerFactory.getLogger("MegumiAI");

    /**
     * Compared against current health divided by max health, a fraction from 0 to 1.
     */
    private static final double EMERGENCY_HP_THRESHOLD = 0.20; // 20% HP
    private static final double HP_RESTORATION_PERCENT = 0.20; // 20% HP restored
    /**
     * Effect duration in ticks; 6000 ticks at 20 per second is five minutes.
     */
    private static final int DOMAIN_DURATION = 6000; // ticks

    @Inject(method = "execute", at = @At("HEAD"))
    private static void interceptMahoragaSummon(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null || !(entity instanceof LivingEntity)) return;
        if (!(entity instanceof FushiguroMegumiEntity)) return;

        LivingEntity megumi = (LivingEntity) entity;

        // Only act while Megumi is not using a skill
        if (entity.getPersistentData().m_128459_("skill") != 0) {
            // A nonzero "skill" means another skill is in progress, so the trigger waits for it to
            // end.
            return;
        }

        // Skip if the emergency domain was already used
        if (entity.getPersistentData().m_128471_("emergency_domain_used")) {
            // The flag stays set until monitorDomainStatus sees health above 50%, so this fires at
            // most once per low-health stretch.
            return;
        }

        // Get Megumi's current HP percentage
        float currentHealth = megumi.m_21223_();
        float maxHealth = megumi.m_21233_();
        // Example: health 8 of 40 gives 0.2, which meets the threshold; healing 8 then brings it
        // to 16, 0.4, still below the 0.5 reset point.
        double healthPercent = currentHealth / maxHealth;

        // Check if HP is critical
        if (healthPercent <= EMERGENCY_HP_THRESHOLD && healthPercent > 0.0) {
            // Check if Megumi is currently trying to summon Mahoraga
            boolean wouldSummonMahoraga = entity.getPersistentData().m_128471_("flag_mahoraga") ||
                    entity.getPersistentData().m_128459_("TenShadowsTechnique14") >= 0;

            if (wouldSummonMahoraga) {
                LOGGER.debug("Megumi AI: EMERGENCY! HP Critical: {}%. Intercepting Mahoraga summon.",
                        String.format("%.1f", healthPercent * 100));

                // CANCEL Mahoraga summon
                entity.getPersistentData().m_128379_("flag_mahoraga", false);
                // Skill 620 replaces the summon for the rest of this execute call.
                entity.getPersistentData().m_128347_("skill", 620.0);
                entity.getPersistentData().m_128379_("emergency_domain_used", true);
                // Resets cnt_x so the new skill's step counter starts from zero.
                entity.getPersistentData().m_128347_("cnt_x", 0);

                // Apply Cursed Technique effect
                if (!megumi.m_9236_().m_5776_()) {
                    // Integer.MAX_VALUE duration keeps this effect on until something removes it.
                    megumi.m_7292_(new MobEffectInstance(
                            JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(),
                            Integer.MAX_VALUE, 0, false, false
                    ));
                }

                // Apply Domain Expansion effect
                if (!megumi.m_9236_().m_5776_()) {
                    megumi.m_7292_(new MobEffectInstance(
                            JujutsucraftModMobEffects.DOMAIN_EXPANSION.get(),
                            DOMAIN_DURATION, 0, false, false
                    ));
                }

                // Heal Megumi by 20% of max HP
                float healAmount = maxHealth * (float) HP_RESTORATION_PERCENT;
                megumi.m_5634_(healAmount);

                LOGGER.debug("Megumi AI: Domain forced! Restored {} HP, New HP: {}",
                        String.format("%.1f", healAmount),
                        String.format("%.1f%%", (megumi.m_21223_() / maxHealth) * 100));
            }
        }
    }

    /**
     * With shift BEFORE, this runs just before each call to
     * DespawnTenShadowsTechniqueProcedure.execute inside the target method.
     */
    @Inject(method = "execute", at = @At(
            value = "INVOKE",
            target = "Lnet/mcreator/jujutsucraft/procedures/DespawnTenShadowsTechniqueProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            shift = At.Shift.BEFORE
    ))
    private static void preventMahoragaSummonDuringEmergency(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null) return;

        // Check if we're in emergency domain state and trying to summon Mahoraga
        if (entity.getPersistentData().m_128471_("emergency_domain_used") &&
                entity.getPersistentData().m_128459_("skill") == 618.0) {

            LOGGER.debug("Megumi AI: Blocked Mahoraga summon - Emergency domain already used!");

            // Switch the skill away from the Mahoraga summon
            entity.getPersistentData().m_128347_("skill", 0.0);
            entity.getPersistentData().m_128379_("flag_mahoraga", false);
            // The skill ends at 607 and flag_mahoraga is cleared, so the 618 summon does not
            // continue.
            entity.getPersistentData().m_128347_("skill", 607.0);

            if (entity instanceof LivingEntity living && !living.m_9236_().m_5776_()) {
                living.m_7292_(new MobEffectInstance(
                        JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(),
                        Integer.MAX_VALUE, 0, false, false
                ));
            }
        }
    }

    @Inject(method = "execute", at = @At("TAIL"))
    private static void monitorDomainStatus(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null || !(entity instanceof LivingEntity)) return;
        if (!(entity instanceof FushiguroMegumiEntity)) return;

        LivingEntity megumi = (LivingEntity) entity;

        // Log when the emergency domain has ended
        if (entity.getPersistentData().m_128471_("emergency_domain_used") &&
                !megumi.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            // This repeats on every execute call while the flag stays set and the domain effect is
            // absent.
            LOGGER.debug("Megumi AI: Emergency domain has ended. Continuing normal combat.");
        }

        // Reset emergency flag if Megumi's HP is restored above 50%
        float currentHealth = megumi.m_21223_();
        float maxHealth = megumi.m_21233_();
        double healthPercent = currentHealth / maxHealth;

        // Requiring more than 50%, above the 20% threshold, stops the trigger from re-arming the
        // moment the heal lands.
        if (healthPercent > 0.50 && entity.getPersistentData().m_128471_("emergency_domain_used")) {
            entity.getPersistentData().m_128379_("emergency_domain_used", false);
            LOGGER.debug("Megumi AI: HP recovered above 50%. Emergency domain can be used again if needed.");
        }
    }
}
