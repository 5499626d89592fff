/*
 * Converts reverse-cursed-technique healing, effect cleansing and a zone effect into mastery XP
 * and RCT output changes for players, calling syncPlayerVariables after each change. Server-side
 * heal events go through handleRCTHealing, which scales the heal by output, drains output by the
 * scaled amount, awards XP from calculateXPGain times the game-rule multiplier, and calls
 * handleLevelUp when addXP raises the level. The per-tick handler advances output regen, ends the
 * RCT effect once no negative effect remains at full health, may start auto-RCT, and throttles
 * syncs. The PRESS_M flag in persistent data is set by auto-RCT and cleared when the effect ends
 * here, and it gates the XP that onEffectRemoved grants.
 */
package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.capability.RCTMasteryCapability;
import net.mcreator.jujutsufaith.init.RCTGameRules;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles all XP gain for RCT Mastery.
 */
@Mod.EventBusSubscriber(modid = "jujutsufaith")
public class RCTXPHandler {
    
    /**
     * Tuning for calculateXPGain: 1.5 XP per healed point, tripled while a negative effect is
     * present, then multiplied by 2.0 when healthPercent is below 0.10 or by 1.5 when it is below
     * 0.30; the two health bonuses never stack.
     */
    private static final double BASE_XP_PER_HP = 1.5; 
    private static final double UNSTABLE_HEAL_XP_MULTIPLIER = 3.0;
    private static final double LOW_HP_XP_BONUS = 1.5;
    private static final double CRITICAL_HP_XP_BONUS = 2.0;
    
    /**
     * Resolves the effect on every call; any exception while fetching it is logged and becomes
     * null, which onPlayerHeal, onPlayerTick and onEffectRemoved treat as a reason to skip RCT
     * handling.
     */
    private static MobEffect getRCTEffect() {
        try {
            return JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get();
        } catch (Exception e) {
            JujutsuFaith.LOGGER.warn("RCT effect not found, using fallback");
            return null;
        }
    }
    
    /**
     * Same lookup pattern as getRCTEffect; a null result only disables the zone refill in
     * onEffectAdded and the zone regen in onPlayerTick.
     */
    private static MobEffect getZoneEffect() {
        try {
            return JujutsucraftModMobEffects.ZONE.get();
        } catch (Exception e) {
            JujutsuFaith.LOGGER.warn("Zone effect not found");
            return null;
        }
    }
    
