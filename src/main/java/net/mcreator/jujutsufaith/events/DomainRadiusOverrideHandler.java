package net.mcreator.jujutsufaith.events;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.capability.DomainControlCapability;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Manages domain radius override for NPCs.
 * <p>
 * Player domains are left to the Mixin; this handler does not change the
 * global radius for them.
 * <p>
 * For NPCs:
 * - When first NPC domain spawns in a world, save original radius and set NPC radius
 * - When last NPC domain expires in that world, restore original radius
 * - Each world is tracked separately
 */
@Mod.EventBusSubscriber
public class DomainRadiusOverrideHandler {

    /**
     * Radius override for NPC domains.
     */
    public static volatile double npcRadiusOverride = 23.0;

    /**
     * Per-world backup: stores the original radius before NPC override was set.
     */
    private static final Map<ResourceKey<Level>, StoredRadius> worldBackup = new HashMap<>();

    /**
     * Per-world count of active NPC domain effects.
     */
    private static final Map<ResourceKey<Level>, Integer> npcDomainCount = new HashMap<>();

    /**
     * Checks if there is an active NPC domain in the given world.
     */
    public static boolean hasActiveNpcDomain(ResourceKey<Level> worldKey) {
        // A world with no entry counts as zero, so a world that has never seen an NPC domain
        // reports false.
        return npcDomainCount.getOrDefault(worldKey, 0) > 0;
    }

    /**
     * Holds the world's radius as it was before the first NPC domain in that world overrode it.
     */
    private record StoredRadius(double originalRadius) {
    }

    // ========== Event Handlers ==========

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDomainEffectAdded(MobEffectEvent.Added event) {
        MobEffectInstance effect = event.getEffectInstance();
        if (effect == null)
            return;

        // Only the domain expansion effect is tracked; every other effect passes through
        // untouched.
        if (effect.m_19544_() != JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())
            return;

        LivingEntity entity = event.getEntity();
        // Client-side copies are skipped so the count and the saved radius change only once, on
        // the server.
        if (entity.m_9236_().m_5776_())
            return;

        ResourceKey<Level> worldKey = entity.m_9236_().m_46472_();
        JujutsucraftModVariables.MapVariables mapVars = JujutsucraftModVariables.MapVariables
                .get(entity.m_9236_());

        // Entities carrying the DomainControlCapability are treated as players
        boolean isPlayer = entity.getCapability(DomainControlCapability.INSTANCE).resolve().orElse(null) != null;

        if (isPlayer) {
            // Player domain: let Mixin handle it. Do NOT touch the global.
            JujutsuFaith.LOGGER.info("[RadiusOverride] Player domain (ignored global), using mixin for {}",
                    entity.m_7755_().getString());
            return;
        }

        // NPC domain: override the global radius, keeping the original for restore
        if (!worldBackup.containsKey(worldKey)) {
            // Only the first NPC domain in a world saves the radius; later ones would otherwise
            // save the overridden value and the true original would be lost.
            worldBackup.put(worldKey, new StoredRadius(mapVars.DomainExpansionRadius));
        }

        int count = npcDomainCount.getOrDefault(worldKey, 0);
        // Each newly added domain effect raises the count by one; refreshing an effect the NPC
        // already has does not count as another domain.
        if (event.getOldEffectInstance() == null)
            count++;
        npcDomainCount.put(worldKey, count);

        // Cap NPC radius to 50, regardless of config
        double npcRadius = Math.min(npcRadiusOverride, 50.0);
        // With npcRadiusOverride at 80 the radius becomes 50; at 23 it stays 23. There is no lower
        // bound.
        mapVars.DomainExpansionRadius = npcRadius;

        JujutsuFaith.LOGGER.info("[RadiusOverride] NPC domain +{} -> radius={} for {}", count, npcRadius,
                entity.m_7755_().getString());
    }

    /**
     * Runs at LOW priority, after most other listeners have handled the removal.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDomainEffectRemoved(MobEffectEvent.Remove event) {
        MobEffectInstance effect = event.getEffectInstance();
        if (effect == null)
            return;

        if (effect.m_19544_() != JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())
            return;

        // Removal and expiry share one path, so either way ends one NPC domain.
        decrementNpc(event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDomainEffectExpired(MobEffectEvent.Expired event) {
        MobEffectInstance effect = event.getEffectInstance();
        if (effect == null)
            return;

        if (effect.m_19544_() != JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())
            return;

        decrementNpc(event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDomainHolderLeft(EntityLeaveLevelEvent event) {
        // An NPC discarded or unloaded with its domain still on never loses the effect, so leaving
        // the world ends its domain here.
        if (event.getEntity() instanceof LivingEntity living
                && living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()))
            decrementNpc(living);
    }

    private static void decrementNpc(LivingEntity entity) {
        // Matches the server-only rule in onDomainEffectAdded so both sides of the count stay in
        // step.
        if (entity.m_9236_().m_5776_())
            return;

        // Only handle NPC domains
        boolean isPlayer = entity.getCapability(DomainControlCapability.INSTANCE)
                .resolve().orElse(null) != null;
        if (isPlayer)
            return;

        ResourceKey<Level> worldKey = entity.m_9236_().m_46472_();
        StoredRadius stored = worldBackup.get(worldKey);

        // Without a saved radius this world has no override in place, so a stray removal cannot
        // push the count negative.
        if (stored == null) {
            // No NPC domain was active — nothing to restore
            return;
        }

        int count = npcDomainCount.getOrDefault(worldKey, 0) - 1;

        // With one domain left, count becomes 0 here; at or below zero the world's entries are
        // cleared and the saved radius is written back.
        if (count <= 0) {
            // Last NPC domain expiring — restore original radius for this world
            npcDomainCount.remove(worldKey);
            worldBackup.remove(worldKey);

            JujutsucraftModVariables.MapVariables mapVars = JujutsucraftModVariables.MapVariables
                    .get(entity.m_9236_());
            mapVars.DomainExpansionRadius = stored.originalRadius;

            JujutsuFaith.LOGGER.info("[RadiusOverride] Last NPC domain expired, restored radius to {}",
                    stored.originalRadius);
        } else {
            // Example: three active domains, one ends, the count becomes 2 and the NPC radius
            // stays in force.
            npcDomainCount.put(worldKey, count);
            JujutsuFaith.LOGGER.info("[RadiusOverride] NPC domain expired, {} remaining", count);
        }
    }
}
