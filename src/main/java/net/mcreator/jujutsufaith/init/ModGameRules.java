package net.mcreator.jujutsufaith.init;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameRules.BooleanValue;
import net.minecraft.world.level.GameRules.IntegerValue;
import net.minecraft.world.level.GameRules.Key;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Mod GameRules Combined Registry
 * All mod-specific game rules for JujutsuFaith
 *
 * Usage:
 * - /gamerule jjfEnableCESkillTree true
 * - /gamerule jjfEnableDomainBuffs true
 * - /gamerule jjfVanillaMahoragaNPC true
 * - etc.
 */
public class ModGameRules {

    // ============ PLAYER GAME RULES ============

    // CE Skill Tree
    public static Key<BooleanValue> JJF_ENABLE_CE_SKILL_TREE;
    public static Key<IntegerValue> JJF_CE_EFFICIENCY_MULTIPLIER;
    public static Key<IntegerValue> JJF_CE_REINFORCEMENT_MULTIPLIER;
    public static Key<IntegerValue> JJF_CE_REGEN_MULTIPLIER;
    public static Key<BooleanValue> JJF_CE_AUTO_UNLOCK;
    public static Key<IntegerValue> JJF_CE_BLACK_FLASH_CHANCE;
    public static Key<IntegerValue> JJF_CE_DAMAGE_CHANCE;

    // RCT Mastery
    public static Key<BooleanValue> JJF_ENABLE_RCT_MASTERY;
    public static Key<IntegerValue> JJF_RCT_XP_MULTIPLIER;
    public static Key<IntegerValue> JJF_RCT_OUTPUT_REGEN_SPEED;
    public static Key<BooleanValue> JJF_RCT_BURNOUT_HEALING;
    public static Key<IntegerValue> JJF_SET_RCT_LEVEL;

    // Domain / Cursed Energy
    public static Key<BooleanValue> JJF_ENABLE_DOMAIN_BUFFS;
    public static Key<IntegerValue> JJF_DOMAIN_COOLDOWN_INTERVAL;
    public static Key<IntegerValue> JJF_DOMAIN_COOLDOWN_REDUCTION;

    // ============ MISC GAME RULES ============

    // Domain Misc
    public static Key<IntegerValue> JJF_DOMAIN_MIN_RADIUS;
    public static Key<IntegerValue> JJF_DOMAIN_MAX_RADIUS;
    public static Key<IntegerValue> JJF_DOMAIN_DAMAGE_MULTIPLIER;

    // ============ MOB GAME RULES ============

    // Mahoraga
    public static Key<BooleanValue> JJF_ENABLE_VANILLA_MAHORAGA_NPC;
    public static Key<BooleanValue> JJF_ENABLE_MAHORAGA_ADAPTATION;
    public static Key<BooleanValue> JJF_ENABLE_MAHORAGA_GROWTH;
    public static Key<BooleanValue> JJF_DISABLE_MAHORAGA_GROWTH;
    public static Key<BooleanValue> JJF_ENABLE_MAHORAGA_WORLD_SLASH;
    public static Key<IntegerValue> JJF_MAHORAGA_ADAPTATION_SPEED;
    public static Key<IntegerValue> JJF_MAHORAGA_WHEEL_TURN_INTERVAL;
    public static Key<BooleanValue> JJF_MAHORAGA_VISUAL_WHEEL;

    // ============ PLAYER GAME RULES (additional) ============
    public static Key<IntegerValue> JJF_CRACK_TEXTURE_TYPE;
    public static Key<BooleanValue> JJF_ENABLE_POWER_GROWTH;
    public static Key<IntegerValue> JJF_POWER_CT_PER_POWER;
    public static Key<IntegerValue> JJF_POWER_CAP;
    public static Key<IntegerValue> JJF_POWER_STRENGTH_PER_POWER;

    // Binding Vows
    public static Key<BooleanValue> JJF_ENABLE_BINDING_VOWS;
    public static Key<IntegerValue> JJF_MAX_BINDING_VOWS;
    public static Key<IntegerValue> JJF_BINDING_VOW_COOLDOWN;