    /**
     * A game-rule level from 0 to 100 overrides the stored mastery level and resets XP to 0, while
     * values outside that range leave the level as stored. Example: rule 40 with stored level 25
     * sets 40, clears XP and reports "from 25"; a stored level of 40 is left alone and keeps its
     * XP.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            player.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(mastery -> {

                int setLevel = RCTGameRules.getSetRCTLevel(player.m_9236_());
                if (setLevel >= 0 && setLevel <= 100) {
                    int currentLevel = mastery.getMasteryLevel();
                    if (currentLevel != setLevel) {
                        mastery.setMasteryLevel(setLevel);
                        mastery.setCurrentXP(0.0);
                        player.m_213846_(Component.m_237113_(String.format(
                            "§6[GameRule] RCT Level set to §e%d §6from §7%d",
                            setLevel, currentLevel
                        )));
                    }
                }

                // Runs whether or not the level changed, so every login pushes the capability's
                // current values.
                mastery.syncPlayerVariables(player);
            });
        }
    }
    
    /**
     * When the zone effect is added, 20% of max output is refilled at most once per cooldown. The
     * time of the last refill is kept under RCT_ZoneFillCooldown, and a new refill needs the game
     * time to exceed it by more than 600.
     */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        
        MobEffect zoneEffect = getZoneEffect();
        if (zoneEffect != null && event.getEffectInstance().m_19544_() == zoneEffect) {
            long gameTime = player.m_9236_().m_46467_();
            long lastZoneTime = player.getPersistentData().m_128454_("RCT_ZoneFillCooldown");
            
            if (gameTime - lastZoneTime > 600) {
                player.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(mastery -> {
                    // Example: max output 200 adds 40 to the current output.
                    float restoreAmount = mastery.getMaxRctOutput() * 0.2f;
                    mastery.setRctOutput(mastery.getRctOutput() + restoreAmount);
                    mastery.syncPlayerVariables(player);
                    
                    Level level = player.m_9236_();
                    if (level instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(ParticleTypes.f_123747_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 
                            1, 0.0, 0.0, 0.0, 0.0);
                    }
                });
                
                // The stamp is written even when the capability is absent, so the cooldown still
                // starts.
                player.getPersistentData().m_128356_("RCT_ZoneFillCooldown", gameTime);
            }
        }
    }
    
    /**
     * Output regen is advanced on every server-side player heal, using f_19797_ as the clock, but
     * the heal itself is only altered while the RCT effect is active.
     */
    @SubscribeEvent
    public static void onPlayerHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        
        MobEffect rctEffect = getRCTEffect();
        if (rctEffect == null) return;
        
        player.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(mastery -> {
            
            mastery.updateOutputRegen(player.f_19797_);
            
            float healAmount = event.getAmount();
            boolean hasRCT = player.m_21023_(rctEffect);
            boolean hasNegativeEffect = hasAnyNegativeEffect(player);
            
            if (hasRCT) {
                handleRCTHealing(player, mastery, healAmount, hasNegativeEffect, event, rctEffect);
            }
        });
    }
    
    private static void handleRCTHealing(Player player, RCTMasteryCapability.IRCTMastery mastery,
                                         float healAmount, boolean hasNegativeEffect,
                                         LivingHealEvent event, MobEffect rctEffect) {
        float outputPercent = mastery.getRctOutputPercent();
        
        // outputPercent is on a 0 to 100 scale, the same one calculateHealingSpeed divides by 100.
        // At 5 or below the heal is cancelled and the method returns before any drain, XP or
        // effect removal.
        if (outputPercent <= 5) {
            event.setAmount(0);
            player.m_5661_(Component.m_237113_("§c✗ RCT Failed: Output depleted!"), true);
            mastery.syncPlayerVariables(player);
            return;
        }
        
        float outputMultiplier = mastery.getOutputMultiplier();
        float healingEfficiency = (float) mastery.getHealingEfficiency();
        float healingSpeedMultiplier = calculateHealingSpeed(outputPercent);
        
        // Example: heal 4, output multiplier 1.0, efficiency 1.5 and output at 60% (speed 0.90)
        // give 4 × 1.0 × 1.5 × 0.9 = 5.4, which is both the amount healed and the amount drained.
        float modifiedHeal = healAmount * outputMultiplier * healingEfficiency * healingSpeedMultiplier;
        
        event.setAmount(modifiedHeal);
        mastery.drainOutput(modifiedHeal);
        
        // XP is computed from the scaled heal, not the original amount. A game-rule multiplier of
        // 0 makes xpGain 0, which skips addXP, the healing stats, level-up and particles, but not
        // the drain above or the warnings below.
        double xpGain = calculateXPGain(player, mastery, modifiedHeal, hasNegativeEffect);
        double xpMultiplier = RCTGameRules.getXPMultiplier(player.m_9236_());
        xpGain *= xpMultiplier;
        
        if (xpGain > 0) {
            // The level is read before and after addXP so a level-up caused by this heal is
            // detected; if several levels are gained at once, handleLevelUp runs once with the
            // final level.
            int oldLevel = mastery.getMasteryLevel();
            mastery.addXP(xpGain);
            int newLevel = mastery.getMasteryLevel();
            
            mastery.addHealingDone(modifiedHeal);
            
            if (newLevel > oldLevel) {
                handleLevelUp(player, mastery, newLevel, rctEffect); // Uses helper below
            }
            
            if (mastery.isParticlesEnabled() && player.m_9236_() instanceof ServerLevel serverLevel) {
                spawnHealingParticles(serverLevel, player, modifiedHeal, hasNegativeEffect);
            }
        }
        
        // Only one warning is shown. The healing-speed warning takes priority and fires at 30%
        // output or below (speeds 0.35, 0.15 and 0.05); otherwise the output-multiplier warning
        // fires when that multiplier is below 0.5.
        if (healingSpeedMultiplier < 0.5f) {
            player.m_5661_(Component.m_237113_("§c⚠ Very slow healing - Output is critical!"), true);
        } else if (outputMultiplier < 0.5f) {
            player.m_5661_(Component.m_237113_("§e⚠ Slow healing - Output is low!"), true);
        }
        
        mastery.syncPlayerVariables(player);
        
        // The effect ends once no negative effect remains and the ratio of m_21223_ to m_21233_
        // reaches 1. PRESS_M is cleared at the same time, so onEffectRemoved stops granting
        // cleanse XP.
        if (!hasNegativeEffect && player.m_21223_() >= player.m_21233_()) {
            player.m_21195_(rctEffect);
            player.getPersistentData().m_128379_("PRESS_M", false);
        }
    }
    
    /**
     * Step function over output percent with inclusive upper bounds: 10% gives 0.05, 25% gives
     * 0.35, 50% gives 0.65 and 95% gives 1.30. Values at or below zero fall into the first band.
     */
    private static float calculateHealingSpeed(float outputPercent) {
        float outputRatio = outputPercent / 100.0f;
        if (outputRatio <= 0.10f) return 0.05f;
        else if (outputRatio <= 0.20f) return 0.15f;
        else if (outputRatio <= 0.30f) return 0.35f;
        else if (outputRatio <= 0.50f) return 0.65f;
        else if (outputRatio <= 0.70f) return 0.90f;
        else if (outputRatio <= 0.90f) return 1.10f;
        else return 1.30f;
    }
    
    /**
     * Example: 5.4 healed with a negative effect at healthPercent 0.25 gives 5.4 × 1.5 = 8.1, then
     * × 3 = 24.3, then × 1.5 = 36.45, before the caller applies the game-rule multiplier.
     */
    private static double calculateXPGain(Player player, RCTMasteryCapability.IRCTMastery mastery,
                                          float healAmount, boolean hasNegativeEffect) {
        double xp = healAmount * BASE_XP_PER_HP;
        
        if (hasNegativeEffect) {
            xp *= UNSTABLE_HEAL_XP_MULTIPLIER;
        }
        
        float healthPercent = player.m_21223_() / player.m_21233_();
        if (healthPercent < 0.10f) {
            xp *= CRITICAL_HP_XP_BONUS;
        } else if (healthPercent < 0.30f) {
            xp *= LOW_HP_XP_BONUS;
        }
        
        return xp;
    }

    /**
     * Plays level-up feedback and re-applies the RCT effect with the new amplifier.
     */
    private static void handleLevelUp(Player player, RCTMasteryCapability.IRCTMastery mastery,
                                       int newLevel, MobEffect rctEffect) {
        // The sound, particles, message, effect refresh, advancement check and sync all happen
        // only on a ServerLevel; on any other level type the method does nothing.
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.5F);
            
            if (mastery.isParticlesEnabled()) {
                // 20 particles are placed with offsets of ±0.75 on x and z and 0 to 2 on y around
                // the player.
                for (int i = 0; i < 20; i++) {
                    double offsetX = (Math.random() - 0.5) * 1.5;
                    double offsetY = Math.random() * 2.0;
                    double offsetZ = (Math.random() - 0.5) * 1.5;
                    
                    serverLevel.m_8767_(ParticleTypes.f_123809_,
                        player.m_20185_() + offsetX, player.m_20186_() + offsetY, player.m_20189_() + offsetZ,
                        1, 0, 0.1, 0, 0.1);
                }
            }
            
            String message = buildLevelUpMessage(mastery, newLevel);
            player.m_213846_(Component.m_237113_(message));

            // Update effect amplifier on level up
            int amplifier = mastery.getRCTAmplifier();
            
            // If player currently has the effect, re-apply it with the new amplifier
            if (player.m_21023_(rctEffect)) {
                // The effect is removed and re-added so that the amplifier from getRCTAmplifier
                // replaces the old instance's amplifier, again with duration Integer.MAX_VALUE. If
                // the effect is not active, nothing is applied.
                player.m_21195_(rctEffect);
                player.m_7292_(new MobEffectInstance(
                    rctEffect,
                    Integer.MAX_VALUE,
                    amplifier,
                    false, 
                    false  
                ));
            }
            
            // Advancement unlocks are checked against the new level only for ServerPlayer
            // instances.
            if (player instanceof ServerPlayer serverPlayer) {
                RCTAdvancementHandler.checkLevelUnlocks(serverPlayer, mastery, newLevel);
            }
            
            mastery.syncPlayerVariables(player);
        }
    }
    
    /**
     * Milestones: levels 40, 60 and 80 each add one feature line, and every positive multiple of
     * 20 adds an amplifier line. So 40, 60 and 80 get both lines, while 20 and 100 get only the
     * amplifier line.
     */
    private static String buildLevelUpMessage(RCTMasteryCapability.IRCTMastery mastery, int level) {
        StringBuilder msg = new StringBuilder();
        
        msg.append("\u00a7b\u00a7l\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\n");
        msg.append("§f§l  RCT MASTERY LEVEL UP!\n");
        msg.append("\u00a7b\u00a7l\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\n\n");
        msg.append(String.format("§7Level: §f%d §7→ §a%d\n\n", level - 1, level));
        
        msg.append("§6Current Stats:\n");
        msg.append(String.format("  §7Healing Efficiency: §a%.2f HP/CE\n", mastery.getHealingEfficiency()));
        msg.append(String.format("  §7CE Cost: §a%.0f%%\n", mastery.getCECostMultiplier() * 100));
        msg.append(String.format("  §7Output: §a%.0f%% (×%.1f)\n", 
            mastery.getRctOutputPercent(), mastery.getOutputMultiplier()));
        
        if (level == 40) {
            msg.append("\n§d§l✦ NEW FEATURE AVAILABLE!\n");
            msg.append("§7Heal Others can now be unlocked!\n");
        } else if (level == 60) {
            msg.append("\n§d§l✦ NEW FEATURE AVAILABLE!\n");
            msg.append("§7Auto-RCT can be unlocked!\n");
        } else if (level == 80) {
            msg.append("\n§d§l✦ NEW FEATURE UNLOCKED!\n");
            msg.append("§7Unstable Healing!\n");
        }
        
        if (level % 20 == 0 && level > 0) {
            msg.append(String.format("\n§e⚡ RCT Power Increased! (Amplifier %d)\n", 
                mastery.getRCTAmplifier()));
        }
        
        msg.append("\n\u00a7b\u00a7l\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac");
        
        return msg.toString();
    }
    
    /**
     * With a negative effect present, 3 particles are spawned whatever the heal size. Otherwise
     * the count is the heal halved, truncated and capped at 5: 3.9 gives 1, 5.4 gives 2, 12 gives
     * 5, and anything under 2 gives none.
     */
    private static void spawnHealingParticles(ServerLevel level, Player player,
                                              float healAmount, boolean hasNegativeEffect) {
        if (hasNegativeEffect) {
            for (int i = 0; i < 3; i++) {
                level.m_8767_(ParticleTypes.f_123771_,
                    player.m_20185_() + (Math.random() - 0.5),
                    player.m_20186_() + Math.random() * 2.0,
                    player.m_20189_() + (Math.random() - 0.5),
                    1, 0, 0.1, 0, 0.05);
            }
        } else {
            int count = Math.min((int) (healAmount / 2), 5);
            for (int i = 0; i < count; i++) {
                level.m_8767_(ParticleTypes.f_123748_,
                    player.m_20185_() + (Math.random() - 0.5),
                    player.m_20186_() + Math.random() * 1.5,
                    player.m_20189_() + (Math.random() - 0.5),
                    1, 0, 0.05, 0, 0.02);
            }
        }
        
        // The sound plays only for heals above 10, and only when f_19797_ is a multiple of 40,
        // which keeps repeated heals from playing it on every call.
        if (healAmount > 10 && player.f_19797_ % 40 == 0) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11871_, SoundSource.PLAYERS, 0.3F, 1.5F);
        }
    }
    
    /**
     * Runs once per tick in the END phase, on the server only. Zone regen adds 1% of max output
     * whenever f_19797_ is a multiple of 100, and it applies whether or not RCT is active.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;
        
        Player player = event.player;
        
        MobEffect zoneEffect = getZoneEffect();
        if (zoneEffect != null && player.m_21023_(zoneEffect)) {
            if (player.f_19797_ % 100 == 0) {
                player.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(mastery -> {
                    float regenAmount = mastery.getMaxRctOutput() * 0.01f;
                    mastery.setRctOutput(mastery.getRctOutput() + regenAmount);
                    mastery.syncPlayerVariables(player);
                });
            }
        }
        
        MobEffect rctEffect = getRCTEffect();
        if (rctEffect == null) return;
        
        player.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(mastery -> {
            
            // Regen is advanced every tick before the effect checks, so it also runs while the RCT
            // effect is inactive.
            mastery.updateOutputRegen(player.f_19797_);
            
            // Repeats the end condition from handleRCTHealing so the effect also ends on ticks
            // with no heal event.
            if (player.m_21023_(rctEffect)) {
                boolean hasNegativeEffect = hasAnyNegativeEffect(player);
                
                if (!hasNegativeEffect && player.m_21223_() >= player.m_21233_()) {
                    player.m_21195_(rctEffect);
                    player.getPersistentData().m_128379_("PRESS_M", false);
                }
            }
            
            // Runs after the end check; if it applies the effect, the check below already counts
            // this tick as an RCT tick.
            if (player instanceof ServerPlayer serverPlayer) {
                handleAutoRCT(serverPlayer, mastery, rctEffect);
            }
            
            if (player.m_21023_(rctEffect)) {
                mastery.incrementRCTTicks();
            }
            
            // On every 10th tick a ServerPlayer is synced unconditionally. On other ticks a sync
            // happens only when output percent moved by more than 0.5 or the level changed since
            // the values cached in persistent data. Example: cached 40.0 and now 40.4 skips the
            // sync, while 40.6 syncs and updates the cache. The first pass only seeds the cache,
            // and the unconditional sync does not refresh it.
            if (player.f_19797_ % 10 == 0 && player instanceof ServerPlayer serverPlayer) {
                mastery.syncPlayerVariables(serverPlayer);
            } else {
                if (!player.getPersistentData().m_128441_("RCT_LastSyncPercent")) {
                    player.getPersistentData().m_128350_("RCT_LastSyncPercent", mastery.getRctOutputPercent());
                    player.getPersistentData().m_128405_("RCT_LastSyncLevel", mastery.getMasteryLevel());
                } else {
                    float lastPercent = player.getPersistentData().m_128457_("RCT_LastSyncPercent");
                    int lastLevel = player.getPersistentData().m_128451_("RCT_LastSyncLevel");
                    float currentPercent = mastery.getRctOutputPercent();
                    int currentLevel = mastery.getMasteryLevel();
                    
                    if (Math.abs(currentPercent - lastPercent) > 0.5f || currentLevel != lastLevel) {
                        mastery.syncPlayerVariables(player);
                        player.getPersistentData().m_128350_("RCT_LastSyncPercent", currentPercent);
                        player.getPersistentData().m_128405_("RCT_LastSyncLevel", currentLevel);
                    }
                }
            }
        });
    }
    
    /**
     * Starts RCT only when all of these hold: auto-RCT is unlocked and enabled, the effect is not
     * already active, healthPercent is at most 0.30 and below max, PlayerCursePower is at least 50
     * (read as 0 when that capability is absent), and output is at least 20. Example:
     * healthPercent 0.25, curse power 80 and output 30 starts it; curse power 40 does not.
     */
    private static void handleAutoRCT(ServerPlayer player, RCTMasteryCapability.IRCTMastery mastery, MobEffect rctEffect) {
        if (!mastery.isAutoRCTUnlocked() || !mastery.isAutoRCTEnabled()) return;
        if (player.m_21023_(rctEffect)) return;
        
        float healthPercent = player.m_21223_() / player.m_21233_();
        if (healthPercent > 0.30f || player.m_21223_() >= player.m_21233_()) return;
        
        double cursePower = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(vars -> vars.PlayerCursePower)
                .orElse(0.0);
        if (cursePower < 50) return;
        
        if (mastery.getRctOutput() < 20) return;
        
        int amplifier = mastery.getRCTAmplifier();
        player.m_7292_(new MobEffectInstance(rctEffect, Integer.MAX_VALUE, amplifier, false, false));
        // Setting PRESS_M to true lets onEffectRemoved grant cleanse XP while this auto-started
        // effect lasts.
        player.getPersistentData().m_128379_("PRESS_M", true);
        
        if (mastery.isSoundEnabled()) {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, 
                SoundSource.PLAYERS, 0.5F, 1.5F);
        }
    }
    
    /**
     * Grants a flat 8 XP, times the game-rule multiplier, when an effect with m_19486_ false (the
     * same test hasAnyNegativeEffect uses) is removed while RCT is active and PRESS_M is set.
     * Example: a multiplier of 2.0 gives 16 XP. A null effect or one with m_19486_ true gives
     * nothing.
     */
    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        
        MobEffect rctEffect = getRCTEffect();
        if (rctEffect == null || !player.m_21023_(rctEffect)) return;
        
        if (!player.getPersistentData().m_128471_("PRESS_M")) return;
        if (event.getEffect() == null) return;
        if (event.getEffect().m_19486_()) return;
        
        player.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(mastery -> {
            
            double xpGain = 8.0;
            double xpMultiplier = RCTGameRules.getXPMultiplier(player.m_9236_());
            xpGain *= xpMultiplier;
            
            int oldLevel = mastery.getMasteryLevel();
            mastery.addXP(xpGain);
            mastery.incrementEffectsRemoved();
            
            if (mastery.getMasteryLevel() > oldLevel) {
                handleLevelUp(player, mastery, mastery.getMasteryLevel(), rctEffect);
            }
            
            mastery.syncPlayerVariables(player);
        });
    }
    
    /**
     * True when any active effect's type has m_19486_ false. An empty effect collection gives
     * false, which allows RCT to end at full health.
     */
    private static boolean hasAnyNegativeEffect(Player player) {
        return player.m_21220_().stream()
                .anyMatch(effect -> !effect.m_19544_().m_19486_());
    }
}
