package net.mcreator.jujutsufaith.init;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Keys stay null until init's queued work has run, so every getter checks for null and falls back
 * to the same default the rule is given.
 */
public class RCTGameRules {

    // Game rules with null safety
    public static GameRules.Key<GameRules.BooleanValue> USE_RCT_MASTERY_SYSTEM;
    /**
     * Stored as a percentage: 100 gives 1.0 and 150 gives 1.5 from getXPMultiplier.
     */
    public static GameRules.Key<GameRules.IntegerValue> RCT_XP_MULTIPLIER;
    public static GameRules.Key<GameRules.BooleanValue> ENABLE_BURNOUT_HEALING;
    /**
     * A value of -1 is the default, and getSetRCTLevel returns -1 on failure as well, so callers
     * cannot distinguish the two.
     */
    public static GameRules.Key<GameRules.IntegerValue> SET_RCT_LEVEL;

    /**
     * Initialize game rules - call this in your mod's CommonSetup event
     */
    public static void init(FMLCommonSetupEvent event) {
        // Registration is queued through enqueueWork so it runs on the main thread after parallel
        // setup, instead of concurrently with other mods.
        event.enqueueWork(() -> {
            // useRCTMasterySystem
            // Default: true (mastery system enabled)
            USE_RCT_MASTERY_SYSTEM = GameRules.m_46189_(
                    "useRCTMasterySystem",
                    GameRules.Category.PLAYER,
                    GameRules.BooleanValue.m_46250_(true)
            );

            // rctXPMultiplier
            // Default: 100 (100% = normal XP)
            RCT_XP_MULTIPLIER = GameRules.m_46189_(
                    "rctXPMultiplier",
                    GameRules.Category.PLAYER,
                    GameRules.IntegerValue.m_46312_(100)
            );

            // enableBurnoutHealing
            // Default: true
            ENABLE_BURNOUT_HEALING = GameRules.m_46189_(
                    "enableBurnoutHealing",
                    GameRules.Category.PLAYER,
                    GameRules.BooleanValue.m_46250_(true)
            );

        // setRCTLevel
        // Default: -1 (disabled)
            SET_RCT_LEVEL = GameRules.m_46189_(
                    "setRCTLevel",
                    GameRules.Category.PLAYER,
                    GameRules.IntegerValue.m_46312_(-1)
            );
        });
    }

    // ========== HELPER METHODS (Null-Safe) ==========

    public static boolean isMasterySystemEnabled(Level level) {
        // Returns true before init has finished, matching the rule's default.
        if (USE_RCT_MASTERY_SYSTEM == null) return true;  // Default if not initialized
        try {
            return level.m_46469_().m_46207_(USE_RCT_MASTERY_SYSTEM);
        } catch (Exception e) {
            return true;  // Safe fallback
        }
    }

    /**
     * Get XP multiplier (returns 1.0 if game rule not initialized)
     */
    public static double getXPMultiplier(Level level) {
        // 1.0 matches the default rule value of 100.
        if (RCT_XP_MULTIPLIER == null) return 1.0;  // Default if not initialized
        try {
            int multiplier = level.m_46469_().m_46215_(RCT_XP_MULTIPLIER);
            // Divided as a double, so 150 gives 1.5 and 0 gives 0.0; a negative rule value gives a
            // negative multiplier.
            return multiplier / 100.0;  // Convert percentage to multiplier
        } catch (Exception e) {
            return 1.0;  // Safe fallback
        }
    }

    /**
     * Check if burnout healing is enabled (returns true if game rule not initialized)
     */
    public static boolean isBurnoutHealingEnabled(Level level) {
        if (ENABLE_BURNOUT_HEALING == null) return true;  // Default if not initialized
        try {
            return level.m_46469_().m_46207_(ENABLE_BURNOUT_HEALING);
        } catch (Exception e) {
            return true;  // Safe fallback
        }
    }

    /**
     * Get the set RCT level (returns -1 if game rule not initialized)
     */
    public static int getSetRCTLevel(Level level) {
        // -1 matches the default rule value.
        if (SET_RCT_LEVEL == null) return -1;  // Default if not initialized
        try {
            return level.m_46469_().m_46215_(SET_RCT_LEVEL);
        } catch (Exception e) {
            return -1;  // Safe fallback
        }
    }
}
