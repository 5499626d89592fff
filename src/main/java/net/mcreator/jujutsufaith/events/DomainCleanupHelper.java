package net.mcreator.jujutsufaith.events;

import java.util.WeakHashMap;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Utility class to help with domain cleanup.
 */
@Mod.EventBusSubscriber
public class DomainCleanupHelper {

    /**
     * Weak keys let entities be collected; the tick purge also drops entries for entities that are
     * no longer alive.
     */
    private static final WeakHashMap<Entity, Double> customRadiusMap = new WeakHashMap<>();

    /**
     * Sets a custom cleanup radius for a specific entity's domain.
     */
    public static void setCustomCleanupRadius(Entity entity, double radius) {
        customRadiusMap.put(entity, radius);
        // Also remember it in persistent data
        entity.getPersistentData().m_128347_("cleanup_radius", radius);
        JujutsuFaith.LOGGER.debug("[CleanupHelper] Set cleanup radius {} for {}", radius, entity);
    }

    @SubscribeEvent
    public static void onWorldTick(TickEvent.LevelTickEvent event) {
        // Keep the map small by purging dead / null entities each tick
        if (event.phase != TickEvent.Phase.START) return;
        // Runs once per level tick at START, so with several levels loaded it runs more than once
        // per server tick.
        customRadiusMap.entrySet().removeIf(entry -> entry.getKey() == null || !entry.getKey().m_6084_());
    }

    /**
     * Prepares an entity for domain cleanup by storing necessary domain data.
     */
    public static void prepareForCleanup(Entity entity) {
        if (entity == null) return;

        // Read domain position data
        double x = entity.getPersistentData().m_128459_("x_pos_doma");
        double y = entity.getPersistentData().m_128459_("y_pos_doma");
        double z = entity.getPersistentData().m_128459_("z_pos_doma");
        double radius = entity.getPersistentData().m_128459_("cleanup_radius");

        // Store it as a custom data structure
        CompoundTag domainData = new CompoundTag();
        domainData.m_128347_("x", x);
        domainData.m_128347_("y", y);
        domainData.m_128347_("z", z);
        domainData.m_128347_("radius", radius);
        // Overwrites any earlier "custom_domain_data" with the current values.
        entity.getPersistentData().m_128365_("custom_domain_data", domainData);

        JujutsuFaith.LOGGER.debug("[CleanupHelper] prepareForCleanup: stored domain data for {}", entity);
    }
}
