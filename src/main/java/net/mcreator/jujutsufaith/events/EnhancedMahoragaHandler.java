/*
 * Grows and protects a player who wears either Mahoraga helmet and is registered as a Mahoraga
 * user, driven by Forge event hooks. Each hurt event shrinks the incoming damage through a product
 * of resistance factors and adds adaptation to the helmet's "skill205" total. It then fires wheel
 * turns, per-technique adaptation, per-opponent bonuses and a heal limited by a cooldown. The tick
 * hook runs its work once every 20 ticks: size tiers, water adaptation, fight timers, combat
 * effects and domain timers, plus a status line every 60 ticks. Short-lived state lives in static
 * concurrent maps keyed by the player's id string followed by "_", which the death hooks and
 * periodic cleanup prune. Lasting progress sits in the helmet tag and the player's persistent
 * data, and is wiped on death.
 */
package net.mcreator.jujutsufaith.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsufaith.init.ModGameRules;
import net.mcreator.jujutsufaith.procedures.ApplyMahoragaSizeProcedure;
import net.mcreator.jujutsufaith.util.MahoragaCore;
import net.mcreator.jujutsufaith.util.MahoragaTechRegistry;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsufaith")
public class EnhancedMahoragaHandler {

    /**
     * Fights keyed "<player id>_<attacker id>". One is created on the first hit from a living
     * attacker and dropped after 30 seconds without damage or when that opponent dies.
     */
    private static final Map<String, ActiveFight> ACTIVE_FIGHTS = new ConcurrentHashMap<>();
    /**
     * Latest adaptation snapshot per technique name, shared by every player on this server
     * instance because the key holds no player id; cleanupOldData drops entries 5 seconds after
     * their last update.
     */
    private static final Map<String, UIAdaptationDisplay> UI_DISPLAY_CACHE = new ConcurrentHashMap<>();
    /**
     * Wall-clock millisecond time of the latest hit for each fight key, refreshed by trackOpponent
     * on every hit from a living attacker.
     */
    private static final Map<String, Long> TARGET_COMBAT_TIMES = new ConcurrentHashMap<>();
    /**
     * Domain timers keyed by getDomainKey; apart from the player death hook nothing removes them.
     */
    private static final Map<String, DomainTimer> DOMAIN_TIMERS = new ConcurrentHashMap<>();
    /**
     * Fixed UUIDs let growToSizeTier find and replace its own health, damage and speed modifiers,
     * and let the death reset strip them.
     */
    private static final UUID MAHORAGA_HEALTH_UUID = UUID.fromString("d8a37462-8319-4b68-8025-056233e5ff65");
    private static final UUID MAHORAGA_DAMAGE_UUID = UUID.fromString("c0d38148-5c4d-4936-a148-0d1234e5ff66");
    private static final UUID MAHORAGA_SPEED_UUID = UUID.fromString("e1f38148-5c4d-4936-a148-0d5678e5ff67");

    /**
     * Extra chat lines for wheel turns 1 to 15 reached through an Infinity attack; turn n prints
     * entry n - 1.
     */
    private static final String[] INFINITY_WHEEL_MESSAGES = {
            "§9🌀 INFINITY DETECTED... Beginning perception",
            "§9🌀 Analyzing spatial distortion patterns...",
            "§9🌀 Compiling infinity barrier data...",
            "§9🌀 Mapping limitless coordinates...",
            "§9🌀 Calculating blue attraction vectors...",
            "§9🌀 Processing red repulsion algorithms...",
            "§9🌀 Deciphering hollow purple mechanics...",
            "§9🌀 Infinity 50% comprehended...",
            "§9🌀 Spatial manipulation understood...",
            "§9🌀 80% of infinity deciphered...",
            "§9🌀 UNLIMITED VOID DETECTED...",
            "§9🌀 Domain expansion patterns analyzed...",
            "§9🌀 Information overload protocols understood...",
            "§9🌀 98%... Infinity almost fully perceived...",
            "§9🌀 ⚡ INFINITY FULLY COMPREHENDED! READY FOR WORLD SLASH! ⚡"
    };

    /**
     * One line is picked at random for each full clutch heal.
     */
    private static final String[] CLUTCH_MESSAGES = {
            "§c☠ MAHORAGA REFUSES DEATH! §6⚡ CLUTCH REGENERATION!",
            "§c☠ THE WHEEL TURNS AGAINST FATE! §6⚡ CLUTCH REGENERATION!",
            "§c☠ ADAPTATION OVERCOMES DEATH! §6⚡ CLUTCH REGENERATION!",
            "§c☠ MAHORAGA'S WILL PREVAILS! §6⚡ CLUTCH REGENERATION!",
            "§c☠ THE WHEEL OF FATE TURNS! §6⚡ CLUTCH REGENERATION!",
            "§c☠ ADAPTATION TRANSCENDS DEATH! §6⚡ CLUTCH REGENERATION!"
    };

    /**
     * Tracks one attacker against one Mahoraga player. Its timers use wall-clock milliseconds, so
     * they follow real time rather than the world tick count.
     */
    static class ActiveFight {

        final String opponentUUID;

        final String opponentName;

        /**
         * Creation time; drives strength tiers, the damage multiplier label and the fight clock in
         * the status line.
         */
        final long startTime;

        /**
         * Refreshed by trackOpponent on repeat hits; updateFights drops the fight once this is
         * more than 30 seconds old.
         */
        long lastDamageTime;

        /**
         * Sum of damage from repeat hits only, since the first hit creates the fight without
         * adding to it.
         */
        double physicalDamageTaken;

        /**
         * Fraction in [0, 0.5] that calculateTotalResistance removes from this attacker's damage.
         */
        double physicalResistance;

        /**
         * Ranges 0 to 10; a value above 0 grants strength at amplifier value - 1.
         */
        int strengthTiers;

        int adaptationHits;

        /**
         * Per-fight bonus up to 0.5, copied into the player's "NextAttackBonus" after every hit.
         */
        double adaptationBonus;

        ActiveFight(Entity opponent) {
            this.opponentUUID = opponent.m_20149_();
            this.opponentName = opponent.m_7755_().getString();
            this.startTime = System.currentTimeMillis();
            this.lastDamageTime = this.startTime;
            this.physicalDamageTaken = 0;
            this.physicalResistance = 0;
            this.strengthTiers = 0;
            this.adaptationHits = 0;
            this.adaptationBonus = 0;
        }

        void update() {
            // One tier per full 90 seconds: a 200-second fight gives 2 tiers, and 900 seconds or
            // more stays at 10.
            long fightDuration = (System.currentTimeMillis() - startTime) / 1000;
            strengthTiers = Math.min((int) (fightDuration / 90), 10);
        }