    // ============ MISC GAME RULES (additional) ============
    public static Key<BooleanValue> JJF_DEBUG_MODE;
    public static Key<IntegerValue> JJF_GLOBAL_DIFFICULTY;
    public static Key<BooleanValue> JJF_ENABLE_PARTICLES;
    public static Key<BooleanValue> JJF_ENABLE_SOUNDS;

    public static void init(FMLCommonSetupEvent event) {
        // The keys are assigned inside enqueueWork, so every key stays null until the queued task
        // runs. Each helper below checks for null and returns a hard-coded fallback, which must
        // match the default registered here.
        event.enqueueWork(() -> {
            // Register all game rules with appropriate categories
            // Categories: PLAYER (skill trees/abilities), MISC (gameplay mechanics),
            //             MOBS (entity behaviors), SPAWNING, UPDATES, DROPS, etc.

            // ============ PLAYER GAME RULES ============

            // CE Skill Tree (PLAYER)
            JJF_ENABLE_CE_SKILL_TREE = GameRules.m_46189_("jjfEnableCESkillTree", GameRules.Category.PLAYER, BooleanValue.m_46250_(false));
            // Integer multipliers are stored as percentages and divided by 100 when read. For
            // example, 150 becomes 1.5x, and 0 or a negative value passes through unchanged.
            JJF_CE_EFFICIENCY_MULTIPLIER = GameRules.m_46189_("jjfCEEfficiencyMultiplier", GameRules.Category.PLAYER, IntegerValue.m_46312_(100));
            JJF_CE_REINFORCEMENT_MULTIPLIER = GameRules.m_46189_("jjfCEReinforcementMultiplier", GameRules.Category.PLAYER, IntegerValue.m_46312_(100));
            JJF_CE_REGEN_MULTIPLIER = GameRules.m_46189_("jjfCERegenMultiplier", GameRules.Category.PLAYER, IntegerValue.m_46312_(100));
            JJF_CE_AUTO_UNLOCK = GameRules.m_46189_("jjfCEAutoUnlock", GameRules.Category.PLAYER, BooleanValue.m_46250_(true));
            JJF_CE_BLACK_FLASH_CHANCE = GameRules.m_46189_("jjfCEBlackFlashChance", GameRules.Category.PLAYER, IntegerValue.m_46312_(5));
            JJF_CE_DAMAGE_CHANCE = GameRules.m_46189_("jjfCEDamageChance", GameRules.Category.PLAYER, IntegerValue.m_46312_(1));

            // RCT Mastery (PLAYER)
            JJF_ENABLE_RCT_MASTERY = GameRules.m_46189_("jjfEnableRCTMastery", GameRules.Category.PLAYER, BooleanValue.m_46250_(true));
            JJF_RCT_XP_MULTIPLIER = GameRules.m_46189_("jjfRCTXPMultiplier", GameRules.Category.PLAYER, IntegerValue.m_46312_(100));
            JJF_RCT_OUTPUT_REGEN_SPEED = GameRules.m_46189_("jjfRCTOutputRegenSpeed", GameRules.Category.PLAYER, IntegerValue.m_46312_(100));
            JJF_RCT_BURNOUT_HEALING = GameRules.m_46189_("jjfRCTBurnoutHealing", GameRules.Category.PLAYER, BooleanValue.m_46250_(true));
            // A default of -1 is stored as a plain integer and is not clamped when read.
            JJF_SET_RCT_LEVEL = GameRules.m_46189_("jjfSetRCTLevel", GameRules.Category.PLAYER, IntegerValue.m_46312_(-1));

            // Domain / Cursed Energy (PLAYER)
            JJF_ENABLE_DOMAIN_BUFFS = GameRules.m_46189_("jjfEnableDomainBuffs", GameRules.Category.PLAYER, BooleanValue.m_46250_(true));
            JJF_DOMAIN_COOLDOWN_INTERVAL = GameRules.m_46189_("jjfDomainCooldownInterval", GameRules.Category.PLAYER, IntegerValue.m_46312_(80));
            JJF_DOMAIN_COOLDOWN_REDUCTION = GameRules.m_46189_("jjfDomainCooldownReduction", GameRules.Category.PLAYER, IntegerValue.m_46312_(50));

            // ============ MISC GAME RULES ============

            // Domain Misc (MISC)
            JJF_DOMAIN_MIN_RADIUS = GameRules.m_46189_("jjfDomainMinRadius", GameRules.Category.MISC, IntegerValue.m_46312_(5));
            JJF_DOMAIN_MAX_RADIUS = GameRules.m_46189_("jjfDomainMaxRadius", GameRules.Category.MISC, IntegerValue.m_46312_(250));
            JJF_DOMAIN_DAMAGE_MULTIPLIER = GameRules.m_46189_("jjfDomainDamageMultiplier", GameRules.Category.MISC, IntegerValue.m_46312_(100));

            // ============ MOB GAME RULES ============

            // Mahoraga (mostly MOBS)
            JJF_ENABLE_VANILLA_MAHORAGA_NPC = GameRules.m_46189_("jjfVanillaMahoragaNPC", GameRules.Category.MOBS, BooleanValue.m_46250_(false));
            JJF_ENABLE_MAHORAGA_ADAPTATION = GameRules.m_46189_("jjfMahoragaAdaptation", GameRules.Category.MOBS, BooleanValue.m_46250_(true));
            JJF_ENABLE_MAHORAGA_GROWTH = GameRules.m_46189_("jjfMahoragaGrowth", GameRules.Category.MOBS, BooleanValue.m_46250_(true));
            // This rule is registered under PLAYER, unlike the other Mahoraga rules, and it is
            // independent of jjfMahoragaGrowth. Both can be true at once, so a caller that reads
            // both has to decide which one wins.
            JJF_DISABLE_MAHORAGA_GROWTH = GameRules.m_46189_("jjfDisableMahoragaGrowth", GameRules.Category.PLAYER, BooleanValue.m_46250_(false));
            JJF_ENABLE_MAHORAGA_WORLD_SLASH = GameRules.m_46189_("jjfMahoragaWorldSlash", GameRules.Category.MOBS, BooleanValue.m_46250_(true));
            JJF_MAHORAGA_ADAPTATION_SPEED = GameRules.m_46189_("jjfMahoragaAdaptationSpeed", GameRules.Category.MOBS, IntegerValue.m_46312_(100));
            JJF_MAHORAGA_WHEEL_TURN_INTERVAL = GameRules.m_46189_("jjfMahoragaWheelTurnInterval", GameRules.Category.MOBS, IntegerValue.m_46312_(100));
            JJF_MAHORAGA_VISUAL_WHEEL = GameRules.m_46189_("jjfMahoragaVisualWheel", GameRules.Category.MISC, BooleanValue.m_46250_(true));

            // ============ PLAYER GAME RULES (additional) ============
            JJF_CRACK_TEXTURE_TYPE = GameRules.m_46189_("jjfCrackTextureType", GameRules.Category.MISC, IntegerValue.m_46312_(0));
            JJF_ENABLE_POWER_GROWTH = GameRules.m_46189_("jjfEnablePowerGrowth", GameRules.Category.PLAYER, BooleanValue.m_46250_(true));
            JJF_POWER_CT_PER_POWER = GameRules.m_46189_("jjfPowerCTPerPower", GameRules.Category.PLAYER, IntegerValue.m_46312_(1));
            JJF_POWER_CAP = GameRules.m_46189_("jjfPowerCap", GameRules.Category.PLAYER, IntegerValue.m_46312_(30000));
            JJF_POWER_STRENGTH_PER_POWER = GameRules.m_46189_("jjfPowerStrengthPerPower", GameRules.Category.PLAYER, IntegerValue.m_46312_(3000));

            // Binding Vows (PLAYER)
            JJF_ENABLE_BINDING_VOWS = GameRules.m_46189_("jjfEnableBindingVows", GameRules.Category.PLAYER, BooleanValue.m_46250_(true));
            JJF_MAX_BINDING_VOWS = GameRules.m_46189_("jjfMaxBindingVows", GameRules.Category.PLAYER, IntegerValue.m_46312_(3));
            JJF_BINDING_VOW_COOLDOWN = GameRules.m_46189_("jjfBindingVowCooldown", GameRules.Category.PLAYER, IntegerValue.m_46312_(6000));

            // ============ MISC GAME RULES (additional) ============
            JJF_DEBUG_MODE = GameRules.m_46189_("jjfDebugMode", GameRules.Category.MISC, BooleanValue.m_46250_(false));
            // The stored value is unbounded, but getGlobalDifficulty clamps it to 0 through 3.
            JJF_GLOBAL_DIFFICULTY = GameRules.m_46189_("jjfGlobalDifficulty", GameRules.Category.MISC, IntegerValue.m_46312_(1));
            JJF_ENABLE_PARTICLES = GameRules.m_46189_("jjfEnableParticles", GameRules.Category.MISC, BooleanValue.m_46250_(true));
            JJF_ENABLE_SOUNDS = GameRules.m_46189_("jjfEnableSounds", GameRules.Category.MISC, BooleanValue.m_46250_(true));
        });
    }

