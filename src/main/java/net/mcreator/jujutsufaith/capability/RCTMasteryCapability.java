/*
 * Keeps one player's RCT mastery state as a Forge capability: a level from 0 to 100 with XP
 * counted against a per-level threshold table, an output pool that healing drains and ticks
 * refill, feature unlocks, toggles and lifetime statistics. The mastery level drives most derived
 * values, including max output, drain per HP, regen bonus and the balance multipliers. addXP
 * raises the level, then updateMaxOutput and checkFeatureUnlocks run for each level gained.
 * Provider gives each holder one lazily created RCTMastery and routes NBT saving and loading to
 * it, while syncPlayerVariables sends the same tag to the player's client.
 */
package net.mcreator.jujutsufaith.capability;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.network.PacketHandler;
import net.mcreator.jujutsufaith.network.RCTMasterySyncPacket;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

public class RCTMasteryCapability {

    /**
     * Capability key obtained from CapabilityManager through an anonymous CapabilityToken;
     * Provider.getCapability compares requests against it by identity.
     */
    public static final Capability<IRCTMastery> INSTANCE = CapabilityManager.get(new CapabilityToken<IRCTMastery>() {});

    /**
     * Contract for mastery data; RCTMastery is the only implementation shown, and Provider exposes
     * it under INSTANCE.
     */
    public interface IRCTMastery {
        // ── Level & XP ──
        int getMasteryLevel();
        void setMasteryLevel(int level);

        double getCurrentXP();
        void setCurrentXP(double xp);
        void addXP(double xp);
        double getXPForNextLevel();
        double getTotalXPEarned();
        double getXPProgress();

        // ── RCT Output System ──
        float getRctOutput();
        float getMaxRctOutput();
        float getRctOutputPercent();
        float getOutputMultiplier();
        String getOutputStatus();
        void drainOutput(float healAmount);
        void updateOutputRegen(int currentTick);
        void setRctOutput(float output);
        void restoreOutput();

        // ── Features ──
        boolean isRctOutputUnlocked();
        void setRctOutputUnlocked(boolean unlocked);
        boolean isAutoRCTUnlocked();
        void setAutoRCTUnlocked(boolean unlocked);
        boolean isBurnoutHealingUnlocked();
        void setBurnoutHealingUnlocked(boolean unlocked);

        // ── Balance ──
        double getHealingEfficiency();
        double getCECostMultiplier();
        int getRCTAmplifier();
        int getMaxHealableHPBeforeDepleted();
        float getCurrentDrainPercent();
        float getOutputGrowthPercentage();
        String getDrainStats();

        // ── Settings ──
        boolean isParticlesEnabled();
        void setParticlesEnabled(boolean enabled);
        boolean isAutoRCTEnabled();
        void setAutoRCTEnabled(boolean enabled);
        boolean isSoundEnabled();
        void setSoundEnabled(boolean enabled);
        boolean isHealOthersEnabled();
        void setHealOthersEnabled(boolean enabled);

        // ── Statistics ──
        long getTotalHealingDone();
        void addHealingDone(float amount);
        long getTotalEffectsRemoved();
        void incrementEffectsRemoved();
        long getTotalRCTTicks();
        void incrementRCTTicks();
        int getConsecutiveHealingStreak();
        void setConsecutiveHealingStreak(int streak);
        int getTimesUsedBurnoutHeal();
        void setTimesUsedBurnoutHeal(int times);
        void incrementBurnoutHeal();

        // ── Sync ──
        void syncPlayerVariables(Player player);
        long getLastResetDay();
        void setLastResetDay(long day);

        CompoundTag serializeNBT();
        void deserializeNBT(CompoundTag nbt);
    }

    /**
     * All fields start at fresh-player defaults, and deserializeNBT overwrites only the keys
     * present in the tag, so a missing key keeps these defaults.
     */
    public static class RCTMastery implements IRCTMastery {
        // Level & XP
        private int masteryLevel = 0;
        /**
         * XP toward the next level only, not a running total; it is reduced by each threshold it
         * passes, so its range is 0 up to the current threshold.
         */
        private double masteryXP = 0.0;
        /**
         * Lifetime XP after the streak multiplier, never reduced by level-ups; addXP at level 100
         * returns before adding to it.
         */
        private double totalXPEarned = 0.0;