        void addPhysicalDamage(float damage) {
            physicalDamageTaken += damage;
            // Logarithmic growth: 100 total damage gives 0.02 * ln(101) ≈ 0.092, and 1000 gives
            // about 0.138. The 0.5 cap would need ln(1 + damage) to reach 25.
            physicalResistance = Math.min(0.5, 0.02 * Math.log1p(physicalDamageTaken));
        }

        void addAdaptationHit() {
            adaptationHits++;
            // 2.5% per hit, so 20 hits reach the 0.5 cap.
            adaptationBonus = Math.min(adaptationHits * 0.025, 0.5);
        }

        /**
         * Scales the bonus down once the last hit is more than 15 seconds old: a 30-second gap
         * gives factor 0.5, and gaps of 42 seconds or more use the 0.3 floor. trackOpponent
         * refreshes lastDamageTime earlier in the same hurt handling whenever the attacker is
         * alive, so the measured gap is then close to zero.
         */
        void applyTemporalDecay() {
            long timeSinceLastHit = System.currentTimeMillis() - lastDamageTime;
            if (timeSinceLastHit > 15000) {
                double decayFactor = Math.max(0.3, 1.0 - (timeSinceLastHit / 60000.0));
                adaptationBonus *= decayFactor;
            }
        }

        /**
         * Steps with fight length: under 60 s gives 1.0, 60–179 s gives 1.5, 180–299 s gives 2.0,
         * and 300 s or more gives 3.0. For example, a 120-second fight returns 1.5.
         */
        double getTimeMultiplier() {
            long seconds = (System.currentTimeMillis() - startTime) / 1000;
            if (seconds < 60) return 1.0;
            if (seconds < 180) return 1.5;
            if (seconds < 300) return 2.0;
            return 3.0;
        }

        /**
         * Label for the status line, using the same thresholds as getTimeMultiplier.
         */
        String getMultiplierText() {
            long seconds = (System.currentTimeMillis() - startTime) / 1000;
            if (seconds < 60) return "Normal";
            if (seconds < 180) return "+50%";
            if (seconds < 300) return "+100%";
            return "+200%";
        }
    }

    /**
     * Counts exposure to one domain source toward full immunity. Progress rises by a fixed 20 per
     * tick() call that sees a newer world tick, not by the actual ticks elapsed.
     */
    static class DomainTimer {

        final String domainId;

        final long startTick;

        final int totalTicks;

        int currentTicks;

        long lastTickUpdate;

        DomainTimer(String domainId, long currentWorldTick, int totalTicks) {
            this.domainId = domainId;
            this.startTick = currentWorldTick;
            // Clamped to at least 60, so the division in getResistance never meets zero and
            // immunity takes at least three one-second steps.
            this.totalTicks = Math.max(60, totalTicks);
            this.currentTicks = 0;
            this.lastTickUpdate = currentWorldTick;
        }

        // Called once per second from the player tick, so each call advances 20 ticks
        boolean tick(long worldTick) {
            // A second call within the same world tick adds nothing.
            if (worldTick > lastTickUpdate) {
                currentTicks += 20;
                lastTickUpdate = worldTick;
            }
            return currentTicks >= totalTicks;
        }

        float getResistance() {
            // Resistance reaches 1.0 at 5/6 of totalTicks: with 600 total, 300 counted ticks give
            // 0.6 and 500 give 1.0.
            float progress = (float) currentTicks / totalTicks;
            return Math.min(progress * 1.2f, 1.0f);
        }

        int getSecondsRemaining() {
            // With 600 total and 300 counted this gives 15; integer division drops partial
            // seconds.
            return Math.max(0, (totalTicks - currentTicks) / 20);
        }
    }

    /**
     * Snapshot of one technique's truncated adaptation percentage for the status line, valid for 5
     * seconds after creation.
     */
    static class UIAdaptationDisplay {

        final String techniqueName;

        final int progressPercent;

        final long displayUntil;

        UIAdaptationDisplay(String techniqueName, int progressPercent) {
            this.techniqueName = techniqueName;
            this.progressPercent = progressPercent;
            this.displayUntil = System.currentTimeMillis() + 5000;
        }
    }

    /**
     * Exact keys removed from both the player's persistent data and the helmet tag on death.
     */
    private static final List<String> RESET_ON_DEATH = Arrays.asList(
            "skill205",

            "WaterAdaptation",
            "LastSizeLevel",
            "WorldSlashUnlocked",
            "WorldSlashActivated",
            "AdaptedToInfinity",
            "Infinity_Progress",
            "LastClutchRegen",

            "CurrentOpponent",
            "FightMultiplier",
            "NextAttackBonus"
    );

    /**
     * Keys starting with any of these prefixes are also removed on death, from player data and
     * helmet tag alike.
     */
    private static final List<String> RESET_PREFIXES = Arrays.asList(
            "Adapt_",
            "Resist_",
            "Tech_",
            "Ability_",
            "Domain_",
            "Target_",
            "Infinity_",
            "DomainTimer_",
            "Adaptation_",
            "Adapted_",
            "TechAdapt_",
            "TechResist_",
            "AbilityAdapt_",
            "AbilityResist_",
            "TargetAdaptation_",
            "TargetDamageBonus_",
            "DomainAdaptation_",
            "DomainResist_"
    );

    /**
     * Adaptation thresholds for size tiers 1 to 10; tier t reads index t - 1 of this array and of
     * the two parallel arrays below.
     */
    private static final int[] SIZE_MILESTONES = {
            100, 300, 600, 1000, 1500, 2100, 2800, 3600, 4500, 5500
    };
    private static final float[] SIZE_SCALES = {
            1.1f, 1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f, 1.8f, 1.9f, 2.0f
    };