    // ============ HELPER METHODS ============

    /**
     * Check if CE Skill Tree is enabled in the given world (disabled by default)
     */
    public static boolean isCESkillTreeEnabled(Level world) {
        // A null key means init's queued work has not run yet, so the helper returns the off
        // default instead of reading the world.
        if (JJF_ENABLE_CE_SKILL_TREE == null) return false; // Disabled by default
        try {
            // Any exception from the lookup is caught below and replaced by the same fallback, so
            // a failed read looks the same as a disabled rule.
            return world.m_46469_().m_46207_(JJF_ENABLE_CE_SKILL_TREE);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get CE efficiency multiplier as a percentage (100 = normal, 50 = half, 200 = double)
     */
    public static float getCEEfficiencyMultiplier(Level world) {
        if (JJF_CE_EFFICIENCY_MULTIPLIER == null) return 1.0f;
        try {
            // Integer division by 100.0f gives a fraction. For example, 50 becomes 0.5 and 200
            // becomes 2.0.
            return world.m_46469_().m_46215_(JJF_CE_EFFICIENCY_MULTIPLIER) / 100.0f;
        } catch (Exception e) {
            return 1.0f;
        }
    }

    /**
     * Get CE reinforcement multiplier as a percentage (100 = normal)
     */
    public static float getCEReinforcementMultiplier(Level world) {
        if (JJF_CE_REINFORCEMENT_MULTIPLIER == null) return 1.0f;
        try {
            return world.m_46469_().m_46215_(JJF_CE_REINFORCEMENT_MULTIPLIER) / 100.0f;
        } catch (Exception e) {
            return 1.0f;
        }
    }

    /**
     * Get CE regeneration multiplier as a percentage (100 = normal)
     */
    public static float getCERegenMultiplier(Level world) {
        if (JJF_CE_REGEN_MULTIPLIER == null) return 1.0f;
        try {
            return world.m_46469_().m_46215_(JJF_CE_REGEN_MULTIPLIER) / 100.0f;
        } catch (Exception e) {
            return 1.0f;
        }
    }

    /**
     * Check if CE skills should auto-unlock
     */
    public static boolean isCEAutoUnlockEnabled(Level world) {
        if (JJF_CE_AUTO_UNLOCK == null) return true;
        try {
            return world.m_46469_().m_46207_(JJF_CE_AUTO_UNLOCK);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Get Black Flash chance as a percentage (5 = 5%)
     */
    public static double getCEBlackFlashChance(Level world) {
        if (JJF_CE_BLACK_FLASH_CHANCE == null) return 0.05;
        try {
            // The result is a probability between 0 and 1 only while the rule stays between 0 and
            // 100. For example, 5 becomes 0.05, but 150 becomes 1.5.
            return world.m_46469_().m_46215_(JJF_CE_BLACK_FLASH_CHANCE) / 100.0;
        } catch (Exception e) {
            return 0.05;
        }
    }

    /**
     * Get CE damage chance as a percentage (1 = 1%, 100 = always)
     */
    public static double getCEDamageChance(Level world) {
        if (JJF_CE_DAMAGE_CHANCE == null) return 0.01;
        try {
            // The default of 1 becomes 0.01, and a value of 100 becomes 1.0. Values outside 0 to
            // 100 are not clamped.
            return world.m_46469_().m_46215_(JJF_CE_DAMAGE_CHANCE) / 100.0;
        } catch (Exception e) {
            return 0.01;
        }
    }

    /**
     * Check if RCT Mastery system is enabled
     */
    public static boolean isRCTMasteryEnabled(Level world) {
        if (JJF_ENABLE_RCT_MASTERY == null) return true;
        try {
            return world.m_46469_().m_46207_(JJF_ENABLE_RCT_MASTERY);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Get RCT XP gain multiplier as a percentage (100 = normal, 50 = half, 200 = double)
     */
    public static double getRCTXPMultiplier(Level world) {
        if (JJF_RCT_XP_MULTIPLIER == null) return 1.0;
        try {
            return world.m_46469_().m_46215_(JJF_RCT_XP_MULTIPLIER) / 100.0;
        } catch (Exception e) {
            return 1.0;
        }
    }

    /**
     * Get RCT output regeneration speed multiplier (percentage)
     */
    public static float getRCTOutputRegenSpeed(Level world) {
        if (JJF_RCT_OUTPUT_REGEN_SPEED == null) return 1.0f;
        try {
            return world.m_46469_().m_46215_(JJF_RCT_OUTPUT_REGEN_SPEED) / 100.0f;
        } catch (Exception e) {
            return 1.0f;
        }
    }

    /**
     * Check if RCT burnout healing is enabled
     */
    public static boolean isRCTBurnoutHealingEnabled(Level world) {
        if (JJF_RCT_BURNOUT_HEALING == null) return true;
        try {
            return world.m_46469_().m_46207_(JJF_RCT_BURNOUT_HEALING);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Get the set RCT level (-1 by default)
     */
    public static int getSetRCTLevel(Level world) {
        if (JJF_SET_RCT_LEVEL == null) return -1;
        try {
            // The raw integer is returned, so -1 and any other negative value reach the caller as
            // they are.
            return world.m_46469_().m_46215_(JJF_SET_RCT_LEVEL);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Check if domain expansion buffs are enabled
     */
    public static boolean isDomainBuffsEnabled(Level world) {
        if (JJF_ENABLE_DOMAIN_BUFFS == null) return true;
        try {
            return world.m_46469_().m_46207_(JJF_ENABLE_DOMAIN_BUFFS);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Get the interval for domain buff cooldown reduction (in ticks)
     */
    public static int getDomainCooldownInterval(Level world) {
        if (JJF_DOMAIN_COOLDOWN_INTERVAL == null) return 80;
        try {
            return world.m_46469_().m_46215_(JJF_DOMAIN_COOLDOWN_INTERVAL);
        } catch (Exception e) {
            return 80;
        }
    }

    /**
     * Get the cooldown reduction percentage for domain buff
     */
    public static int getDomainCooldownReduction(Level world) {
        if (JJF_DOMAIN_COOLDOWN_REDUCTION == null) return 50;
        try {
            // This is a raw percentage and is not clamped, so values above 100 or below 0 are
            // passed through.
            return world.m_46469_().m_46215_(JJF_DOMAIN_COOLDOWN_REDUCTION);
        } catch (Exception e) {
            return 50;
        }
    }
    
    /**
     * Get minimum domain radius
     */
    public static int getDomainMinRadius(Level world) {
        if (JJF_DOMAIN_MIN_RADIUS == null) return 5;
        try {
            // This value is returned without comparing it against getDomainMaxRadius.
            return world.m_46469_().m_46215_(JJF_DOMAIN_MIN_RADIUS);
        } catch (Exception e) {
            return 5;
        }
    }
    
    /**
     * Get maximum domain radius
     */
    public static int getDomainMaxRadius(Level world) {
        if (JJF_DOMAIN_MAX_RADIUS == null) return 250;
        try {
            return world.m_46469_().m_46215_(JJF_DOMAIN_MAX_RADIUS);
        } catch (Exception e) {
            return 250;
        }
    }
    
    /**
     * Get domain damage multiplier as percentage (100 = normal)
     */
    public static float getDomainDamageMultiplier(Level world) {
        if (JJF_DOMAIN_DAMAGE_MULTIPLIER == null) return 1.0f;
        try {
            return world.m_46469_().m_46215_(JJF_DOMAIN_DAMAGE_MULTIPLIER) / 100.0f;
        } catch (Exception e) {
            return 1.0f;
        }
    }

    /**
     * Check if the vanilla Mahoraga NPC is enabled (disabled by default)
     */
    public static boolean isVanillaMahoragaNPCEnabled(Level world) {
        if (JJF_ENABLE_VANILLA_MAHORAGA_NPC == null) return false;
        try {
            return world.m_46469_().m_46207_(JJF_ENABLE_VANILLA_MAHORAGA_NPC);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check if Mahoraga adaptation system is enabled
     */
    public static boolean isMahoragaAdaptationEnabled(Level world) {
        if (JJF_ENABLE_MAHORAGA_ADAPTATION == null) return true;
        try {
            return world.m_46469_().m_46207_(JJF_ENABLE_MAHORAGA_ADAPTATION);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Check if Mahoraga growth system is enabled
     */
    public static boolean isMahoragaGrowthEnabled(Level world) {
        if (JJF_ENABLE_MAHORAGA_GROWTH == null) return true;
        try {
            return world.m_46469_().m_46207_(JJF_ENABLE_MAHORAGA_GROWTH);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Check if Mahoraga growth is disabled (false by default)
     */
    public static boolean isMahoragaGrowthDisabled(Level world) {
        if (JJF_DISABLE_MAHORAGA_GROWTH == null) return false;
        try {
            return world.m_46469_().m_46207_(JJF_DISABLE_MAHORAGA_GROWTH);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check if Mahoraga World Slash attack is enabled
     */
    public static boolean isMahoragaWorldSlashEnabled(Level world) {
        if (JJF_ENABLE_MAHORAGA_WORLD_SLASH == null) return true;
        try {
            return world.m_46469_().m_46207_(JJF_ENABLE_MAHORAGA_WORLD_SLASH);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Get Mahoraga adaptation speed multiplier (percentage)
     * Default is 100 (1.0x speed)
     */
    public static float getMahoragaAdaptationSpeed(Level world) {
        if (JJF_MAHORAGA_ADAPTATION_SPEED == null) return 1.0f;
        try {
            // For example, 200 returns 2.0 and 0 returns 0.0. Nothing keeps the result from being
            // zero or negative.
            return world.m_46469_().m_46215_(JJF_MAHORAGA_ADAPTATION_SPEED) / 100.0f;
        } catch (Exception e) {
            return 1.0f;
        }
    }

    /**
     * Get Mahoraga wheel turn interval in ticks (at least 25)
     * Default is 100 ticks (5 seconds)
     */
    public static int getMahoragaWheelTurnInterval(Level world) {
        // Values below 25 are raised to 25, so setting the rule to 1 gives an interval of 25
        // ticks. The 100 fallback is returned unclamped and matches the registered default.
        if (JJF_MAHORAGA_WHEEL_TURN_INTERVAL == null) return 100;
        try {
            return Math.max(25, world.m_46469_().m_46215_(JJF_MAHORAGA_WHEEL_TURN_INTERVAL));
        } catch (Exception e) {
            return 100;
        }
    }

    /**
     * Check if Mahoraga visual wheel rendering is enabled
     */
    public static boolean isMahoragaVisualWheelEnabled(Level world) {
        if (JJF_MAHORAGA_VISUAL_WHEEL == null) return true;
        try {
            return world.m_46469_().m_46207_(JJF_MAHORAGA_VISUAL_WHEEL);
        } catch (Exception e) {
            return true;
        }
    }
    /**
     * Get the crack texture type (0 by default, clamped to 0-2)
     */
    public static int getCrackTextureType(Level world) {
        if (JJF_CRACK_TEXTURE_TYPE == null) return 0;
        try {
            int value = world.m_46469_().m_46215_(JJF_CRACK_TEXTURE_TYPE);
            // For example, -3 becomes 0, 7 becomes 2, and 1 stays 1.
            return Math.max(0, Math.min(2, value)); // Clamp to valid range
        } catch (Exception e) {
            return 0;
        }
    }

    // ============ BINDING VOWS HELPER METHODS ============

    /**
     * Check if Binding Vows system is enabled
     */
    public static boolean isBindingVowsEnabled(Level world) {
        if (JJF_ENABLE_BINDING_VOWS == null) return true;
        try {
            return world.m_46469_().m_46207_(JJF_ENABLE_BINDING_VOWS);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Get maximum number of Binding Vows a player can have active
     */
    public static int getMaxBindingVows(Level world) {
        if (JJF_MAX_BINDING_VOWS == null) return 3;
        try {
            // This is not clamped, so 0 or a negative limit reaches the caller as it is.
            return world.m_46469_().m_46215_(JJF_MAX_BINDING_VOWS);
        } catch (Exception e) {
            return 3;
        }
    }

    /**
     * Get cooldown for requesting new Binding Vows (in ticks)
     */
    public static int getBindingVowCooldown(Level world) {
        if (JJF_BINDING_VOW_COOLDOWN == null) return 6000;
        try {
            // The value is in ticks. The default of 6000 ticks is 300 seconds at 20 ticks per
            // second.
            return world.m_46469_().m_46215_(JJF_BINDING_VOW_COOLDOWN);
        } catch (Exception e) {
            return 6000;
        }
    }

    // ============ GENERAL HELPER METHODS ============

    /**
     * Check if debug mode is enabled
     */
    public static boolean isDebugMode(Level world) {
        if (JJF_DEBUG_MODE == null) return false;
        try {
            return world.m_46469_().m_46207_(JJF_DEBUG_MODE);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get global difficulty level
     * 0 = easy, 1 = normal, 2 = hard, 3 = extreme
     */
    public static int getGlobalDifficulty(Level world) {
        if (JJF_GLOBAL_DIFFICULTY == null) return 1;
        try {
            int value = world.m_46469_().m_46215_(JJF_GLOBAL_DIFFICULTY);
            // For example, -1 becomes 0 and 9 becomes 3. The fallback of 1 matches the registered
            // default.
            return Math.max(0, Math.min(3, value)); // Clamp to 0-3
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Check if particles are enabled globally
     */
    public static boolean areParticlesEnabled(Level world) {
        if (JJF_ENABLE_PARTICLES == null) return true;
        try {
            return world.m_46469_().m_46207_(JJF_ENABLE_PARTICLES);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Check if sounds are enabled globally
     */
    public static boolean areSoundsEnabled(Level world) {
        if (JJF_ENABLE_SOUNDS == null) return true;
        try {
            return world.m_46469_().m_46207_(JJF_ENABLE_SOUNDS);
        } catch (Exception e) {
            return true;
        }
    }

    // ============ POWER GROWTH HELPER METHODS ============

    /**
     * Check if the player power growth system is enabled
     */
    public static boolean isPowerGrowthEnabled(Level world) {
        if (JJF_ENABLE_POWER_GROWTH == null) return true;
        try {
            return world.m_46469_().m_46207_(JJF_ENABLE_POWER_GROWTH);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Get CT cost per +1 power level (admin-configurable, at least 1)
     * Default: 1
     */
    public static int getPowerCTPerPower(Level world) {
        if (JJF_POWER_CT_PER_POWER == null) return 1;
        try {
            // For example, a rule value of 0 or -5 returns 1.
            return Math.max(1, world.m_46469_().m_46215_(JJF_POWER_CT_PER_POWER));
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Get the maximum power level cap (admin-configurable, at least 10)
     * Default: 30000
     */
    public static int getPowerCap(Level world) {
        // The floor of 10 applies only to values read from the rule, so a command that sets the
        // cap to 0 or a negative number still reads as 10 here.
        if (JJF_POWER_CAP == null) return 30000;
        try {
            return Math.max(10, world.m_46469_().m_46215_(JJF_POWER_CAP));
        } catch (Exception e) {
            return 30000;
        }
    }

    /**
     * Get how many power levels per +1 strength effect tier (admin-configurable)
     * Default: 3000 power per strength tier
     */
    public static int getPowerStrengthPerPower(Level world) {
        // A value of 0 is allowed through the clamp, so a caller that divides power by this result
        // must handle zero itself. The 3000 fallback matches the registered default.
        if (JJF_POWER_STRENGTH_PER_POWER == null) return 3000;
        try {
            return Math.max(0, world.m_46469_().m_46215_(JJF_POWER_STRENGTH_PER_POWER));
        } catch (Exception e) {
            return 3000;
        }
    }
}
