package net.mcreator.jujutsufaith.config;

/**
 * Compile-time constants; changing any of them takes a rebuild, since nothing here reads a file.
 */
public class AutoDodgeConfig {

    // ===== BASIC SKILL CONFIGURATION =====

    /**
     * The technique ID for Naoya's auto-dodge skill
     */
    public static final double NAOYA_TECHNIQUE_ID = 19.0;

    /**
     * The skill slot number for the auto-dodge ability
     * Change this to assign the skill to a different slot
     */
    public static final double AUTO_DODGE_SKILL_SLOT = 21.0;

    /**
     * The unique skill ID for clone dodge
     */
    public static final double AUTO_DODGE_SKILL_ID = 1921.0;

    // ===== COST AND COOLDOWN =====

    /**
     * Cost per dodge in your custom mana system
     */
    public static final double DODGE_COST = 50.0;

    /**
     * Cooldown between dodges in ticks (20 ticks = 1 second)
     */
    public static final double DODGE_COOLDOWN_TICKS = 20.0;

    // ===== DODGE MECHANICS =====

    /**
     * Minimum distance clones can spawn from player (in blocks)
     */
    public static final double MIN_DODGE_DISTANCE = 3.0;

    /**
     * Maximum distance clones can spawn from player (in blocks)
     */
    public static final double MAX_DODGE_DISTANCE = 5.0;

    /**
     * Detection radius for finding threats (in blocks)
     */
    public static final double DETECTION_RADIUS = 5.0;

    /**
     * Range for melee attack detection (in blocks)
     */
    public static final double MELEE_DETECTION_RANGE = 4.0;

    /**
     * Dodge strategy: 0 = Random direction, 1 = Always behind player,
     * 2 = Away from threat, 3 = Perpendicular to threat line, 4 = Random with
     * preference behind
     */
    public static final int DODGE_STRATEGY = 0; // Random direction

    /**
     * Percentage chance clones appear behind player (0.0 to 1.0)
     * Only used when DODGE_STRATEGY allows it
     */
    public static final double BEHIND_DODGE_CHANCE = 0.5;

    /**
     * Enable safety checks to prevent dodging into walls/cliffs
     */
    public static final boolean ENABLE_SAFETY_CHECKS = true;

    // ===== THREAT DETECTION =====

    /**
     * Should auto-dodge detect and avoid projectiles?
     */
    public static final boolean DODGE_PROJECTILES = true;

    /**
     * Should auto-dodge detect and avoid melee attacks?
     */
    public static final boolean DODGE_MELEE = true;

    /**
     * Should auto-dodge trigger on taking damage (even without clear threat)?
     */
    public static final boolean DODGE_ON_DAMAGE = true;

    // ===== VISUAL EFFECTS =====

    /**
     * How long afterimages last (in ticks, 20 = 1 second)
     */
    public static final int AFTERIMAGE_DURATION_TICKS = 40;

    /**
     * Number of clones to spawn
     */
    public static final int AFTERIMAGE_COUNT = 1;

    /**
     * Slight offset between multiple clones (in blocks)
     */
    public static final double AFTERIMAGE_SPACING = 0.3;

    /**
     * Should clones fade out gradually?
     */
    public static final boolean AFTERIMAGE_FADE_OUT = true;

    /**
     * Play a sound when dodging
     */
    public static final boolean PLAY_DODGE_SOUND = true;

    /**
     * Sound effect ID to play (use sound that fits Naoya's speed)
     */
    public static final String DODGE_SOUND = "jujutsucraft:frame_set";

    /**
     * Pitch of the dodge sound (higher = faster sound)
     */
    public static final float DODGE_SOUND_PITCH = 1.5f;

    /**
     * Enable particle effects on duplication
     */
    public static final boolean ENABLE_PARTICLES = true;

    /**
     * Number of particles to spawn per clone
     */
    public static final int PARTICLE_COUNT = 10;

    /**
     * Enable glow indicator when auto-dodge is active
     */
    public static final boolean ENABLE_GLOW_INDICATOR = true;

    /**
     * How often the glow activates (in ticks, 20 = 1 second)
     */
    public static final int GLOW_PULSE_INTERVAL = 40;

    // ===== ADVANCED FEATURES =====

