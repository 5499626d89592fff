/*
 * Holds the mod's tunable settings as mutable static fields and keeps most of them in a Java
 * properties file at config/jujutsufaith.properties, a path resolved against the working
 * directory. loadConfig reads the file into the fields, or, when the file is absent, writes the
 * current field values out through saveConfig and leaves the fields untouched. saveConfig builds a
 * Properties object from the fields and stores it, and updateConfig overwrites the stored fields
 * from its arguments before saving. loadConfig and saveConfig must use identical key strings, or a
 * value saved under one key is read back as the default. Exceptions while loading or saving are
 * printed to standard error and not rethrown.
 */
package net.mcreator.jujutsufaith.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Every field is public, static and non-final, so any class may reassign it directly; such a
 * change stays in memory only until saveConfig writes it out.
 */
public class ModConfig {
	
    // ========================================
    // CORE ABILITY SETTINGS
    // ========================================
    
    public static boolean ABILITY_COOLDOWNS_ENABLED =
true;
    
    /**
     * Stored under worldSlashProtection; loadConfig uses Boolean.parseBoolean, so any value other
     * than a case-insensitive true, such as yes or 1, reads as false.
     */
    public static boolean WORLD_SLASH_PROTECTION = true;
    
    
    // ========================================
    // BLACK FLASH SETTINGS
    // ========================================
    
    public static boolean BLACK_FLASH_ENABLED = true;
    
    /**
     * Key blackFlashRequired, default 3; parsed with Integer.parseInt, so a value such as 3.0 or
     * an empty string throws and stops loadConfig at that line.
     */
    public static int BLACK_FLASH_REQUIRED = 3;
   
    /**
     * Key blackFlashGojoOnly, default true.
     */
    public static boolean BLACK_FLASH_GOJO_ONLY = true;
    
    
    // ========================================
    // CURSE REGENERATION SETTINGS
    // ========================================
    
    public static boolean CURSE_REGEN_ENABLED = true;
    
    /**
     * Key regenDuration, default 200; the parsed int is stored as given, so a negative number in
     * the file is kept.
     */
    public static int REGEN_DURATION = 200;
    
    // ========================================
    // DOMAIN EXPANSION SETTINGS
    // ========================================
    
    public static boolean DOMAIN_BURNOUT_ENABLED = true;
    
    /**
     * Key burnoutDuration, default 1200.
     */
    public static int BURNOUT_DURATION = 1200;
    
    public static boolean DOMAIN_CLASH_ENABLED = true;
    
    /**
     * The only double field; String.valueOf writes 40.0 as 40.0, and Double.parseDouble reads it
     * back unchanged.
     */
    public static double CLASH_RADIUS = 40.0;
    
    public static boolean DOMAIN_CLEANUP_ENABLED = true;
    
    /**
     * Key maxBlocksPerDomain, default 512; a number outside the int range makes parseInt throw.
     */
    public static int MAX_BLOCKS_PER_DOMAIN = 512;
    
    
    // ========================================
    // MAHITO SETTINGS
    // ========================================
    
    public static boolean MAHITO_IMMUNITY_ENABLED = true;
    
    /**
     * Key mahitoLowHPThreshold, default 0.1, read as a float.
     */
    public static float MAHITO_LOW_HP_THRESHOLD = 0.10f;

    /**
     * Key mahitoDeepConcentrationChance, default 0.05; the parsed float is stored as given, so a
     * value above 1.0 is kept.
     */
    public static float MAHITO_DEEP_CONCENTRATION_CHANCE = 0.05f;
    
    
    // ========================================
    // TAKAKO SETTINGS
    // ========================================
    
    public static boolean TAKAKO_DOMAIN_ENABLED = true;
    
    /**
     * Key takakoDamageInterval, default 40.
     */
    public static int TAKAKO_DAMAGE_INTERVAL = 40; // ticks between Takako soul damage
    
