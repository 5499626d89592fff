/*
 * Lets a player whose curse technique value is 6.0 and who wears one specific helmet sink into the
 * ground and travel in spectator mode, then come out either behind a nearby creature or hidden
 * inside one of their own shikigami. Each server player tick dispatches on a state integer kept in
 * the player's persistent data (none, travel, merged), and every transition writes that state
 * together with the saved game mode, sneak counter, merged entity id and merged timer. Entering
 * travel must store the current game mode before switching to spectator, because every exit path
 * calls restoreGameMode to read it back. Right-click, the technique key flags, death, logout and
 * losing the technique or helmet all lead back to the none state.
 */
package net.mcreator.jujutsufaith.handlers;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Ten Shadows Technique passive: shadow travel, shadow ambush and hiding inside owned shikigami.
 */
@Mod.EventBusSubscriber
public class MegumiShadowHandler {

    // ── NBT keys ───────────────────────────────────────────────────────────────
    private static final String NBT_STATE       = "MegumiShadowState";
    /**
     * Counts consecutive sneaking ticks in the none state; it is reset to 0 on release and on
     * entering travel.
     */
    private static final String NBT_SNEAK_TICKS = "MegumiSneakTicks";
    /**
     * Holds the numeric id of the game mode the player had before travel; restoreGameMode reads it
     * on every exit.
     */
    private static final String NBT_PREV_GAMEMODE = "MegumiPrevGameMode";
    /**
     * UUID of the shikigami the player is hidden in, present only while merged.
     */
    private static final String NBT_MERGED_UUID = "MergedShikigamiId";
    /**
     * Ticks spent merged so far, compared against MAX_MERGED_TICKS.
     */
    private static final String NBT_MERGED_TIME = "MegumiMergedTime";
    /**
     * Any positive value is read as a technique-key press and reset to 0 when consumed, as is
     * cnt10 below.
     */
    private static final String NBT_SKILL       = "skill";
    private static final String NBT_CNT10       = "cnt10";

    /**
     * Compared with the merged counter, which rises by one per merged tick; the status line turns
     * the rest into seconds by dividing by 20.
     */
    private static final int MAX_MERGED_TICKS = 1200; // 60s

    // ── States ─────────────────────────────────────────────────────────────────
    private static final int STATE_NONE    = 0;
    private static final int STATE_TRAVEL  = 1;
    private static final int STATE_MERGED  = 2;

    // ── Entry duration ─────────────────────────────────────────────────────────
    private static final int ENTER_TICKS = 200; // 10 seconds

    /**
     * Entity type tag shared by both searches: it selects the player's own shikigami for merging
     * and excludes those same types from ambush targets.
     */
    private static final TagKey<EntityType<?>> TEN_SHADOWS_TAG =
        TagKey.m_203882_(Registries.f_256939_,
            new ResourceLocation("jujutsucraft", "ten_shadows_technique"));

    // ── Main tick ──────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the start phase on the server side runs, so the state machine advances once per
        // tick and client copies never touch the data.
        if (event.phase != TickEvent.Phase.START) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Losing the technique or taking off the helmet ends any active state on the next tick;
        // the state check keeps cleanup from resetting the game mode of players who were never in
        // the shadows.
        if (!isMegumiTechniqueActive(player)) {
            if (player.getPersistentData().m_128451_(NBT_STATE) != STATE_NONE) {
                cleanupState(player);
            }
            return;
        }