        // Features
        private boolean rctOutputUnlocked = false;
        /**
         * Set to true by checkFeatureUnlocks at level 60 and never cleared here.
         */
        private boolean autoRCTUnlocked = false;
        /**
         * Set to true by checkFeatureUnlocks at level 80 and never cleared here.
         */
        private boolean burnoutHealingUnlocked = false;

        // RCT Output System
        private float rctOutput = 10.0f;
        /**
         * Always recomputed as 10 + level * 1.05 by updateMaxOutput, so the saved value is
         * overwritten on load.
         */
        private float maxRctOutput = 10.0f;
        /**
         * Game tick of the last regen update; 0 means uninitialised, and updateOutputRegen treats
         * the next call as a baseline only.
         */
        private int lastOutputTick = 0;

        // Settings
        private boolean particlesEnabled = true;
        private boolean autoRCTEnabled = false;
        private boolean soundEnabled = true;
        private boolean healOthersEnabled = false;

        // Statistics
        private long totalHealingDone = 0;
        private long totalEffectsRemoved = 0;
        private long totalRCTTicks = 0;
        /**
         * Feeds the XP multiplier in addXP at +5% per streak point.
         */
        private int consecutiveHealingStreak = 0;
        private int timesUsedBurnoutHeal = 0;

        // Daily reset tracking
        private long lastResetDay = 0;

        // ══════════════════════════════════════════════════════════════════
        // LEVEL 100 XP THRESHOLDS
        // ══════════════════════════════════════════════════════════════════
        private static final double[] XP_THRESHOLDS = {
            100, 250, 500, 800, 1200, 1700, 2300, 3000, 3800, 4700,
            5700, 6800, 8000, 9300, 10700, 12200, 13800, 15500, 17300, 19200,
            21200, 23300, 25500, 27800, 30200, 32700, 35300, 38000, 40800, 43700,
            46700, 49800, 53000, 56300, 59700, 63200, 66800, 70500, 74300, 78200,
            82200, 86300, 90500, 94800, 99200, 103700, 108300, 113000, 117800, 122700,
            127700, 132800, 138000, 143300, 148700, 154200, 159800, 165500, 171300, 177200,
            183200, 189300, 195500, 201800, 208200, 214700, 221300, 228000, 234800, 241700,
            248700, 255800, 263000, 270300, 277700, 285200, 292800, 300500, 308300, 316200,
            324200, 332300, 340500, 348800, 357200, 365700, 374300, 383000, 391800, 400700,
            409700, 418800, 428000, 437300, 446700, 456200, 465800, 475500, 485300, 500000
        };

        // ══════════════════════════════════════════════════════════════════
        // OUTPUT CONSTANTS
        // Drain factor per HP: 1.75 at level 0, 0.175 at level 100
        // ══════════════════════════════════════════════════════════════════

        // OUTPUT SYSTEM CONSTANTS
        // At Level 100: Regen is 2.5x faster
        private static final float OUTPUT_REGEN_PER_TICK = 0.015f;  // Base regen per tick
        /**
         * With 1.75 per HP and the ×10 factor in drainOutput, healing 1 HP at level 0 costs 17.5
         * output, more than the starting pool of 10.
         */
        private static final float BASE_DRAIN_PER_HP = 1.75f;        // Drain factor at level 0
        /**
         * Floor for getCurrentDrainPercent; the per-level reduction of 0.01575 reaches it exactly
         * at level 100, where 1.75 − 1.575 = 0.175.
         */
        private static final float MIN_DRAIN_REDUCTION = 0.175f;     // Lowest drain factor, reached at level 100

        // ═══════════════════════════════════════════════════════════════════
        // LEVEL & XP METHODS
        // ═══════════════════════════════════════════════════════════════════

        @Override
        public int getMasteryLevel() { return masteryLevel; }

        /**
         * Clamps to 0..100 and rescales max output, but unlike addXP it doesn't call
         * checkFeatureUnlocks, so setting level 70 directly leaves Auto-RCT locked.
         */
        @Override
        public void setMasteryLevel(int level) {
            this.masteryLevel = Math.max(0, Math.min(100, level));
            updateMaxOutput();
        }

