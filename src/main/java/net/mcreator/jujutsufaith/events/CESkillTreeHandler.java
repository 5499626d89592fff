/*
 * Runs a per-player cursed-energy skill tree on top of Jujutsucraft's player variables. Real
 * players get the tree capability, and it is copied to the new player entity when a player is
 * cloned on death. After respawn, login, dimension change or world join, a delayed task re-applies
 * a fixed CE maximum. Every server player tick polls Jujutsucraft's black_flash advancement to
 * count Black Flashes toward efficiency levels. When the skill-tree gamerule is on, the tick also
 * scales CE spending, enforces or rolls the assigned CE pool, and raises Reinforcement and Regen
 * from RCT mastery. Hurt and damage events apply Reinforcement and roll damage-based efficiency
 * unlocks, and killing a Sukuna entity grants level 6.
 */
package net.mcreator.jujutsufaith.events;

import java.util.Random;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.capability.CESkillTreeCapability;
import net.mcreator.jujutsufaith.capability.RCTMasteryCapability;
import net.mcreator.jujutsufaith.init.ModGameRules;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "jujutsufaith")
public class CESkillTreeHandler {

    /**
     * One shared generator serves both the damage-unlock roll and the random CE pool roll.
     */
    private static final Random RANDOM = new Random();

    // =====================================================================
    // BLACK FLASH ADVANCEMENT TRACKING
    // Jujutsucraft's black_flash advancement is polled every tick and
    // revoked once done, so each Black Flash can be counted.
    // =====================================================================
    private static final ResourceLocation BLACK_FLASH_ADVANCEMENT =
        new ResourceLocation("jujutsucraft", "black_flash");
    /**
     * Persistent-data key for Black Flashes counted toward the next efficiency level. It is reset
     * to zero each time a threshold is reached, so it counts per level rather than in total.
     */
    private static final String NBT_BLACK_FLASH_COUNT = "CE_BlackFlashCount";
    /**
     * Persistent-data key holding the level game time of the last successful damage unlock. The
     * cooldown in onLivingDamage is measured from this value.
     */
    private static final String NBT_LAST_DAMAGE_UNLOCK_TICK = "CE_LastDamageUnlockTick";
    /**
     * Persistent-data key holding the last CE change this class scaled. It lets
     * applyEfficiencyReduction tell its own scaled value apart from a new cost.
     */
    private static final String NBT_LAST_SCALED_CHANGE = "CE_LastScaledCEChange";

    /**
     * Indexed by the current efficiency level (0 to 4), giving the Black Flashes needed for the
     * next level. Reaching Lv1 takes 1, Lv2 takes 10, and so on up to 100 for Lv5.
     */
    private static final int[] BLACK_FLASH_THRESHOLDS = {1, 10, 25, 50, 100};
    /**
     * Registry ids compared by exact string match in onLivingDeath. Only these entity types count
     * as a Sukuna kill.
     */
    private static final String[] SUKUNA_ENTITY_IDS={
        "jujutsucraft:sukuna","jujutsucraft:sukuna_perfect","jujutsucraft:fushiguro_megumi_sukuna"
    };
    /**
     * 24000 ticks is one full Minecraft day of game time between successful damage unlocks.
     */
    private static final long DAMAGE_UNLOCK_COOLDOWN_TICKS = 24000L;

    private static boolean isMakiUser(JujutsucraftModVariables.PlayerVariables pv) {
        // A technique value of exactly -1 marks players who are excluded from CE assignment, Black
        // Flash counting, reinforcement and every efficiency unlock.
        return pv.PlayerCurseTechnique == -1.0;
    }

