package net.mcreator.jujutsufaith.procedures;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Tracks Blue usage per player in the player's persistent data
 * Integrates with advancement system
 */
public class BlueUsageTracker {
    
    // Configuration
    private static final double NORMAL_BLUE_SKILL_ID = 106.0;
    private static final double BLUE_PUSH_UNLOCK_CHANCE = 0.05;
    
    // Advancement ID
    private static final String BLUE_PUSH_ADVANCEMENT = "jujutsufaith:mastery_blue_push";
    
    /**
     * Track player's Blue usage when they activate Blue
     */
    public static void onSkillActivated(LevelAccessor world, Entity entity, double skill) {
        // Returns early on the client side and for a null entity, so logging only ever happens on
        // the server.
        if (entity == null || world.m_5776_())
            return;
        if (!(entity instanceof ServerPlayer player))
            return; // Only track players
        
        // Only track normal Blue (skill 106)
        if (Math.abs(skill - NORMAL_BLUE_SKILL_ID) < 0.1) {
            // We don't increment here - we increment when Blue actually spawns
            // This just logs the attempt
            System.out.println("[BLUE TRACKER] Player " + player.m_7755_().getString() + 
                             " attempted to use normal Blue (skill: " + skill + ")");
        }
    }
    
    /**
     * Track when normal Blue entity spawns (actual use)
     */
    public static void onBlueEntitySpawned(LevelAccessor world, Entity blueEntity, Entity caster) {
        // Only server-side player casters are counted; non-player casters leave no stats behind.
        if (world.m_5776_() || !(caster instanceof ServerPlayer player))
            return;
        
        // Check if player already unlocked Blue Push
        if (hasUnlockedBluePush(player)) {
            // Once the advancement is granted, counting stops for good, so the stored counts
            // freeze at the values shown in the unlock message.
            return; // Already unlocked, don't track anymore
        }
        
        // Get current uses
        int currentUses = player.getPersistentData().m_128451_("blue_usage_count");
        // A missing tag reads as 0, so the first spawn stores 1.
        currentUses++;
        
        // Save back
        player.getPersistentData().m_128405_("blue_usage_count", currentUses);
        
        System.out.println("[BLUE TRACKER] " + player.m_7755_().getString() + 
                         " used Blue. Total uses: " + currentUses);
        
        // Show progress every 5 uses
        if (currentUses % 5 == 0) {
            player.m_5661_(
                Component.m_237113_("§bBlue Mastery: §7" + currentUses + " uses"),
                true
            );
        }
        
        // 5% chance per use to unlock
        if (Math.random() < BLUE_PUSH_UNLOCK_CHANCE) {
            unlockBluePush(player);
        }
    }
    
    /**
     * Track when Blue hits an enemy
     */
    public static void onBlueAffectedEnemy(LevelAccessor world, Entity caster, Entity enemy) {
        // Uses the same server and player guard as the spawn tracker, so the two counters stay in
        // step about which casters they record.
        if (world.m_5776_() || !(caster instanceof ServerPlayer player))
            return;
        
        // Check if already unlocked
        if (hasUnlockedBluePush(player)) {
            return;
        }
        
        // Track enemies affected
        int enemiesAffected = player.getPersistentData().m_128451_("blue_enemies_affected");
        enemiesAffected++;
        player.getPersistentData().m_128405_("blue_enemies_affected", enemiesAffected);
        
        // 1% chance when Blue hits enemy
        if (Math.random() < 0.01) {
            unlockBluePush(player);
        }
    }
    
    /**
     * Check if player has earned Blue Push advancement
     */
    public static boolean hasUnlockedBluePush(ServerPlayer player) {
        // A missing advancement id (for example, a datapack without it) reads as not unlocked
        // rather than throwing.
        Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(BLUE_PUSH_ADVANCEMENT));
        if (adv == null)
            return false;
        return player.m_8960_().m_135996_(adv).m_8193_();
    }
    
    /**
     * Unlock Blue Push advancement
     */
    public static void unlockBluePush(ServerPlayer player) {
        // Guards against granting the advancement twice and sending the unlock messages twice when
        // both rolls succeed.
        if (hasUnlockedBluePush(player))
            return; // Already unlocked
        
        Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(BLUE_PUSH_ADVANCEMENT));
        if (adv == null) {
            System.out.println("[BLUE TRACKER ERROR] Blue Push advancement not found!");
            return;
        }
        
        // Grant ALL criteria of the advancement
        AdvancementProgress progress = player.m_8960_().m_135996_(adv);
        // Every criterion is awarded so the advancement completes no matter how many criteria its
        // JSON defines.
        for (String criteria : progress.m_8219_()) {
            player.m_8960_().m_135988_(adv, criteria);
        }
        
        // Get final stats
        int totalUses = player.getPersistentData().m_128451_("blue_usage_count");
        int enemiesAffected = player.getPersistentData().m_128451_("blue_enemies_affected");
        
        // Announce to player
        player.m_5661_(
            Component.m_237113_("§b§l🌀 BLUE PUSH UNLOCKED! §7Mastered gravitational manipulation!"),
            true
        );
        
        // Both messages go to the action bar, so this second one replaces the unlock banner almost
        // at once.
        player.m_5661_(
            Component.m_237113_("§7Stats: " + totalUses + " uses, " + enemiesAffected + " enemies affected"),
            true
        );
        
        System.out.println("[BLUE TRACKER] " + player.m_7755_().getString() + 
                         " unlocked Blue Push after " + totalUses + " uses!");
    }
    
    /**
     * Display player's Blue usage statistics
     */
    public static void displayBlueStats(ServerPlayer player) {
        // Get stats
        int totalUses = player.getPersistentData().m_128451_("blue_usage_count");
        int enemiesAffected = player.getPersistentData().m_128451_("blue_enemies_affected");
        boolean hasUnlocked = hasUnlockedBluePush(player);
        
        String status = hasUnlocked ? "§aUNLOCKED" : "§7Locked";
        
        player.m_5661_(
            Component.m_237113_("§bBlue Mastery: " + status),
            false
        );
        
        if (!hasUnlocked) {
            player.m_5661_(
                Component.m_237113_("§7Uses: " + totalUses + " | Enemies: " + enemiesAffected),
                false
            );
            
            // This wording matches BLUE_PUSH_UNLOCK_CHANCE and ignores the 1% chance per hit;
            // update it if either value changes.
            player.m_5661_(
                Component.m_237113_("§75% chance to unlock per use"),
                true
            );
        }
    }
    
    /**
     * Reset Blue stats
     */
    public static void resetBlueStats(ServerPlayer player) {
        // Reset stats for this player
        player.getPersistentData().m_128405_("blue_usage_count", 0);
        // Only the counters are cleared. An advancement that was already granted stays, so
        // tracking stays off for that player.
        player.getPersistentData().m_128405_("blue_enemies_affected", 0);
        
        player.m_5661_(
            Component.m_237113_("§7Blue usage stats reset"),
            true
        );
        
        System.out.println("[BLUE TRACKER] Reset stats for " + player.m_7755_().getString());
    }
}