    /**
     * Key takakoDamageMultiplier; the default string 0.2 in loadConfig equals the 0.20f here.
     */
    public static float TAKAKO_DAMAGE_MULTIPLIER = 0.20f;
    
    
    // ========================================
    // YUTA SETTINGS
    // ========================================
    
    public static boolean YUTA_AI_ENABLED = true;
    
    /**
     * Key yutaParryChance; Float.parseFloat also accepts forms such as 4e-1 or 0.4f, which both
     * load as 0.4.
     */
    public static float YUTA_PARRY_CHANCE = 0.40f; // 40% chance to parry
    
    /**
     * Key yutaSurvivalInstincts, default true.
     */
    public static boolean YUTA_SURVIVAL_INSTINCTS = true;
    
    
    // ========================================
    // ISBDK SETTINGS
    // ========================================
    
    public static boolean ISBDK_REQUIREMENT_ENABLED = true;
    
    /**
     * Key isbdkRequiredFlashes, default 2.
     */
    public static int ISBDK_REQUIRED_FLASHES = 2; // How many flashes to learn
  
    
    // ========================================
    // VISUAL ENHANCEMENT SETTINGS
    // ========================================
    
    public static boolean CUSTOM_SLASH_RENDERING = true;
    
    /**
     * Key slashScaleMultiplier, default 2.0.
     */
    public static float SLASH_SCALE_MULTIPLIER = 2.0f; // Makes slashes 2x bigger
    
    public static boolean WORLD_SLASH_VISUAL_ENHANCEMENT = true;
    
    /**
     * Key worldSlashScaleBonus, default 5.0.
     */
    public static float WORLD_SLASH_SCALE_BONUS = 5.0f; // Makes world slashes 5x bigger
    
    
    // ========================================
    // MALEVOLENT SHRINE SETTINGS
    // ========================================
    
    public static boolean MALEVOLENT_SHRINE_ENABLED = true;
    
    /**
     * This field and the two below have no key in loadConfig or saveConfig and no updateConfig
     * parameter, so the file cannot change them; they keep these initializer values unless other
     * code assigns them.
     */
    public static int MALEVOLENT_SHRINE_INTERVAL =
    2; // Ticks between attacks

    public static float MALEVOLENT_SHRINE_DAMAGE_MULTIPLIER = 1.0f;
    
    
    // ========================================
    // DOMAIN BUFFS SETTINGS
    // ========================================
    
    public static boolean UNIVERSAL_DOMAIN_BUFFS_ENABLED = true;
    
    /**
     * Key techniqueSpecificBuffsEnabled, default true.
     */
    public static boolean TECHNIQUE_SPECIFIC_BUFFS_ENABLED = true;
    
    /**
     * Key playerDomainTrackingEnabled, default true.
     */
    public static boolean PLAYER_DOMAIN_TRACKING_ENABLED = true;
    
    /**
     * Key domainRadius; a float, whereas CLASH_RADIUS is a double.
     */
    public static float DOMAIN_RADIUS = 15.0f;
    
    
    // ========================================
    // ANGEL DOMAIN SETTINGS
    // ========================================
    
    public static boolean ANGEL_DOMAIN_ENABLED = true;
    
    /**
     * Key angelAttackInterval, default 40; it is the last field loadConfig parses, so it takes the
     * file value only when every earlier parse succeeded.
     */
    public static int ANGEL_ATTACK_INTERVAL = 40; // Ticks between attacks
  
    
    // ========================================
    // CONFIG MANAGEMENT METHODS
    // ========================================
    
