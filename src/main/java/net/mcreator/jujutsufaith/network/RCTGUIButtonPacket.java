/*
 * Handles a button press from the RCT screen on the server, identified only by an action string.
 * The string is written and read as UTF text, then `handle` resolves the RCT effect, queues work
 * on the main thread, fetches the sender's mastery capability and dispatches to one handler by
 * exact string match. The handlers flip mastery flags, switch the RCT effect on or off, restore
 * output behind a cooldown kept in the player's persistent data, or print statistics as chat
 * lines. Player variables are synced after every dispatch, including an unknown action that
 * matches no case.
 */
package net.mcreator.jujutsufaith.network;

import java.util.function.Supplier;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.capability.RCTMasteryCapability;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.network.NetworkEvent;

public class RCTGUIButtonPacket {

    /**
     * Only payload; it must equal one of the switch labels in `handle` exactly, since no other
     * validation is done.
     */
    private final String action;

    // Helper para obter o efeito de forma segura
    private static MobEffect getRCTEffect() {
        // Any exception from the registry lookup is logged and turned into null, so `handle` can
        // stop before queuing work.
        try {
            return JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get();
        } catch (Exception e) {
            JujutsuFaith.LOGGER.warn("RCT effect not found in button packet", e);
            return null;
        }
    }

    public RCTGUIButtonPacket(String action) {
        this.action = action;
    }

    public static void encode(RCTGUIButtonPacket msg, FriendlyByteBuf buf) {
        // Encode and decode must stay symmetric: one UTF string written here, read back in
        // `decode`.
        buf.m_130070_(msg.action);
    }

    public static RCTGUIButtonPacket decode(FriendlyByteBuf buf) {
        return new RCTGUIButtonPacket(buf.m_130277_());
    }

    public static void handle(RCTGUIButtonPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // Without a sending player there is no one to act on, so nothing else runs.
        if (player == null) return;

        MobEffect rctEffect = getRCTEffect();
        if (rctEffect == null) {
            JujutsuFaith.LOGGER.error("Cannot handle RCT button: RCT effect is null");
            return;
        }

        // The handlers change effects, capability data and chat, so they are queued onto the main
        // server thread instead of running on the network thread.
        ctx.get().enqueueWork(() -> {
            // If the player has no mastery capability, no handler runs and no sync is sent.
            player.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(mastery -> {
                
                switch (msg.action) {
                    case "activate_rct" -> msg.handleActivateRCT(player, mastery, rctEffect);
                    case "toggle_auto_rct" -> msg.handleToggleAutoRCT(player, mastery);
                    case "toggle_particles" -> msg.handleToggleParticles(player, mastery);
                    case "toggle_heal_others" -> msg.handleToggleHealOthers(player, mastery);
                    case "toggle_sound" -> msg.handleToggleSound(player, mastery);
                    case "restore_output" -> msg.handleRestoreOutput(player, mastery);
                    case "show_stats" -> msg.handleShowStats(player, mastery);
                }
                
                // Runs after every handler, including ones that returned early, so the client
                // always gets the current state.
                mastery.syncPlayerVariables(player);
            });
        });
        ctx.get().setPacketHandled(true);
    }

    // ==================== BUTTON HANDLERS ====================

