package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.DomainExpansionOnEffectActiveTickProcedure;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Domain Expansion Tick Mixin.
 * Target: DomainExpansionOnEffectActiveTickProcedure.execute()
 *
 * Called every tick while the entity has the DOMAIN_EXPANSION effect active.
 *
 * Strategy:
 * - HEAD: Prevent auto-cancel for Sukuna domains
 * - TAIL: Keep the cancel counter reset and log domain stats
 */
@Mixin(value = DomainExpansionOnEffectActiveTickProcedure.class, remap = false)
public class DomainExpansionTickMixin {

    /**
     * [HEAD] Prevent auto-cancel for Sukuna domains.
     * Uses persistent data to check if the domain should persist.
     * 
     * The entity counts as a Sukuna user when its curse technique is 1; the
     * custom domain is considered active when the 'sukuna_domain_active' tag is set.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = false)
    private static void preventSukunaAutoCancel(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        // Mixin hands the target's arguments straight through, so a null entity would throw on the
        // capability lookup below.
        if (entity == null)
            return;

        // Check if this is a Sukuna user using the capability
        boolean isSukuna = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(cap -> cap.PlayerCurseTechnique == 1)
                .orElse(false);

        // Only curse technique 1 is affected; every other entity leaves the domain lifecycle
        // untouched.
        if (!isSukuna) {
            return;
        }

        // Check if our custom domain is active
        boolean isCustomDomainActive = entity.getPersistentData().m_128471_("sukuna_domain_active");

        // Both conditions are needed: a technique-1 user without the 'sukuna_domain_active' tag
        // keeps the normal auto-cancel behaviour.
        if (isCustomDomainActive) {
            // Force cnt_domain_cancel to 0 at the START of the tick
            entity.getPersistentData().m_128347_("cnt_domain_cancel", 0.0);

            // Also prevent power-based cancellation
            if (entity instanceof Player) {
                // This key is written only for players; other entities never get it touched.
                entity.getPersistentData().m_128347_("PlayerCursePowerChange", 0.0);
            }

            // f_19797_ counts ticks, so at 20 ticks per second a remainder of 0 mod 100 gives one
            // line every 5 seconds.
            if (entity.f_19797_ % 100 == 0) { // Log every 5 seconds to avoid spam
                JujutsuFaith.LOGGER.debug("[DomainTickMixin] Preventing auto-cancel for Sukuna domain, cnt_domain_cancel reset to 0");
            }
        }
    }

    /**
     * [TAIL] Keep the Sukuna domain from cancelling and track active state.
     * This runs AFTER the domain lifecycle code to maintain our custom state.
     */
    @Inject(method = "execute", at = @At("TAIL"), cancellable = false)
    private static void afterDomainTick(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        if (entity == null)
            return;

        // Check if this is a Sukuna user using the capability
        boolean isSukuna = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(cap -> cap.PlayerCurseTechnique == 1)
                .orElse(false);

        if (!isSukuna) {
            return;
        }

        // Check if our custom domain is active
        boolean isCustomDomainActive = entity.getPersistentData().m_128471_("sukuna_domain_active");

        // Resetting at both HEAD and TAIL means any increment the procedure makes within a tick is
        // wiped before the next tick reads it.
        if (isCustomDomainActive) {
            // Reset cnt_domain_cancel at the END of the tick too
            // The original procedure may have incremented it during this tick
            entity.getPersistentData().m_128347_("cnt_domain_cancel", 0.0);

            // Report the remaining DOMAIN_EXPANSION duration
            if (entity instanceof LivingEntity livingEntity) {
                MobEffect domainEffect = JujutsucraftModMobEffects.DOMAIN_EXPANSION.get();

                // The effect is looked up twice below; the check here keeps the second lookup from
                // returning no instance.
                if (livingEntity.m_21023_(domainEffect)) {
                    int duration = livingEntity.m_21124_(domainEffect).m_19557_();
                    int amplifier = livingEntity.m_21124_(domainEffect).m_19564_();

                    // Log only every 10 seconds to avoid spam
                    if (entity.f_19797_ % 200 == 0) {
                        // 200 ticks at 20 per second is one line every 10 seconds; the duration
                        // shown is whatever remains at that tick.
                        JujutsuFaith.LOGGER.debug("[DomainTickMixin] Sukuna domain active: {} ticks remaining (amplifier={})", duration, amplifier);
                    }
                }
            }
        }
    }
}
