package net.mcreator.jujutsufaith.config;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Runtime state only: it lives in memory and resets to enabled with no overrides on every restart.
 */
public class SukunaDominanceConfig {
	
    private static boolean globalEnabled = true;
    /**
     * Plain HashMap with no synchronisation; calls are expected from one thread.
     */
    private static final Map<UUID, Boolean> playerOverrides = new HashMap<>();
    
    /**
     * Check if Sukuna's dominance is enabled for a player
     */
    public static boolean isDominanceEnabled(UUID sukunaUUID) {
        // Check player override first
        if (playerOverrides.containsKey(sukunaUUID)) {
            // A per-player override wins over the global flag, even when the override is false
            // while the global flag is true.
            return playerOverrides.get(sukunaUUID);
        }
        // Fall back to global setting
        return globalEnabled;
    }
    
    /**
     * Set global dominance enable/disable
     */
    public static void setGlobalEnabled(boolean enabled) {
        globalEnabled = enabled;
    }
    
    /**
     * Set player-specific override
     */
    public static void setPlayerOverride(UUID playerUUID, Boolean enabled) {
        // Passing null clears the override, so the player follows the global setting again.
        if (enabled == null) {
            playerOverrides.remove(playerUUID);
        } else {
            playerOverrides.put(playerUUID, enabled);
        }
    }
    
    /**
     * Get global setting
     */
    public static boolean isGlobalEnabled() {
        return globalEnabled;
    }
    
    /**
     * Get all player overrides
     */
    public static Map<UUID, Boolean> getPlayerOverrides() {
        // Returns a copy, so callers cannot change the overrides through the returned map.
        return new HashMap<>(playerOverrides);
    }
}