        @Override
        public double getCurrentXP() { return masteryXP; }

        /**
         * Clamped at 0 and never triggers a level-up; XP above the threshold stays until the next
         * addXP call runs the level loop.
         */
        @Override
        public void setCurrentXP(double xp) { this.masteryXP = Math.max(0, xp); }

        /**
         * Adds XP with a streak multiplier, then levels up as many times as the XP covers,
         * subtracting each level's threshold in turn.
         */
        @Override
        public void addXP(double xp) {
            if (masteryLevel >= 100) return;

            // Streak bonus (+5% per streak, capped at 3x)
            double streakBonus = 1.0 + (consecutiveHealingStreak * 0.05);
            // Streak 10 gives 1.5×, so 20 XP becomes 30; a streak of 40 or more hits the 3.0× cap.
            double finalXP = xp * Math.min(streakBonus, 3.0);

            masteryXP += finalXP;
            totalXPEarned += finalXP;

            // Multi-level gains are handled in one call: at level 0 with 90 XP, adding 300 gives
            // 390, which passes 100 (leaves 290, level 1) and then 250 (leaves 40, level 2).
            while (masteryLevel < 100 && masteryXP >= getXPForNextLevel()) {
                masteryXP -= getXPForNextLevel();
                masteryLevel++;
                // Max output is rescaled before the unlock check and the log line, so both see the
                // new level's values.
                updateMaxOutput();
                checkFeatureUnlocks();

                // Log level up for debugging
                JujutsuFaith.LOGGER.debug("LEVEL UP: {} -> {} | Max Output: {} (Grew by {}%)",
                    masteryLevel - 1, masteryLevel, maxRctOutput,
                    String.format("%.1f", getOutputGrowthPercentage()));
            }

            // Leftover XP at the cap is discarded, so getXPProgress and the saved tag report 0 XP
            // at level 100.
            if (masteryLevel >= 100) masteryXP = 0;
        }

        /**
         * Returns the threshold for the current level only, not a cumulative total; 0 at the cap
         * keeps the loop in addXP from indexing past the 100-entry table.
         */
        @Override
        public double getXPForNextLevel() {
            if (masteryLevel >= 100) return 0;
            // Index equals the level being left, so level 0 needs 100 XP and level 99 needs 500000
            // to reach 100.
            return XP_THRESHOLDS[masteryLevel];
        }

        @Override
        public double getTotalXPEarned() { return totalXPEarned; }

        /**
         * Fraction of the current level completed, for example 125 XP at level 1 gives 125 / 250 =
         * 0.5; the cap reports 1.0.
         */
        @Override
        public double getXPProgress() {
            if (masteryLevel >= 100) return 1.0;
            double threshold = getXPForNextLevel();
            return threshold > 0 ? masteryXP / threshold : 0;
        }

        // ═══════════════════════════════════════════════════════════════════
        // RCT OUTPUT SYSTEM
        // ═══════════════════════════════════════════════════════════════════

        @Override public float getRctOutput() { return rctOutput; }

        @Override public float getMaxRctOutput() { return maxRctOutput; }

        /**
         * Percent from 0 to 100, for example 5.525 of 11.05 gives 50.0; a non-positive max gives
         * 0.
         */
        @Override
        public float getRctOutputPercent() {
            return maxRctOutput > 0 ? (rctOutput / maxRctOutput) * 100.0f : 0.0f;
        }

        /**
         * Maps fill level to a healing multiplier in six steps, each upper bound inclusive:
         * exactly 50% gives 0.6 and 95% gives 1.5; an empty pool still yields 0.1, never 0.
         */
        @Override
        public float getOutputMultiplier() {
            float outputPercent = getRctOutputPercent() / 100.0f;
            if (outputPercent <= 0.1f) return 0.1f;
            if (outputPercent <= 0.3f) return 0.3f;
            if (outputPercent <= 0.5f) return 0.6f;
            if (outputPercent <= 0.7f) return 0.9f;
            if (outputPercent <= 0.9f) return 1.2f;
            return 1.5f;
        }

