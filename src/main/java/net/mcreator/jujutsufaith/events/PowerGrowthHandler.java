package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.init.ModGameRules;
import net.mcreator.jujutsufaith.network.PacketHandler;
import net.mcreator.jujutsufaith.network.PowerChoiceOpenPacket;
import net.mcreator.jujutsufaith.network.PowerChoiceSyncPacket;
import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Stats Growth handler.
 *
 * On a scheduled interval (and whenever a CT is used) this:
 * - recomputes the player's power cap from their Cursed Technique total,
 * - applies vanilla Strength levels mapped from that power,
 * - restores power to full on login and on respawn,
 * - grants advancements at power-rank milestones.
 *
 * When the gamerule is disabled, or the player chose the Normal path, the
 * applied Strength is removed.
 */
@Mod.EventBusSubscriber(modid = "jujutsufaith")
public class PowerGrowthHandler {

    // --- Persistent data keys (namespaced to avoid collisions) -------------
    private static final String NBT_LAST_CT = "faith_last_ct";
    /**
     * Namespaced keys so they do not collide with other persistent data on the player.
     */
    private static final String NBT_STRENGTH_LEVEL = "faith_strength_level";
    private static final String NBT_MILESTONES = "faith_milestones";
    /** Persisted starting-path choice. */
    public static final String NBT_POWER_CHOICE = "faith_power_choice";
    /**
     * 0 is also what a missing key reads as, so players with no stored choice count as undecided.
     */
    public static final int CHOICE_UNDECIDED = 0;
    public static final int CHOICE_NORMAL = 1;
    public static final int CHOICE_POWER = 2;

    // --- Milestone advancements ---
    private static final ResourceLocation ADV_POWER_GROWTH =
            new ResourceLocation("jujutsufaith", "power_growth");
    private static final ResourceLocation ADV_POWER_GROWTH_2 =
            new ResourceLocation("jujutsufaith", "power_growth_2");
    private static final ResourceLocation ADV_POWER_GROWTH_3 =
            new ResourceLocation("jujutsufaith", "power_growth_3");

    /** Lowest power max a player can have. */
    private static final double POWER_FLOOR = 10.0;

    /** Highest strength level applied. */
    private static final int MAX_STRENGTH_LEVEL = 20;

    /** How often (ticks) to fully reconcile even without a new CT event. */
    private static final int RECONCILE_INTERVAL = 100;

    // --- Choice API --------------------------------------------------------

    public static int getPlayerChoice(ServerPlayer player) {
        return player.getPersistentData().m_128451_(NBT_POWER_CHOICE);
    }

    /**
     * Undecided players get the growth model until they pick the Normal path.
     */
    public static boolean isPowerActiveFor(ServerPlayer player) {
        if (!ModGameRules.isPowerGrowthEnabled(player.m_9236_())) return false;
        int choice = getPlayerChoice(player);
        // only the normal path turns the feature off; undecided counts as active
        return choice != CHOICE_NORMAL;
    }

    public static boolean hasChosen(ServerPlayer player) {
        int c = getPlayerChoice(player);
        return c == CHOICE_NORMAL || c == CHOICE_POWER;
    }

    // --- Ticking -----------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Fast-path off when rule is disabled OR the player chose the normal path:
        // strip anything we applied earlier and return without doing any work.
        if (!isPowerActiveFor(player)) {
            removeAppliedStrength(player);
            return;
        }

        // The tick counter triggers a full reconcile every 100 ticks, or 5 seconds at 20 ticks per
        // second, even when CT has not changed. This catches a Strength effect that was removed.
        final boolean fullCheck = (player.f_19797_ % RECONCILE_INTERVAL) == 0;

        JujutsucraftModVariables.PlayerVariables pv = player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        // No capability means nothing to read, so the tick is skipped.
        if (pv == null) return;

        // No technique → strip the applied strength.
        if (pv.PlayerCurseTechnique == -1) {
            removeAppliedStrength(player);
            return;
        }

        double lastCT = player.getPersistentData().m_128459_(NBT_LAST_CT);
        double currentCT = pv.PlayerTechniqueUsedNumber;

        // CT counts are whole numbers stored as doubles, so a change under 0.5 means no new use.
        if (!fullCheck && Math.abs(currentCT - lastCT) < 0.5) {
            return;
        }

