package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsucraft.potion.PhysicalGiftedEffectMobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event handler for Physical Gifted effect
 * Automatically applies Regeneration III (amplifier 2) when Physical Gifted is active
 */
@Mod.EventBusSubscriber(modid = "jujutsufaith")
public class PhysicalGiftedEffectHandler {

    /**
     * @return always null; the effect is found by searching the active effects instead
     */
    private static PhysicalGiftedEffectMobEffect getPhysicalGiftedEffect() {
        // Kept returning null; the loops below identify the effect by its class instead.
        return null;
    }

    @SubscribeEvent
    public static void onLivingUpdate(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();

        // Find Physical Gifted effect by searching for the effect instance
        MobEffectInstance physicalGiftedInstance = null;

        // Check if entity has Physical Gifted effect
        for (MobEffectInstance effect : entity.m_21220_()) {
            // Matched by class, so any subclass effect also counts.
            if (effect.m_19544_() instanceof PhysicalGiftedEffectMobEffect) {
                physicalGiftedInstance = effect;
                break;
            }
        }

        if (physicalGiftedInstance != null) {
            // Check current Regeneration level
            MobEffectInstance regenEffect = entity.m_21124_(MobEffects.f_19605_);

            // Maintain Regeneration III (amplifier 2)
            if (regenEffect == null || regenEffect.m_19564_() < 2) {
                // Apply/refresh Regeneration III
                // Duration: 40 ticks (2 seconds, refresh while Gifted is active)
                entity.m_7292_(new MobEffectInstance(
                        MobEffects.f_19605_,
                        40, // 2 second duration (will refresh while Gifted active)
                        2, // Amplifier 2 = Regeneration III
                        false, // Not ambient
                        false, // No particles
                        true // Show icon
                ));
            } else if (regenEffect.m_19557_() < 20) {
                // Refresh if duration is running low (less than 1 second)
                entity.m_7292_(new MobEffectInstance(
                        MobEffects.f_19605_,
                        40, // Refresh to 2 seconds
                        2, // Keep amplifier 2
                        false,
                        false,
                        true
                ));
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END)
            return;

        net.minecraft.world.entity.player.Player player = event.player;

        // Find Physical Gifted effect by searching for the effect instance
        boolean hasPhysicalGifted = false;
        for (MobEffectInstance effect : player.m_21220_()) {
            if (effect.m_19544_() instanceof PhysicalGiftedEffectMobEffect) {
                hasPhysicalGifted = true;
                break;
            }
        }

        if (hasPhysicalGifted) {
            // Check current Regeneration effect
            MobEffectInstance regenEffect = player.m_21124_(MobEffects.f_19605_);
            // Players skip reapplying while Regeneration III has 30 or more ticks left; this check
            // differs from the 20-tick one used for all entities.
            if (regenEffect != null && regenEffect.m_19564_() >= 2 && regenEffect.m_19557_() >= 30) {
                // Already has sufficient Regen III, don't spam effects
                return;
            }

            // Apply/refresh Regeneration III
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19605_,
                    40, // Duration: 2 seconds (refreshes while active)
                    2, // Amplifier: 2 = Regeneration III
                    false, // Not ambient
                    false, // No particles
                    true // Show icon
            ));
        }
    }
}
