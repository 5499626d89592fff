/*
 * Extends the reverse cursed technique tick procedure with two injections. The one at its start
 * gates the tick on mastery output: for players with the mastery rule on and the effect active, it
 * cancels the tick and strips the effect when output is at or below 5%, unless output is infinite.
 * The one at its end reads the player's mastery capability, regenerates or tops up output, and
 * charges cursed energy once per second while PRESS_M is set. It also removes or shortens harmful
 * effects, runs the timed unstable heal and heals nearby allies. Shared state lives in the mastery
 * capability, player persistent-data keys such as PRESS_M and the unstable-heal counters, and the
 * mod's player-variables capability.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.ReverseCursedTechniqueOnEffectActiveTickProcedure;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.capability.RCTMasteryCapability;
import net.mcreator.jujutsufaith.init.RCTGameRules;
import net.mcreator.jujutsufaith.util.RCTHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * MIXIN: Enhanced Reverse Cursed Technique
 *
 * FEATURES:
 * - Blocks RCT when output <= 5% (except infinite output)
 * - STRICT: Unstable healing requires PRESS_M to be held
 * - Healing leak: heals nearby allies
 * - Removes poison, wither and weakness and shortens slowness when RCT is on
 * - CE cost adjustment based on mastery and output
 * - Burnout healing at mastery 80+ with 5-second charging period
 */
@Mixin(ReverseCursedTechniqueOnEffectActiveTickProcedure.class)
public class RCTEnhancementMixin {

    // ==================== CONSTANTS ====================

    private static final int UNSTABLE_HEAL_DELAY = 100; // 5 seconds in ticks
    /**
     * Base number of unstable heals per in-game day; up to two lucky bonuses raise it, so the
     * effective limit ranges from 3 to 5.
     */
    private static final int MAX_DAILY_UNSTABLE_HEALS = 3;
    /**
     * When the daily heal count reaches this value, that heal inflicts brain damage and later
     * attempts that day are refused. With the base limit of 3 this is only reachable after both
     * lucky bonuses (limit 5).
     */
    private static final int GUARANTEED_BRAIN_DAMAGE_COUNT = 5;

    // ==================== EFFECT GETTERS ====================

    private static MobEffect getRCTEffect() {
        // Callers treat null as "effect unavailable" and skip the work that needs it, so a failed
        // lookup disables the enhancement instead of throwing from the tick.
        try {
            return JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get();
        } catch (Exception e) {
            JujutsuFaith.LOGGER.warn("RCT effect not found in mixin", e);
            return null;
        }
    }

    /**
     * Same null contract without logging, since a missing fatigue effect only skips the fatigue
     * cleanup.
     */
    private static MobEffect getFatigueEffect() {
        try {
            return JujutsucraftModMobEffects.FATIGUE.get();
        } catch (Exception e) {
            return null;
        }
    }

    private static MobEffect getUnstableEffect() {
        try {
            // Resolved by registry key on every call; a caught exception yields null, which makes
            // handleUnstableHealing return at once.
            return ForgeRegistries.MOB_EFFECTS.getValue(
                    new ResourceLocation("jujutsucraft", "unstable")
            );
        } catch (Exception e) {
            JujutsuFaith.LOGGER.warn("Unstable effect not found", e);
            return null;
        }
    }

    private static MobEffect getBrainDamageEffect() {
        try {
            // Only needed when a heal reaches the brain damage count; null lets that heal complete
            // without applying any effect.
            return ForgeRegistries.MOB_EFFECTS.getValue(
                    new ResourceLocation("jujutsucraft", "brain_damage")
            );
        } catch (Exception e) {
            JujutsuFaith.LOGGER.warn("Brain damage effect not found", e);
            return null;
        }
    }

    // ==================== MAIN ENHANCEMENT ====================

