/*
 * Grants rewards when certain bosses die, matching the dying entity by the text of its m_6095_()
 * against fixed names in both cases. A reward applies only when the event source's m_7639_() is a
 * Player that has the RCTMasteryCapability. A Sukuna kill stores a persistent flag and unlocks
 * Auto-RCT at mastery level 60 or higher, and a Yuta kill does the same for RCT Output at level
 * 40. Mahito and Jogo kills add fixed XP through checkSpecialBossKills, which runs after both
 * unlock checks. Every check is a separate if, so one death whose text holds several names
 * triggers every matching branch.
 */
package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.capability.RCTMasteryCapability;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks specific boss kills for feature unlocks
 */
@Mod.EventBusSubscriber(modid = "jujutsufaith")
public class SukunaKillTracker {
    
    /**
     * Runs for every LivingDeathEvent, so each name test is repeated on each death, and most
     * deaths match nothing and fall through to checkSpecialBossKills.
     */
    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        Entity entity = event.getEntity();
        
        // ============ SUKUNA LOGIC ============
        if (entity.m_6095_().toString().contains("sukuna") || entity.m_6095_().toString().contains("Sukuna")) {
            // When m_7639_() is null or not a Player, the instanceof test fails and the kill is
            // ignored, so kills by non-player killers are never recorded.
            if (event.getSource().m_7639_() instanceof Player player) {
                // If the player lacks the capability, ifPresent does nothing and even the
                // persistent kill flag below is not written.
                player.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(mastery -> {
                    
                    // The flag is written before the level check, so a kill at level 59 is still
                    // remembered even though nothing unlocks.
                    player.getPersistentData().m_128379_("RCT_HasKilledSukuna", true);
                    
                    // The three branches split on unlock state and level: at level 60 with
                    // Auto-RCT locked it unlocks, at 59 the progress branch runs, and once
                    // unlocked only the short notice is sent.
                    if (!mastery.isAutoRCTUnlocked() && mastery.getMasteryLevel() >= 60) {
                        mastery.setAutoRCTUnlocked(true);
                        
                        // The blank lines frame the banner, and the § codes set chat colour and
                        // bold.
                        player.m_213846_(Component.m_237113_(""));
                        player.m_213846_(Component.m_237113_("§c§l═══════════════════════════"));
                        player.m_213846_(Component.m_237113_("§e✦ §cRCT FEATURE UNLOCKED! §e✦"));
                        player.m_213846_(Component.m_237113_("§f§lAUTO-RCT"));
                        player.m_213846_(Component.m_237113_("§7Automatically activates at 30% HP!"));
                        player.m_213846_(Component.m_237113_("§7Checks RCT Output before activating"));
                        player.m_213846_(Component.m_237113_("§7Enable in RCT GUI to use"));
                        player.m_213846_(Component.m_237113_("§c§l═══════════════════════════"));
                        player.m_213846_(Component.m_237113_(""));
                        
                        player.m_9236_().m_5594_(null, player.m_20183_(), 
                            SoundEvents.f_12275_, 
                            SoundSource.PLAYERS, 1.0f, 1.0f);
                        
                        // Sync runs only in the branch that changes mastery state; the other two
                        // branches only send messages.
                        mastery.syncPlayerVariables(player);
                        // The log line lets unlocks be traced by player name on the server.
                        JujutsuFaith.LOGGER.info("Player {} unlocked Auto-RCT by defeating Sukuna", player.m_7755_().getString());
                    } 
                    else if (!mastery.isAutoRCTUnlocked() && mastery.getMasteryLevel() < 60) {
                        player.m_213846_(Component.m_237113_(""));
                        player.m_213846_(Component.m_237113_("§c§l✦ SUKUNA DEFEATED! §e✦"));
                        player.m_213846_(Component.m_237113_("§7Sukuna kill recorded!"));
                        player.m_213846_(Component.m_237113_("§7Reach §eLevel 60 RCT Mastery §7to unlock Auto-RCT"));
                        // Shows progress against the fixed threshold, for example "Current Level:
                        // 35 / 60".
                        player.m_213846_(Component.m_237113_("§7Current Level: §e" + mastery.getMasteryLevel() + " §7/ §660"));
                        player.m_213846_(Component.m_237113_(""));
                    } 
                    else if (mastery.isAutoRCTUnlocked()) {
                        // A repeat kill after unlocking gives just this line, while the kill flag
                        // is rewritten as true.
                        player.m_213846_(Component.m_237113_("§a✓ Auto-RCT already unlocked!"));
                    }
                });
            }
        }
        
