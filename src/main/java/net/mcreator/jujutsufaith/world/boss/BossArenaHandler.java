/*
 * Runs timed boss fights in separate arena dimensions, one fight per player, tracked in a shared
 * in-memory map keyed by player UUID. startBossFight saves the player's position into persistent
 * data, teleports them, then summons and registers the boss. Forge event handlers then drive the
 * fight: a per-tick check ends it on timeout or when the player leaves the arena, a death handler
 * ends it when the boss dies, and a spawn check blocks other mobs in arenas. Every ending path
 * clears the persistent-data keys, removes the map entry and sends the player back to the saved
 * position.
 */
package net.mcreator.jujutsufaith.world.boss;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsufaith.world.dimension.ModDimensions;
import net.mcreator.jujutsufaith.world.teleporter.BossArenaTeleporter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class BossArenaHandler {
    /**
     * Holds one entry per player UUID while that player's fight is running. Server ticks, death
     * events and commands can all read or change it, so it is a ConcurrentHashMap. An entry exists
     * only between startBossFightInternal and endBossFight or forceEndBossFight.
     */
    private static final Map<UUID, BossFightData> activeBossFights = new ConcurrentHashMap<>();

    /**
     * Records one fight's timing, so the timer runs on wall-clock milliseconds and not on game
     * ticks.
     */
    public static class BossFightData {
        public UUID playerId;
        public UUID bossId;
        public String bossType;
        public long startTime;
        public long timeLimit;

        public BossFightData(UUID playerId, UUID bossId, String bossType) {
            this.playerId = playerId;
            this.bossId = bossId;
            this.bossType = bossType;
            this.startTime = System.currentTimeMillis();
            // 10 * 60 * 1000 = 600000 ms, the ten minutes promised in the intro message.
            this.timeLimit = 10 * 60 * 1000;
        }

        public boolean isTimeUp() {
            return System.currentTimeMillis() - startTime >= timeLimit;
        }

        /**
         * Clamped at zero, so the display never shows a negative time. For example, 480000 ms
         * elapsed leaves 120000.
         */
        public long getRemainingTime() {
            return Math.max(0, timeLimit - (System.currentTimeMillis() - startTime));
        }
    }

    // Check if player has active boss fight
    public static boolean hasActiveBossFight(ServerPlayer serverPlayer) {
        // The key is the player's UUID, as put by startBossFightInternal.
        return activeBossFights.containsKey(serverPlayer.m_20148_());
    }

    public static boolean hasActiveBossFight(UUID uuid) {
        return activeBossFights.containsKey(uuid);
    }

    /**
     * Returns null when the player has no fight, the boss type has no arena, or the server does
     * not have that level.
     */
    public static ServerLevel getBossDimension(ServerPlayer serverPlayer) {
        if (!activeBossFights.containsKey(serverPlayer.m_20148_())) {
            return null;
        }
        ResourceKey<Level> dim = getBossDimensionKey(activeBossFights.get(serverPlayer.m_20148_()).bossType);
        if (dim == null) return null;
        return serverPlayer.m_20194_().m_129880_(dim);
    }

    /**
     * Maps each of the five boss type strings to its arena dimension. Any other string, or null,
     * yields null, which callers treat as an unknown arena.
     */
    public static ResourceKey<Level> getBossDimensionKey(String bossType) {
        if (bossType == null) return null;
        return switch(bossType) {
            case "BOSS_TRIAL_SUKUNA" -> ModDimensions.BOSS_ARENA_SUKUNA_KEY;
            case "BOSS_TRIAL_GOJO" -> ModDimensions.BOSS_ARENA_GOJO_KEY;
            case "BOSS_TRIAL_JOGO" -> ModDimensions.BOSS_ARENA_JOGO_KEY;
            case "BOSS_TRIAL_DAGON" -> ModDimensions.BOSS_ARENA_DAGON_KEY;
            case "BOSS_TRIAL_MAHITO" -> ModDimensions.BOSS_ARENA_MAHITO_KEY;
            default -> null;
        };
    }

    /**
     * Uses the same five keys as getBossDimensionKey. Returns null for anything else, and
     * summonBoss then fails.
     */
    private static EntityType<?> getBossEntityType(String bossType) {
        if (bossType == null) return null;
        return switch(bossType) {
            case "BOSS_TRIAL_SUKUNA" -> (EntityType<?>) JujutsucraftModEntities.SUKUNA.get();
            case "BOSS_TRIAL_GOJO" -> (EntityType<?>) JujutsucraftModEntities.GOJO_SATORU.get();
            case "BOSS_TRIAL_JOGO" -> (EntityType<?>) JujutsucraftModEntities.JOGO.get();
            case "BOSS_TRIAL_DAGON" -> (EntityType<?>) JujutsucraftModEntities.DAGON.get();
            case "BOSS_TRIAL_MAHITO" -> (EntityType<?>) JujutsucraftModEntities.MAHITO.get();
            default -> null;
        };
    }

    /**
     * Checks run in order: a known arena, a loaded level, then no fight already running. Nothing
     * is saved or moved until all three pass.
     */
    public static void startBossFight(ServerPlayer serverPlayer, String bossType) {
        ResourceKey<Level> dimKey = getBossDimensionKey(bossType);
        if (dimKey == null) {
            serverPlayer.m_213846_(Component.m_237113_("§cBoss arena not found for: " + bossType));
            return;
        }

        ServerLevel bossLevel = serverPlayer.m_20194_().m_129880_(dimKey);
        if (bossLevel == null) {
            serverPlayer.m_213846_(Component.m_237113_("§cBoss arena dimension not loaded!"));
            return;
        }

        if (activeBossFights.containsKey(serverPlayer.m_20148_())) {
            serverPlayer.m_213846_(Component.m_237113_("§cYou already have an active boss fight!"));
            return;
        }

        // Save return position
        CompoundTag nbt = serverPlayer.getPersistentData();
        // The return position and dimension id are stored in persistent data, not in the map, so
        // teleportToReturnPosition can still read them after the map entry is gone.
        nbt.m_128347_("BossReturnX", serverPlayer.m_20185_());
        nbt.m_128347_("BossReturnY", serverPlayer.m_20186_());
        nbt.m_128347_("BossReturnZ", serverPlayer.m_20189_());
        nbt.m_128350_("BossReturnYaw", serverPlayer.m_146908_());
        nbt.m_128350_("BossReturnPitch", serverPlayer.m_146909_());
        nbt.m_128359_("BossReturnDim", serverPlayer.m_9236_().m_46472_().m_135782_().toString());

        // Use arena spawn
        BlockPos spawnPos = new BlockPos(0, 65, 0);
        BossArenaTeleporter teleporter = new BossArenaTeleporter(bossLevel, spawnPos);
        // changeDimension may return a different entity object, so the rest of the setup uses the
        // returned player.
        Entity teleported = serverPlayer.changeDimension(bossLevel, teleporter);

        if (teleported instanceof ServerPlayer newPlayer) {
            // Sound effect
            bossLevel.m_5594_(null, spawnPos, SoundEvents.f_11852_,
                    SoundSource.PLAYERS, 1.0F, 1.0F);

            startBossFightInternal(newPlayer, bossLevel, bossType);
        } else {
            serverPlayer.m_213846_(Component.m_237113_("§cTeleportation failed!"));
            // Clean up
            nbt.m_128473_("BossReturnX");
            // When teleportation fails, the saved return keys are cleared so a later return does
            // not use this position.
            nbt.m_128473_("BossReturnY");
            nbt.m_128473_("BossReturnZ");
            nbt.m_128473_("BossReturnYaw");
            nbt.m_128473_("BossReturnPitch");
            nbt.m_128473_("BossReturnDim");
        }
    }
    // Teleport to boss arena
    public static void teleportToBossArena(ServerPlayer serverPlayer, String bossType) {
        startBossFight(serverPlayer, bossType);
    }

    private static void startBossFightInternal(ServerPlayer serverPlayer, ServerLevel bossLevel, String bossType) {
        // Checked again here because the fight is only registered after the teleport.
        if (activeBossFights.containsKey(serverPlayer.m_20148_())) {
            serverPlayer.m_213846_(Component.m_237113_("§cYou already have an active boss fight!"));
            return;
        }

        // The boss must exist before the fight is stored, because BossFightData needs its UUID.
        Entity bossEntity = summonBoss(serverPlayer, bossLevel, bossType);
        if (bossEntity == null) {
            serverPlayer.m_213846_(Component.m_237113_("§cFailed to summon boss!"));
            return;
        }

        // Store boss vow information
        CompoundTag nbt = serverPlayer.getPersistentData();
        // These persistent-data keys mirror the map entry. Both end methods remove all of them.
        nbt.m_128359_("ActivatedBossVow", bossType);
        nbt.m_128362_("ActiveBossId", bossEntity.m_20148_());
        nbt.m_128356_("BossFightStartTime", System.currentTimeMillis());

        // Register fight
        activeBossFights.put(serverPlayer.m_20148_(),
                new BossFightData(serverPlayer.m_20148_(), bossEntity.m_20148_(), bossType));

        // Lock player in dimension
        applyArenaRestrictions(serverPlayer);

        // Send intro
        sendBossIntro(serverPlayer, bossLevel, bossEntity.m_20148_());
    }

    /**
     * Creates the boss in the arena at block (0, 65, 5), five blocks along z from the player's
     * arrival point. It is registered there aimed at the starting player.
     */
    private static Entity summonBoss(ServerPlayer serverPlayer, ServerLevel bossLevel, String bossType) {
        EntityType<?> entityType = getBossEntityType(bossType);
        if (entityType == null) return null;

        Entity bossEntity = entityType.m_20615_(bossLevel);
        if (bossEntity == null) return null;

        // Position boss 5 blocks in front
        BlockPos bossPos = new BlockPos(0, 65, 5);
        // Adds 0.5 on x and z to place the boss in the centre of the block: (0.5, 65, 5.5).
        bossEntity.m_6027_(bossPos.m_123341_() + 0.5, bossPos.m_123342_(), bossPos.m_123343_() + 0.5);

        // Setup as mob
        if (bossEntity instanceof LivingEntity livingBoss) {
            // Sets current health to the value used as the maximum in updateBossHealthDisplay, so
            // the display starts at 100.0%.
            livingBoss.m_21153_(livingBoss.m_21233_());

            if (bossEntity instanceof Mob mob) {
                mob.m_6710_(serverPlayer); // Target player
                mob.m_21530_(); // Prevent despawning
            }
        }

        // The entity is added to the level only after it has been set up.
        bossLevel.m_7967_(bossEntity);
        return bossEntity;
    }

    private static void applyArenaRestrictions(ServerPlayer serverPlayer) {
        // Lock player in dimension
        serverPlayer.getPersistentData().m_128379_("LockedInArena", true);
        // The effect lasts Integer.MAX_VALUE ticks at amplifier 0, with both boolean flags false.
        // It never runs out on its own, and both end methods remove it.
        serverPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19611_, Integer.MAX_VALUE, 0, false, false));
    }

    private static void sendBossIntro(ServerPlayer serverPlayer, ServerLevel bossLevel, UUID bossId) {
        Entity boss = bossLevel.m_8791_(bossId);
        // Falls back to "???" if the boss cannot be found in the arena level.
        String bossName = boss != null ? boss.m_7755_().getString() : "???";

        serverPlayer.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
                Component.m_237113_("BOSS TRIAL COMMENCED")));
        serverPlayer.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(
                Component.m_237113_(bossName + " has appeared!")));
        // The three values are fade-in, stay and fade-out in ticks, 100 ticks in all.
        serverPlayer.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 70, 20));

        serverPlayer.m_213846_(Component.m_237113_("§7Defeat §c" + bossName + " §7within 10 minutes"));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the START phase, and only for server-side players with a map
        // entry.
        if (event.phase != TickEvent.Phase.START) return;
        if (!(event.player instanceof ServerPlayer serverPlayer)) return;

        BossFightData fightData = activeBossFights.get(serverPlayer.m_20148_());
        if (fightData == null) return;

        if (fightData.isTimeUp()) {
            serverPlayer.m_213846_(Component.m_237113_("§cTime ran out!"));
            // The arena is looked up before endBossFight removes the map entry, because
            // getBossDimension reads that entry.
            endBossFight(serverPlayer, getBossDimension(serverPlayer), false);
            return;
        }

        // Check if player is in the correct boss dimension
        ResourceKey<Level> expectedDim = getBossDimensionKey(fightData.bossType);
        // Any tick the player spends outside the expected arena ends the fight. The arena level is
        // passed in so discardBoss can remove the boss there.
        if (expectedDim != null && !serverPlayer.m_9236_().m_46472_().equals(expectedDim)) {
            // Player left the arena - the fight ends as a defeat
            endBossFight(serverPlayer, serverPlayer.m_20194_().m_129880_(expectedDim), false);
            return;
        }

        // Update display
        updateBossHealthDisplay(serverPlayer, fightData);

        // Make sure boss stays aggro'd
        updateBossAggro(serverPlayer, fightData);
    }

    /**
     * Looks the boss up in the player's current level. The tick check has already confirmed that
     * this is the arena.
     */
    private static void updateBossAggro(ServerPlayer serverPlayer, BossFightData fightData) {
        if (fightData.bossId == null) return;
        // Get the boss from the player's current dimension (should be boss dimension)
        Entity bossEntity = ((ServerLevel) serverPlayer.m_9236_()).m_8791_(fightData.bossId);
        // Non-Mob entities are left alone, because only Mob exposes targeting.
        if (bossEntity instanceof Mob boss) {
            // Always target the player
            if (boss.m_5448_() == null || !boss.m_5448_().m_6084_()) {
                boss.m_6710_(serverPlayer);
            }

            // Make boss follow player
            if (serverPlayer.m_20270_(boss) > 30) {
                // When the boss is more than 30 away, it is moved next to the player with x and z
                // each offset by roll*4-2. A roll of 0.25 gives an offset of -1, and a roll of 0.9
                // gives 1.6.
                boss.m_6021_(serverPlayer.m_20185_() + (serverPlayer.m_9236_().f_46441_.m_188500_() * 4 - 2),
                        serverPlayer.m_20186_(),
                        serverPlayer.m_20189_() + (serverPlayer.m_9236_().f_46441_.m_188500_() * 4 - 2));
            }
        }
    }

    /**
     * Shows remaining time and boss health on the action bar, because the second argument is true.
     * It is refreshed every tick.
     */
    private static void updateBossHealthDisplay(ServerPlayer serverPlayer, BossFightData fightData) {
        Entity bossEntity = ((ServerLevel) serverPlayer.m_9236_()).m_8791_(fightData.bossId);
        if (bossEntity instanceof LivingEntity living) {
            // For example, 30 health out of 120 gives 25.0%.
            float hpPct = living.m_21223_() / living.m_21233_() * 100.0F;
            long secLeft = fightData.getRemainingTime() / 1000;
            // For example, 125000 ms remaining gives secLeft 125, shown as "02:05".
            String timeStr = String.format("%02d:%02d", secLeft / 60, secLeft % 60);
            String hpStr = String.format("%.1f", hpPct);
            serverPlayer.m_5661_(Component.m_237113_("§eBOSS §7| §fTime: " + timeStr + " §7| §cHP: " + hpStr + "%"), true);
        }
    }

    /**
     * Fires for every living entity's death. Only an entity whose UUID matches a fight's bossId
     * ends that fight, as a victory.
     */
    @SubscribeEvent
    public static void onBossDeath(LivingDeathEvent event) {
        UUID entityId = event.getEntity().m_20148_();
        // At most one fight is ended, because the loop breaks at the first match.
        for (Map.Entry<UUID, BossFightData> entry : activeBossFights.entrySet()) {
            if (entry.getValue().bossId.equals(entityId)) {
                ServerPlayer player = event.getEntity().m_20194_().m_6846_().m_11259_(entry.getKey());
                if (player != null) {
                    endBossFight(player, (ServerLevel) event.getEntity().m_9236_(), true);
                }
                // If the matching player is offline, the entry stays in the map and nothing else
                // happens.
                break;
            }
        }
    }

    /**
     * The map entry is removed before teleporting, so the arena-leave check in onPlayerTick cannot
     * end the same fight a second time. On defeat, a boss still alive in bossLevel is discarded.
     */
    public static void endBossFight(ServerPlayer serverPlayer, ServerLevel bossLevel, boolean victory) {
        // Remove player restrictions
        serverPlayer.getPersistentData().m_128473_("LockedInArena");
        // Every per-fight key is cleared first. The return keys are left for
        // teleportToReturnPosition to consume.
        serverPlayer.getPersistentData().m_128473_("ActivatedBossVow");
        serverPlayer.getPersistentData().m_128473_("ActiveBossId");
        serverPlayer.getPersistentData().m_128473_("BossFightStartTime");

        // The removed entry still supplies the boss id for discardBoss and the type for the
        // messages.
        BossFightData fight = activeBossFights.remove(serverPlayer.m_20148_());
        // On a victory the boss has just died, so only a defeat needs a boss removed.
        if (!victory) discardBoss(bossLevel, fight);
        serverPlayer.m_21195_(MobEffects.f_19611_);

        // Messages and effects go to the returned player object, because a dimension change may
        // replace the entity.
        ServerPlayer respawn = teleportToReturnPosition(serverPlayer);
        if (victory) {
            // Shows the raw type string, such as "BOSS_TRIAL_GOJO". If no entry existed, it shows
            // "Boss".
            String bossName = (fight != null) ? fight.bossType : "Boss";
            respawn.m_213846_(Component.m_237113_("§6§lVICTORY! §e" + bossName));
            respawn.m_213846_(Component.m_237113_("§7The trial has been conquered."));
            respawn.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, 1));
            respawn.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 400, 1));
        } else {
            String bossName = (fight != null) ? fight.bossType : "Boss";
            respawn.m_213846_(Component.m_237113_("§c§lDEFEAT! §7" + bossName));
            respawn.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 1));
            respawn.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 0));
        }
    }

    /**
     * Performs the same cleanup as a defeat but gives no penalty effects. The arena is looked up
     * before the entry is removed, because getBossDimension needs that entry.
     */
    public static void forceEndBossFight(ServerPlayer serverPlayer) {
        serverPlayer.getPersistentData().m_128473_("LockedInArena");
        serverPlayer.getPersistentData().m_128473_("ActivatedBossVow");
        serverPlayer.getPersistentData().m_128473_("ActiveBossId");
        serverPlayer.getPersistentData().m_128473_("BossFightStartTime");
        discardBoss(getBossDimension(serverPlayer), activeBossFights.remove(serverPlayer.m_20148_()));
        serverPlayer.m_21195_(MobEffects.f_19611_);
        serverPlayer.m_213846_(Component.m_237113_("§7Forcibly ended boss fight"));
        teleportToReturnPosition(serverPlayer);
    }

    /**
     * Does nothing if the level, fight or id is missing, or if the boss is already gone or dead.
     */
    private static void discardBoss(ServerLevel bossLevel, BossFightData fight) {
        if (bossLevel == null || fight == null || fight.bossId == null) return;
        Entity boss = bossLevel.m_8791_(fight.bossId);
        if (boss != null && boss.m_6084_()) {
            boss.m_146870_();
        }
    }

    /**
     * Returns the player object that ends up in the destination. If every teleport fails, it
     * returns the original object.
     */
    private static ServerPlayer teleportToReturnPosition(ServerPlayer serverPlayer) {
        CompoundTag nbt = serverPlayer.getPersistentData();
        // BossReturnDim marks that a saved position exists. Without it, the method goes straight
        // to the overworld fallback.
        if (nbt.m_128441_("BossReturnDim")) {
            String dimStr = nbt.m_128461_("BossReturnDim");
            double retX = nbt.m_128459_("BossReturnX");
            double retY = nbt.m_128459_("BossReturnY");
            double retZ = nbt.m_128459_("BossReturnZ");
            float retYaw = nbt.m_128457_("BossReturnYaw");
            float retPitch = nbt.m_128457_("BossReturnPitch");

            // The keys are cleared before teleporting, so a failed or repeated return uses the
            // fallback and not a stale position.
            nbt.m_128473_("BossReturnDim");
            nbt.m_128473_("BossReturnX");
            nbt.m_128473_("BossReturnY");
            nbt.m_128473_("BossReturnZ");
            nbt.m_128473_("BossReturnYaw");
            nbt.m_128473_("BossReturnPitch");

            // Rebuilds the dimension key from the id string saved in startBossFight.
            ResourceKey<Level> returnDimKey = ResourceKey.m_135785_(
                    Registries.f_256858_,
                    new ResourceLocation(dimStr));
            ServerLevel returnLevel = serverPlayer.m_20194_().m_129880_(returnDimKey);
            if (returnLevel != null) {
                // The (int) casts truncate toward zero, so -3.7 becomes -3. This only serves as
                // the teleporter's target block, and the next call sets the exact position.
                BlockPos returnPos = new BlockPos((int) retX, (int) retY, (int) retZ);
                Entity returned = serverPlayer.changeDimension(returnLevel,
                        new BossArenaTeleporter(returnLevel, returnPos));
                if (returned instanceof ServerPlayer sp) {
                    // Moves the player to the exact saved coordinates and restores the saved yaw
                    // and pitch.
                    sp.m_264318_(returnLevel, retX, retY, retZ,
                            Collections.emptySet(), retYaw, retPitch);
                    return sp;
                }
            }
        }

        // Fallback: send to overworld spawn
        ServerLevel overworld = serverPlayer.m_20194_().m_129880_(Level.f_46428_);
        // The fallback uses the x and z from the server's level data at fixed height 64.
        if (overworld != null) {
            BlockPos spawnPos = new BlockPos(
                    serverPlayer.m_20194_().m_129910_().m_5996_().m_6789_(),
                    64,
                    serverPlayer.m_20194_().m_129910_().m_5996_().m_6526_());
            Entity returned = serverPlayer.changeDimension(overworld,
                    new BossArenaTeleporter(overworld, spawnPos));
            if (returned instanceof ServerPlayer sp) {
                return sp;
            }
        }
        // Reached only when no teleport returned a ServerPlayer, so the caller keeps working with
        // the original object.
        return serverPlayer;
    }

    @SubscribeEvent
    public static void preventMobSpawning(MobSpawnEvent.PositionCheck event) {
        // Only spawn position checks inside one of the five arena dimensions are affected.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            ResourceKey<Level> dim = serverLevel.m_46472_();

            if (dim.equals(ModDimensions.BOSS_ARENA_SUKUNA_KEY) ||
                    dim.equals(ModDimensions.BOSS_ARENA_GOJO_KEY) ||
                    dim.equals(ModDimensions.BOSS_ARENA_JOGO_KEY) ||
                    dim.equals(ModDimensions.BOSS_ARENA_DAGON_KEY) ||
                    dim.equals(ModDimensions.BOSS_ARENA_MAHITO_KEY)) {

                // A spawn is allowed only for an entity whose UUID is some active fight's boss.
                // Every other mob is denied in arenas.
                boolean isBoss = activeBossFights.values().stream()
                        .anyMatch(f -> event.getEntity().m_20148_().equals(f.bossId));
                if (!isBoss) {
                    event.setResult(Event.Result.DENY);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the LockedInArena flag is cleared. The map entry and the return-position keys stay
        // as they are.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // Remove locked in arena flag but keep boss data for return
            serverPlayer.getPersistentData().m_128473_("LockedInArena");
        }
    }
}