        /**
         * Lower bounds are inclusive, so exactly 80% reads OVERFLOWING; each label starts with a
         * Minecraft § colour code.
         */
        @Override
        public String getOutputStatus() {
            float percent = getRctOutputPercent();
            if (percent >= 80) return "§aOVERFLOWING";
            if (percent >= 60) return "§6POWERFUL";
            if (percent >= 40) return "§eSTABLE";
            if (percent >= 20) return "§cWEAKENING";
            return "§4CRITICAL";
        }

        /**
         * Drain factor per HP healed.
         *
         * Formula: drainPercent = 1.75 - (level * 0.01575), never below 0.175
         */
        @Override
        public float getCurrentDrainPercent() {
            // Level 50 gives 50 × 0.01575 = 0.7875, so the factor is 1.75 − 0.7875 = 0.9625.
            float drainReduction = masteryLevel * 0.01575f;  // reduction per level
            float currentDrainPercent = BASE_DRAIN_PER_HP - drainReduction;  // 1.75 to 0.175
            // The floor also holds if masteryLevel exceeds 100, which deserializeNBT can load
            // without clamping.
            return Math.max(MIN_DRAIN_REDUCTION, currentDrainPercent);
        }

        /**
         * Get maximum HP that can be healed before output is depleted to 0%
         */
        @Override
        public int getMaxHealableHPBeforeDepleted() {
            // Scaling by 100 and then multiplying by 10 below works out to output / (factor × 10),
            // the same cost per HP that drainOutput charges.
            float drainPer10HP = getCurrentDrainPercent() * 100.0f;
            if (drainPer10HP <= 0) return 9999;

            float availableOutput = rctOutput;
            // Truncates toward zero: level 100 with 115 output gives 115 / 17.5 × 10 = 65.7, so 65
            // HP; level 0 with a full pool of 10 gives 0.57, so 0.
            return (int) ((availableOutput / drainPer10HP) * 10.0f);
        }

        /**
         * Subtracts healAmount × drain factor × 10 from the pool, clamped at 0, so a heal larger
         * than the pool covers still empties it rather than failing.
         */
        @Override
        public void drainOutput(float healAmount) {
            float drainPerHP = getCurrentDrainPercent();
            // Healing 4 HP costs 4 × 1.75 × 10 = 70 at level 0 but 4 × 0.175 × 10 = 7 at level
            // 100.
            float drain = healAmount * drainPerHP * 10.0f;

            float oldOutput = rctOutput;
            float oldPercent = getRctOutputPercent();

            rctOutput = Math.max(0, rctOutput - drain);

            // Enhanced debug logging for tracking drain rates
            if (oldOutput != rctOutput) {
                // Heals of 0.1 HP or less are never logged, which keeps per-tick trickle drains
                // out of the debug log.
                if (healAmount > 0.1f) {
                    float actualDrainPercent = drainPerHP * 100.0f;
                    JujutsuFaith.LOGGER.debug("OUTPUT DRAIN (Level {}): Healed {} HP, Drain Rate {}%, Drain {}, Output {}%->{}%, Can Heal ~{} HP",
                        masteryLevel,
                        String.format("%.1f", healAmount),
                        String.format("%.1f", actualDrainPercent),
                        String.format("%.1f", drain),
                        String.format("%.1f", oldPercent),
                        String.format("%.1f", getRctOutputPercent()),
                        getMaxHealableHPBeforeDepleted());

                    // Warn if output is getting low
                    if (getRctOutputPercent() < 20 && oldPercent >= 20) {
                        // Only fires when the pool crosses a threshold downward in this call; the
                        // 20% check comes first, so a drop from 60% to 10% logs only the critical
                        // warning.
                        JujutsuFaith.LOGGER.warn("⚠ OUTPUT CRITICAL: Healing severely reduced!");
                    } else if (getRctOutputPercent() < 50 && oldPercent >= 50) {
                        JujutsuFaith.LOGGER.warn("⚠ OUTPUT LOW: Healing efficiency reduced!");
                    }
                }
            }
        }