    /**
     * Tier t adds 2t health, 0.5t damage and 0.01t speed as additive modifiers.
     */
    private static final int[] SIZE_ATTRIBUTE_BONUS = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10
    };

    private static boolean isMahoragaHelmet(net.minecraft.world.item.ItemStack helmet) {
        return helmet.m_41720_() == JujutsucraftModItems.MAHORAGA_WHEEL_HELMET.get()
                || helmet.m_41720_() == JujutsucraftModItems.MAHORAGA_BODY_HELMET.get();
    }

    private static boolean hasMahoragaTechnique(Player player) {
        return MahoragaTechRegistry.isMahoragaUser(player);
    }

    /**
     * Requires both the head-slot helmet and the registry check. The death, tick and hurt hooks
     * return early when either fails, so removing the helmet stops all tracking and growth.
     */
    private static boolean isValidMahoragaUser(Player player) {
        net.minecraft.world.item.ItemStack helmet =
                player.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD);
        return isMahoragaHelmet(helmet) && hasMahoragaTechnique(player);
    }

    private static boolean isGrowthEnabled(Player player) {
        // Growth counts as enabled when the rule lookup returns null; otherwise a true rule value
        // disables it.
        if (player.m_9236_().m_46469_().m_46170_(ModGameRules.JJF_DISABLE_MAHORAGA_GROWTH) != null) {
            return !player.m_9236_().m_46469_().m_46207_(ModGameRules.JJF_DISABLE_MAHORAGA_GROWTH);
        }
        return true;
    }

    private static boolean isInfinityAttack(net.minecraft.world.damagesource.DamageSource source, Entity attacker) {
        return MahoragaCore.isInfinityAttack(source, attacker);
    }

    private static boolean isDomainAttack(net.minecraft.world.damagesource.DamageSource source) {
        return MahoragaCore.isDomainAttack(source);
    }

    /**
     * Builds the key "<defender>_<attacker>_<source name>". Without an attacker the middle part is
     * "unknown", so attackerless hits with the same source name share one timer.
     */
    private static String getDomainKey(Player defender, net.minecraft.world.damagesource.DamageSource source, Entity attacker) {
        String attackerUUID = attacker != null ? attacker.m_20149_() : "unknown";
        String defenderUUID = defender.m_20149_();
        String sourceName = source.m_19385_();
        return defenderUUID + "_" + attackerUUID + "_" + sourceName;
    }

    /**
     * Acts only if the dying player still qualifies as a Mahoraga user at that moment, then clears
     * stored progress and every map entry keyed by that player.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!isValidMahoragaUser(player)) return;

        completeResetOnDeath(player);

        String playerUUID = player.m_20149_();
        // The "<id>_" prefix matches the fight, combat-time and domain keys owned by this player.
        ACTIVE_FIGHTS.keySet().removeIf(key -> key.startsWith(playerUUID + "_"));
        TARGET_COMBAT_TIMES.keySet().removeIf(key -> key.startsWith(playerUUID + "_"));
        DOMAIN_TIMERS.keySet().removeIf(key -> key.startsWith(playerUUID + "_"));
        // The whole cache is cleared, because its keys carry no player id to filter on.
        UI_DISPLAY_CACHE.clear();

        if (!player.m_9236_().m_5776_()) {
            player.m_5661_(Component.m_237113_("§c☠ MAHORAGA RESET: All adaptation lost on death ☠"), false);
        }
    }

    /**
     * Receives every living death, players included. It drops fights against the dead entity and
     * any combat-time key containing its id on either side of the "_".
     */
    @SubscribeEvent
    public static void onOpponentDeath(LivingDeathEvent event) {
        LivingEntity deadEntity = event.getEntity();
        String deadUUID = deadEntity.m_20149_();

        ACTIVE_FIGHTS.entrySet().removeIf(entry -> entry.getValue().opponentUUID.equals(deadUUID));
        TARGET_COMBAT_TIMES.entrySet().removeIf(entry -> entry.getKey().contains(deadUUID));
    }

    @SubscribeEvent
    public static void onPlayerTick(LivingEvent.LivingTickEvent event) {
        // Every step below runs only on one side, chosen by the level check, and only on multiples
        // of 20 of the player's tick count. That makes per-call steps such as +1 water adaptation
        // or +20 domain ticks into per-second rates.
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        if (!isValidMahoragaUser(player)) return;

        net.minecraft.world.item.ItemStack helmet =
                player.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD);

        // The UI update below then runs every 60 ticks and cleanup every 600, both on ticks
        // aligned with this one.
        if (player.f_19797_ % 20 != 0) return;

        // The helmet's total adaptation drives both the size tier and the regeneration bonus.
        double adaptationLevel = helmet.m_41784_().m_128459_("skill205");

        handleSizeGrowth(player, adaptationLevel);
        handleWaterAdaptation(player);
        updateFights(player);
        applyCombatBonuses(player, adaptationLevel);
        updateDomainTimers(player);

        if (player.f_19797_ % 60 == 0) {
            updateAdaptationUI(player);
        }

        if (player.f_19797_ % 600 == 0) {
            cleanupOldData(player);
        }
    }

    /**
     * Order matters. The fight is tracked before resistance is computed, so a repeat hit's
     * physicalResistance already includes its own damage. Adaptation gain is then computed from
     * the damage left after reduction.
     */
    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        if (!isValidMahoragaUser(player)) return;

        net.minecraft.world.item.ItemStack helmet =
                player.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD);
        net.minecraft.world.damagesource.DamageSource source = event.getSource();
        float originalDamage = event.getAmount();

        Entity attacker = source.m_7639_();

        if (attacker != null && attacker.m_6084_()) {
            trackOpponent(player, attacker, originalDamage);
        }

        // Factors multiply: physical 0.1 and domain 0.6 give 0.9 * 0.4 = 0.36, so 10 damage
        // becomes 3.6.
        float resistanceMultiplier = calculateTotalResistance(player, source, attacker);

        float effectiveDamage = originalDamage * resistanceMultiplier;

        // A multiplier of 0.36 shows "-64% damage". The line appears only when at least 10% is
        // removed, and only on ticks divisible by 40.
        if (resistanceMultiplier < 0.9f) {
            int reduction = (int) ((1.0f - resistanceMultiplier) * 100);
            if (player.f_19797_ % 40 == 0) {
                player.m_5661_(Component.m_237113_("§a↘ -" + reduction + "% damage"), true);
            }
        }

        event.setAmount(effectiveDamage);

        double adaptationGain = calculateAdaptationGain(effectiveDamage, source, player);

        double currentAdaptation = helmet.m_41784_().m_128459_("skill205");
        double newAdaptation = currentAdaptation + adaptationGain;
        helmet.m_41784_().m_128347_("skill205", newAdaptation);
        // "domain2" mirrors the running total, capped at 100.
        helmet.m_41784_().m_128347_("domain2", Math.min(newAdaptation, 100));

        if (MahoragaCore.isEnvironmentalDamage(source)) {
            MahoragaCore.add(helmet, "Environmental", effectiveDamage * 1.5);
        }

        // With an interval of 100, going from 250 to 310 crosses from 2 to 3 turns and calls
        // onWheelTurn with 3. Crossing several turns in one hit fires a single call with the
        // newest count.
        int turnInterval = ModGameRules.getMahoragaWheelTurnInterval(player.m_9236_());
        int oldTurns = (int) (currentAdaptation / turnInterval);
        int newTurns = (int) (newAdaptation / turnInterval);

        if (newTurns > oldTurns) {
            onWheelTurn(player, newTurns, source, attacker);
        }

        // Technique and per-fight adaptation need an attacker, but not a living one.
        if (attacker != null) {
            adaptToAttacker(player, attacker, source, effectiveDamage);
            updateTargetAdaptation(player, attacker, effectiveDamage);
        }

        // Runs for every qualifying hurt event, with or without an attacker.
        checkClutchRegeneration(player, effectiveDamage);
    }

    /**
     * Clears exact keys first, then prefixed keys from both tags. It then zeroes the totals,
     * reapplies sizing and strips the three attribute modifiers.
     */
    private static void completeResetOnDeath(Player player) {
        net.minecraft.world.item.ItemStack helmet =
                player.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD);

        for (String key : RESET_ON_DEATH) {
            player.getPersistentData().m_128473_(key);
            helmet.m_41784_().m_128473_(key);
        }

        // Iterates over a copy of the key set so removing keys does not disturb the set being
        // walked.
        for (String key : new ArrayList<>(player.getPersistentData().m_128431_())) {
            for (String prefix : RESET_PREFIXES) {
                if (key.startsWith(prefix)) {
                    player.getPersistentData().m_128473_(key);
                    break;
                }
            }
        }

        // On the helmet, exact keys count as well as prefixes, covering any listed key the first
        // loop did not reach.
        for (String key : new ArrayList<>(helmet.m_41784_().m_128431_())) {
            boolean isMahoragaKey = RESET_ON_DEATH.contains(key);
            if (!isMahoragaKey) {
                for (String prefix : RESET_PREFIXES) {
                    if (key.startsWith(prefix)) {
                        isMahoragaKey = true;
                        break;
                    }
                }
            }
            if (isMahoragaKey) {
                helmet.m_41784_().m_128473_(key);
            }
        }

        // Removed outright here, though "MahoragaAdaptations" matches neither list.
        helmet.m_41784_().m_128473_("MahoragaAdaptations");
        helmet.m_41784_().m_128347_("skill205", 0.0);
        helmet.m_41784_().m_128347_("domain2", 0.0);

        // Back to 0 so growth messages and modifiers restart from tier 1 after death.
        player.getPersistentData().m_128405_("LastSizeLevel", 0);

        ApplyMahoragaSizeProcedure.execute(player);

        // Removing by the fixed UUIDs drops the size-tier bonuses without touching other
        // modifiers.
        AttributeInstance health = player.m_21051_(Attributes.f_22276_);
        AttributeInstance damage = player.m_21051_(Attributes.f_22281_);
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);

        if (health != null) health.m_22120_(MAHORAGA_HEALTH_UUID);
        if (damage != null) damage.m_22120_(MAHORAGA_DAMAGE_UUID);
        if (speed != null) speed.m_22120_(MAHORAGA_SPEED_UUID);

        // Lowers current health if removing the health bonus left it above the new maximum.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    /**
     * Only grows. The tier stored in "LastSizeLevel" is lowered only by the death reset, so a tier
     * once reached is kept even if the total later drops.
     */
    private static void handleSizeGrowth(Player player, double adaptationLevel) {
        if (!isGrowthEnabled(player)) return;

        int currentSizeTier = getCurrentSizeTier(adaptationLevel);
        int previousSizeTier = player.getPersistentData().m_128451_("LastSizeLevel");

        if (currentSizeTier > previousSizeTier) {
            growToSizeTier(player, currentSizeTier);
            player.getPersistentData().m_128405_("LastSizeLevel", currentSizeTier);

            // This code runs on multiples of 20, so the message shows only when the growth lands
            // on a multiple of 100, one call in five.
            if (player.f_19797_ % 100 == 0) {
                player.m_5661_(Component.m_237113_("§6⬆ MAHORAGA GROWS: Size Tier " + currentSizeTier
                        + " (" + SIZE_SCALES[currentSizeTier - 1] + "x)"), false);
            }
        }
    }

    private static void growToSizeTier(Player player, int tier) {
        // Tiers outside 1 to 10 are ignored, which also keeps the array index t - 1 in range.
        if (tier < 1 || tier > SIZE_SCALES.length) return;

        ApplyMahoragaSizeProcedure.execute(player);

        // Tier 3, for example, gives +6 health, +1.5 damage and +0.03 speed.
        int attributeBonus = SIZE_ATTRIBUTE_BONUS[tier - 1];
        AttributeInstance health = player.m_21051_(Attributes.f_22276_);
        AttributeInstance damage = player.m_21051_(Attributes.f_22281_);
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);

        if (health != null) {
            // Removing before adding keeps one modifier per UUID, so a higher tier replaces the
            // lower bonus instead of stacking on it.
            health.m_22120_(MAHORAGA_HEALTH_UUID);
            health.m_22118_(new AttributeModifier(MAHORAGA_HEALTH_UUID,
                    "Mahoraga Health", attributeBonus * 2.0, AttributeModifier.Operation.ADDITION));
        }

        if (damage != null) {
            damage.m_22120_(MAHORAGA_DAMAGE_UUID);
            damage.m_22118_(new AttributeModifier(MAHORAGA_DAMAGE_UUID,
                    "Mahoraga Damage", attributeBonus * 0.5, AttributeModifier.Operation.ADDITION));
        }

        if (speed != null) {
            speed.m_22120_(MAHORAGA_SPEED_UUID);
            speed.m_22118_(new AttributeModifier(MAHORAGA_SPEED_UUID,
                    "Mahoraga Speed", attributeBonus * 0.01, AttributeModifier.Operation.ADDITION));
        }

        // Keeps current health within the new maximum.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }

        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            // 50 particles at random points within twice the player's width and 1.5 times its
            // height.
            for (int i = 0; i < 50; i++) {
                double offsetX = (Math.random() - 0.5) * player.m_20205_() * 2;
                double offsetY = Math.random() * player.m_20206_() * 1.5;
                double offsetZ = (Math.random() - 0.5) * player.m_20205_() * 2;
                serverLevel.m_8767_(ParticleTypes.f_123748_,
                        player.m_20185_() + offsetX,
                        player.m_20186_() + offsetY,
                        player.m_20189_() + offsetZ,
                        1, 0, 0, 0, 0.1);
            }
        }

        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0f, 0.5f);
    }

    private static int getCurrentSizeTier(double adaptationLevel) {
        // Scans from the highest milestone down and returns the first one reached: 650 gives tier
        // 3, 99 gives 0, and 5500 or more gives 10.
        for (int i = SIZE_MILESTONES.length - 1; i >= 0; i--) {
            if (adaptationLevel >= SIZE_MILESTONES[i]) return i + 1;
        }
        return 0;
    }

    private static void handleWaterAdaptation(Player player) {
        // While either entity check holds, the value rises by 1 per call. Otherwise it falls by
        // 0.5 toward 0, so it decays at half the rate it builds.
        if (player.m_20069_() || player.m_20072_()) {
            double waterAdaptation = player.getPersistentData().m_128459_("WaterAdaptation");
            double newAdaptation = waterAdaptation + 1;
            player.getPersistentData().m_128347_("WaterAdaptation", newAdaptation);

            // Each effect fires only on the call that crosses 200 or 600, lasting 600 ticks.
            // Staying above a threshold does not renew it.
            if (newAdaptation >= 200 && waterAdaptation < 200) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 600, 0, false, false));
            }
            if (newAdaptation >= 600 && waterAdaptation < 600) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 600, 2, false, false));
            }
        } else {
            double waterAdaptation = player.getPersistentData().m_128459_("WaterAdaptation");
            if (waterAdaptation > 0) {
                player.getPersistentData().m_128347_("WaterAdaptation", Math.max(0, waterAdaptation - 0.5));
            }
        }
    }

    /**
     * Only the first hit creates the fight and sets "CurrentOpponent". Later hits refresh
     * lastDamageTime and add their damage toward physical resistance.
     */
    private static void trackOpponent(Player player, Entity attacker, float damage) {
        String playerUUID = player.m_20149_();
        String attackerUUID = attacker.m_20149_();
        String fightKey = playerUUID + "_" + attackerUUID;

        ActiveFight fight = ACTIVE_FIGHTS.get(fightKey);
        if (fight == null) {
            fight = new ActiveFight(attacker);
            ACTIVE_FIGHTS.put(fightKey, fight);
            player.getPersistentData().m_128359_("CurrentOpponent", attackerUUID);

            // The engage message appears only if the first hit lands on a tick divisible by 40.
            if (player.f_19797_ % 40 == 0) {
                player.m_5661_(Component.m_237113_("§e⚔ MAHORAGA ENGAGES: " + attacker.m_7755_().getString()), false);
            }
        } else {
            fight.lastDamageTime = System.currentTimeMillis();
            fight.addPhysicalDamage(damage);
        }

        TARGET_COMBAT_TIMES.put(fightKey, System.currentTimeMillis());
    }

    /**
     * Starts at 1.0 and multiplies in one factor per case that applies: fight, domain, attacker
     * technique, Infinity and environment. The 0.01 floor lets at least 1% of the damage through.
     */
    private static float calculateTotalResistance(Player player, net.minecraft.world.damagesource.DamageSource source, Entity attacker) {
        float resistance = 1.0f;
        net.minecraft.world.item.ItemStack helmet =
                player.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD);

        if (attacker != null) {
            String fightKey = player.m_20149_() + "_" + attacker.m_20149_();
            ActiveFight fight = ACTIVE_FIGHTS.get(fightKey);
            if (fight != null) {
                resistance *= (1.0 - fight.physicalResistance);
            }
        }

        if (isDomainAttack(source)) {
            String domainKey = getDomainKey(player, source, attacker);
            DomainTimer timer = DOMAIN_TIMERS.get(domainKey);

            if (timer == null) {
                // A new domain source starts its timer at the current world tick, with a length
                // derived from the adaptation-speed game rule.
                timer = new DomainTimer(domainKey, player.m_9236_().m_46467_(), getDomainTotalTicks(player));
                DOMAIN_TIMERS.put(domainKey, timer);
                player.m_5661_(Component.m_237113_("§c⚠ DOMAIN EXPANSION DETECTED! The Wheel begins to turn..."), false);
            }

            // The resistance comes from progress counted by updateDomainTimers each second; a
            // timer created by this hit starts at 0.
            float domainResistance = timer.getResistance();
            resistance *= (1.0f - domainResistance);

            if (timer.getSecondsRemaining() > 0 && player.f_19797_ % 40 == 0) {
                player.m_5661_(Component.m_237113_("§c⏳ Domain Adaptation: " + timer.getSecondsRemaining() + "s to immunity"), true);
            }

            // Reached once progress is at least 5/6 of the timer's length.
            if (domainResistance >= 0.99f && player.f_19797_ % 100 == 0) {
                player.m_5661_(Component.m_237113_("§a✓ DOMAIN NEUTRALIZED! The Wheel has adapted completely!"), false);
            }
        }

        if (attacker != null) {
            MahoragaTechRegistry.TechniqueData techData = MahoragaTechRegistry.forEntity(attacker);
            if (techData != null) {
                double techResistance = MahoragaCore.techniqueResistance(helmet, techData.name);
                resistance *= (1.0 - techResistance);
            }
        }

        if (isInfinityAttack(source, attacker)) {
            // adaptToAttacker caps "Adapt_Infinity" at 1000, where this factor reaches 0 and only
            // the floor remains.
            double infinityResistance = MahoragaCore.get(helmet, "Adapt_Infinity") / 1000.0;
            resistance *= (1.0 - infinityResistance);
        }

        if (MahoragaCore.isEnvironmentalDamage(source)) {
            double envResistance = MahoragaCore.environmentalResistance(helmet);
            resistance *= (1.0 - envResistance);
        }

        return Math.max(resistance, 0.01f);
    }

    private static int getDomainTotalTicks(Player player) {
        // A speed of 2.0 gives 300 ticks, any speed up to 0.05 keeps 600, and a speed of 20 gives
        // 30, which is raised to 60.
        float speed = ModGameRules.getMahoragaAdaptationSpeed(player.m_9236_());
        int base = 600;
        if (speed > 0.05f) base = (int) (600.0 / speed);
        return Math.max(60, base);
    }

    private static double calculateAdaptationGain(float damage, net.minecraft.world.damagesource.DamageSource source, Player player) {
        // The game-rule speed is passed through so the core's gain formula scales with it.
        double speed = ModGameRules.getMahoragaAdaptationSpeed(player.m_9236_());
        return MahoragaCore.calculateAdaptationGain(damage, source, speed);
    }

    /**
     * Announces the new turn count, gives short regeneration-style effects (100 and 60 ticks,
     * amplifier 1), and may trigger a breakthrough or the World Slash unlock.
     */
    private static void onWheelTurn(Player player, int turns, net.minecraft.world.damagesource.DamageSource source, Entity attacker) {
        player.m_5661_(Component.m_237113_("§6⚙ THE WHEEL OF FATE TURNS: #" + turns), false);

        // Turns past 15 have no extra Infinity line and print only the general turn message.
        if (MahoragaCore.isInfinityAttack(source, attacker) && turns <= INFINITY_WHEEL_MESSAGES.length) {
            player.m_5661_(Component.m_237113_(INFINITY_WHEEL_MESSAGES[turns - 1]), false);
        }

        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            playWheelTurnEffect(serverLevel, player, turns);
        }

        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 1, false, true));

        if (MahoragaCore.isBreakthrough(turns)) {
            onWheelBreakthrough(player, turns);
        }

        net.minecraft.world.item.ItemStack helmet =
                player.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD);
        // The "WorldSlashUnlocked" flag stops this path from unlocking twice.
        if (MahoragaCore.shouldUnlockWorldSlash(helmet, turns)
                && !player.getPersistentData().m_128471_("WorldSlashUnlocked")) {
            unlockWorldSlash(player);
        }
    }

    /**
     * Every living entity within 12 blocks of the player's bounding box that is registered with a
     * technique adds adaptation for that technique to the helmet.
     */
    private static void onWheelBreakthrough(Player player, int turns) {
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            playWheelBreakthroughEffect(serverLevel, player, turns);
        }

        player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(12),
                        entity -> entity.m_6084_() && !entity.equals(player))
                .forEach(entity -> {
                    MahoragaTechRegistry.TechniqueData nearby = MahoragaTechRegistry.forEntity(entity);
                    if (nearby == null) return;
                    net.minecraft.world.item.ItemStack helmet =
                            player.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD);
                    double current = MahoragaCore.get(helmet, "Adapt_" + nearby.name);
                    // Gains a tenth of the gap to 1000, at least 50: a current value of 0 gains
                    // 100, and 600 gains 40, which is raised to 50.
                    double gain = Math.max(50.0, (1000.0 - current) * 0.1);
                    double next = MahoragaCore.add(helmet, "Adapt_" + nearby.name, gain);
                    // Reports only when the truncated percentage lands on a multiple of 25, for
                    // example a total of 250 reporting 25%.
                    if (next >= 10.0 && (int) (next / 10.0) % 25 == 0) {
                        player.m_5661_(Component.m_237113_("§b◎ Wheel observes " + nearby.name + ": "
                                + (int) (next / 10.0) + "%"), false);
                    }
                });
    }

    /**
     * Builds per-technique adaptation (0 to 1000, shown as tenths of a percent) from hits, plus
     * separate Infinity comprehension that can unlock World Slash.
     */
    private static void adaptToAttacker(Player player, Entity attacker, net.minecraft.world.damagesource.DamageSource source, float damage) {
        net.minecraft.world.item.ItemStack helmet =
                player.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD);
        MahoragaTechRegistry.TechniqueData techData = MahoragaTechRegistry.forEntity(attacker);
        if (techData != null) {
            String adaptKey = "Adapt_" + techData.name;
            double currentAdapt = MahoragaCore.get(helmet, adaptKey);
            // Domain hits count 5 per damage and others 2: 10 damage gives 50 or 20. Going from
            // 230 to 250 moves from 23% to 25% and prints the milestone.
            double adaptGain = damage * (MahoragaCore.isDomainAttack(source) ? 5.0 : 2.0);
            double newAdapt = Math.min(currentAdapt + adaptGain, 1000.0);
            MahoragaCore.set(helmet, adaptKey, newAdapt);

            UI_DISPLAY_CACHE.put(techData.name, new UIAdaptationDisplay(techData.name, (int) (newAdapt / 10)));

            int oldPercent = (int) (currentAdapt / 10);
            int newPercent = (int) (newAdapt / 10);
            // A milestone prints only when the new percentage is exactly a multiple of 25, so
            // jumping from 24% to 27% prints nothing.
            if (newPercent > oldPercent && newPercent % 25 == 0) {
                player.m_5661_(Component.m_237113_("§b✓ " + techData.name + ": " + newPercent + "% adapted"), false);

                if (player.m_9236_() instanceof ServerLevel serverLevel) {
                    playAdaptationEffect(serverLevel, player, newPercent);
                }

                if (newPercent >= 100) {
                    player.m_5661_(Component.m_237113_("§a⚡ " + techData.name + " FULLY ADAPTED! The Wheel has comprehended it!"), false);
                }
            }
        }

        if (MahoragaCore.isInfinityAttack(source, attacker)) {
            double currentInfinity = MahoragaCore.get(helmet, "Adapt_Infinity");
            // 3 adaptation per point of damage, capped at 1000.
            double infinityGain = damage * 3.0;
            double newInfinity = Math.min(currentInfinity + infinityGain, 1000.0);
            MahoragaCore.set(helmet, "Adapt_Infinity", newInfinity);

            int percent = (int) (newInfinity / 10);
            // Prints whenever the truncated percentage is a multiple of 20. At the 1000 cap the
            // value is 100%, so every later Infinity hit prints it.
            if (percent % 20 == 0) {
                player.m_5661_(Component.m_237113_("§9🌀 INFINITY COMPREHENSION: " + percent + "%"), false);
            }

            // True only on the hit that first reaches 1000. It sets "AdaptedToInfinity", then
            // checks the unlock against the current wheel turn count.
            if (newInfinity >= 1000.0 && currentInfinity < 1000.0) {
                player.m_5661_(Component.m_237113_("§9⚡ INFINITY FULLY COMPREHENDED! The Wheel has seen through Limitless!"), false);
                player.getPersistentData().m_128379_("AdaptedToInfinity", true);

                int turnInterval = ModGameRules.getMahoragaWheelTurnInterval(player.m_9236_());
                int wheelTurns = MahoragaCore.getWheelTurns(helmet, turnInterval);
                if (MahoragaCore.shouldUnlockWorldSlash(helmet, wheelTurns)) {
                    unlockWorldSlash(player);
                }
            }
        }
    }

    private static void updateTargetAdaptation(Player player, Entity attacker, float damage) {
        String fightKey = player.m_20149_() + "_" + attacker.m_20149_();
        ActiveFight fight = ACTIVE_FIGHTS.get(fightKey);

        // A fight exists only for attackers that were alive when trackOpponent ran during this or
        // an earlier hit.
        if (fight != null) {
            fight.addAdaptationHit();
            fight.applyTemporalDecay();

            player.getPersistentData().m_128347_("NextAttackBonus", fight.adaptationBonus);

            // Reports at hits 5, 10, 15 and 20, with bonuses of 12%, 25%, 37% and 50% before any
            // decay.
            if (fight.adaptationHits % 5 == 0 && fight.adaptationHits <= 20) {
                int bonusPercent = (int) (fight.adaptationBonus * 100);
                player.m_5661_(Component.m_237113_("§6↗ MAHORAGA ADAPTS: +" + bonusPercent + "% vs " + attacker.m_7755_().getString()), true);
            }
        }
    }

    private static void checkClutchRegeneration(Player player, float damage) {
        // Uses current health minus the already-reduced damage, before the event applies it, so
        // the heal happens while the player is still alive.
        float healthAfter = player.m_21223_() - damage;
        if (healthAfter <= 1.0f) {
            long lastRegen = player.getPersistentData().m_128454_("LastClutchRegen");
            long currentTime = System.currentTimeMillis();

            // 30-second cooldown in milliseconds. A missing key reads as 0, so the first trigger
            // always passes.
            if (currentTime - lastRegen < 30000) return;

            player.getPersistentData().m_128356_("LastClutchRegen", currentTime);

            Random random = new Random();
            // 30% chance of a full heal; otherwise 20% of max health is restored, +4 for a
            // 20-health maximum.
            boolean fullHeal = random.nextDouble() < 0.3;
            String clutchMessage = CLUTCH_MESSAGES[random.nextInt(CLUTCH_MESSAGES.length)];

            if (fullHeal) {
                player.m_21153_(player.m_21233_());
                player.m_5661_(Component.m_237113_(clutchMessage), false);

                if (player.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123767_,
                            player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                            20, 0.5, 0.5, 0.5, 0.1);
                }

                player.m_9236_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_12513_, SoundSource.PLAYERS, 1.5f, 1.0f);
            } else {
                float healAmount = player.m_21233_() * 0.2f;
                player.m_21153_(Math.min(player.m_21223_() + healAmount, player.m_21233_()));
                player.m_5661_(Component.m_237113_("§6⚡ MAHORAGA'S WILL: Partial regeneration (+" + (int) healAmount + " HP)"), false);

                player.m_9236_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8f, 1.2f);
            }

            // Both branches grant the same two short effects afterwards.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 80, 0, false, true));
        }
    }

    private static void updateFights(Player player) {
        String playerUUID = player.m_20149_();
        long currentTime = System.currentTimeMillis();

        // Drops this player's fights idle for more than 30 seconds, then refreshes strength tiers
        // on the rest.
        ACTIVE_FIGHTS.entrySet().removeIf(entry -> {
            if (entry.getKey().startsWith(playerUUID + "_")) {
                ActiveFight fight = entry.getValue();
                return currentTime - fight.lastDamageTime > 30000;
            }
            return false;
        });

        ACTIVE_FIGHTS.entrySet().stream()
                .filter(entry -> entry.getKey().startsWith(playerUUID + "_"))
                .forEach(entry -> entry.getValue().update());
    }

    private static void applyCombatBonuses(Player player, double adaptationLevel) {
        String playerUUID = player.m_20149_();

        // Uses the first matching fight in iteration order, which a ConcurrentHashMap leaves
        // undefined, so with several opponents the chosen fight can vary.
        ACTIVE_FIGHTS.entrySet().stream()
                .filter(entry -> entry.getKey().startsWith(playerUUID + "_"))
                .findFirst()
                .ifPresent(entry -> {
                    ActiveFight fight = entry.getValue();

                    // Three tiers give strength amplifier 2. The 60-tick duration outlasts the
                    // 20-tick cadence, so the effect stays on while the fight lasts.
                    int strengthLevel = Math.min(fight.strengthTiers, 10);
                    if (strengthLevel > 0) {
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_,
                                60, strengthLevel - 1, false, false));
                    }

                    // Adaptation 1200 gives amplifier 1200 / 500 - 1 = 1; the 40-tick duration is
                    // renewed every 20 ticks.
                    if (adaptationLevel >= 500) {
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_,
                                40, (int) (adaptationLevel / 500) - 1, false, true));
                    }
                });
    }

    /**
     * Advances every domain timer owned by this player once per call. removeIf serves only as an
     * iterator here, as every branch returns false.
     */
    private static void updateDomainTimers(Player player) {
        String playerUUID = player.m_20149_();
        long currentTick = player.m_9236_().m_46467_();

        DOMAIN_TIMERS.entrySet().removeIf(entry -> {
            if (entry.getKey().startsWith(playerUUID + "_")) {
                DomainTimer timer = entry.getValue();
                // Expired timers are kept, so full domain resistance persists until the player dies.
                timer.tick(currentTick);
                return false;
            }
            return false;
        });
    }

    private static void cleanupOldData(Player player) {
        String playerUUID = player.m_20149_();
        long currentTime = System.currentTimeMillis();

        // Display entries older than their 5-second window are dropped for all players at once.
        UI_DISPLAY_CACHE.entrySet().removeIf(entry ->
                currentTime > entry.getValue().displayUntil);

        // Removes combat times older than 3 minutes, and any key that does not start with this
        // player's id.
        TARGET_COMBAT_TIMES.entrySet().removeIf(entry ->
                (currentTime - entry.getValue() > 180000) ||
                        !entry.getKey().startsWith(playerUUID + "_"));
    }

    /**
     * Sets both flags, announces the unlock, and grants the "skill_dismantle_cut_the_world_0"
     * criterion when the server knows that advancement. Reached from onWheelTurn, guarded by the
     * flag, and from adaptToAttacker when Infinity first reaches 1000.
     */
    private static void unlockWorldSlash(Player player) {
        player.getPersistentData().m_128379_("WorldSlashUnlocked", true);
        player.getPersistentData().m_128379_("AdaptedToInfinity", true);

        player.m_5661_(Component.m_237113_("§d⚡ ⚡ ⚡ WORLD SLASH UNLOCKED! ⚡ ⚡ ⚡"), false);
        player.m_5661_(Component.m_237113_("§7The Wheel has comprehended Infinity and turned 4 times"), false);

        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            playWorldSlashUnlockEffect(serverLevel, player);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            Advancement advancement = serverPlayer.f_8924_.m_129889_()
                    .m_136041_(new ResourceLocation("jujutsucraft:skill_dismantle_cut_the_world"));
            if (advancement != null) {
                serverPlayer.m_8960_().m_135988_(advancement, "skill_dismantle_cut_the_world_0");
            }
        }
    }

    /**
     * Builds a multi-line summary: turns and size tier, the first active fight, the two highest
     * technique snapshots, environmental adaptation and the first running domain timer.
     */
    private static void updateAdaptationUI(Player player) {
        StringBuilder ui = new StringBuilder();
        String playerUUID = player.m_20149_();

        double adaptation = player.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD)
                .m_41784_().m_128459_("skill205");
        int turnInterval = ModGameRules.getMahoragaWheelTurnInterval(player.m_9236_());
        int wheelTurns = (int) (adaptation / turnInterval);
        int sizeTier = getCurrentSizeTier(adaptation);

        ui.append("§6§lMAHORAGA §7| §f⚙").append(wheelTurns)
                .append(" §7| §f⬆T").append(sizeTier).append("\n");

        ACTIVE_FIGHTS.entrySet().stream()
                .filter(entry -> entry.getKey().startsWith(playerUUID + "_"))
                .findFirst()
                .ifPresent(entry -> {
                    ActiveFight fight = entry.getValue();
                    // Example: 125 seconds formats as "2:05".
                    long seconds = (System.currentTimeMillis() - fight.startTime) / 1000;

                    ui.append("§7").append(fight.opponentName)
                            .append(": §f").append(seconds / 60).append(":")
                            .append(String.format("%02d", seconds % 60))
                            .append(" §7| §f").append(fight.getMultiplierText());

                    // The per-fight bonus is shown only above 10%.
                    if (fight.adaptationBonus > 0.1) {
                        ui.append(" §7| §f+").append((int) (fight.adaptationBonus * 100)).append("%");
                    }
                    ui.append("\n");
                });

        // Show the two most advanced technique adaptations
        List<String> activeAdaptations = new ArrayList<>();
        UI_DISPLAY_CACHE.values().stream()
                .sorted((a, b) -> Integer.compare(b.progressPercent, a.progressPercent))
                .limit(2)
                .forEach(display -> activeAdaptations.add("§7" + display.techniqueName + ": §f" + display.progressPercent + "%"));

        if (!activeAdaptations.isEmpty()) {
            ui.append("§7Adapting:\n");
            activeAdaptations.forEach(ui::append);
        }

        net.minecraft.world.item.ItemStack helmet =
                player.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD);
        double env = MahoragaCore.get(helmet, "Environmental");
        if (env > 0) {
            // 350 environmental adaptation shows 35%, capped at 100%.
            ui.append("§7Env: §f").append(Math.min((int) (env / 10), 100)).append("%\n");
        }

        DOMAIN_TIMERS.entrySet().stream()
                .filter(entry -> entry.getKey().startsWith(playerUUID + "_"))
                .findFirst()
                .ifPresent(entry -> {
                    DomainTimer timer = entry.getValue();
                    // Timers that have already run out are left off.
                    if (timer.getSecondsRemaining() > 0) {
                        ui.append("§c⏳ Domain: ").append(timer.getSecondsRemaining()).append("s\n");
                    }
                });

        player.m_5661_(Component.m_237113_(ui.toString()), true);
    }

    private static void playWheelTurnEffect(ServerLevel level, Player player, int turns) {
        // Turn 3 gives 30 particles 12° apart on a ring of 1.3 player widths; 10 turns or more cap
        // at 100 particles.
        int particleCount = Math.min(turns * 10, 100);
        for (int i = 0; i < particleCount; i++) {
            double angle = Math.toRadians(i * (360.0 / particleCount));
            double radius = player.m_20205_() * (1.0 + (turns * 0.1));
            level.m_8767_(ParticleTypes.f_123809_,
                    player.m_20185_() + Math.cos(angle) * radius,
                    player.m_20186_() + player.m_20206_() * 0.5,
                    player.m_20189_() + Math.sin(angle) * radius,
                    2, 0.1, 0.1, 0.1, 0.02);
        }

        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_11871_, SoundSource.PLAYERS, 0.5f, 0.8f);
    }

    private static void playWheelBreakthroughEffect(ServerLevel level, Player player, int turns) {
        for (int i = 0; i < 60; i++) {
            double angle = Math.toRadians(Math.random() * 360);
            double radius = player.m_20205_() * (1.5 + Math.random() * 2.0);
            level.m_8767_(ParticleTypes.f_123745_,
                    player.m_20185_() + Math.cos(angle) * radius,
                    player.m_20186_() + player.m_20206_() * 0.5,
                    player.m_20189_() + Math.sin(angle) * radius,
                    1, 0.05, 0.05, 0.05, 0.02);
        }

        // Eight spokes of the wheel, rotated by 45 degrees per turn
        int spokes = 8;
        // Turn 3 starts the spokes at 135°. Each spoke gets 4 points at 1.35 to 2.4 player widths.
        double baseAngle = Math.toRadians(turns * 45 % 360);
        for (int s = 0; s < spokes; s++) {
            double angle = baseAngle + Math.toRadians(s * (360.0 / spokes));
            for (int r = 1; r <= 4; r++) {
                double radius = player.m_20205_() * (1.0 + r * 0.35);
                level.m_8767_(ParticleTypes.f_123809_,
                        player.m_20185_() + Math.cos(angle) * radius,
                        player.m_20186_() + player.m_20206_() * 0.5,
                        player.m_20189_() + Math.sin(angle) * radius,
                        1, 0.03, 0.03, 0.03, 0.01);
            }
        }

        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0f, 1.4f);
    }

    private static void playAdaptationEffect(ServerLevel level, Player player, int percent) {
        // 25% gives 25 particles; 50% and above cap at 50.
        int particleCount = Math.min(percent, 50);
        for (int i = 0; i < particleCount; i++) {
            level.m_8767_(ParticleTypes.f_123810_,
                    player.m_20185_() + (Math.random() - 0.5) * 2,
                    player.m_20186_() + Math.random() * 2,
                    player.m_20189_() + (Math.random() - 0.5) * 2,
                    1, 0, 0.05, 0, 0.05);
        }
    }

    private static void playWorldSlashUnlockEffect(ServerLevel level, Player player) {
        // Two-turn spiral rising over the player's height
        for (int i = 0; i < 720; i += 5) {
            double angle = Math.toRadians(i);
            // Radius grows linearly to 3 and height to the player's height over 144 particles, one
            // every 5°.
            double radius = 3.0 * (i / 720.0);
            level.m_8767_(ParticleTypes.f_123799_,
                    player.m_20185_() + Math.cos(angle) * radius,
                    player.m_20186_() + player.m_20206_() * (i / 720.0),
                    player.m_20189_() + Math.sin(angle) * radius,
                    1, 0.1, 0, 0.1, 0.05);
        }

        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0f, 0.7f);
    }
}