        // ============ YUTA LOGIC ============
        if (entity.m_6095_().toString().contains("yuta") || entity.m_6095_().toString().contains("Yuta") ||
            entity.m_6095_().toString().contains("okkotsu") || entity.m_6095_().toString().contains("Okkotsu")) {
            if (event.getSource().m_7639_() instanceof Player player) {
                player.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(mastery -> {
                    
                    // Same ordering as the Sukuna flag: the kill is stored before the level check.
                    player.getPersistentData().m_128379_("RCT_HasKilledYuta", true);
                    
                    // The threshold is 40, not 60: level 40 unlocks RCT Output, while level 39
                    // gets the progress message.
                    if (!mastery.isRctOutputUnlocked() && mastery.getMasteryLevel() >= 40) {
                        mastery.setRctOutputUnlocked(true);
                        
                        player.m_213846_(Component.m_237113_(""));
                        player.m_213846_(Component.m_237113_("§6§l═══════════════════════════"));
                        player.m_213846_(Component.m_237113_("§e✦ §6RCT FEATURE UNLOCKED! §e✦"));
                        player.m_213846_(Component.m_237113_("§f§lRCT OUTPUT SYSTEM"));
                        player.m_213846_(Component.m_237113_("§7Healing speed now varies with output!"));
                        player.m_213846_(Component.m_237113_("§7Higher output = faster healing (up to 2.0x)"));
                        player.m_213846_(Component.m_237113_("§7Drains when healing, regenerates over time"));
                        player.m_213846_(Component.m_237113_("§6§l═══════════════════════════"));
                        player.m_213846_(Component.m_237113_(""));
                        
                        player.m_9236_().m_5594_(null, player.m_20183_(),
                            SoundEvents.f_12275_,
                            SoundSource.PLAYERS, 1.0f, 1.0f);
                        
                        // The state changed, so it is synced here only, matching the Sukuna
                        // unlock.
                        mastery.syncPlayerVariables(player);
                        JujutsuFaith.LOGGER.info("Player {} unlocked RCT Output by defeating Yuta", player.m_7755_().getString());
                    }
                    else if (!mastery.isRctOutputUnlocked() && mastery.getMasteryLevel() < 40) {
                        player.m_213846_(Component.m_237113_(""));
                        player.m_213846_(Component.m_237113_("§6§l✦ YUTA DEFEATED! §e✦"));
                        player.m_213846_(Component.m_237113_("§7Yuta kill recorded!"));
                        player.m_213846_(Component.m_237113_("§7Reach §eLevel 40 RCT Mastery §7to unlock RCT Output"));
                        // For example, "Current Level: 22 / 40".
                        player.m_213846_(Component.m_237113_("§7Current Level: §e" + mastery.getMasteryLevel() + " §7/ §640"));
                        player.m_213846_(Component.m_237113_(""));
                    }
                    else if (mastery.isRctOutputUnlocked()) {
                        // With RCT Output already unlocked, only this confirmation is sent.
                        player.m_213846_(Component.m_237113_("§a✓ RCT Output already unlocked!"));
                    }
                });
            }
        }
        
        // Called whatever the earlier branches did, so XP bosses are checked on every death.
        checkSpecialBossKills(event, entity);
    }
    
    /**
     * Adds flat RCT XP for Mahito (100) and Jogo (75), using the same name matching and
     * Player-killer rule as the unlocks.
     */
    private static void checkSpecialBossKills(LivingDeathEvent event, Entity entity) {
        // Mahito - 100 XP
        if (entity.m_6095_().toString().contains("mahito") || entity.m_6095_().toString().contains("Mahito")) {
            if (event.getSource().m_7639_() instanceof Player player) {
                player.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(mastery -> {
                    double bonusXP = 100.0;
                    // The level is captured before addXP so the sync below runs only when the XP
                    // raised the mastery level.
                    int oldLevel = mastery.getMasteryLevel();
                    mastery.addXP(bonusXP);
                    // The (int) cast prints "100" instead of "100.0".
                    player.m_213846_(Component.m_237113_("§a✦ Defeated Mahito! Gained §e" + (int)bonusXP + " §aRCT XP"));
                    if (mastery.getMasteryLevel() > oldLevel) {
                        mastery.syncPlayerVariables(player);
                    }
                });
            }
        }
        
        // Jogo - 75 XP
        if (entity.m_6095_().toString().contains("jogo") || entity.m_6095_().toString().contains("Jogo")) {
            if (event.getSource().m_7639_() instanceof Player player) {
                player.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(mastery -> {
                    double bonusXP = 75.0;
                    mastery.addXP(bonusXP);
                    player.m_213846_(Component.m_237113_("§6✦ Defeated Jogo! Gained §e" + (int)bonusXP + " §6RCT XP"));
                    // Unlike the Mahito branch, Jogo XP syncs every time, whether or not the level
                    // changed.
                    mastery.syncPlayerVariables(player);
                });
            }
        }
    }
}