        /**
         * Get formatted drain statistics for display
         */
        @Override
        public String getDrainStats() {
            // The percent shown is the factor × 100, for example 175.0% at level 0, so values
            // above 100% are normal at low levels.
            float drainPercent = getCurrentDrainPercent() * 100.0f;
            int maxHealable = getMaxHealableHPBeforeDepleted();
            return String.format("Drain: %.1f%% per HP | Max Healable: ~%d HP",
                drainPercent, maxHealable);
        }

        /**
         * Get output growth above the base output of 10, relative to 110
         */
        @Override
        public float getOutputGrowthPercentage() {
            // Growth over the base 10 is divided by 110, so level 100 with max 115 reports 105 /
            // 110 × 100 ≈ 95.5%, and level 0 reports 0%.
            return ((maxRctOutput - 10.0f) / 110.0f) * 100.0f;
        }

        /**
         * Regenerates output over the ticks elapsed since the last update
         * At Level 100: 2.5x faster than base regen
         */
        @Override
        public void updateOutputRegen(int currentTick) {
            // The first call, or any call after the stored tick is 0, only records the baseline,
            // so the first interval never regenerates.
            if (lastOutputTick == 0) {
                lastOutputTick = currentTick;
                return;
            }

            // A currentTick at or below the stored tick gives a delta below 1, which leaves both
            // the pool and the stored tick unchanged.
            int tickDelta = currentTick - lastOutputTick;

            if (tickDelta >= 1) {
                // The baseline advances even when the pool is full, so time spent full is never
                // banked for later regen.
                lastOutputTick = currentTick;

                if (rctOutput < maxRctOutput) {
                    // Regen scales with elapsed ticks, so one call after 20 ticks adds as much as
                    // 20 single-tick calls.
                    float regenAmount = OUTPUT_REGEN_PER_TICK * tickDelta;

                    // SCALING REGEN BONUS: 1.0x at level 0, 2.5x at level 100
                    float regenBonus = 1.0f + (getMasteryLevel() * 0.015f);
                    // Bonus is 1 + level × 0.015; at level 100 that is 2.5×, so 20 ticks give
                    // 0.015 × 20 × 2.5 = 0.75 output, while level 0 gives 0.3.
                    regenAmount *= regenBonus;

                    float oldOutput = rctOutput;
                    // Capped at max; refilling an empty level-0 pool of 10 takes about 10 / 0.015
                    // ≈ 667 ticks.
                    rctOutput = Math.min(maxRctOutput, rctOutput + regenAmount);

                    // Debug logging for significant regen
                    if (tickDelta >= 40 && oldOutput != rctOutput) {
                        if (rctOutput < maxRctOutput) {
                            JujutsuFaith.LOGGER.debug("OUTPUT REGEN (Level {}): +{} over {} ticks ({}x bonus)",
                                masteryLevel,
                                String.format("%.2f", rctOutput - oldOutput),
                                tickDelta,
                                String.format("%.2f", regenBonus));
                        }
                    }
                }
            }
        }

        /**
         * Clamped to 0..current max, so this must run after the level is set if the value is meant
         * for a higher max.
         */
        @Override public void setRctOutput(float output) {
            this.rctOutput = Math.max(0, Math.min(maxRctOutput, output));
        }

        /**
         * Refills to the current max without touching the regen baseline tick.
         */
        @Override public void restoreOutput() { this.rctOutput = maxRctOutput; }

        @Override public boolean isRctOutputUnlocked() { return rctOutputUnlocked; }
        @Override public void setRctOutputUnlocked(boolean unlocked) { this.rctOutputUnlocked = unlocked; }

        @Override public boolean isAutoRCTUnlocked() { return autoRCTUnlocked; }
        @Override public void setAutoRCTUnlocked(boolean unlocked) { this.autoRCTUnlocked = unlocked; }

        @Override public boolean isBurnoutHealingUnlocked() { return burnoutHealingUnlocked; }
        @Override public void setBurnoutHealingUnlocked(boolean unlocked) { this.burnoutHealingUnlocked = unlocked; }