        int state = player.getPersistentData().m_128451_(NBT_STATE);
        // An unknown state value matches no case and is left as it is.
        switch (state) {
            case STATE_NONE   -> tickNormal(player);
            case STATE_TRAVEL -> tickShadowTravel(player);
            case STATE_MERGED -> tickShikigamiMerged(player);
        }
    }

    // ── Right-click to exit travel or merged ───────────────────────────────────

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        int state = player.getPersistentData().m_128451_(NBT_STATE);
        if (state == STATE_NONE) return;

        // In either active state the right-click is cancelled so the held item is not used, and
        // the click only serves as the exit.
        event.setCanceled(true);
        exitCurrentState(player);
    }

    private static void exitCurrentState(ServerPlayer player) {
        int state = player.getPersistentData().m_128451_(NBT_STATE);
        if (state == STATE_TRAVEL) {
            forceExitShadowTravel(player);
        } else if (state == STATE_MERGED) {
            // A merged exit prefers doExitMerge, which places the player beside the shikigami; if
            // the id is missing or the entity is not loaded as a living entity, forceExitMerged
            // ends the state where the player stands.
            UUID mergedId = player.getPersistentData().m_128403_(NBT_MERGED_UUID)
                ? player.getPersistentData().m_128342_(NBT_MERGED_UUID) : null;
            if (mergedId != null && player.m_9236_() instanceof ServerLevel sl) {
                Entity raw = sl.m_8791_(mergedId);
                if (raw instanceof LivingEntity shikigami) {
                    doExitMerge(player, sl, shikigami);
                    return;
                }
            }
            forceExitMerged(player);
        }
    }

    // ── Normal state: sneak-hold channeling ────────────────────────────────────

    private static void tickNormal(ServerPlayer player) {
        // Holding sneak fills a ten-segment bar; releasing it at any point resets the counter, so
        // the 200 ticks must be continuous.
        if (player.m_6047_()) {
            int ticks = player.getPersistentData().m_128451_(NBT_SNEAK_TICKS) + 1;
            player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, ticks);

            // Integer division maps 0 to 200 ticks onto 0 to 10 segments, e.g. 50 ticks gives 50 *
            // 10 / 200 = 2 filled and 8 empty; the counter resets on entry, so filled never passes
            // 10.
            int filled = ticks * 10 / ENTER_TICKS;
            String bar = "§8[§0" + "█".repeat(filled) + "§8" + "░".repeat(10 - filled) + "§8]";
            player.m_5661_(Component.m_237113_("§8Ten Shadows — Entering shadow " + bar), true);

            if (ticks >= ENTER_TICKS) {
                enterShadowTravel(player);
            }
        } else {
            // The empty message clears the progress bar once, only when a count was running.
            if (player.getPersistentData().m_128451_(NBT_SNEAK_TICKS) > 0) {
                player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, 0);
                player.m_5661_(Component.m_237113_(""), true);
            }
        }
    }

    // ── Enter shadow travel ────────────────────────────────────────────────────

    private static void enterShadowTravel(ServerPlayer player) {
        // The current mode's id is saved first because the switch to spectator below would
        // overwrite what restoreGameMode needs.
        player.getPersistentData().m_128405_(NBT_PREV_GAMEMODE,
            player.f_8941_.m_9290_().m_46392_());
        player.getPersistentData().m_128405_(NBT_STATE, STATE_TRAVEL);
        player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, 0);

        player.m_143403_(GameType.SPECTATOR);

        burstParticles(player, 40);
        playSound(player, "entity.enderman.teleport", 0.8f, 0.3f);
        playSound(player, "block.sculk_shrieker.shriek", 0.4f, 0.5f);

        player.m_5661_(Component.m_237113_("§0§l✦ §8You dissolve into the shadows§0§l ✦"), true);
    }

    // ── Shadow travel tick ─────────────────────────────────────────────────────

    private static void tickShadowTravel(ServerPlayer player) {
        // Trail particles every 6 ticks, with the second type every 12 ticks, e.g. tick 12 spawns
        // both and tick 18 only the first.
        if (player.f_19797_ % 6 == 0 && player.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123765_,
                player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(),
                2, 0.3, 0.2, 0.3, 0.02);
            if (player.f_19797_ % 12 == 0) {
                sl.m_8767_(ParticleTypes.f_123755_,
                    player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                    1, 0.1, 0.0, 0.1, 0.01);
            }
        }

        // ── Technique key check (skill / cnt10) ────────────────────────────────
        if (isTechniqueKeyPressed(player)) {
            forceExitShadowTravel(player);
            return;
        }

        // Priority 1: Shikigami owned by player nearby → merge
        LivingEntity shikigami = findOwnedShikigamiAbove(player);
        if (shikigami != null) {
            // Merging keeps spectator mode, so the saved game mode stays in place for the later
            // exit.
            enterShikigamiMerge(player, shikigami);
            return;
        }

        // Priority 2: Nearby non-Ten-Shadows entity → emerge behind them (ambush)
        LivingEntity target = findNearestAmbushTarget(player, 3.5);
        // The ambush search skips the player and Ten Shadows types, so any other living entity
        // within 3.5 blocks horizontally and 2 vertically ends the travel.
        if (target != null) {
            performShadowAmbush(player, target);
            return;
        }

        // Left surface → emerge
        if (isAboveGround(player)) {
            // The player is expelled as soon as their Y rises above the surface height in that
            // column.
            forceExitShadowTravel(player);
            player.m_5661_(Component.m_237113_("§c✦ You surfaced ✦"), true);
            return;
        }

        // Reached only when no exit applied this tick, so the hint is resent each tick while
        // travelling.
        player.m_5661_(Component.m_237113_(
            "§8§o✦ Phasing underground — right-click or technique key to emerge ✦"), true);
    }

    // ── Shadow ambush: emerge behind target ────────────────────────────────────

    private static void performShadowAmbush(ServerPlayer player, LivingEntity target) {
        // Calculate position 1.5 blocks behind target based on target yaw
        float targetYaw = target.m_146908_();
        // With yaw 0 the target faces +Z, so sin gives 0 and cos gives 1, putting the player at z
        // - 1.5 on the same x; yaw 90 gives x + 1.5 on the same z.
        double yawRad = Math.toRadians(targetYaw);
        double behindX = target.m_20185_() + Math.sin(yawRad) * 1.5;
        double behindZ = target.m_20189_() - Math.cos(yawRad) * 1.5;
        double behindY = target.m_20186_();

        // Restore gamemode before teleporting
        restoreGameMode(player);

        if (player.m_9236_() instanceof ServerLevel sl) {
            // The player keeps their pitch and takes the target's yaw plus 180 degrees; the empty
            // set of relative flags makes every coordinate absolute.
            player.m_264318_(sl, behindX, behindY, behindZ,
                Collections.emptySet(), targetYaw + 180f, player.m_146909_());
            shadowEmergenceBurst(sl, behindX, behindY, behindZ);
        }

        // State returns to none here rather than through forceExitShadowTravel, so the generic
        // emerge message and effects are replaced by the ambush ones.
        player.getPersistentData().m_128405_(NBT_STATE, STATE_NONE);
        player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, 0);
        player.getPersistentData().m_128473_(NBT_MERGED_TIME);

        playSound(player, "entity.enderman.teleport", 1.0f, 1.2f);
        playSound(player, "block.sculk_shrieker.shriek", 0.7f, 0.8f);
        // Custom name if present, otherwise the entity type's name, the same rule as
        // shikigamiDisplayName.
        String targetName = target.m_8077_() ? target.m_7770_().getString()
            : target.m_6095_().m_20676_().getString();
        player.m_5661_(Component.m_237113_(
            "§0§l✦ §8You emerge behind §7" + targetName + "§8§l ✦"), true);
    }

    // ── Enter shikigami merge ──────────────────────────────────────────────────

    private static void enterShikigamiMerge(ServerPlayer player, LivingEntity shikigami) {
        // Starting the timer at 0 gives each merge the full 1200 ticks.
        player.getPersistentData().m_128405_(NBT_STATE, STATE_MERGED);
        player.getPersistentData().m_128362_(NBT_MERGED_UUID, shikigami.m_20148_());
        player.getPersistentData().m_128405_(NBT_MERGED_TIME, 0);

        // Teleport player to shikigami position (no gamemode change)
        player.m_6021_(shikigami.m_20185_(), shikigami.m_20186_(), shikigami.m_20189_());

        burstParticles(player, 15);
        playSound(player, "block.sculk_shrieker.shriek", 0.3f, 0.3f);

        String name = shikigamiDisplayName(shikigami);
        player.m_213846_(Component.m_237113_(
            "§8§l✦ §0Hidden inside §8" + name + "§8's shadow. §7Right-click or technique key to emerge."));
    }

    // ── Merged tick — track shikigami, handle 1min limit ───────────────────────

    private static void tickShikigamiMerged(ServerPlayer player) {
        // A merged state without an id has nothing to follow, so it ends at once.
        if (!player.getPersistentData().m_128403_(NBT_MERGED_UUID)) {
            forceExitMerged(player);
            return;
        }

        UUID shikigamiId = player.getPersistentData().m_128342_(NBT_MERGED_UUID);

        if (player.m_9236_() instanceof ServerLevel sl) {
            Entity shikigami = sl.m_8791_(shikigamiId);

            // A missing, unloaded or dead shikigami ends the merge where the player stands; this
            // check comes before the teleport below.
            if (!(shikigami instanceof LivingEntity) || !shikigami.m_6084_()) {
                player.m_213846_(Component.m_237113_(
                    "§c§l✦ §cYour shikigami has fallen — you are expelled from its shadow!"));
                burstParticles(player, 25);
                forceExitMerged(player);
                return;
            }

            // Teleporting every tick keeps the player on the shikigami as it moves.
            player.m_6021_(shikigami.m_20185_(), shikigami.m_20186_(), shikigami.m_20189_());

            if (player.f_19797_ % 12 == 0) {
                sl.m_8767_(ParticleTypes.f_123765_,
                    shikigami.m_20185_(), shikigami.m_20186_() + 0.3, shikigami.m_20189_(),
                    1, 0.2, 0.1, 0.2, 0.01);
            }

            // The timer advances only while the level is a server level; on reaching 1200 the
            // expulsion fires before the key check, so a press on that same tick is not consumed.
            int elapsed = player.getPersistentData().m_128451_(NBT_MERGED_TIME) + 1;
            player.getPersistentData().m_128405_(NBT_MERGED_TIME, elapsed);

            if (elapsed >= MAX_MERGED_TICKS) {
                player.m_213846_(Component.m_237113_(
                    "§7§o✦ Your shadow connection wanes — you are expelled... ✦"));
                burstParticles(player, 25);
                forceExitMerged(player);
                return;
            }

            // Technique key check
            if (isTechniqueKeyPressed(player)) {
                doExitMerge(player, sl, (LivingEntity) shikigami);
                return;
            }

            // Whole seconds left, e.g. elapsed 1 gives 1199 / 20 = 59 and elapsed 1181 gives 0.
            int remaining = (MAX_MERGED_TICKS - elapsed) / 20;
            player.m_5661_(Component.m_237113_(
                "§8§o✦ Inside " + shikigamiDisplayName((LivingEntity) shikigami)
                + "'s shadow — right-click or technique key to emerge §7(" + remaining + "s)✧"), true);
        }
    }

    // ── Exit helpers ───────────────────────────────────────────────────────────

    private static void doExitMerge(ServerPlayer player, ServerLevel sl, LivingEntity shikigami) {
        // Adding 180 to the shikigami's yaw places the exit 2 blocks in front of it: yaw 0 gives
        // sin 0 and cos -1, so exitZ = z + 2.
        double yawRad = Math.toRadians(shikigami.m_146908_() + 180.0f);
        double exitX  = shikigami.m_20185_() + Math.sin(yawRad) * 2.0;
        double exitZ  = shikigami.m_20189_() - Math.cos(yawRad) * 2.0;

        // Game mode is restored before the teleport, in the same order as the ambush.
        restoreGameMode(player);
        player.m_264318_(sl,
            exitX, shikigami.m_20186_(), exitZ,
            Collections.emptySet(), shikigami.m_146908_(), player.m_146909_());

        shadowEmergenceBurst(sl, exitX, shikigami.m_20186_(), exitZ);

        player.getPersistentData().m_128405_(NBT_STATE, STATE_NONE);
        player.getPersistentData().m_128473_(NBT_MERGED_UUID);
        player.getPersistentData().m_128473_(NBT_MERGED_TIME);

        // These particles run after the teleport, so they spawn at the exit point.
        burstParticles(player, 20);
        playSound(player, "entity.enderman.teleport", 0.6f, 0.9f);

        player.m_5661_(Component.m_237113_("§7§o✦ You emerge from the shikigami's shadow ✦"), true);
    }

    /**
     * Ends travel where the player stands, with no teleport; used by right-click, the technique
     * key and surfacing.
     */
    private static void forceExitShadowTravel(ServerPlayer player) {
        restoreGameMode(player);
        player.getPersistentData().m_128405_(NBT_STATE, STATE_NONE);
        player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, 0);

        burstParticles(player, 20);
        playSound(player, "entity.enderman.teleport", 0.6f, 0.8f);
        player.m_5661_(Component.m_237113_("§7§o✦ You emerge from the shadows ✦"), true);
    }

    /**
     * Merged exit without a teleport, used when the shikigami is lost, the time runs out or the id
     * is missing.
     */
    private static void forceExitMerged(ServerPlayer player) {
        restoreGameMode(player);
        player.getPersistentData().m_128405_(NBT_STATE, STATE_NONE);
        player.getPersistentData().m_128473_(NBT_MERGED_UUID);
        player.getPersistentData().m_128473_(NBT_MERGED_TIME);

        burstParticles(player, 20);
        playSound(player, "entity.enderman.teleport", 0.6f, 0.9f);
        player.m_5661_(Component.m_237113_("§7§o✦ You emerge from the shikigami's shadow ✦"), true);
    }

    // ── Death & logout cleanup ─────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Death and logout restore the saved game mode and clear every key, so no state carries
        // into the next life or session.
        if (event.getEntity() instanceof ServerPlayer player) cleanupState(player);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) cleanupState(player);
    }

    private static void cleanupState(ServerPlayer player) {
        // Returning early when no state is set leaves the game mode of other players untouched.
        if (player.getPersistentData().m_128451_(NBT_STATE) == STATE_NONE) return;
        restoreGameMode(player);
        player.getPersistentData().m_128405_(NBT_STATE, STATE_NONE);
        player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, 0);
        player.getPersistentData().m_128473_(NBT_MERGED_UUID);
        player.getPersistentData().m_128473_(NBT_MERGED_TIME);
    }

    // ── Technique key detection ────────────────────────────────────────────────

    private static boolean isTechniqueKeyPressed(ServerPlayer player) {
        // A positive skill or cnt10 value counts as a key press and is consumed
        double skill = player.getPersistentData().m_128459_(NBT_SKILL);
        // skill is checked first; if both are positive only skill is reset on this call, and cnt10
        // still reads as a press on the next call.
        if (skill > 0) {
            player.getPersistentData().m_128347_(NBT_SKILL, 0);
            return true;
        }
        double cnt10 = player.getPersistentData().m_128459_(NBT_CNT10);
        if (cnt10 > 0) {
            player.getPersistentData().m_128347_(NBT_CNT10, 0);
            return true;
        }
        return false;
    }

    // ── Technique / helmet checks ─────────────────────────────────────────────

    private static boolean isMegumiTechniqueActive(ServerPlayer player) {
        // The technique must be exactly 6.0 and the head slot must hold the jujutsucraft
        // hair_fushiguro_megumi_helmet item; a missing capability or an empty slot fails the
        // check.
        var cap = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (cap == null || cap.PlayerCurseTechnique != 6.0) return false;

        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        if (helmet.m_41619_()) return false;

        ResourceLocation key = ForgeRegistries.ITEMS.getKey(helmet.m_41720_());
        return key != null
            && key.m_135827_().equals("jujutsucraft")
            && key.m_135815_().equals("hair_fushiguro_megumi_helmet");
    }

    // ── Terrain check ──────────────────────────────────────────────────────────

    private static boolean isAboveGround(ServerPlayer player) {
        // The heightmap is read at the player's block column; only being strictly above that
        // height counts as surfaced, so standing exactly at it does not.
        int surfaceY = player.m_9236_().m_6924_(
            Heightmap.Types.WORLD_SURFACE, player.m_146903_(), player.m_146907_());
        return player.m_20186_() > surfaceY;
    }

    // ── Entity search ──────────────────────────────────────────────────────────

    /**
     * Searches above the player for living Ten Shadows shikigamis whose OWNER_UUID
     * matches the player.
     */
    private static LivingEntity findOwnedShikigamiAbove(ServerPlayer player) {
        // The box spans 3 blocks each way horizontally and runs from the player's feet up to 10
        // blocks above, so only shikigami reaching into the space above the feet are found.
        AABB box = new AABB(
            player.m_20185_() - 3, player.m_20186_(),      player.m_20189_() - 3,
            player.m_20185_() + 3, player.m_20186_() + 10, player.m_20189_() + 3);

        List<LivingEntity> entities = player.m_9236_().m_6443_(LivingEntity.class, box,
            e -> e.m_6095_().m_204039_(TEN_SHADOWS_TAG)
                && e.m_6084_()
                && ownerMatches(e, player));

        if (entities.isEmpty()) return null;
        // Prefer the lowest one above the player
        entities.sort(Comparator.comparingDouble(e -> e.m_20186_() - player.m_20186_()));
        return entities.get(0);
    }

    /**
     * Searches for the nearest living non-Ten-Shadows entity around Megumi for the shadow ambush.
     */
    private static LivingEntity findNearestAmbushTarget(ServerPlayer player, double range) {
        // Vertical reach is fixed at 2 blocks each way, whatever range is passed.
        AABB box = new AABB(
            player.m_20185_() - range, player.m_20186_() - 2, player.m_20189_() - range,
            player.m_20185_() + range,  player.m_20186_() + 2, player.m_20189_() + range);

        List<LivingEntity> entities = player.m_9236_().m_6443_(LivingEntity.class, box,
            e -> e != player
                && e.m_6084_()
                && !e.m_6095_().m_204039_(TEN_SHADOWS_TAG));

        if (entities.isEmpty()) return null;
        // Sorting by distance to the player puts the closest one first.
        entities.sort(Comparator.comparingDouble(e -> e.m_20270_(player)));
        return entities.get(0);
    }

    /** Returns true if the entity's OWNER_UUID matches this player. */
    private static boolean ownerMatches(Entity entity, ServerPlayer player) {
        // An absent or blank OWNER_UUID, or one that fails to parse as a UUID, counts as not owned
        // instead of throwing.
        String s = entity.getPersistentData().m_128461_("OWNER_UUID");
        if (s == null || s.isEmpty()) return false;
        try {
            return UUID.fromString(s).equals(player.m_20148_());
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    // ── Gamemode helper ────────────────────────────────────────────────────────

    private static void restoreGameMode(ServerPlayer player) {
        // Reads the id saved by enterShadowTravel; when it maps to no mode, survival is used.
        int id = player.getPersistentData().m_128451_(NBT_PREV_GAMEMODE);
        GameType mode = GameType.m_46393_(id);
        if (mode == null) mode = GameType.SURVIVAL;
        player.m_143403_(mode);
    }

    // ── Misc helpers ───────────────────────────────────────────────────────────

    private static String shikigamiDisplayName(LivingEntity e) {
        return e.m_8077_() ? e.m_7770_().getString() : e.m_6095_().m_20676_().getString();
    }

    private static void burstParticles(ServerPlayer player, int count) {
        if (!(player.m_9236_() instanceof ServerLevel sl)) return;
        sl.m_8767_(ParticleTypes.f_123765_,
            player.m_20185_(), player.m_20186_() + 1,   player.m_20189_(),
            count, 0.5, 0.5, 0.5, 0.15);
        // The second type uses a third of the count, rounded down, e.g. 40 gives 13 and 20 gives
        // 6.
        sl.m_8767_(ParticleTypes.f_123755_,
            player.m_20185_(), player.m_20186_() + 0.8, player.m_20189_(),
            count / 3, 0.4, 0.3, 0.4, 0.1);
    }

    private static void shadowEmergenceBurst(ServerLevel level, double x, double y, double z) {
        // Four layers with larger counts higher up: 80, 40, 20 and 15 particles at 1, 0.5, 0.2 and
        // 0.1 blocks above the point.
        level.m_8767_(ParticleTypes.f_123765_, x, y + 1.0, z, 80, 0.9, 1.3, 0.9, 0.25);
        level.m_8767_(ParticleTypes.f_123755_, x, y + 0.5, z, 40, 0.7, 1.0, 0.7, 0.15);
        level.m_8767_(ParticleTypes.f_123765_, x, y + 0.2, z, 20, 0.5, 0.5, 0.5, 0.20);
        level.m_8767_(ParticleTypes.f_123765_, x, y + 0.1, z, 15, 0.3, 0.2, 0.3, 0.03);
    }

    private static void playSound(ServerPlayer player, String soundId, float vol, float pitch) {
        // The id has no namespace, so it resolves under the default minecraft namespace; an
        // unregistered id makes the call do nothing.
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(
            new ResourceLocation(soundId));
        if (sound == null) return;
        player.m_9236_().m_7785_(
            player.m_20185_(), player.m_20186_(), player.m_20189_(),
            sound, SoundSource.PLAYERS, vol, pitch, false);
    }
}