    /**
     * Check output level BEFORE RCT runs
     */
    @Inject(
            method = "execute",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void checkOutputBeforeRCT(
            LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {

        // Non-player entities pass straight through to the original procedure, untouched by the
        // output gate.
        if (!(entity instanceof Player player)) return;

        MobEffect rctEffect = getRCTEffect();
        if (rctEffect == null) return;

        // With the mastery game rule off, the original procedure runs unchanged.
        if (!RCTGameRules.isMasterySystemEnabled(player.m_9236_())) return;

        // Only check if RCT is active
        if (!player.m_21023_(rctEffect)) return;

        // ifPresent runs its lambda immediately, so ci.cancel() inside it takes effect before this
        // handler returns; a player without the capability is never blocked.
        player.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(mastery -> {
            float outputPercent = mastery.getRctOutputPercent();
            boolean infiniteOutput = RCTHelper.hasInfiniteOutput(player);

            // Block at 5% output (except infinite output)
            if (outputPercent <= 5.0f && !infiniteOutput) {
                // Exactly 5.0% still blocks. The effect and the PRESS_M flag are both cleared, so
                // the end-of-tick steps keyed on PRESS_M stop as well.
                player.m_21195_(rctEffect);
                player.getPersistentData().m_128379_("PRESS_M", false);

                // The failure message is throttled to ticks whose count divides by 20.
                if (player.f_19797_ % 20 == 0) {
                    player.m_5661_(
                            Component.m_237113_("§c✗ RCT Failed: Output depleted!"),
                            true
                    );
                }

                mastery.syncPlayerVariables(player);

                // Cancel RCT execution
                ci.cancel();
                // This return leaves only the lambda; the cancel above is what stops the original
                // procedure.
                return;
            }

            // Warnings at low output
            if (outputPercent < 20.0f && player.f_19797_ % 40 == 0) {
                // Between 5% and 20% the technique still runs and warns every 40 ticks: at 12%
                // output a tick count of 80 shows it, 90 does not.
                player.m_5661_(
                        Component.m_237113_("§e⚠ WARNING: Output critically low!"),
                        true
                );
            }
        });
    }

    /**
     * Main RCT enhancement logic that runs after RCT procedure completes
     */
    @Inject(
            method = "execute",
            at = @At("RETURN"),
            cancellable = false,
            remap = false
    )
    private static void onRCTTick(
            LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {

        // Runs after the original procedure has finished its tick.
        if (!(entity instanceof Player player)) {
            return;
        }

        MobEffect rctEffect = getRCTEffect();
        MobEffect fatigueEffect = getFatigueEffect();

        if (rctEffect == null) {
            return;
        }

        if (!RCTGameRules.isMasterySystemEnabled(player.m_9236_())) {
            return;
        }

        // Remove fatigue only if present (cleanup)
        if (fatigueEffect != null && player.m_21023_(fatigueEffect)) {
            // Fatigue is cleared on every tick this runs with the mastery rule on, whatever the
            // mastery level.
            player.m_21195_(fatigueEffect);
        }

        player.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(mastery -> {
            // Read once so every threshold below, including heal-others, sees the same level
            // within this tick.
            int masteryLevel = mastery.getMasteryLevel();

            // Update output regeneration
            mastery.updateOutputRegen(player.f_19797_);

            // Infinite output players get instant max output
            if (RCTHelper.hasInfiniteOutput(player)) {
                // Output is topped back to maximum each tick it falls short; syncing only on a
                // change avoids a sync every tick.
                if (mastery.getRctOutput() < mastery.getMaxRctOutput()) {
                    mastery.setRctOutput(mastery.getMaxRctOutput());
                    mastery.syncPlayerVariables(player);
                }
            }

            // Apply CE cost reduction (every second while active)
            if (player.getPersistentData().m_128471_("PRESS_M") && player.f_19797_ % 20 == 0) {
                // Requires both PRESS_M and a tick count divisible by 20, so holding the key costs
                // cursed energy once per second.
                applyCECostReduction(player, mastery);
            }

            // Remove poison and wither depending on mastery
            if (masteryLevel >= 25 && player.m_21023_(MobEffects.f_19614_)) {
                // Each removal is counted toward mastery stats; poison needs 25+, wither 50+.
                player.m_21195_(MobEffects.f_19614_);
                mastery.incrementEffectsRemoved();
            }

            if (masteryLevel >= 50 && player.m_21023_(MobEffects.f_19615_)) {
                player.m_21195_(MobEffects.f_19615_);
                mastery.incrementEffectsRemoved();
            }

            if (masteryLevel >= 75) {
                // Shorten slowness by one second
                if (player.m_21023_(MobEffects.f_19597_)) {
                    // The instance is read before removal because removing it discards its
                    // duration and amplifier.
                    MobEffectInstance slowness = player.m_21124_(MobEffects.f_19597_);
                    if (slowness != null) {
                        // Because this runs every tick, slowness loses 20 ticks per game tick: 90
                        // ticks left becomes 70, and 15 left gives -5, so it is dropped rather
                        // than re-added.
                        int newDuration = slowness.m_19557_() - 20;
                        player.m_21195_(MobEffects.f_19597_);
                        if (newDuration > 0) {
                            // Re-added with the old amplifier, but with the ambient and visible
                            // flags false.
                            player.m_7292_(new MobEffectInstance(
                                    MobEffects.f_19597_,
                                    newDuration,
                                    slowness.m_19564_(),
                                    false,
                                    false
                            ));
                        }
                        // Counted once per tick it is shortened, not once per slowness effect.
                        mastery.incrementEffectsRemoved();
                    }
                }

                // Remove weakness
                if (player.m_21023_(MobEffects.f_19613_)) {
                    player.m_21195_(MobEffects.f_19613_);
                    mastery.incrementEffectsRemoved();
                }
            }

            // Burnout healing during RCT (mastery 80+) - ONLY when PRESS_M is ACTIVE
            if (masteryLevel >= 80 && mastery.isBurnoutHealingUnlocked()
                    && RCTGameRules.isBurnoutHealingEnabled(player.m_9236_())) {
                // Called every tick; the method itself checks PRESS_M and the unstable effect, so
                // this gate covers only mastery, unlock state and the game rule.
                handleUnstableHealing(player, mastery, world);
            }

            // Heal others near you (mastery 40+)
            if (mastery.isHealOthersEnabled() && masteryLevel >= 40) {
                // Healing others needs the toggle, mastery 40+ and this persistent-data flag on
                // the source player.
                boolean hasKilledYuta = player.getPersistentData()
                        .m_128471_("RCT_HasKilledYuta");
                if (hasKilledYuta) {
                    // The search box is centred on the coordinates passed to the procedure.
                    applyRCTToNearby(world, x, y, z, player, mastery,
                            masteryLevel, rctEffect);
                }
            }
        });
    }

    // ==================== CE COST REDUCTION ====================

    private static void applyCECostReduction(Player player,
                                             RCTMasteryCapability.IRCTMastery mastery) {
        // Without the player-variables capability no charge is made and the stop check never runs.
        player.getCapability(
                JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY,
                null
        ).ifPresent(vars -> {
            double costMultiplier = mastery.getCECostMultiplier();
            double baseCost = 8.0; // CE cost per second
            // Example: a cost multiplier of 0.75 gives 6.0 per second before output scaling.
            double actualCost = baseCost * costMultiplier;

            // High output players pay less
            float outputBonus = mastery.getOutputMultiplier();
            // An output multiplier of 1.0 leaves the cost unchanged, 1.5 halves it, 0.5 raises it
            // by half; 6.0 × (2 − 1.5) = 3.0.
            actualCost *= (2.0f - outputBonus);

            // The charge goes into the pending-change field rather than PlayerCursePower directly,
            // then is synced.
            vars.PlayerCursePowerChange -= actualCost;
            vars.syncPlayerVariables(player);

            // Stop if run out of CE
            if (vars.PlayerCursePower < 10.0) {
                // The stop check reads PlayerCursePower, which this method does not modify.
                MobEffect rctEffect = getRCTEffect();
                if (rctEffect != null) {
                    player.m_21195_(rctEffect);
                }
                // Clearing PRESS_M also stops later charges, since onRCTTick charges only while it
                // is set.
                player.getPersistentData().m_128379_("PRESS_M", false);

                player.m_5661_(
                        Component.m_237113_("§c✗ RCT stopped: Insufficient cursed energy"),
                        true
                );
            }
        });
    }

    // ==================== UNSTABLE HEALING ====================

    /**
     * Handle unstable technique healing with daily limit
     * STRICT: Requires PRESS_M to be actively held
     */
    private static void handleUnstableHealing(
            Player player,
            RCTMasteryCapability.IRCTMastery mastery,
            LevelAccessor world) {

        MobEffect unstableEffect = getUnstableEffect();
        if (unstableEffect == null) return;

        boolean hasUnstable = player.m_21023_(unstableEffect);

        // Progress lives in persistent data across ticks; losing the unstable effect discards
        // partial progress so the next attempt starts from zero.
        if (!hasUnstable) {
            // Reset progress if unstable is removed
            if (player.getPersistentData().m_128441_("RCT_UnstableHealProgress")) {
                player.getPersistentData().m_128473_("RCT_UnstableHealProgress");
            }
            return;
        }

        // CRITICAL: Must be pressing M to heal
        if (!player.getPersistentData().m_128471_("PRESS_M")) {
            // Not pressing M - reset progress and don't heal
            if (player.getPersistentData().m_128441_("RCT_UnstableHealProgress")) {
                // The interruption message is sent only when there was progress to lose, so ticks
                // without PRESS_M stay silent otherwise.
                player.getPersistentData().m_128473_("RCT_UnstableHealProgress");
                player.m_5661_(
                        Component.m_237113_("§c✗ Unstable healing interrupted"),
                        true
                );
            }
            return; // STOP - do not heal
        }

        // Check daily limit (resets each in-game day)
        long currentDay = world.m_8044_() / 24000L;
        // currentDay is world time divided by 24000 ticks per day; time 50000 gives day 2, and if
        // the last reset was day 1 the heal count and lucky bonuses reset.
        if (currentDay > mastery.getLastResetDay()) {
            mastery.setTimesUsedBurnoutHeal(0);
            mastery.setLastResetDay(currentDay);

            // Reset lucky heal counter
            player.getPersistentData().m_128473_("RCT_LuckyHealsUsed");
        }

        int timesUsed = mastery.getTimesUsedBurnoutHeal();
        int luckyHealsUsed = player.getPersistentData().m_128451_("RCT_LuckyHealsUsed");
        // Example: one lucky bonus used gives a limit of 4.
        int currentLimit = MAX_DAILY_UNSTABLE_HEALS + luckyHealsUsed;

        // Check if they will get brain damage
        if (timesUsed >= GUARANTEED_BRAIN_DAMAGE_COUNT) {
            // Don't allow healing if they're at the limit (will get brain damage)
            if (player.f_19797_ % 200 == 0) {
                // Checked before the daily limit so no lucky roll can lift a player past the brain
                // damage count; the warning shows every 200 ticks.
                player.m_5661_(
                        Component.m_237113_("§c§lWARNING: Unstable healing limit reached!"),
                        true
                );
            }
            return;
        }

        // Check if they've hit their daily limit
        if (timesUsed >= currentLimit) {
            // Small chance for bonus healing opportunity (10%, at most twice per day)
            if (luckyHealsUsed < 2 && Math.random() < 0.10) {
                // The 10% roll repeats on each tick PRESS_M is held at the limit until two bonuses
                // are granted that day; the stored count makes later ticks compute the raised
                // limit.
                player.getPersistentData().m_128405_("RCT_LuckyHealsUsed", luckyHealsUsed + 1);
                player.m_213846_(Component.m_237113_(
                        "§e§l✦ LUCKY! You can heal unstable one more time today!"
                ));
                // Update current limit for this healing session
                currentLimit += 1;
            } else {
                // No lucky chance this time
                if (player.f_19797_ % 200 == 0) {
                    player.m_5661_(
                            Component.m_237113_(String.format(
                                    "§cDaily unstable heal limit reached (%d/%d)",
                                    timesUsed, currentLimit
                            )),
                            true
                    );
                }
                // Returning here leaves progress as it is, neither advancing nor resetting it.
                return;
            }
        }

        // Track progress
        int progress = player.getPersistentData().m_128451_("RCT_UnstableHealProgress");
        // One tick of held progress; 100 consecutive held ticks complete the heal.
        progress++;
        player.getPersistentData().m_128405_("RCT_UnstableHealProgress", progress);

        // Show progress every second
        if (progress % 20 == 0) {
            // Example: progress 60 shows "3/5 seconds"; the tick reaching 100 shows "5/5" and
            // completes in the same call.
            int seconds = progress / 20;
            int totalSeconds = UNSTABLE_HEAL_DELAY / 20;
            player.m_5661_(
                    Component.m_237113_(String.format(
                            "§5Healing unstable technique... §e%d/%d seconds",
                            seconds, totalSeconds
                    )),
                    true
            );
        }

        // After 5 seconds continuous healing, remove unstable
        if (progress >= UNSTABLE_HEAL_DELAY) {
            // The progress key is cleared so the next unstable effect needs a fresh 100 ticks.
            player.m_21195_(unstableEffect);
            player.getPersistentData().m_128473_("RCT_UnstableHealProgress");

            // Increment healing counter
            mastery.incrementBurnoutHeal();
            mastery.syncPlayerVariables(player);

            // Re-read after incrementing so the message and brain-damage check use the new count,
            // with the limit recomputed from the stored lucky count.
            timesUsed = mastery.getTimesUsedBurnoutHeal();
            currentLimit = MAX_DAILY_UNSTABLE_HEALS + player.getPersistentData().m_128451_("RCT_LuckyHealsUsed");

            // Success message with usage count
            player.m_213846_(Component.m_237113_(String.format(
                    "§a§l✓ UNSTABLE TECHNIQUE RESTORED! §7(%d/%d today)",
                    timesUsed, currentLimit
            )));

            // Enhanced visual effects
            if (world instanceof ServerLevel serverLevel) {
                // Fifty particles scattered within one block horizontally and up to two blocks
                // above the player, each sent with count 1 and no spread.
                for (int i = 0; i < 50; i++) {
                    double offsetX = (Math.random() - 0.5) * 2;
                    double offsetY = Math.random() * 2;
                    double offsetZ = (Math.random() - 0.5) * 2;
                    serverLevel.m_8767_(
                            ParticleTypes.f_123808_, // Happy villager particles
                            player.m_20185_() + offsetX,
                            player.m_20186_() + offsetY,
                            player.m_20189_() + offsetZ,
                            1, 0, 0, 0, 0
                    );
                }
            }

            // Sound effect
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12275_, SoundSource.PLAYERS,
                    1.0f, 1.5f);

            // Warn if approaching brain damage
            if (timesUsed >= GUARANTEED_BRAIN_DAMAGE_COUNT) {
                // Add guaranteed brain damage
                MobEffect brainDamage = getBrainDamageEffect();
                // Reached when the count hits 5; the early check above then refuses further heals
                // until the daily reset.
                if (brainDamage != null) {
                    player.m_7292_(new MobEffectInstance(
                            brainDamage,
                            5 * 60 * 20, // 5 minutes
                            0,
                            false,
                            true
                    ));

                    player.m_213846_(Component.m_237113_(
                            "§c§l⚠ CRITICAL: Brain damage inflicted from excessive unstable healing!"
                    ));
                }
            } else if (timesUsed >= GUARANTEED_BRAIN_DAMAGE_COUNT - 1) {
                // Reached at count 4, which needs at least one lucky bonus since the base limit is
                // 3.
                player.m_213846_(Component.m_237113_(
                        "§e⚠ Warning: One more unstable heal will cause brain damage!"
                ));
            }
        }
    }

    // ==================== HEALING LEAK ====================

    private static void applyRCTToNearby(
            LevelAccessor world, double x, double y, double z,
            Player source, RCTMasteryCapability.IRCTMastery mastery, int masteryLevel,
            MobEffect rctEffect) {

        // Check if source has output
        if (mastery.getRctOutput() < 10.0f) {
            // Output is checked once before the loop, so drains inside it can take output below 10
            // without stopping the remaining targets this tick.
            return;
        }

        // Half-width, so the box spans 10 blocks on each axis.
        double range = 5.0;
        float outputMultiplier = mastery.getOutputMultiplier();

        for (Entity entity : world.m_45976_(Entity.class, new AABB(
                x - range, y - range, z - range,
                x + range, y + range, z + range))) {

            if (!(entity instanceof LivingEntity target)) continue;
            if (target == source) continue;

            // Only heal/affect allies (same faction, or both cursed spirits)
            if (!isAlly(source, target)) continue;

            // Apply healing
            float healAmount = (float) (mastery.getHealingEfficiency() * 0.5 * outputMultiplier);
            // Example: healing efficiency 4 and output multiplier 1.5 give 4 × 0.5 × 1.5 = 3.0 HP
            // per target per tick.
            target.m_5634_(healAmount);

            // Drain from mastery if not infinite
            if (!RCTHelper.hasInfiniteOutput(source)) {
                // A 3.0 HP heal drains 2.4 output, once per target healed.
                mastery.drainOutput(healAmount * 0.8f);
            }

            // Remove negative effects if high enough mastery
            if (masteryLevel >= 50) {
                // Allies lose effects outright here, unlike the source's slowness, which is only
                // shortened.
                if (target.m_21023_(MobEffects.f_19614_)) {
                    target.m_21195_(MobEffects.f_19614_);
                }
                if (target.m_21023_(MobEffects.f_19615_)) {
                    target.m_21195_(MobEffects.f_19615_);
                }
            }

            if (masteryLevel >= 75) {
                if (target.m_21023_(MobEffects.f_19597_)) {
                    target.m_21195_(MobEffects.f_19597_);
                }
                if (target.m_21023_(MobEffects.f_19613_)) {
                    target.m_21195_(MobEffects.f_19613_);
                }
                if (target.m_21023_(MobEffects.f_19610_)) {
                    target.m_21195_(MobEffects.f_19610_);
                }
            }

            // Particles if enabled
            if (mastery.isParticlesEnabled() && world instanceof ServerLevel serverLevel) {
                // Three particles at the target's mid-height with 0.3 spread on each axis.
                serverLevel.m_8767_(ParticleTypes.f_123748_,
                        target.m_20185_(),
                        target.m_20186_() + target.m_20206_() * 0.5,
                        target.m_20189_(),
                        3, 0.3, 0.3, 0.3, 0);
            }

            // Reward source player
            if (target instanceof Player targetPlayer) {
                // Only player targets earn XP and healing-done credit, so 3.0 HP gives 3.6 XP;
                // allied non-players are healed without reward.
                double xpGain = healAmount * 1.2;
                mastery.addXP(xpGain);
                mastery.addHealingDone(healAmount);

                // Sent for each player healed on each tick.
                source.m_5661_(
                        Component.m_237113_(String.format(
                                "§a✦ Healed %s for %.1f HP",
                                targetPlayer.m_7755_().getString(), healAmount
                        )),
                        true
                );

                mastery.syncPlayerVariables(source);
            }
        }
    }

    // ==================== ALLY CHECKING ====================

    private static boolean isAlly(Player source, LivingEntity target) {
        // Players are allies with other players
        if (target instanceof Player) {
            // Any player counts as an ally, so every player in range is healed regardless of the
            // checks below.
            return true;
        }

        // Check cursed spirit status
        boolean sourceIsCursed = source.getPersistentData().m_128471_("CursedSpirit");
        boolean targetIsCursed = target.getPersistentData().m_128471_("CursedSpirit");

        // Both carrying CursedSpirit counts as allied. A target without that tag must match by
        // summon tag or friend number below.
        if (sourceIsCursed && targetIsCursed) {
            return true;
        }

        // Check for summon tags
        if (target.m_19880_().contains("summon_" + source.m_20148_().toString())) {
            // Matches a tag made of "summon_" and the source's m_20148_ value as a string.
            return true;
        }

        // Check friend numbers (for team-based factions)
        double sourceFriend = source.getCapability(
                JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY,
                null
        ).map(vars -> vars.friend_num_keep).orElse(0.0);

        // A target without the friend_num key reads as 0, which never matches because the source's
        // value must be positive.
        double targetFriend = target.getPersistentData().m_128459_("friend_num");

        // A source without the capability defaults to 0.0, so this check is skipped; values are
        // compared for exact equality.
        if (sourceFriend > 0 && sourceFriend == targetFriend) {
            return true;
        }

        // Reached only when no player, cursed-spirit, summon-tag or friend-number rule matched.
        return false;
    }
}