        /**
         * Called only from the addXP level loop; unlocks are one-way, and rctOutputUnlocked is
         * never set here.
         */
        private void checkFeatureUnlocks() {
            if (masteryLevel >= 60 && !autoRCTUnlocked) {
                autoRCTUnlocked = true;
                JujutsuFaith.LOGGER.debug("Auto-RCT unlocked at level {}", masteryLevel);
            }
            if (masteryLevel >= 80 && !burnoutHealingUnlocked) {
                burnoutHealingUnlocked = true;
                JujutsuFaith.LOGGER.debug("Burnout Healing unlocked at level {}", masteryLevel);
            }
        }

        /**
         * OUTPUT GROWTH: Scaled to max 115 at Level 100, keeping the current fill ratio
         * Formula: baseOutput + (level * 1.05) = 10 + (100 * 1.05) = 115
         */
        private void updateMaxOutput() {
            // Level 1 gives 11.05, level 50 gives 62.5, level 100 gives 115.
            float newMaxOutput = 10.0f + (masteryLevel * 1.05f);
            // Fill ratio is taken from the old max before it is replaced; a non-positive old max
            // is treated as full.
            float currentPercent = maxRctOutput > 0 ? (rctOutput / maxRctOutput) : 1.0f;
            float oldMax = maxRctOutput;
            this.maxRctOutput = newMaxOutput;
            // Keeps the same fill ratio, so 5 of 10 becomes 5.525 of 11.05; the min guards against
            // a ratio above 1 carried in from loaded data.
            this.rctOutput = Math.min(maxRctOutput, maxRctOutput * currentPercent);

            // Log max output changes
            if (oldMax != maxRctOutput) {
                int maxHealable = getMaxHealableHPBeforeDepleted();
                float drainPercent = getCurrentDrainPercent() * 100.0f;
                JujutsuFaith.LOGGER.debug("LEVEL {} OUTPUT GROWTH: Max Output {} (was {}), Drain per HP {}%, Max Healable ~{} HP, Regen Bonus {}x",
                    masteryLevel,
                    String.format("%.1f", maxRctOutput),
                    String.format("%.1f", oldMax),
                    String.format("%.1f", drainPercent),
                    maxHealable,
                    String.format("%.2f", 1.0f + (masteryLevel * 0.015f)));
            }
        }

        // ═══════════════════════════════════════════════════════════════════
        // BALANCE METHODS
        // ═══════════════════════════════════════════════════════════════════

        @Override public double getHealingEfficiency() { return 0.3 + (masteryLevel * 0.015); }
        /**
         * Healing efficiency runs from 0.3 at level 0 to 1.8 at level 100; the CE cost multiplier
         * runs from 1.0 down to 0.25 at level 100.
         */
        @Override public double getCECostMultiplier() { return 1.0 - (masteryLevel * 0.0075); }
        /**
         * Integer division gives one amplifier step per 20 levels: level 39 gives 1, and every
         * level from 80 up gives 4.
         */
        @Override public int getRCTAmplifier() { return Math.min(masteryLevel / 20, 4); }

        // ═══════════════════════════════════════════════════════════════════
        // SETTINGS METHODS
        // ═══════════════════════════════════════════════════════════════════

        @Override public boolean isParticlesEnabled() { return particlesEnabled; }
        @Override public void setParticlesEnabled(boolean enabled) { this.particlesEnabled = enabled; }

        @Override public boolean isAutoRCTEnabled() { return autoRCTEnabled; }
        @Override public void setAutoRCTEnabled(boolean enabled) { this.autoRCTEnabled = enabled; }

        @Override public boolean isSoundEnabled() { return soundEnabled; }
        @Override public void setSoundEnabled(boolean enabled) { this.soundEnabled = enabled; }

        @Override public boolean isHealOthersEnabled() { return healOthersEnabled; }
        @Override public void setHealOthersEnabled(boolean enabled) { this.healOthersEnabled = enabled; }

        // ═══════════════════════════════════════════════════════════════════
        // STATISTICS METHODS
        // ═══════════════════════════════════════════════════════════════════

        @Override public long getTotalHealingDone() { return totalHealingDone; }
        /**
         * Rounds each heal to the nearest whole point before adding, so 2.4 adds 2 and 2.5 adds 3;
         * many sub-0.5 heals add nothing.
         */
        @Override public void addHealingDone(float amount) { this.totalHealingDone += Math.round(amount); }