    public static void loadConfig() {
        // The catch covers the whole body, including opening the file and every parse, so one
        // malformed value ends loading without an exception reaching the caller.
        try {
            // Relative path resolved against the process working directory; saveConfig writes the
            // same path, so the two strings must change together.
            File configFile = new File("config/jujutsufaith.properties");
            
            // On first run the file is created from the fields' current values, which are the
            // initializers unless code has already changed them; the early return skips parsing
            // because the new file would only echo those values.
            if (!configFile.exists()) {
                System.out.println("[Configuration] Config file not found, creating with defaults");
                saveConfig();
                return;
            }
            
            Properties props = new Properties();
            // try-with-resources closes the stream once load finishes, even when load throws.
            try (FileInputStream input = new FileInputStream(configFile)) {
                // Properties.load reads key=value lines as ISO 8859-1; a key absent from the file
                // falls back to the default string passed to getProperty.
                props.load(input);
            }

            // Core abilities
            ABILITY_COOLDOWNS_ENABLED = Boolean.parseBoolean(props.getProperty("abilityCooldownsEnabled", "true"));
            // Each default string here matches its field initializer, so a key missing from the
            // file gives the same value as a fresh install.
            WORLD_SLASH_PROTECTION = Boolean.parseBoolean(props.getProperty("worldSlashProtection", "true"));

            // Black Flash
            BLACK_FLASH_ENABLED = Boolean.parseBoolean(props.getProperty("blackFlashEnabled", "true"));
            // Parse order decides what a bad value affects: if blackFlashRequired is abc, the
            // three fields assigned above already hold file values, this one and every later field
            // keep their previous values, and the catch prints the NumberFormatException.
            BLACK_FLASH_REQUIRED = Integer.parseInt(props.getProperty("blackFlashRequired", "3"));
            BLACK_FLASH_GOJO_ONLY = Boolean.parseBoolean(props.getProperty("blackFlashGojoOnly", "true"));

            // Regeneration
            CURSE_REGEN_ENABLED = Boolean.parseBoolean(props.getProperty("curseRegenEnabled", "true"));
            REGEN_DURATION = Integer.parseInt(props.getProperty("regenDuration", "200"));

            // Domain
            DOMAIN_BURNOUT_ENABLED = Boolean.parseBoolean(props.getProperty("domainBurnoutEnabled", "true"));
            BURNOUT_DURATION = Integer.parseInt(props.getProperty("burnoutDuration", "1200"));
            DOMAIN_CLASH_ENABLED = Boolean.parseBoolean(props.getProperty("domainClashEnabled", "true"));
            // Double.parseDouble accepts any Java double literal, so 4e1 also loads as 40.0.
            CLASH_RADIUS = Double.parseDouble(props.getProperty("clashRadius", "40.0"));
            DOMAIN_CLEANUP_ENABLED = Boolean.parseBoolean(props.getProperty("domainCleanupEnabled", "true"));
            MAX_BLOCKS_PER_DOMAIN = Integer.parseInt(props.getProperty("maxBlocksPerDomain", "512"));

            // Mahito
            MAHITO_IMMUNITY_ENABLED = Boolean.parseBoolean(props.getProperty("mahitoImmunityEnabled", "true"));
            MAHITO_LOW_HP_THRESHOLD = Float.parseFloat(props.getProperty("mahitoLowHPThreshold", "0.1"));
            MAHITO_DEEP_CONCENTRATION_CHANCE = Float.parseFloat(props.getProperty("mahitoDeepConcentrationChance", "0.05"));

            // Takako
            TAKAKO_DOMAIN_ENABLED = Boolean.parseBoolean(props.getProperty("takakoDomainEnabled", "true"));
            TAKAKO_DAMAGE_INTERVAL = Integer.parseInt(props.getProperty("takakoDamageInterval", "40"));
            TAKAKO_DAMAGE_MULTIPLIER = Float.parseFloat(props.getProperty("takakoDamageMultiplier", "0.2"));

            // Yuta
            YUTA_AI_ENABLED = Boolean.parseBoolean(props.getProperty("yutaAIEnabled", "true"));
            YUTA_PARRY_CHANCE = Float.parseFloat(props.getProperty("yutaParryChance", "0.4"));
            YUTA_SURVIVAL_INSTINCTS = Boolean.parseBoolean(props.getProperty("yutaSurvivalInstincts", "true"));

            // ISBDK
            ISBDK_REQUIREMENT_ENABLED = Boolean.parseBoolean(props.getProperty("isbdkRequirementEnabled", "true"));
            ISBDK_REQUIRED_FLASHES = Integer.parseInt(props.getProperty("isbdkRequiredFlashes", "2"));

            // Visual enhancements
            CUSTOM_SLASH_RENDERING = Boolean.parseBoolean(props.getProperty("customSlashRendering", "true"));
            SLASH_SCALE_MULTIPLIER = Float.parseFloat(props.getProperty("slashScaleMultiplier", "2.0"));
            WORLD_SLASH_VISUAL_ENHANCEMENT = Boolean.parseBoolean(props.getProperty("worldSlashVisualEnhancement", "true"));
            WORLD_SLASH_SCALE_BONUS = Float.parseFloat(props.getProperty("worldSlashScaleBonus", "5.0"));

            // Domain buffs
            UNIVERSAL_DOMAIN_BUFFS_ENABLED = Boolean.parseBoolean(props.getProperty("universalDomainBuffsEnabled", "true"));
            TECHNIQUE_SPECIFIC_BUFFS_ENABLED = Boolean.parseBoolean(props.getProperty("techniqueSpecificBuffsEnabled", "true"));
            PLAYER_DOMAIN_TRACKING_ENABLED = Boolean.parseBoolean(props.getProperty("playerDomainTrackingEnabled", "true"));
            DOMAIN_RADIUS = Float.parseFloat(props.getProperty("domainRadius", "15.0"));

            // Angel domain
            ANGEL_DOMAIN_ENABLED = Boolean.parseBoolean(props.getProperty("angelDomainEnabled", "true"));
            ANGEL_ATTACK_INTERVAL = Integer.parseInt(props.getProperty("angelAttackInterval", "40"));
            
            // Printed only after every key has parsed; an exception skips straight to the catch.
            System.out.println("[Configuration] Config loaded successfully");
            
        } catch (Exception e) {
            // Setup continues after this, with the fields holding whatever mix of file values and
            // earlier values the failed pass left.
            System.err.println("[Configuration] Failed to load config: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Rewrites the whole file from the fields, so a key in an existing file that this method does
     * not set is dropped.
     */
    public static void saveConfig() {
        try {
            // mkdirs creates config and any missing parents; if the directory still does not
            // exist, opening the output stream below throws and the catch reports it.
            File configDir = new File("config");
            if (!configDir.exists()) {
                configDir.mkdirs();
            }
            
            // Properties is a Hashtable, so the order of keys in the written file need not follow
            // the order of these setProperty calls.
            Properties props = new Properties();

            // Core abilities
            props.setProperty("abilityCooldownsEnabled", String.valueOf(ABILITY_COOLDOWNS_ENABLED));
            props.setProperty("worldSlashProtection", String.valueOf(WORLD_SLASH_PROTECTION));

            // Black Flash
            props.setProperty("blackFlashEnabled", String.valueOf(BLACK_FLASH_ENABLED));
            props.setProperty("blackFlashRequired", String.valueOf(BLACK_FLASH_REQUIRED));
            props.setProperty("blackFlashGojoOnly", String.valueOf(BLACK_FLASH_GOJO_ONLY));

            // Regeneration
            props.setProperty("curseRegenEnabled", String.valueOf(CURSE_REGEN_ENABLED));
            props.setProperty("regenDuration", String.valueOf(REGEN_DURATION));

            // Domain
            props.setProperty("domainBurnoutEnabled", String.valueOf(DOMAIN_BURNOUT_ENABLED));
            props.setProperty("burnoutDuration", String.valueOf(BURNOUT_DURATION));
            props.setProperty("domainClashEnabled", String.valueOf(DOMAIN_CLASH_ENABLED));
            props.setProperty("clashRadius", String.valueOf(CLASH_RADIUS));
            props.setProperty("domainCleanupEnabled", String.valueOf(DOMAIN_CLEANUP_ENABLED));
            props.setProperty("maxBlocksPerDomain", String.valueOf(MAX_BLOCKS_PER_DOMAIN));

            // Mahito
            props.setProperty("mahitoImmunityEnabled", String.valueOf(MAHITO_IMMUNITY_ENABLED));
            // String.valueOf(float) gives the shortest decimal that maps back to the same float,
            // so 0.10f is written as 0.1 and Float.parseFloat reads it back exactly.
            props.setProperty("mahitoLowHPThreshold", String.valueOf(MAHITO_LOW_HP_THRESHOLD));
            props.setProperty("mahitoDeepConcentrationChance", String.valueOf(MAHITO_DEEP_CONCENTRATION_CHANCE));

            // Takako
            props.setProperty("takakoDomainEnabled", String.valueOf(TAKAKO_DOMAIN_ENABLED));
            props.setProperty("takakoDamageInterval", String.valueOf(TAKAKO_DAMAGE_INTERVAL));
            props.setProperty("takakoDamageMultiplier", String.valueOf(TAKAKO_DAMAGE_MULTIPLIER));

            // Yuta
            props.setProperty("yutaAIEnabled", String.valueOf(YUTA_AI_ENABLED));
            props.setProperty("yutaParryChance", String.valueOf(YUTA_PARRY_CHANCE));
            props.setProperty("yutaSurvivalInstincts", String.valueOf(YUTA_SURVIVAL_INSTINCTS));

            // ISBDK
            props.setProperty("isbdkRequirementEnabled", String.valueOf(ISBDK_REQUIREMENT_ENABLED));
            props.setProperty("isbdkRequiredFlashes", String.valueOf(ISBDK_REQUIRED_FLASHES));

            // Visual enhancements
            props.setProperty("customSlashRendering", String.valueOf(CUSTOM_SLASH_RENDERING));
            props.setProperty("slashScaleMultiplier", String.valueOf(SLASH_SCALE_MULTIPLIER));
            props.setProperty("worldSlashVisualEnhancement", String.valueOf(WORLD_SLASH_VISUAL_ENHANCEMENT));
            props.setProperty("worldSlashScaleBonus", String.valueOf(WORLD_SLASH_SCALE_BONUS));

            // Domain buffs
            props.setProperty("universalDomainBuffsEnabled", String.valueOf(UNIVERSAL_DOMAIN_BUFFS_ENABLED));
            props.setProperty("techniqueSpecificBuffsEnabled", String.valueOf(TECHNIQUE_SPECIFIC_BUFFS_ENABLED));
            props.setProperty("playerDomainTrackingEnabled", String.valueOf(PLAYER_DOMAIN_TRACKING_ENABLED));
            props.setProperty("domainRadius", String.valueOf(DOMAIN_RADIUS));

            // Angel domain
            props.setProperty("angelDomainEnabled", String.valueOf(ANGEL_DOMAIN_ENABLED));
            props.setProperty("angelAttackInterval", String.valueOf(ANGEL_ATTACK_INTERVAL));
            
            // Opening the stream truncates any existing file; store then writes the header
            // comment, a date comment line and each key=value pair with special characters
            // escaped.
            try (FileOutputStream output = new FileOutputStream("config/jujutsufaith.properties")) {
                props.store(output, "Sukuna Enhanced Configuration");
            }
            
            System.out.println("[Configuration] Config saved successfully");
            
        } catch (Exception e) {
            // Failures are printed only, so loadConfig and updateConfig cannot tell from the call
            // that the file was not written.
            System.err.println("[Configuration] Failed to save config: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Takes one positional argument per stored field, 34 in all, grouped like the fields; with so
     * many arguments of repeated types, two swapped arguments of the same type still compile, so
     * call sites must follow this exact order.
     */
    public static void updateConfig(
            boolean abilityCooldownsEnabled, boolean worldSlashProtection,
            boolean blackFlashEnabled, int blackFlashRequired, boolean blackFlashGojoOnly,
            boolean curseRegenEnabled, int regenDuration,
            boolean domainBurnoutEnabled, int burnoutDuration,
            boolean domainClashEnabled, double clashRadius,
            boolean domainCleanupEnabled, int maxBlocksPerDomain,
            boolean mahitoImmunityEnabled, float mahitoLowHPThreshold, float mahitoDeepConcentrationChance,
            boolean takakoDomainEnabled, int takakoDamageInterval, float takakoDamageMultiplier,
            boolean yutaAIEnabled, float yutaParryChance, boolean yutaSurvivalInstincts,
            boolean isbdkRequirementEnabled, int isbdkRequiredFlashes,
            boolean customSlashRendering, float slashScaleMultiplier,
            boolean worldSlashVisualEnhancement, float worldSlashScaleBonus,
            boolean universalDomainBuffsEnabled, boolean techniqueSpecificBuffsEnabled,
            boolean playerDomainTrackingEnabled, float domainRadius,
            boolean angelDomainEnabled, int angelAttackInterval) {

        // Core abilities
        ABILITY_COOLDOWNS_ENABLED = abilityCooldownsEnabled;
        // Each assignment is visible at once to any code reading these fields, before saveConfig
        // runs, and the fields keep the new values even if the save then fails.
        WORLD_SLASH_PROTECTION = worldSlashProtection;

        // Black Flash
        BLACK_FLASH_ENABLED = blackFlashEnabled;
        BLACK_FLASH_REQUIRED = blackFlashRequired;
        BLACK_FLASH_GOJO_ONLY = blackFlashGojoOnly;

        // Regeneration
        CURSE_REGEN_ENABLED = curseRegenEnabled;
        REGEN_DURATION = regenDuration;

        // Domain
        DOMAIN_BURNOUT_ENABLED = domainBurnoutEnabled;
        BURNOUT_DURATION = burnoutDuration;
        DOMAIN_CLASH_ENABLED = domainClashEnabled;
        CLASH_RADIUS = clashRadius;
        DOMAIN_CLEANUP_ENABLED = domainCleanupEnabled;
        MAX_BLOCKS_PER_DOMAIN = maxBlocksPerDomain;

        // Mahito
        MAHITO_IMMUNITY_ENABLED = mahitoImmunityEnabled;
        MAHITO_LOW_HP_THRESHOLD = mahitoLowHPThreshold;
        MAHITO_DEEP_CONCENTRATION_CHANCE = mahitoDeepConcentrationChance;

        // Takako
        TAKAKO_DOMAIN_ENABLED = takakoDomainEnabled;
        TAKAKO_DAMAGE_INTERVAL = takakoDamageInterval;
        TAKAKO_DAMAGE_MULTIPLIER = takakoDamageMultiplier;

        // Yuta
        YUTA_AI_ENABLED = yutaAIEnabled;
        YUTA_PARRY_CHANCE = yutaParryChance;
        YUTA_SURVIVAL_INSTINCTS = yutaSurvivalInstincts;

        // ISBDK
        ISBDK_REQUIREMENT_ENABLED = isbdkRequirementEnabled;
        ISBDK_REQUIRED_FLASHES = isbdkRequiredFlashes;

        // Visual enhancements
        CUSTOM_SLASH_RENDERING = customSlashRendering;
        SLASH_SCALE_MULTIPLIER = slashScaleMultiplier;
        WORLD_SLASH_VISUAL_ENHANCEMENT = worldSlashVisualEnhancement;
        WORLD_SLASH_SCALE_BONUS = worldSlashScaleBonus;

        // Domain buffs
        UNIVERSAL_DOMAIN_BUFFS_ENABLED = universalDomainBuffsEnabled;
        TECHNIQUE_SPECIFIC_BUFFS_ENABLED = techniqueSpecificBuffsEnabled;
        PLAYER_DOMAIN_TRACKING_ENABLED = playerDomainTrackingEnabled;
        DOMAIN_RADIUS = domainRadius;

        // Angel domain
        ANGEL_DOMAIN_ENABLED = angelDomainEnabled;
        // The malevolent shrine fields are not parameters here, so this call leaves them
        // unchanged, and saveConfig then writes the full new set of stored values.
        ANGEL_ATTACK_INTERVAL = angelAttackInterval;

        // Save the updated config
        saveConfig();
    }
}