    private void handleActivateRCT(ServerPlayer player, RCTMasteryCapability.IRCTMastery mastery, MobEffect rctEffect) {
        boolean hasRCT = player.m_21023_(rctEffect);
        boolean hasNegativeEffect = hasAnyNegativeEffect(player);
        boolean canHealNegativeEffects = mastery.isBurnoutHealingUnlocked();
        
        // The same button toggles: an active effect is removed, otherwise activation is attempted.
        if (hasRCT) {
            player.m_21195_(rctEffect);
            // The `PRESS_M` flag is cleared here and set again after a successful activation, so
            // it follows the button state.
            player.getPersistentData().m_128379_("PRESS_M", false);
            player.m_213846_(Component.m_237113_("§c✗ RCT Deactivated"));
        } else {
            // Activation checks run in order, and the first failure sends its message and returns.
            // Full HP alone is not enough to refuse: at full HP with a non-beneficial effect the
            // check passes.
            if (player.m_21223_() >= player.m_21233_() && !hasNegativeEffect) {
                player.m_213846_(Component.m_237113_("§c✗ Cannot activate RCT at full HP!"));
                player.m_213846_(Component.m_237113_("§7(RCT can only be used when injured or to remove negative effects)"));
                return;
            }
            
            // If the curse-power capability is missing, the value is 0.0 and the check below
            // rejects activation. The value is only compared here and not spent.
            double cursePower = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, (Direction) null)
                .map(playerVariables -> playerVariables.PlayerCursePower)
                .orElse(0.0);
            
            if (cursePower < 10) {
                player.m_213846_(Component.m_237113_("§c✗ Not enough cursed energy!"));
                return;
            }
            
            if (hasNegativeEffect && !canHealNegativeEffects) {
                player.m_213846_(Component.m_237113_("§c✗ You cannot heal while under negative effects yet!"));
                player.m_213846_(Component.m_237113_("§7(Requires Level 80 - Unstable Healing)"));
                return;
            }
            
            // Activation also requires enough RCT output
            if (mastery.getRctOutput() < 5.0f) {
                player.m_213846_(Component.m_237113_("§c✗ RCT Output too low! Wait for it to regenerate."));
                player.m_213846_(Component.m_237113_(String.format("§7Current: §e%.1f%% §7(Need: §a5%%)", 
                    mastery.getRctOutputPercent())));
                return;
            }
            
            int amplifier = mastery.getRCTAmplifier();
            // The `Integer.MAX_VALUE` duration keeps the effect until it is removed, for example
            // by this toggle. The amplifier comes from mastery, and both flags are false: the
            // effect is not ambient and shows no particles.
            player.m_7292_(new MobEffectInstance(rctEffect, Integer.MAX_VALUE, amplifier, false, false));
            player.getPersistentData().m_128379_("PRESS_M", true);
            
            // Reaching this point with a negative effect means the unlock check above passed, so
            // only the message differs.
            if (hasNegativeEffect && canHealNegativeEffects) {
                player.m_213846_(Component.m_237113_("§a✓ RCT Activated §7(Healing negative effects)"));
            } else {
                player.m_213846_(Component.m_237113_("§a✓ RCT Activated"));
            }
        }
    }

    private void handleToggleAutoRCT(ServerPlayer player, RCTMasteryCapability.IRCTMastery mastery) {
        if (!mastery.isAutoRCTUnlocked()) {
            player.m_213846_(Component.m_237113_("§c✗ Auto-RCT is LOCKED!"));
            player.m_213846_(Component.m_237113_("§7Requirement: §eReach RCT Mastery Level 60"));
            return;
        }
        
        // Flips the stored state; the lock check above keeps players below the unlock from
        // enabling it.
        boolean autoEnabled = !mastery.isAutoRCTEnabled();
        mastery.setAutoRCTEnabled(autoEnabled);
        
        if (autoEnabled) {
            player.m_213846_(Component.m_237113_("§a✓ Auto-RCT Enabled - Activates at 30% HP"));
        } else {
            player.m_213846_(Component.m_237113_("§c✗ Auto-RCT Disabled"));
        }
    }

    private void handleToggleParticles(ServerPlayer player, RCTMasteryCapability.IRCTMastery mastery) {
        boolean enabled = !mastery.isParticlesEnabled();
        mastery.setParticlesEnabled(enabled);
        
        if (enabled) {
            player.m_213846_(Component.m_237113_("§a✓ Particles Enabled"));
        } else {
            player.m_213846_(Component.m_237113_("§c✗ Particles Disabled"));
        }
    }

    private void handleToggleHealOthers(ServerPlayer player, RCTMasteryCapability.IRCTMastery mastery) {
        if (!mastery.isRctOutputUnlocked()) {
            player.m_213846_(Component.m_237113_("§c✗ Heal Others is not unlocked yet!"));
            // Below level 40 both requirements are listed; at 40 or above only the defeat is still
            // missing.
            if (mastery.getMasteryLevel() < 40) {
                player.m_213846_(Component.m_237113_("§7Requires: Level 40 RCT Mastery + Defeat Yuta Okkotsu"));
            } else {
                player.m_213846_(Component.m_237113_("§7Requires: Defeat Yuta Okkotsu"));
            }
            return;
        }
        
        boolean enabled = !mastery.isHealOthersEnabled();
        mastery.setHealOthersEnabled(enabled);
        
        if (enabled) {
            player.m_213846_(Component.m_237113_("§a✓ Heal Others Enabled"));
        } else {
            player.m_213846_(Component.m_237113_("§c✗ Heal Others Disabled"));
        }
    }

    private void handleToggleSound(ServerPlayer player, RCTMasteryCapability.IRCTMastery mastery) {
        boolean enabled = !mastery.isSoundEnabled();
        mastery.setSoundEnabled(enabled);
        
        if (enabled) {
            player.m_213846_(Component.m_237113_("§a✓ Sounds Enabled"));
        } else {
            player.m_213846_(Component.m_237113_("§c✗ Sounds Disabled"));
        }
    }

    private void handleRestoreOutput(ServerPlayer player, RCTMasteryCapability.IRCTMastery mastery) {
        // A full output returns before the cooldown check, so pressing the button then does not
        // use up the cooldown.
        if (mastery.getRctOutput() >= mastery.getMaxRctOutput()) {
            player.m_213846_(Component.m_237113_("§7RCT Output is already full!"));
            return;
        }
        
        // A missing key reads as 0, so the first restore is measured against the game time itself.
        long lastRestore = player.getPersistentData().m_128454_("RCT_LastRestoreTime");
        long now = player.m_9236_().m_46467_();
        long cooldownTicks = 6000; // 5 minutes
        
        // Example: last restore at 1000, now 4000, so 3000 ticks have passed, which is under 6000.
        // The remaining time is (6000 - 3000) / 20 = 150 seconds, truncated by long division.
        if (now - lastRestore < cooldownTicks) {
            long remainingSeconds = (cooldownTicks - (now - lastRestore)) / 20;
            player.m_213846_(Component.m_237113_(String.format("§c✗ Restore on cooldown! Wait §e%d §cseconds.", remainingSeconds)));
            return;
        }
        
        // The timestamp is stored before restoring, which starts the next 5-minute window.
        player.getPersistentData().m_128356_("RCT_LastRestoreTime", now);
        mastery.restoreOutput();
        player.m_213846_(Component.m_237113_("§a✓ RCT Output Restored to 100%!"));
    }

    private void handleShowStats(ServerPlayer player, RCTMasteryCapability.IRCTMastery mastery) {
        player.m_213846_(Component.m_237113_("§b§l=== RCT STATISTICS ==="));
        player.m_213846_(Component.m_237113_(String.format("§7Mastery Level: §f%d/100", mastery.getMasteryLevel())));
        player.m_213846_(Component.m_237113_(String.format("§7Total XP Earned: §e%s", formatLargeNumber(mastery.getTotalXPEarned()))));
        player.m_213846_(Component.m_237113_(String.format("§7Total Healing: §a%s HP", formatLargeNumber(mastery.getTotalHealingDone()))));
        player.m_213846_(Component.m_237113_(String.format("§7Effects Removed: §c%d", mastery.getTotalEffectsRemoved())));
        player.m_213846_(Component.m_237113_(String.format("§7RCT Output: §e%.1f/%.1f (%.0f%%)", 
            mastery.getRctOutput(), mastery.getMaxRctOutput(), mastery.getRctOutputPercent())));
        player.m_213846_(Component.m_237113_(String.format("§7Healing Efficiency: §b%.2f HP/CE", mastery.getHealingEfficiency())));
        // The multiplier is shown as a percentage, so 0.85 prints as "85%".
        player.m_213846_(Component.m_237113_(String.format("§7CE Cost: §b%.0f%%", mastery.getCECostMultiplier() * 100)));
        // The drain fraction is scaled by 100, so 0.025 prints as "2.5%".
        player.m_213846_(Component.m_237113_(String.format("§7Drain: §c%.1f%% per HP", mastery.getCurrentDrainPercent() * 100)));
        // At 20 ticks per second, 1200 ticks make one minute.
        player.m_213846_(Component.m_237113_(String.format("§7Active Time: §b%s minutes", mastery.getTotalRCTTicks() / 1200)));
        // The streak line is shown only while the streak is positive.
        if (mastery.getConsecutiveHealingStreak() > 0) {
            player.m_213846_(Component.m_237113_(String.format("§7Healing Streak: §6%d", mastery.getConsecutiveHealingStreak())));
        }
        player.m_213846_(Component.m_237113_("§b§l===================="));
    }

    // ==================== UTILITY METHODS ====================
    
    private static String formatLargeNumber(double number) {
        // Examples: 1,500,000 becomes "1.5M", 2,340 becomes "2.3K", and 999.9 becomes "999"
        // because the int cast truncates; negative values also fall to the last branch.
        if (number >= 1_000_000) {
            return String.format("%.1fM", number / 1_000_000);
        } else if (number >= 1_000) {
            return String.format("%.1fK", number / 1_000);
        } else {
            return String.valueOf((int) number);
        }
    }
    
    private static boolean hasAnyNegativeEffect(ServerPlayer player) {
        // Any active effect whose type is not flagged beneficial counts, so neutral effects also
        // count as negative here.
        return player.m_21220_().stream()
            .anyMatch(effect -> !effect.m_19544_().m_19486_());
    }
}