    /**
     * Show activation/deactivation status messages
     */
    public static final boolean SHOW_STATUS_MESSAGES = true;

    /**
     * Show cooldown timer message
     */
    public static final boolean SHOW_COOLDOWN_TIMER = true;

    /**
     * Grant temporary invulnerability frames on dodge (ticks)
     * 0 = disabled, positive number = frames
     */
    public static final int INVULNERABILITY_TICKS = 10;

    /**
     * How much damage resistance during invulnerability (0-4, 4 = immune)
     */
    public static final int INVULNERABILITY_STRENGTH = 4;

    /**
     * Cancel incoming damage when dodge is triggered
     */
    public static final boolean CANCEL_DAMAGE_ON_DODGE = true;

    /**
     * For melee detection: angle threshold (degrees) to consider threat
     * Lower = more precise, Higher = more sensitive
     */
    public static final double MELEE_FOV_THRESHOLD = 30.0;

    /**
     * Enable team awareness (don't dodge from allies)
     */
    public static final boolean TEAM_AWARE = true;

    /**
     * Allow dodging from environmental damage (falls, fire, etc)
     */
    public static final boolean BYPASS_ENVIRONMENTAL_DAMAGE = true;

    /**
     * Creative mode bypass
     */
    public static final boolean CREATIVE_MODE_BYPASS = true;

    // ===== DEBUG OPTIONS =====

    /**
     * Enable debug messages in the console
     */
    public static final boolean DEBUG_MODE = true;

    /**
     * Rate limit for dodge triggers per minute (0 = unlimited)
     */
    public static final int MAX_DODGES_PER_MINUTE = 0;

    // ===== BALANCING OPTIONS =====

    /**
     * Enable progressive cost scaling (cost increases if dodging frequently)
     */
    public static final boolean SCALING_COST = false;

    /**
     * Cost multiplier per consecutive dodge (if SCALING_COST = true)
     * Example: 1.5 = each dodge costs 50% more than the previous
     */
    public static final double COST_MULTIPLIER = 1.5;

    // ===== UTILITY METHODS =====

    /**
     * Get random distance within configured range
     */
    public static double getRandomDodgeDistance() {
        // Uniform in [MIN, MAX): with 3.0 and 5.0, a roll of 0.25 gives 3.0 + 0.25 * 2.0 = 3.5
        // blocks. MAX must not be below MIN or the result drops under MIN.
        return MIN_DODGE_DISTANCE + (Math.random() * (MAX_DODGE_DISTANCE - MIN_DODGE_DISTANCE));
    }

    /**
     * Check if clone should appear behind based on chance
     */
    public static boolean shouldDodgeBehind() {
        // Math.random() is in [0, 1), so 0.0 never dodges behind and 1.0 always does.
        return Math.random() < BEHIND_DODGE_CHANCE;
    }

    /**
     * Get dodge direction based on strategy
     */
    public static int getDodgeDirection() {
        // The returned code is the strategy number minus one, not the strategy itself: strategy 1
        // returns 0, strategy 4 returns 3. Callers must read the result by that shifted mapping.
        switch (DODGE_STRATEGY) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            default:
                // Strategy 0 and any unlisted value land here and pick 0 or 1 with even odds, so
                // an out-of-range DODGE_STRATEGY behaves like random instead of failing.
                return Math.random() < 0.5 ? 0 : 1; // Random pick between 0 and 1
        }
    }

    /**
     * Log debug message if debug mode is enabled
     */
    public static void debugLog(String message) {
        if (DEBUG_MODE) {
            // Writes to standard output, not a logger; DEBUG_MODE is a compile-time constant, so
            // the whole body is fixed at build time.
            System.out.println("[AUTO-DODGE] " + message);
        }
    }

    /**
     * Calculate actual cost based on consecutive dodges
     */
    public static double getEffectiveDodgeCost(int consecutiveDodges) {
        if (SCALING_COST) {
            // Cost grows geometrically: with 50 and 1.5, three consecutive dodges cost 50 * 1.5^3
            // = 168.75. Zero consecutive dodges gives the base cost; a negative count would give
            // less than base.
            return DODGE_COST * Math.pow(COST_MULTIPLIER, consecutiveDodges);
        }
        return DODGE_COST;
    }
}
