package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Mahito AI Handler
 *
 * Comportements :
 * - Toujours en Deep Concentration si HP < 20%
 * - Domain Expansion si combat > 60s
 * - Zone Bonus : Compte les coups portés si doté de Zone
 */
@Mod.EventBusSubscriber
public class MahitoAIHandler {

    @SubscribeEvent
    public static void onMahitoTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();

        // Only the server changes persistent data and effects.
        if (entity.m_9236_().m_5776_())
            return;
        if (!isMahito(entity))
            return;

        // ================================================================
        // 1. SURVIE - Deep Concentration (HP < 20%)
        // ================================================================
        float maxHealth = entity.m_21233_();
        float currentHealth = entity.m_21223_();

        // The check uses "at or below", so exactly 20% HP already counts.
        if (currentHealth <= maxHealth * 0.20f) {
            // Application continue de l'effet si HP bas pour forcer l'état défensif
            if (!entity.m_21023_(JujutsucraftModMobEffects.DEEP_CONCENTRATION.get())) {
                // It is reapplied only when absent, so an active effect's remaining duration is
                // never reset.
                entity.m_7292_(
                        new MobEffectInstance(JujutsucraftModMobEffects.DEEP_CONCENTRATION.get(), 10000, 0, false,
                                false));
            }
        }

        // ================================================================
        // 2. COMBAT PROLONGÉ - Domain Expansion
        // ================================================================
        if (entity instanceof Mob mob && mob.m_5448_() != null) {
            // Tracking du temps de combat
            double timer = entity.getPersistentData().m_128459_("MahitoFightTimer");
            // This handler has no tick throttle, so the timer counts every tick. 1200 means 60 s
            // of having a target.
            entity.getPersistentData().m_128347_("MahitoFightTimer", timer + 1);

            // Après 1 minute (1200 ticks) de combat
            if (timer >= 1200) {
                // Vérifier si pas déjà en domaine
                if (!entity.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
                    // While a domain is already active the timer is not reset. It keeps counting
                    // and triggers on the first tick after the domain ends.
                    entity.getPersistentData().m_128347_("skill", 1520);
                    entity.getPersistentData().m_128347_("MahitoFightTimer", 0); // Reset timer
                }
            }
        } else {
            // Reset timer si pas de cible (hors combat)
            if (entity.getPersistentData().m_128459_("MahitoFightTimer") > 0) {
                // Losing the target even briefly restarts the 60 s count.
                entity.getPersistentData().m_128347_("MahitoFightTimer", 0);
            }
        }
    }

    @SubscribeEvent
    public static void onDamageDealt(LivingDamageEvent event) {
        // Only damage from a Mahito with Zone active is counted. The counter only ever grows here.
        if (event.getSource().m_7639_() instanceof LivingEntity attacker && isMahito(attacker)) {
            boolean hasZone = attacker.m_21023_(JujutsucraftModMobEffects.ZONE.get());
            if (hasZone) {
                // Compte les coups portés sous Zone
                double flashes = attacker.getPersistentData().m_128459_("MahitoBlackFlashes");
                attacker.getPersistentData().m_128347_("MahitoBlackFlashes", flashes + 1);
            }
        }
    }

    private static boolean isMahito(LivingEntity entity) {
        if (entity == null)
            return false;
        ResourceLocation entityID = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // This matches any entity type whose path contains "mahito", in any namespace.
        return entityID != null && entityID.m_135815_().contains("mahito");
    }
}