        @Override public long getTotalEffectsRemoved() { return totalEffectsRemoved; }
        @Override public void incrementEffectsRemoved() { this.totalEffectsRemoved++; }

        @Override public long getTotalRCTTicks() { return totalRCTTicks; }
        @Override public void incrementRCTTicks() { this.totalRCTTicks++; }

        @Override public int getConsecutiveHealingStreak() { return consecutiveHealingStreak; }
        /**
         * Clamped at 0 because addXP computes its multiplier from this value, and a negative
         * streak would shrink gained XP.
         */
        @Override public void setConsecutiveHealingStreak(int streak) { this.consecutiveHealingStreak = Math.max(0, streak); }

        @Override public int getTimesUsedBurnoutHeal() { return timesUsedBurnoutHeal; }
        /**
         * Stored as given, without the lower clamp the streak setter applies.
         */
        @Override public void setTimesUsedBurnoutHeal(int times) { this.timesUsedBurnoutHeal = times; }
        @Override public void incrementBurnoutHeal() { this.timesUsedBurnoutHeal++; }

        @Override public long getLastResetDay() { return lastResetDay; }
        /**
         * Stored and saved here; nothing in this class reads it back for a reset.
         */
        @Override public void setLastResetDay(long day) { this.lastResetDay = day; }

        // ═══════════════════════════════════════════════════════════════════
        // SYNC
        // ═══════════════════════════════════════════════════════════════════

        @Override
        public void syncPlayerVariables(Player player) {
            // Runs only when player.m_9236_().m_5776_() is false and the player is a ServerPlayer;
            // otherwise the call does nothing.
            if (!player.m_9236_().m_5776_() && player instanceof ServerPlayer serverPlayer) {
                try {
                    // Sends the full saved tag, so the client copy gets every field in one packet;
                    // any exception is logged and not rethrown.
                    CompoundTag syncData = serializeNBT();
                    RCTMasterySyncPacket packet = new RCTMasterySyncPacket(syncData);
                    PacketHandler.sendToPlayer(packet, serverPlayer);
                } catch (Exception e) {
                    JujutsuFaith.LOGGER.error("Failed to sync RCT Mastery", e);
                }
            }
        }

        // ═══════════════════════════════════════════════════════════════════
        // NBT SERIALIZATION
        // ═══════════════════════════════════════════════════════════════════

        @Override
        public CompoundTag serializeNBT() {
            // Each key written here is read back under the same name in deserializeNBT, so
            // renaming one on only one side loses that field on load.
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("mastery_level", masteryLevel);
            tag.m_128347_("mastery_xp", masteryXP);
            tag.m_128347_("total_xp", totalXPEarned);
            tag.m_128379_("rct_output_unlocked", rctOutputUnlocked);
            tag.m_128379_("auto_rct_unlocked", autoRCTUnlocked);
            tag.m_128379_("burnout_healing_unlocked", burnoutHealingUnlocked);
            tag.m_128350_("rct_output", rctOutput);
            tag.m_128350_("max_rct_output", maxRctOutput);
            tag.m_128405_("last_output_tick", lastOutputTick);
            tag.m_128379_("particles_enabled", particlesEnabled);
            tag.m_128379_("auto_rct_enabled", autoRCTEnabled);
            tag.m_128379_("sound_enabled", soundEnabled);
            tag.m_128379_("heal_others_enabled", healOthersEnabled);
            tag.m_128356_("total_healing_done", totalHealingDone);
            tag.m_128356_("total_effects_removed", totalEffectsRemoved);
            tag.m_128356_("total_rct_ticks", totalRCTTicks);
            tag.m_128405_("consecutive_healing_streak", consecutiveHealingStreak);
            tag.m_128405_("times_used_burnout_heal", timesUsedBurnoutHeal);
            // last_output_tick is saved too, so after loading, regen counts from the stored tick
            // rather than re-initialising.
            tag.m_128356_("last_reset_day", lastResetDay);
            return tag;
        }