        reconcile(player, pv, fullCheck);
        // Stored after reconcile, so the next tick compares against the value that was just
        // processed.
        player.getPersistentData().m_128347_(NBT_LAST_CT, currentCT);
    }

    // --- Login: refill and show the choice screen --------------------------

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player instanceof FakePlayer) return;

        // Delayed 5 ticks so the capability data is in place first. The GUI waits 40 ticks and
        // checks again that the player is still present.
        JujutsucraftMod.queueServerWork(5, () -> refillAndReconcile(player));

        // Show Power-Model vs keep-original GUI after a short delay.
        JujutsucraftMod.queueServerWork(40, () -> {
            if (player.m_9232_() || player.m_9236_().m_5776_()) return;
            if (!ModGameRules.isPowerGrowthEnabled(player.m_9236_())) return;
            if (hasChosen(player)) {
                // Already chosen: re-sync the stored choice without reopening the screen.
                PacketHandler.sendToPlayer(new PowerChoiceSyncPacket(getPlayerChoice(player)), player);
                return;
            }
            // Skip the prompt while the player still has no technique.
            JujutsucraftModVariables.PlayerVariables pv = player
                    .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(null);
            if (pv != null && pv.PlayerCurseTechnique == -1) return;
            PacketHandler.sendToPlayer(new PowerChoiceOpenPacket(), player);
            JujutsuFaith.LOGGER.debug("[PowerGrowth] Showing choice GUI to {}", player.m_7755_().getString());
        });
    }

    // --- Respawn: restore power --------------------------------------------

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A 1-tick delay so the refill lands on the respawned player after its data is set up.
        JujutsucraftMod.queueServerWork(1, () -> refillAndReconcile(player));
    }

    // --- Death / dimension clone: preserve our per-player bookkeeping ------

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Without this copy, death would reset milestones and the choice. The stored Strength
        // level is kept even if the effect is gone, and applyStrength's force path reapplies it.
        if (!(event.getEntity() instanceof ServerPlayer dest)) return;
        CompoundTag src = event.getOriginal().getPersistentData();
        CompoundTag dst = dest.getPersistentData();
        if (src.m_128441_(NBT_LAST_CT)) dst.m_128347_(NBT_LAST_CT, src.m_128459_(NBT_LAST_CT));
        if (src.m_128441_(NBT_STRENGTH_LEVEL)) dst.m_128405_(NBT_STRENGTH_LEVEL, src.m_128451_(NBT_STRENGTH_LEVEL));
        if (src.m_128441_(NBT_MILESTONES)) dst.m_128405_(NBT_MILESTONES, src.m_128451_(NBT_MILESTONES));
        if (src.m_128441_(NBT_POWER_CHOICE)) dst.m_128405_(NBT_POWER_CHOICE, src.m_128451_(NBT_POWER_CHOICE));
    }

    // --- Core logic --------------------------------------------------------

    /** Refill to the (reconciled) max. Called on login/respawn. */
    private static void refillAndReconcile(ServerPlayer player) {
        if (player.m_9236_().m_5776_()) return;
        if (!isPowerActiveFor(player)) return;

        JujutsucraftModVariables.PlayerVariables pv = player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        if (pv == null) return;
        if (pv.PlayerCurseTechnique == -1) {
            removeAppliedStrength(player);
            return;
        }

        reconcile(player, pv, true);
        player.getPersistentData().m_128347_(NBT_LAST_CT, pv.PlayerTechniqueUsedNumber);

        // Refills only after reconcile has set the new max.
        if (Math.abs(pv.PlayerCursePower - pv.PlayerCursePowerMAX) > 0.01) {
            pv.PlayerCursePower = pv.PlayerCursePowerMAX;
            pv.syncPlayerVariables(player);
        }
    }

    /**
     * Recompute the cap from the CT, detect new milestones, and re-apply strength.
     */
    private static void reconcile(ServerPlayer player,
                                  JujutsucraftModVariables.PlayerVariables pv,
                                  boolean fullCheck) {
        int ctPerPower = ModGameRules.getPowerCTPerPower(player.m_9236_());
        int powerCap = ModGameRules.getPowerCap(player.m_9236_());
        int strengthPerPower = ModGameRules.getPowerStrengthPerPower(player.m_9236_());

        double ct = pv.PlayerTechniqueUsedNumber;
        // Example: CT 250 with 5 CT per power gives 50, which stays within a cap of 100 and above
        // the floor of 10. A CT-per-power value of 0 or less is treated as 1.
        double newMax = Math.max(POWER_FLOOR, Math.min(powerCap, ct / Math.max(1, ctPerPower)));

        boolean dirty = false;

        if (Math.abs(pv.PlayerCursePowerMAX - newMax) > 0.01) {
            pv.PlayerCursePowerMAX = newMax;
            dirty = true;
        }
        // Current power is only lowered here. Raising it happens only in refillAndReconcile.
        if (pv.PlayerCursePower > newMax) {
            pv.PlayerCursePower = newMax;
            dirty = true;
        }

        if (dirty) {
            pv.syncPlayerVariables(player);
            JujutsuFaith.LOGGER.debug("[PowerGrowth] {} power max -> {} (CT: {})",
                    player.m_7755_().getString(), newMax, ct);
        }

        // Strength level is floor(max / strengthPerPower), capped; below strengthPerPower there is none.
        int strengthLevel = 0;
        // Example: max 50 with 10 per power gives level 5, applied as amplifier 4. Below 10 the
        // level is 0.
        if (strengthPerPower > 0 && newMax >= strengthPerPower) {
            strengthLevel = (int) Math.floor(newMax / strengthPerPower);
            strengthLevel = Math.min(strengthLevel, MAX_STRENGTH_LEVEL);
        }
        applyStrength(player, strengthLevel, fullCheck);

        checkMilestones(player, newMax, powerCap);
    }

    /**
     * Apply (or remove) vanilla Strength for the mapped level. Re-applies on
     * {@code force} when our effect is gone.
     *
     * - level <= 0     → remove the Strength we applied.
     * - level >= 1     → infinite Strength with amplifier (level - 1).
     */
    private static void applyStrength(ServerPlayer player, int level, boolean force) {
        int last = player.getPersistentData().m_128451_(NBT_STRENGTH_LEVEL);

        // If the effect was wiped, `last` is stale > 0 but no effect exists, so fall through and (re)apply.
        if (force && last > 0 && !player.m_21023_(MobEffects.f_19600_)) {
            last = 0;
        }

        // An unchanged level does nothing, which keeps the every-tick path cheap.
        if (level == last) return;

        removeAppliedStrength(player);
        // Our previous effect is still hidden under another Strength, so wait until it resurfaces.
        if (player.getPersistentData().m_128451_(NBT_STRENGTH_LEVEL) > 0) return;
        player.getPersistentData().m_128405_(NBT_STRENGTH_LEVEL, level);

        if (level <= 0) return;

        // Duration -1 never expires. Both false flags make it non-ambient with hidden particles.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, -1,
                Math.max(0, level - 1), false, false));
        JujutsuFaith.LOGGER.debug("[PowerGrowth] {} strength level -> {}",
                player.m_7755_().getString(), level);
    }

    /**
     * Remove the Strength we applied, safely. Only strips when our amplifier is
     * present and effectively-infinite, so visibly-timed effects are never touched.
     */
    private static void removeAppliedStrength(ServerPlayer player) {
        int last = player.getPersistentData().m_128451_(NBT_STRENGTH_LEVEL);
        if (last <= 0) return;

        MobEffectInstance effect = player.m_21124_(MobEffects.f_19600_);
        // Removes only an infinite Strength effect whose amplifier matches the stored level, so
        // Strength from other sources stays. Another Strength may hide ours, so the stored level
        // is kept until ours resurfaces.
        if (effect == null) {
            player.getPersistentData().m_128405_(NBT_STRENGTH_LEVEL, 0);
        } else if (effect.m_19564_() == Math.max(0, last - 1)
                && effect.m_19557_() == -1) {
            player.getPersistentData().m_128405_(NBT_STRENGTH_LEVEL, 0);
            player.m_21195_(MobEffects.f_19600_);
        }
    }

    /**
     * Grant milestone advancements at a quarter, half and all of the power cap.
     */
    private static void checkMilestones(ServerPlayer player, double powerMax, int powerCap) {
        int done = player.getPersistentData().m_128451_(NBT_MILESTONES);
        // Bits 1, 2 and 4 mark ranks I, II and III, and 7 means all are granted.
        if (done == 7) return; // all granted

        int updated = done;

        // Rank up I
        if ((updated & 1) == 0 && powerMax >= powerCap / 4.0) {
            updated |= 1;
            player.getPersistentData().m_128405_(NBT_MILESTONES, updated);
            grantAdvancement(player, ADV_POWER_GROWTH);
            JujutsuFaith.LOGGER.info("[PowerGrowth] {} reached power milestone: {}",
                    player.m_7755_().getString(), ADV_POWER_GROWTH.m_135815_());
        }

        // Rank up II
        if ((updated & 2) == 0 && powerMax >= powerCap / 2.0) {
            updated |= 2;
            player.getPersistentData().m_128405_(NBT_MILESTONES, updated);
            grantAdvancement(player, ADV_POWER_GROWTH_2);
            JujutsuFaith.LOGGER.info("[PowerGrowth] {} reached power milestone: {}",
                    player.m_7755_().getString(), ADV_POWER_GROWTH_2.m_135815_());
        }

        // Rank up III
        if ((updated & 4) == 0 && powerMax >= powerCap * 1.0) {
            updated |= 4;
            player.getPersistentData().m_128405_(NBT_MILESTONES, updated);
            grantAdvancement(player, ADV_POWER_GROWTH_3);
            JujutsuFaith.LOGGER.info("[PowerGrowth] {} reached power milestone: {}",
                    player.m_7755_().getString(), ADV_POWER_GROWTH_3.m_135815_());
        }
    }

    /** Grant every criterion of the advancement (idempotent — safe to re-grant). */
    private static void grantAdvancement(ServerPlayer player, ResourceLocation id) {
        // No server is reachable from this player, so there is nothing to grant.
        if (player.m_20194_() == null) return;
        Advancement advancement = player.m_20194_()
                .m_129889_().m_136041_(id);
        if (advancement == null) return;
        // Awarding every criterion completes the advancement, and criteria already done are
        // granted again with no extra effect.
        for (String criterion : advancement.m_138325_().keySet()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
    }
}