    // =========================================================================
    // EVENT: Attach capability
    // =========================================================================
    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Fake players are left out, so the tree only exists on real players.
        if (!(event.getObject() instanceof Player) || event.getObject() instanceof FakePlayer) return;
        event.addCapability(new ResourceLocation("jujutsufaith", "ce_skill_tree"),
            new CESkillTreeCapability.Provider());
    }

    // =========================================================================
    // EVENT: Clone on death
    // =========================================================================
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Reviving the dead original re-enables its capabilities so they can be read below.
        // Without it the lookup would yield null and the early return would drop every copied
        // value.
        event.getOriginal().revive();
        CESkillTreeCapability.ICESkillTree original = event.getOriginal()
            .getCapability(CESkillTreeCapability.INSTANCE).orElse(null);
        CESkillTreeCapability.ICESkillTree clone = event.getEntity()
            .getCapability(CESkillTreeCapability.INSTANCE).orElse(null);
        // If either side lacks the tree, nothing is copied, including the persistent-data values
        // below.
        if (original == null || clone == null) return;

        clone.setCEEfficiencyLevel(original.getCEEfficiencyLevel());
        clone.setCEReinforcementLevel(original.getCEReinforcementLevel());
        clone.setCERegenLevel(original.getCERegenLevel());
        clone.setCEAssigned(original.isCEAssigned());
        clone.setAssignedCEMax(original.getAssignedCEMax());

        // The Black Flash progress counter and the damage-unlock timestamp live in persistent data
        // rather than in the capability, so they need their own copy step.
        long bfCount = event.getOriginal().getPersistentData().m_128454_(NBT_BLACK_FLASH_COUNT);
        event.getEntity().getPersistentData().m_128356_(NBT_BLACK_FLASH_COUNT, bfCount);

        long lastDmg = event.getOriginal().getPersistentData().m_128454_(NBT_LAST_DAMAGE_UNLOCK_TICK);
        event.getEntity().getPersistentData().m_128356_(NBT_LAST_DAMAGE_UNLOCK_TICK, lastDmg);

        // The client only learns the copied levels through this sync.
        if (event.getEntity() instanceof ServerPlayer player) clone.sync(player);
    }

    // =========================================================================
    // EVENT: Respawn
    // =========================================================================
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Server-side work only, the same guard used by the other player event handlers.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Delayed restore of the assigned CE
        JujutsucraftMod.queueServerWork(5, () -> restoreAssignedCE(player));
        // Syncs right away so the client has the tree levels before the delayed CE restore runs.
        player.getCapability(CESkillTreeCapability.INSTANCE)
            .ifPresent(cap -> cap.sync(player));
    }

    // =========================================================================
    // EVENT: Login
    // =========================================================================
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Delayed restore of the assigned CE
        JujutsucraftMod.queueServerWork(10, () -> restoreAssignedCE(player));
        player.getCapability(CESkillTreeCapability.INSTANCE).ifPresent(tree -> {
            tree.sync(player);
            JujutsuFaith.LOGGER.info("[CESkillTree] Player {} logged in - Syncing: Eff={}, Rein={}, Regen={}",
                player.m_7755_().getString(), tree.getCEEfficiencyLevel(), 
                tree.getCEReinforcementLevel(), tree.getCERegenLevel());
        });
    }

    // =========================================================================
    // EVENT: Dimension change
    // =========================================================================
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only the CE pool is restored here. The tree itself is not re-synced on dimension change.
        JujutsucraftMod.queueServerWork(5, () -> restoreAssignedCE(player));
    }

    // =========================================================================
    // EVENT: Entity join world (covers dimension travel, server entry, rejoin)
    // =========================================================================
    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinLevelEvent event) {
        // Covers every way a server player enters a level, so a restore is queued even where the
        // more specific handlers above also fire.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getLevel().m_5776_()) return;
        JujutsucraftMod.queueServerWork(10, () -> restoreAssignedCE(player));
    }

    // =========================================================================
    // EVENT: Livingdeath (Sukuna kill → L6)
    // =========================================================================
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        ResourceLocation entityKey = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_());
        // An unregistered type maps to an empty id, which matches none of the Sukuna ids.
        String entityId = entityKey != null ? entityKey.toString() : "";
        boolean isSukuna=false;
        for(String s:SUKUNA_ENTITY_IDS){
            if(entityId.equals(s)){ isSukuna=true; break; }
        }
        if(!isSukuna)return;
        Entity killer=event.getSource().m_7639_();
        // Only a kill credited directly to a server player counts. Kills by other entities give no
        // Sukuna credit.
        if(!(killer instanceof ServerPlayer player))return;
        if(!ModGameRules.isCESkillTreeEnabled(player.m_9236_()))return;
        JujutsucraftModVariables.PlayerVariables pv=player.getCapability(
            JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        // A missing variables capability counts the same as a Maki user, so no credit is given.
        if(pv!=null&&!isMakiUser(pv))onSukunaKilled(player);
    }

    // =========================================================================
    // RESTORE CE
    // Only writes PlayerCursePowerMAX if the value is significantly different
    // from the assigned amount.
    // =========================================================================
    private static void restoreAssignedCE(ServerPlayer player) {
        CESkillTreeCapability.ICESkillTree tree = player.getCapability(
            CESkillTreeCapability.INSTANCE).orElse(null);
        // Does nothing until a CE pool has been assigned. Before that there is no value to
        // restore.
        if (tree == null || !tree.isCEAssigned()) return;

        JujutsucraftModVariables.PlayerVariables pv = player.getCapability(
            JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (pv == null || isMakiUser(pv)) return;
        
        // If Power Growth is active, let Jujutsucraft handle the CE naturally
        if (ModGameRules.isPowerGrowthEnabled(player.m_9236_())) return;

        float assignedMax = tree.getAssignedCEMax();
        // The 0.1 tolerance absorbs float rounding. A write and sync happens only when the maximum
        // has really drifted, for example a maximum of 3000 against an assigned 4217.
        if (Math.abs(pv.PlayerCursePowerMAX - assignedMax) > 0.1f) {
            pv.PlayerCursePowerMAX = assignedMax;
            // Current CE is also set to the full assigned value, so every restore refills the
            // pool.
            pv.PlayerCursePower    = assignedMax;
            pv.syncPlayerVariables(player);
            JujutsuFaith.LOGGER.debug("[CEAssignment] Restored CE for {}: {}",
                player.m_7755_().getString(), assignedMax);
        }
    }

    // =========================================================================
    // EVENT: Player tick (HIGH priority)
    // =========================================================================
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so this sees the player's state after the rest of the
        // tick's logic has run.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Always run BF detection — independent of the CESkillTree gamerule.
        // The CESkillTree gamerule controls Efficiency/Reinforcement/Regen only,
        // not the Gravity Well condition.
        checkBlackFlashAdvancement(player);

        // Efficiency, Reinforcement, and Regen depend on the CESkillTree gamerule.
        if (!ModGameRules.isCESkillTreeEnabled(player.m_9236_())) return;
        // Efficiency cost reduction runs every tick so that no spending is missed.
        applyEfficiencyReduction(player);
        // The rest of the CE-tree work runs once every 10 ticks; Black Flash polling above still
        // runs every tick.
        if (player.f_19797_ % 10 != 0) return;

        // From here on the work runs only on ticks where the tick count is a multiple of 10.
        CESkillTreeCapability.ICESkillTree  tree = player.getCapability(CESkillTreeCapability.INSTANCE).orElse(null);
        if (tree == null) return;
        JujutsucraftModVariables.PlayerVariables  pv = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (pv == null) return;
        if (isMakiUser(pv)) return;

        boolean powerGrowthActive = ModGameRules.isPowerGrowthEnabled(player.m_9236_());

        // ── CE assignment ─────────────────────────────────────────────────
        // If Power Growth is OFF and we HAVE an assigned CE,
        // constantly enforce that MAX remains what we assigned.
        if (!powerGrowthActive && tree.isCEAssigned()) {
            float assignedMax = tree.getAssignedCEMax();
            // This is the same drift check and refill as restoreAssignedCE, repeated every 10
            // ticks so changes from other code are undone quickly.
            if (Math.abs(pv.PlayerCursePowerMAX - assignedMax) > 0.1f) {
                pv.PlayerCursePowerMAX = assignedMax;
                pv.PlayerCursePower    = assignedMax; // Force restore 100%
                pv.syncPlayerVariables(player);
            }
        }

        // Assign only when Power Growth is OFF and the player has a technique.
        if (!powerGrowthActive &&
            pv.PlayerCurseTechnique != 0 &&
            !tree.isCEAssigned()) {
            assignRandomCE(player, pv, tree);
        }

        // No efficiency or auto-unlock progression without a technique
        if (pv.PlayerCurseTechnique == 0) return;

        // ── Efficiency cost reduction ─────────────────────────────────────
        // Handled every tick by applyEfficiencyReduction above.

        // ── Auto-unlock based on RCT mastery level ────────────────────────
        RCTMasteryCapability.IRCTMastery mastery = player.getCapability(
            RCTMasteryCapability.INSTANCE).orElse(null);
        if (mastery != null && ModGameRules.isCEAutoUnlockEnabled(player.m_9236_())) {
            // Reinforcement and Regen follow the RCT mastery level only when the auto-unlock
            // gamerule is also on.
            checkAutoUnlockBranch(player, tree, mastery.getMasteryLevel());
        }
    }

    // =========================================================================
    // HELPER: Efficiency cost reduction
    // Only negative changes (spending) are scaled, so gains are never reduced. A value
    // that this code already scaled is not scaled again while it lingers.
    // =========================================================================
    private static void applyEfficiencyReduction(ServerPlayer player) {
        CESkillTreeCapability.ICESkillTree tree = player.getCapability(CESkillTreeCapability.INSTANCE).orElse(null);
        JujutsucraftModVariables.PlayerVariables pv = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        // The same exclusions as the tick handler apply here, because this runs before that
        // handler's own checks.
        if (tree == null || pv == null || isMakiUser(pv) || pv.PlayerCurseTechnique == 0) return;
        // Three conditions gate the scaling: efficiency level above 0, a negative change
        // (spending), and a value different from the last one this method wrote. Say the
        // multiplier is 0.8: a change of -100 becomes -80 and -80 is stored. If -80 is still there
        // next tick, it equals the stored value and is not shrunk again.
        if (tree.getCEEfficiencyLevel() > 0 && pv.PlayerCursePowerChange < 0
                && pv.PlayerCursePowerChange != player.getPersistentData().m_128459_(NBT_LAST_SCALED_CHANGE)) {
            pv.PlayerCursePowerChange *= tree.getEfficiencyMultiplier();
            player.getPersistentData().m_128347_(NBT_LAST_SCALED_CHANGE, pv.PlayerCursePowerChange);
            // The scaled change is pushed to the client along with the other player variables.
            pv.syncPlayerVariables(player);
        }
    }

    // =========================================================================
    // BLACK FLASH — ADVANCEMENT POLLING
    // =========================================================================
    private static void checkBlackFlashAdvancement(ServerPlayer player) {
        // Any exception during polling is discarded, so a failure here ends only this tick's check
        // and not the player tick.
        try {
            // Never track Black Flash for Maki users — they have no CE/technique system
            JujutsucraftModVariables.PlayerVariables varsCheck = player.getCapability(
                JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
            if (varsCheck == null || isMakiUser(varsCheck)) return;
            // ── Step 1: Poll Jujutsucraft's own Black Flash advancement ──────
            Advancement adv =
                player.m_20194_().m_129889_().m_136041_(BLACK_FLASH_ADVANCEMENT);
            if (adv != null) {
                AdvancementProgress progress =
                    player.m_8960_().m_135996_(adv);
                // Once the advancement is complete, every criterion is revoked below. The next
                // Black Flash then completes it again, so each completion counts as one hit.
                if (progress.m_8193_()) {
                    // Revoke so it can fire again next time
                    for (String criterion : adv.m_138325_().keySet()) {
                        player.m_8960_().m_135998_(adv, criterion);
                    }
                    
                    // Check if player is Gojo and sync/increment his Black Flash counter
                    boolean isGojo = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .map(v -> {
                            // The second technique is checked when SecondTechnique is set,
                            // otherwise the main one. A value of 2 takes the branch below.
                            double tech = v.SecondTechnique ? v.PlayerCurseTechnique2 : v.PlayerCurseTechnique;
                            return tech == 2;
                        }).orElse(false);

                    if (isGojo) {
                        // This counter is separate from NBT_BLACK_FLASH_COUNT, is stamped with
                        // wall-clock milliseconds, and is shown as progress out of 3. It increases
                        // even when the efficiency level is already maxed.
                        int gwCount = player.getPersistentData().m_128451_("black_flash_count") + 1;
                        player.getPersistentData().m_128405_("black_flash_count", gwCount);
                        player.getPersistentData().m_128356_("last_black_flash_time", System.currentTimeMillis());
                        player.m_5661_(Component.m_237113_("§d§l⚡ BLACK FLASH! §7(" + gwCount + "/3)"), true);
                        JujutsuFaith.LOGGER.info("[GravityWell] Black Flash synced for {}: {}/3", player.m_7755_().getString(), gwCount);
                    }

                    net.minecraftforge.common.util.LazyOptional<CESkillTreeCapability.ICESkillTree> lazy = player.getCapability(CESkillTreeCapability.INSTANCE);
                    CESkillTreeCapability.ICESkillTree tree = lazy.orElse(null);
                    if (tree == null) return;

                    int currentLevel = tree.getCEEfficiencyLevel();
                    // At level 5 or higher, Black Flashes no longer count toward efficiency. Level
                    // 6 comes only from the Sukuna kill.
                    if(currentLevel>=5)return;

                    long count=player.getPersistentData().m_128454_(NBT_BLACK_FLASH_COUNT)+1;
                    player.getPersistentData().m_128356_(NBT_BLACK_FLASH_COUNT,count);
                    int threshold=BLACK_FLASH_THRESHOLDS[currentLevel];
                    JujutsuFaith.LOGGER.info("[CESkillTree] Black Flash #{}/{} for {} (Lv{})",
                        count,threshold,player.m_7755_().getString(),currentLevel);
                    // Progress is announced on the first flash and on every multiple of 5, so the
                    // chat is not spammed on each hit.
                    if(count%5==0||count==1)player.m_213846_(Component.m_237113_(
                        "§7Black Flash: §e"+count+"§7/§e"+threshold+" §7→ CE Efficiency Lv"+(currentLevel+1)));
                    // On reaching the threshold the counter goes back to 0, so the next level
                    // starts counting fresh. At level 1 with 10 flashes, for example, the count
                    // resets and the player advances to level 2, whose goal is 25.
                    if(count>=threshold){ player.getPersistentData().m_128356_(NBT_BLACK_FLASH_COUNT,0L); advanceEfficiencyLevel(player,tree,currentLevel+1,"Black Flash x"+count); }
                }
            }


        } catch (Exception ignored) {}
    }

    // =========================================================================
    // EVENT: Living hurt — Reinforcement CE incoming-damage reduction
    // =========================================================================
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!ModGameRules.isCESkillTreeEnabled(player.m_9236_())) return;
        JujutsucraftModVariables.PlayerVariables pv = player.getCapability(
            JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (pv == null || isMakiUser(pv)) return;
        CESkillTreeCapability.ICESkillTree tree = player.getCapability(
            CESkillTreeCapability.INSTANCE).orElse(null);
        // Level 0 leaves damage untouched, so the multiplier is only used once Reinforcement is
        // unlocked.
        if (tree == null || tree.getCEReinforcementLevel() == 0) return;
        // Reinforcement multiplier × gamerule scale
        float multiplier = tree.getReinforcementMultiplier() *
            ModGameRules.getCEReinforcementMultiplier(player.m_9236_());
        // The tree multiplier and the gamerule scale are multiplied together. With 0.8 and 1.0, a
        // 10-damage hit becomes 8.
        event.setAmount(event.getAmount() * multiplier);
    }

    // =========================================================================
    // EVENT: Living damage — CE Efficiency unlock through taking damage
    // Once DAMAGE_UNLOCK_COOLDOWN_TICKS has passed, each big enough hit rolls
    // for a chance to advance to the next efficiency level.
    // =========================================================================
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!ModGameRules.isCESkillTreeEnabled(player.m_9236_())) return;
        JujutsucraftModVariables.PlayerVariables pv = player.getCapability(
            JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (pv == null || isMakiUser(pv)) return;
        CESkillTreeCapability.ICESkillTree tree = player.getCapability(
            CESkillTreeCapability.INSTANCE).orElse(null);
        if (tree == null) return;
        int current = tree.getCEEfficiencyLevel();
        // Damage can lift efficiency at most to level 5.
        if (current >= 5) return; // maxed below Limitless Mastery — sukuna handles L6
        long currentTick = player.m_9236_().m_46467_();
        long lastDamageUnlock = player.getPersistentData().m_128454_(NBT_LAST_DAMAGE_UNLOCK_TICK);
        // Example: after a success at tick 30000, further hits do nothing until tick 54000.
        if (currentTick - lastDamageUnlock < DAMAGE_UNLOCK_COOLDOWN_TICKS) return;
        // Hits under 2.0 are ignored before any random roll is made.
        if (event.getAmount() < 2.0f) return;
        // Damage-unlock chance from the gamerule
        if (RANDOM.nextDouble() < ModGameRules.getCEDamageChance(player.m_9236_())) {
            // The cooldown starts only on a successful roll. Failed rolls leave the player free to
            // roll again on the next qualifying hit.
            player.getPersistentData().m_128356_(NBT_LAST_DAMAGE_UNLOCK_TICK, currentTick);
            advanceEfficiencyLevel(player, tree, current + 1, "taking damage");
        }
    }

    // =========================================================================
    // PUBLIC: Called when player kills Sukuna (from onLivingDeath)
    // =========================================================================
    public static void onSukunaKilled(ServerPlayer player) {
        if (!ModGameRules.isCESkillTreeEnabled(player.m_9236_())) return;
        JujutsucraftModVariables.PlayerVariables pv = player.getCapability(
            JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (pv == null || isMakiUser(pv)) return;
        CESkillTreeCapability.ICESkillTree tree = player.getCapability(
            CESkillTreeCapability.INSTANCE).orElse(null);
        if (tree == null) return;
        // Level 6 is the cap, so a repeat kill only sends a confirmation.
        if (tree.getCEEfficiencyLevel() >= 6) {
            player.m_213846_(Component.m_237113_("§a✓ CE Efficiency already at maximum."));
            return;
        }
        // The level 6 reward needs exactly level 5 first. Lower levels get a warning and no
        // change.
        if (tree.getCEEfficiencyLevel() < 5) {
            player.m_213846_(Component.m_237113_("§c✗ Reach CE Efficiency Lv5 before challenging Sukuna."));
            return;
        }
        // The level is set directly rather than through advanceEfficiencyLevel, so this path shows
        // its own banner instead of the generic one.
        tree.setCEEfficiencyLevel(6);
        tree.sync(player);
        player.m_213846_(Component.m_237113_(""));
        player.m_213846_(Component.m_237113_("§5§l═══════════════════════════════"));
        player.m_213846_(Component.m_237113_("§e✦ §5CE EFFICIENCY PERFECTED §e✦"));
        player.m_213846_(Component.m_237113_("§f§lLIMITLESS MASTERY"));
        player.m_213846_(Component.m_237113_("§7By defeating the King of Curses,"));
        player.m_213846_(Component.m_237113_("§7you have achieved perfect CE control."));
        // The 45% shown matches advanceEfficiencyLevel's formula at level 6: 6 × 7.5%.
        player.m_213846_(Component.m_237113_("§e45%§7 technique cost reduction active."));
        player.m_213846_(Component.m_237113_("§5§l═══════════════════════════════"));
        player.m_213846_(Component.m_237113_(""));
        player.m_9236_().m_5594_(null, player.m_20183_(),
            SoundEvents.f_12275_,SoundSource.PLAYERS,1.0f,0.5f);
        JujutsuFaith.LOGGER.info("[CESkillTree] Player {} achieved Limitless Mastery (L6) from Sukuna kill",
            player.m_7755_().getString());
    }

    // =========================================================================
    // HELPER: Assign random CE
    // =========================================================================
    private static void assignRandomCE(ServerPlayer player, JujutsucraftModVariables.PlayerVariables pv,
                                        CESkillTreeCapability.ICESkillTree tree) {
        // Power Growth leaves the CE maximum to Jujutsucraft, so no pool is rolled while it is on.
        if (ModGameRules.isPowerGrowthEnabled(player.m_9236_())) return;
        
        if (tree.isCEAssigned()) {
            // Re-apply existing assignment if something wiped it
            float assignedMax = tree.getAssignedCEMax();
            if (Math.abs(pv.PlayerCursePowerMAX - assignedMax) > 0.1f) {
                pv.PlayerCursePowerMAX = assignedMax;
                pv.PlayerCursePower = assignedMax;
                pv.syncPlayerVariables(player);
            }
            return;
        }

        // Random baseline CE pool (uniform distribution, 2,500 – 6,000 inclusive)
        float randomCE = 2500.0f + RANDOM.nextInt(3501);
        // The write is delayed by two ticks and fetches the player variables again, so it acts on
        // the capability as it is then rather than the one passed in. The assigned flag is set
        // only inside the task, and only if that fetch succeeds and the player is not a Maki user.
        JujutsucraftMod.queueServerWork(2, () -> {
            JujutsucraftModVariables.PlayerVariables fresh = player.getCapability(
                JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
            if (fresh == null || isMakiUser(fresh)) return;

            fresh.PlayerCursePowerMAX = randomCE;
            fresh.PlayerCursePower = randomCE; // fill to max on first assignment
            fresh.syncPlayerVariables(player);
            // The pool is recorded in the tree after the variables are written, and the restore
            // paths then enforce this value.
            tree.setCEAssigned(true);
            tree.setAssignedCEMax(randomCE);
            tree.sync(player);

            player.m_213846_(Component.m_237113_(""));
            player.m_213846_(Component.m_237113_("§8§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━"));
            player.m_213846_(Component.m_237113_("§6✦ §eCURSED ENERGY ASSIGNED §6✦"));
            player.m_213846_(Component.m_237113_("§7Your natural CE pool has been determined:"));
            player.m_213846_(Component.m_237113_("§f  " + (int)randomCE + " §7CE  §8(range: 2,500 – 6,000)"));
            player.m_213846_(Component.m_237113_("§7This value §ccannot be increased§7."));
            player.m_213846_(Component.m_237113_("§7You can only refine your §eefficiency§7."));
            player.m_213846_(Component.m_237113_("§8§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━"));
            player.m_213846_(Component.m_237113_(""));

            player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8f, 0.6f);
        });
    }

    // =========================================================================
    // HELPER: Auto-unlock Reinforcement and Regen when enabled
    // Uses the gates from CESkillTreeCapability.
    // =========================================================================
    private static void checkAutoUnlockBranch(ServerPlayer player,
                                               CESkillTreeCapability.ICESkillTree tree,
                                               int rctLevel) {
        boolean changed = false;
        int[] reinGates  = CESkillTreeCapability.REINFORCEMENT_GATES;
        int[] regenGates = CESkillTreeCapability.REGEN_GATES;

        int expectedRein=0;
        // The expected level is one more than the highest gate index the RCT level reaches. If the
        // gates were {1, 3, 5} and rctLevel were 4, expectedRein would be 2.
        for(int i=0;i<reinGates.length;i++){ if(rctLevel>=reinGates[i])expectedRein=i+1; }
        // Levels only ever go up here. A lower mastery level never reduces an already unlocked
        // branch.
        if(expectedRein>tree.getCEReinforcementLevel()){
            tree.setCEReinforcementLevel(expectedRein);changed=true;
            player.m_213846_(Component.m_237113_("§b✦ CE Reinforcement L"+expectedRein+
                " §7(−"+String.format("%.0f",expectedRein*0.0667f*100.0f)+"% incoming damage)"));
            player.m_9236_().m_5594_(null,player.m_20183_(),SoundEvents.f_11871_,SoundSource.PLAYERS,1.0f,1.2f);
        }

        int expectedRegen=0;
        for(int i=0;i<regenGates.length;i++){ if(rctLevel>=regenGates[i])expectedRegen=i+1; }
        if(expectedRegen>tree.getCERegenLevel()){
            tree.setCERegenLevel(expectedRegen);changed=true;
            player.m_213846_(Component.m_237113_("§a✦ CE Regeneration L"+expectedRegen+
                " §7(+"+String.format("%.0f",expectedRegen*0.2f*100)+"% regen bonus)"));
            player.m_9236_().m_5594_(null,player.m_20183_(),SoundEvents.f_11871_,SoundSource.PLAYERS,1.0f,1.4f);
        }

        // A single sync covers both branches, and it happens only when at least one of them
        // changed.
        if(changed){ tree.sync(player); JujutsuFaith.LOGGER.info("[CESkillTree] Auto-unlocked for {}: Rein={}, Regen={}",player.m_7755_().getString(),tree.getCEReinforcementLevel(),tree.getCERegenLevel()); }
    }

    // =========================================================================
    // HELPER: Advance efficiency level
    // =========================================================================
    private static void advanceEfficiencyLevel(ServerPlayer player,
                                                CESkillTreeCapability.ICESkillTree tree,
                                                int newLevel, String trigger) {
        // The level is stored and synced before any message is built, so the new level takes
        // effect even if the name lookup falls back to "?".
        tree.setCEEfficiencyLevel(newLevel);
        tree.sync(player);
        // Levels 1 to 6 map to names by index newLevel - 1. Anything outside that range shows "?".
        String name=(newLevel>=1&&newLevel<=6)?CESkillTreeCapability.EFFICIENCY_NAMES[newLevel-1]:"?";
        // The message shows 7.5% per level, so level 4 shows 30.0%.
        float pct=newLevel*0.075f*100.0f;
        String nextGoal="";
        // Below level 5 the next goal is the Black Flash threshold for newLevel, for example 25
        // after reaching level 2. At level 5 the next goal is a Sukuna kill, and level 6 shows no
        // goal.
        if(newLevel<5) nextGoal="\n§8Next: §e"+BLACK_FLASH_THRESHOLDS[newLevel]+" §8Black Flashes";
        else if(newLevel==5) nextGoal="\n§8Next: §5Defeat Sukuna §8for Limitless Mastery";
        player.m_213846_(Component.m_237113_(""));
        player.m_213846_(Component.m_237113_("§e✦ CE EFFICIENCY L"+newLevel+" — "+name+" §e✦"));
        player.m_213846_(Component.m_237113_("§7Technique CE cost reduced by §e"+String.format("%.1f",pct)+"%"));
        if(!nextGoal.isEmpty())player.m_213846_(Component.m_237113_(nextGoal));
        player.m_213846_(Component.m_237113_(""));
        player.m_9236_().m_5594_(null,player.m_20183_(),SoundEvents.f_12275_,SoundSource.PLAYERS,1.0f,1.5f);
        JujutsuFaith.LOGGER.info("[CESkillTree] {} advanced to L{} via {}",player.m_7755_().getString(),newLevel,trigger);
    }
}