        /**
         * Reads only the keys present, so a tag missing some keys keeps the current or default
         * values for them.
         */
        @Override
        public void deserializeNBT(CompoundTag nbt) {
            try {
                if (nbt.m_128441_("mastery_level")) masteryLevel = nbt.m_128451_("mastery_level");
                if (nbt.m_128441_("mastery_xp")) masteryXP = nbt.m_128459_("mastery_xp");
                if (nbt.m_128441_("total_xp")) totalXPEarned = nbt.m_128459_("total_xp");
                if (nbt.m_128441_("rct_output_unlocked")) rctOutputUnlocked = nbt.m_128471_("rct_output_unlocked");
                if (nbt.m_128441_("auto_rct_unlocked")) autoRCTUnlocked = nbt.m_128471_("auto_rct_unlocked");
                if (nbt.m_128441_("burnout_healing_unlocked")) burnoutHealingUnlocked = nbt.m_128471_("burnout_healing_unlocked");
                if (nbt.m_128441_("rct_output")) rctOutput = nbt.m_128457_("rct_output");
                // The stored max is replaced by updateMaxOutput below; it matters only as the old
                // max for the fill ratio.
                if (nbt.m_128441_("max_rct_output")) maxRctOutput = nbt.m_128457_("max_rct_output");
                if (nbt.m_128441_("last_output_tick")) lastOutputTick = nbt.m_128451_("last_output_tick");
                if (nbt.m_128441_("particles_enabled")) particlesEnabled = nbt.m_128471_("particles_enabled");
                if (nbt.m_128441_("auto_rct_enabled")) autoRCTEnabled = nbt.m_128471_("auto_rct_enabled");
                if (nbt.m_128441_("sound_enabled")) soundEnabled = nbt.m_128471_("sound_enabled");
                if (nbt.m_128441_("heal_others_enabled")) healOthersEnabled = nbt.m_128471_("heal_others_enabled");
                if (nbt.m_128441_("total_healing_done")) totalHealingDone = nbt.m_128454_("total_healing_done");
                if (nbt.m_128441_("total_effects_removed")) totalEffectsRemoved = nbt.m_128454_("total_effects_removed");
                if (nbt.m_128441_("total_rct_ticks")) totalRCTTicks = nbt.m_128454_("total_rct_ticks");
                if (nbt.m_128441_("consecutive_healing_streak")) consecutiveHealingStreak = nbt.m_128451_("consecutive_healing_streak");
                if (nbt.m_128441_("times_used_burnout_heal")) timesUsedBurnoutHeal = nbt.m_128451_("times_used_burnout_heal");
                if (nbt.m_128441_("last_reset_day")) lastResetDay = nbt.m_128454_("last_reset_day");

                // Recomputes max from the loaded level and rescales output to the saved ratio:
                // output 5, max 10 at level 10 becomes 10.25 of 20.5.
                updateMaxOutput();
            } catch (Exception e) {
                JujutsuFaith.LOGGER.error("Error deserializing RCT Mastery data - using defaults", e);
                // Only level, XP and output fields are reset; flags and statistics read before the
                // exception keep their loaded values.
                masteryLevel = 0;
                masteryXP = 0;
                rctOutput = 10.0f;
                maxRctOutput = 10.0f;
            }
        }
    }

    /**
     * Attaches mastery data to a capability holder, creating one RCTMastery on first use and
     * handing it to every matching lookup.
     */
    public static class Provider implements ICapabilitySerializable<CompoundTag> {
        /**
         * The LazyOptional caches its first instance, so getCapability, serializeNBT and
         * deserializeNBT all use the same object.
         */
        private final LazyOptional<IRCTMastery> instance = LazyOptional.of(RCTMastery::new);

        @Nonnull
        @Override
        public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
            // Any capability other than INSTANCE gets an empty optional; the side argument is
            // ignored.
            return cap == INSTANCE ? instance.cast() : LazyOptional.empty();
        }

        @Override
        public CompoundTag serializeNBT() {
            // Delegates to the instance's own tag writer; orElseThrow throws a RuntimeException if
            // the optional holds no value.
            return instance.orElseThrow(() -> new RuntimeException("RCT Mastery not present!")).serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            // Delegates loading to the same instance that getCapability returns, so loaded values
            // are visible to later lookups.
            instance.orElseThrow(() -> new RuntimeException("RCT Mastery not present!")).deserializeNBT(nbt);
        }
    }
}
