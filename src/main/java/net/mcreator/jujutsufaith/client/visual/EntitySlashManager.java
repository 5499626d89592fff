package net.mcreator.jujutsufaith.client.visual;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Client-side store of the slash marks shown on entities, keyed by entity UUID. tick() is called
 * once per client tick: it ages every mark, drops the expired ones and forgets entities that have
 * no marks left.
 */
public final class EntitySlashManager {
    /**
     * A plain HashMap, so every access goes through the synchronized static methods, which share
     * the class lock.
     */
    private static final Map<UUID, List<SlashEffect>> SLASHES = new HashMap<>();

    private EntitySlashManager() {}

    public static synchronized void addSlash(UUID entityId, SlashEffect slash) {
        // Null ids and null marks are dropped, so the map never holds a null key and tick() never
        // meets a null mark.
        if (entityId == null || slash == null)
            return;
        SLASHES.computeIfAbsent(entityId, k -> new ArrayList<>()).add(slash);
    }

    public static synchronized void tick() {
        Iterator<Map.Entry<UUID, List<SlashEffect>>> it = SLASHES.entrySet().iterator();
        while (it.hasNext()) {
            List<SlashEffect> list = it.next().getValue();
            // Ageing and the expiry check happen in one pass, so a mark with lifetime 1 is removed
            // on its first tick.
            list.removeIf(s -> {
                s.tick();
                return s.isExpired();
            });
            // Removing through the iterator avoids a ConcurrentModificationException while the
            // entry set is being walked.
            if (list.isEmpty())
                it.remove();
        }
    }
}
