/*
 * Runs a held dash skill as a state machine kept in the entity's persistent data. The first call,
 * made while the active flag is unset, launches the entity along its look direction and records
 * its state. Each later call advances a tick counter, recomputes speed, steers, carves a tunnel
 * and damages living entities swept between the previous and current position. The dash stops when
 * the counter reaches 140, when a player sneaks after tick 12, or when stored energy is positive
 * but below one call's drain; stopping clears the flag, so the next call starts a new dash.
 * Helpers measure the gap to the floor, spawn capped afterimages, filter out non-targets and give
 * point-to-segment distance for hit tests.
 */
package net.mcreator.jujutsufaith.procedures;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AttackStrongPunchProcedure;
import net.mcreator.jujutsucraft.procedures.AttackWeakProcedure;
import net.mcreator.jujutsucraft.procedures.ParticleGeneratorCircleProcedure;
import net.mcreator.jujutsufaith.init.ModEntities;
import net.mcreator.jujutsufaith.obs.entity.NaoyaAfterimageEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Crush with Speed: a held dash that ramps up speed, breaks blocks on its path and
 * hits entities it touches.
 *
 * Non-shift damage formula: BASE + 2.5*tick + 3.5*speed.
 * END CONDITIONS: tick >= MAX_HOLD_TICKS, player sneaks after tick 12, or CE running out.
 *
 * HOMING: steers toward the nearest valid entity within 10 blocks.
 *
 * ANIMATION: sends the sprint_projection animation to clients through jujutsucraft's packet handler.
 */
public class NaoyaCrushWithSpeedProcedure {

    /**
     * The active loop forces the end at this counter value. Because the launch call leaves the
     * counter at 0, the 140th later call is the last one.
     */
    private static final int MAX_HOLD_TICKS    = 140;
    private static final double BASE_SPEED     = 1.55;
    private static final double SPEED_RAMP_PER_TICK = 0.042;
    private static final double MAX_SPEED      = 7.2;
    private static final double STAB_SPEED     = 6.2;
    private static final int STAB_TICKS        = 4;
    private static final double HIT_RANGE      = 1.35;
    private static final float BASE_DMG        = 90.0f;
    private static final float DMG_PER_TICK_SCALED = 2.5f;
    /**
     * In a shifted dash this value is both the inflation of the collision box and the
     * body-distance limit. It replaces the 2.35 box and the width-based limit of a normal dash.
     */
    private static final double SHIFT_RADIUS   = 3.0;
    private static final float SHIFT_DMG_PER_SPEED = 18f;
    /**
     * The cap is doubled where it is used, so shifted hits stop at 600 rather than 300.
     */
    private static final float SHIFT_DMG_CAP   = 300f;
    /**
     * The cap counts every afterimage within 80 blocks of the spawn point, not only those of this
     * entity.
     */
    private static final int MAX_AFTERIMAGES = 40;

    /**
     * Reports whether the animation JSON is on the classpath, and any exception counts as absent.
     * Its only use is the start log line, so the result changes no behaviour.
     */
    private static boolean hasSprintProjection() {
        try {
            return NaoyaCrushWithSpeedProcedure.class.getClassLoader()
                .getResource("assets/jujutsucraft/player_animation/sprint_projection.json") != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets the entity sprinting and, for players, sends the sprint_projection animation
     * message to every connected client through jujutsucraft's PACKET_HANDLER, all via reflection.
     */
    private static void tryPlaySprintAnimation(ServerLevel world, Entity entity, boolean isShift) {
        String animName = isShift ? "sprint_projection" : "sprint_projection";
        try {
            // Sprinting is set in its own try, so it still applies when the packet path below
            // fails or the entity is not a player.
            if (entity instanceof LivingEntity living) {
                living.m_6858_(true);
            }
        } catch (Exception e) {
        }
        try {
            if (world.m_5776_()) return; // server-only
            if (!(entity instanceof Player)) return;
            // Iterate current connections and dispatch via jujutsucraft's own handler class reflectively
            Object server = world.m_7654_();
            if (server == null) return;
            Method mConnGetter = server.getClass().getMethod("getConnection");
            Object conn = mConnGetter.invoke(server);
            Method mGetConns = conn.getClass().getMethod("getConnections");
            List<?> connections = (List<?>) mGetConns.invoke(conn);
            // Locking the list makes the loop wait for any other code that synchronizes on the
            // same list while it iterates.
            synchronized (connections) {
                for (Object connection : connections) {
                    // Each connection has its own try, so a failure such as a missing method skips
                    // only that connection.
                    try {
                        Object isConnecting = connection.getClass().getMethod("isConnecting").invoke(connection);
                        // Connections that are still handshaking or already closed are skipped.
                        if ((Boolean) isConnecting) continue;
                        Object isConnStatus = connection.getClass().getMethod("isConnected").invoke(connection);
                        if (!(Boolean) isConnStatus) continue;
                        // Construct the message reflectively so we don't depend on its specific class signature
                        Class<?> msgCls = Class.forName("net.mcreator.jujutsucraft.procedures.SetupAnimationsProcedure$JujutsucraftModAnimationMessage");
                        Constructor<?> ctor = null;
                        Object msgObj = null;
                        // Try constructor (Component, int, boolean) first; fall back to (String,int,boolean)
                        try {
                            ctor = msgCls.getConstructor(Component.class, int.class, boolean.class);
                            // The message carries the animation name, the network id of the entity
                            // to animate, and true. It is rebuilt for every connection.
                            msgObj = ctor.newInstance(Component.m_237113_(animName), entity.m_19879_(), true);
                        } catch (NoSuchMethodException nsme) {
                            ctor = msgCls.getConstructor(String.class, int.class, boolean.class);
                            msgObj = ctor.newInstance(animName, entity.m_19879_(), true);
                        }
                        Class<?> modCls = Class.forName("net.mcreator.jujutsucraft.JujutsucraftMod");
                        // PACKET_HANDLER is a static field, hence the null receiver.
                        Object handler = modCls.getField("PACKET_HANDLER").get(null);
                        handler.getClass().getMethod("sendTo", Object.class, Connection.class, NetworkDirection.class)
                                .invoke(handler, msgObj, connection, NetworkDirection.PLAY_TO_CLIENT);
                    } catch (Exception e) {
                        // continue
                    }
                }
            }
            return;
        } catch (Exception e) {
        }
    }

    /** Overload without shift context. */
    private static void tryPlaySprintAnimation(ServerLevel world, Entity entity) {
        tryPlaySprintAnimation(world, entity, false);
    }

    /**
     * Each call either launches a new dash or advances the running one, as decided by the
     * naoya_crush_active flag. The x, y and z arguments only place the cast sounds; all movement
     * uses the entity's own position.
     */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        // A null or dead entity, a non-server level or a client-side entity level returns before
        // any state is touched.
        if (entity == null || !entity.m_6084_()) return;
        if (!(world instanceof ServerLevel sw)) return;
        if (entity.m_9236_().m_5776_()) return;

        boolean active = entity.getPersistentData().m_128471_("naoya_crush_active");

        // The launch call resets the counters and stores the current position as the previous one,
        // so the first loop call sweeps a segment that starts at the launch point.
        if (!active) {
            entity.getPersistentData().m_128379_("naoya_crush_active", true);
            entity.getPersistentData().m_128347_("naoya_crush_tick", 0.0);
            entity.getPersistentData().m_128347_("naoya_crush_hits", 0.0);
            entity.getPersistentData().m_128347_("naoya_crush_maxSpeed", BASE_SPEED);
            Vec3 startPos = entity.m_20182_();
            entity.getPersistentData().m_128347_("naoya_crush_prevX", startPos.f_82479_);
            entity.getPersistentData().m_128347_("naoya_crush_prevY", startPos.f_82480_);
            entity.getPersistentData().m_128347_("naoya_crush_prevZ", startPos.f_82481_);

            if (entity instanceof LivingEntity living) {
                // Speed and resistance for the duration of the dash
                living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 170, 2, false, false));
                living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 160, 0, false, false));
                living.f_19802_ = 4; // brief invulnerability at cast
            }

            // Remember shift state and launch along the look direction
            boolean isShift = entity.m_6144_();
            // The sneak state at launch fixes the shift variant for the whole dash. Sneaking later
            // only acts as an end signal.
            entity.getPersistentData().m_128379_("naoya_crush_shift", isShift);
            Vec3 stabDir = entity.m_20154_().m_82541_();
            // The launch speed ignores naoya_speed_pct, unlike the stab-phase speed in the loop,
            // which multiplies the same figure by 0.2 + pct/100.
            double stabSpeed = isShift ? 7.6 : STAB_SPEED;
            entity.m_20256_(stabDir.m_82490_(stabSpeed));
            // These flags mark the velocity change so the server sends it to clients.
            entity.f_19864_ = true;
            entity.f_19812_ = true;

            // Play sprint/projection animation visually
            tryPlaySprintAnimation(sw, entity, isShift);

            // Cast sounds
            sw.m_5594_(null, BlockPos.m_274561_(x, y, z), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.player.attack.sweep")),
                    SoundSource.PLAYERS, 1.15f, isShift ? 0.42f : 0.55f);
            sw.m_5594_(null, BlockPos.m_274561_(x, y, z), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsucraft:frame_set")),
                    SoundSource.PLAYERS, 1.25f, isShift ? 1.35f : 1.55f);
            // Cast particles
            sw.m_8767_(ParticleTypes.f_123747_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
            sw.m_8767_(ParticleTypes.f_123797_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(), isShift ? 18 : 12, 0.32, 0.24, 0.32, 0.09);

            // Initial afterimages trailing behind the cast position
            for (int k = 0; k < 3; k++) {
                // Afterimages are placed 0, 0.55 and 1.1 blocks behind the entity along the launch
                // direction.
                Vec3 apos = entity.m_20182_().m_82546_(stabDir.m_82490_(k * 0.55));
                spawnAfterimage(sw, entity, apos);
            }

            // 1912 marks the skill as running in the shared skill key, and the loop rewrites it on
            // every call that does not end the dash.
            entity.getPersistentData().m_128347_("skill", 1912.0);
            System.out.println("[NaoyaCrush] START stab " + stabSpeed + " shift=" + isShift + " look=" + entity.m_20154_() + " pos=" + entity.m_20182_() + " (sprint_projection=" + hasSprintProjection() + ")");
            // Because this returns, the launch call does no steering, tunnelling or collision;
            // these begin on the next call, at tick 1.
            return;
        }

        // ===== ACTIVE LOOP =====
        double tick = entity.getPersistentData().m_128459_("naoya_crush_tick") + 1.0;
        // The previous position is replaced by the current one on each call, so each collision
        // sweep covers only the distance moved since the last call.
        entity.getPersistentData().m_128347_("naoya_crush_tick", tick);
        Vec3 prevPos = new Vec3(
                entity.getPersistentData().m_128459_("naoya_crush_prevX"),
                entity.getPersistentData().m_128459_("naoya_crush_prevY"),
                entity.getPersistentData().m_128459_("naoya_crush_prevZ"));
        Vec3 curPos = entity.m_20182_();

        entity.getPersistentData().m_128347_("naoya_crush_prevX", curPos.f_82479_);
        entity.getPersistentData().m_128347_("naoya_crush_prevY", curPos.f_82480_);
        entity.getPersistentData().m_128347_("naoya_crush_prevZ", curPos.f_82481_);

        boolean shouldEnd = false;

        if (tick >= MAX_HOLD_TICKS) shouldEnd = true;

        // Speed ramp scaled by the stored speed percentage
        boolean isShift = entity.getPersistentData().m_128471_("naoya_crush_shift");
        // A missing or negative naoya_speed_pct counts as 0, which gives a multiplier of 0.2. At
        // 80 the multiplier is 1.0, and above 80 it is more than 1.
        double pctSpeed = entity.getPersistentData().m_128459_("naoya_speed_pct");
        if (pctSpeed < 0) pctSpeed = 0;
        double motivationMult = 0.2 + (pctSpeed / 100.0);
        double speed;
        // For ticks 1 to 4 the speed is the flat stab speed times the multiplier, for example 6.2
        // for a normal dash at 80 percent.
        if (tick <= STAB_TICKS) {
            speed = (isShift ? 7.6 : STAB_SPEED) * motivationMult;
        } else {
            // After the stab, speed grows linearly plus a small power term and is capped at 7.2,
            // or 8.4 when shifted. Example for a normal dash at 80 percent on tick 54: 1.55 +
            // 50*0.038 + 1.1 + (50*0.008)^1.45 = 1.55 + 1.9 + 1.1 + 0.26 ≈ 4.81.
            double ramp = isShift ? 0.052 : 0.038;
            double base = isShift ? 2.15 : BASE_SPEED;
            // Holding longer accelerates further, up to the cap
            speed = Math.min(isShift ? 8.4 : MAX_SPEED, (base + (tick - STAB_TICKS) * ramp + 1.1 + Math.pow((tick - STAB_TICKS) * 0.008, 1.45)) * motivationMult);
        }
        // Trail at higher speeds
        if (tick > 20 && speed > 5.0) {
            sw.m_8767_(ParticleTypes.f_123762_, entity.m_20185_(), entity.m_20186_() + 0.2, entity.m_20189_(), 2, 0.14, 0.02, 0.14, 0.03);
        }
        // This key holds the current call's speed rather than a running maximum, and the end log
        // prints that same value.
        entity.getPersistentData().m_128347_("naoya_crush_maxSpeed", speed);

        // Periodic sounds (speed-scaled pitch/volume)
        int soundEvery = isShift ? 8 : 12;
        // Once past the stab, chimes play on every 8th call when shifted or every 12th otherwise.
        // The animation resend at multiples of 24 falls on both schedules, so it recurs every 24
        // calls. At speed 4.81 the pitch is about 1.14 and the volume about 0.66, and both are
        // capped.
        if (tick > STAB_TICKS && tick % soundEvery == 0) {
            float pitch = 0.72f + (float) (speed * 0.088f);
            float vol = 0.48f + (float) (speed * 0.038f);
            sw.m_5594_(null, entity.m_20183_(), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.note_block.pling")),
                    SoundSource.PLAYERS, Math.min(1f, vol), Math.min(1.98f, pitch));
            sw.m_5594_(null, entity.m_20183_(), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.experience_orb.pickup")),
                    SoundSource.PLAYERS, 0.38f, Math.min(1.98f, 0.92f + (float)speed*0.045f));
            sw.m_8767_(ParticleTypes.f_175830_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(), isShift?6:4, 0.20, 0.13, 0.20, 0.05);
            if (tick % 24 == 0) tryPlaySprintAnimation(sw, entity, isShift);
        }

        // CE gate
        double ceDrain = 0.18 + (speed * 0.11);
        // Drain rises with speed as 0.18 + 0.11*speed, about 0.71 at speed 4.81. The dash ends
        // when stored energy is positive but below the drain; otherwise the reduced value is
        // written to CursedEnergy. When both keys read 0, nothing is drained and this gate does
        // not end the dash.
        if (entity instanceof LivingEntity living) {
            double ce = living.getPersistentData().m_128459_("CursedEnergy");
            if (ce == 0) ce = living.getPersistentData().m_128459_("cursedEnergy");
            if (ce > 0 && ce < ceDrain) shouldEnd = true;
            if (ce >= ceDrain) living.getPersistentData().m_128347_("CursedEnergy", ce - ceDrain);
            // The 8-tick speed effect is reapplied on every loop call.
            living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 8, 2, false, false));
        }

        // Direction: look with clamped vertical part + nearest-target steering (strong homing)
        Vec3 rawLook = entity.m_20154_().m_82541_();
        // The vertical part of the look is scaled by 0.18 before the vector is normalized again.
        // For example, a look of (0.6, 0.8, 0) becomes (0.6, 0.144, 0), about 13 degrees up
        // instead of 53.
        double vyClamped = Math.max(-0.38, Math.min(0.22, rawLook.f_82480_ * 0.18));
        Vec3 look = new Vec3(rawLook.f_82479_, vyClamped, rawLook.f_82481_).m_82541_();

        // Home toward the nearest valid target in range
        LivingEntity pullTarget = null;
        // Only a target strictly closer than 10 blocks can be chosen. The search uses a box
        // inflated by 10 around the position and the same exclusion filter as collision.
        double bestD = 10.0;
        for (LivingEntity t : sw.m_6443_(LivingEntity.class, new AABB(entity.m_20182_(), entity.m_20182_()).m_82400_(10), e -> e != entity && e.m_6084_() && !e.m_7307_(entity) && !isAfterimage(e))) {
            double dd = entity.m_20270_(t);
            if (dd < bestD) { bestD = dd; pullTarget = t; }
        }
        Vec3 steer = look;
        if (pullTarget != null) {
            Vec3 myC = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.5, 0);
            Vec3 tC  = pullTarget.m_20182_().m_82520_(0, pullTarget.m_20206_() * 0.5, 0);
            Vec3 toT = tC.m_82546_(myC).m_82541_();
            // Example: a target 3 blocks away blends 0.15 of the look with 0.85 of the direction
            // to the target's mid-height, and the result is normalized again.
            double strength = bestD < 5.0 ? 0.85 : (bestD < 8.0 ? 0.6 : 0.4); // closer targets pull harder
            steer = look.m_82490_(1 - strength).m_82549_(toT.m_82490_(strength)).m_82541_();
        }
        // The steered direction, not the raw look, drives velocity, tunnelling, knockback and the
        // ring placement.
        Vec3 dir = steer.m_82490_(speed);

        // Pull down when high above the ground so the dash stays near the floor
        double distFromGround = getDistFromGround(world, entity);
        // The two checks stack. Above 3.8 blocks the descent is 1.05 faster, and above 6 the
        // vertical part is replaced outright by -1.35 while horizontal speed drops to 78 percent.
        if (distFromGround > 3.8) dir = new Vec3(dir.f_82479_, dir.f_82480_ - 1.05, dir.f_82481_);
        if (distFromGround > 6.0) dir = new Vec3(dir.f_82479_ * 0.78, -1.35, dir.f_82481_ * 0.78); // hard snap to floor

        // Break blocks along the path ahead
        boolean pierceAll = (isShift && speed > 5.0);
        // With radius 2 there are five offsets 0.45 apart on each axis, reaching about 0.9 blocks
        // each side; radius 1 reaches about 0.45.
        int tunnelRadius = (speed > 4.5) ? 2 : 1; // wider tunnel at high speed
        // Samples run from 0.5 ahead to speed + 2.5 in steps of 0.6 along the horizontal part of
        // steer; at speed 4.81 that is 12 steps of 75 points each. Heights are 0, 0.45 and 0.9
        // above the feet, and the vertical part of the direction is not followed.
        for (double fwd = 0.5; fwd <= speed + 2.5; fwd += 0.6) {
            for (int dx = -tunnelRadius; dx <= tunnelRadius; dx++) {
                for (int dy = 0; dy <= 2; dy++) {
                    for (int dz = -tunnelRadius; dz <= tunnelRadius; dz++) {
                        BlockPos bp2 = BlockPos.m_274561_(
                            entity.m_20185_() + steer.f_82479_ * fwd + dx * 0.45,
                            entity.m_20186_() + dy * 0.45,
                            entity.m_20189_() + steer.f_82481_ * fwd + dz * 0.45);
                        BlockState state = world.m_8055_(bp2);
                        // Air and the two listed block types are skipped, and every other block is
                        // destroyed with no drops. A particle marks only the centre column, and
                        // only in the wide tunnel.
                        if (!state.m_60795_() && !state.m_60713_(Blocks.f_50752_) && !state.m_60713_(Blocks.f_50375_)) {
                            sw.m_46961_(bp2, false); // destroy without drops
                            if (tunnelRadius >= 2 && dx == 0 && dz == 0) {
                                sw.m_8767_(ParticleTypes.f_123759_, bp2.m_123341_() + 0.5, bp2.m_123342_() + 0.5, bp2.m_123343_() + 0.5, 1, 0.08, 0.08, 0.08, 0.02);
                            }
                        }
                    }
                }
            }
        }

        // Clear blocks at the entity's own position
        for (int dy = 0; dy <= 2; dy++) {
            // The entity's own column is also cleared at the same three heights, because the
            // forward samples begin half a block ahead.
            BlockPos cur = BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_() + dy * 0.45, entity.m_20189_());
            BlockState st = world.m_8055_(cur);
            if (!st.m_60795_() && !st.m_60713_(Blocks.f_50752_) && !st.m_60713_(Blocks.f_50375_)) {
                sw.m_46961_(cur, false);
            }
        }

        entity.m_20256_(dir);
        // Gravity is off during stab ticks 1 to 4 and back on afterwards.
        entity.m_20242_(tick <= STAB_TICKS);

        // Mark as on ground when close to the floor
        if (!entity.m_20096_() && distFromGround < 1.2) entity.m_6853_(true);

        entity.f_19864_ = true;
        entity.f_19812_ = true;
        // Fall distance is reset on every call, so the downward pulls and floor snaps do not build
        // up fall damage.
        entity.f_19789_ = 0.0f;

        // Afterimages + particle trails
        if (tick % 2 == 0) spawnAfterimage(sw, entity, entity.m_20182_());
        // Above speed 4.5, an extra afterimage is placed 0.65 blocks behind along the travel
        // direction on every third call, still subject to the 40-per-area cap.
        if (speed > 4.5 && tick % 3 == 0) {
            spawnAfterimage(sw, entity, entity.m_20182_().m_82546_(dir.m_82541_().m_82490_(0.65)));
        }
        if (tick % 2 == 0) {
            sw.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + 0.35, entity.m_20189_(), 1, 0.06, 0.06, 0.06, 0.015);
        }
        if (tick % 4 == 0) {
            sw.m_8767_(ParticleTypes.f_123797_, entity.m_20185_(), entity.m_20186_() + 0.7, entity.m_20189_(), 2, 0.14, 0.10, 0.14, 0.02);
        }

        // Particle rings behind the entity at high speed
        float bodyYaw = entity.m_146908_();
        // The ring centre sits 0.7 blocks behind along steer at mid-height, and ring radius grows
        // with speed. For example, the every-other-call cloud ring has radius 0.45 + 4.81*0.09 ≈
        // 0.88.
        if (speed > 4.5) {
            double bx = entity.m_20185_() - steer.f_82479_ * 0.7;
            double by = entity.m_20186_() + entity.m_20206_() * 0.5;
            double bz = entity.m_20189_() - steer.f_82481_ * 0.7;
            if (tick % 2 == 0) ParticleGeneratorCircleProcedure.execute(world, 14, 0, 0.45 + speed * 0.09, 0.45 + speed * 0.09, 0.12, bx, bx, by - 0.6, by + 0.6, bodyYaw, bz, bz, "minecraft:cloud");
            // Above speed 5.5, every 8th call adds two larger rings, a flash ring centred on the
            // entity, and two boom sounds.
            if (speed > 5.5 && tick % 8 == 0) {
                ParticleGeneratorCircleProcedure.execute(world, 30, 0, 2.2 + speed * 0.35, 2.2 + speed * 0.35, 0.05, bx, bx, by - 1.4, by + 1.4, bodyYaw, bz, bz, "minecraft:white_ash");
                ParticleGeneratorCircleProcedure.execute(world, 22, 0, 1.4 + speed * 0.22, 1.4 + speed * 0.22, 0.1, bx, bx, by - 1.0, by + 1.0, bodyYaw, bz, bz, "minecraft:cloud");
                ParticleGeneratorCircleProcedure.execute(world, 14, 0, 0.7 + speed * 0.1, 0.7 + speed * 0.1, 0.02, entity.m_20185_(), entity.m_20185_(), by - 0.8, by + 0.8, bodyYaw, entity.m_20189_(), entity.m_20189_(), "minecraft:flash");
                sw.m_5594_(null, entity.m_20183_(), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.warden.sonic_boom")), SoundSource.PLAYERS, 0.55f, 1.4f);
                sw.m_5594_(null, entity.m_20183_(), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")), SoundSource.PLAYERS, 0.42f, 1.75f);
            }
        }

        // ========== COLLISION (from tick 4) ==========
        if (tick >= STAB_TICKS) {
            Vec3 myFrontCol = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.5, 0);
            // Candidates come from the box between the last and current positions, inflated by the
            // range. They must then lie within range + 0.8 of the swept segment, measured at
            // mid-height, and pass a body-distance check.
            double range = isShift ? SHIFT_RADIUS : 2.35;
            AABB touch = new AABB(prevPos, curPos).m_82400_(range);
            for (LivingEntity target : sw.m_6443_(
                    LivingEntity.class, touch,
                    e -> e != entity && e.m_6084_() && !e.m_7307_(entity) && !isAfterimage(e))) {

                Vec3 targetPos = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
                double distToSeg = distToSegment(targetPos, prevPos, curPos);
                if (distToSeg > range + 0.8) continue;
                // A normal dash needs the entity-to-entity distance to be at most 0.9 times the
                // summed widths plus 1.25, for example 2.33 for two bodies 0.6 wide. A shifted
                // dash uses the flat 3.0 radius.
                double d = entity.m_20270_(target);
                // Close body-to-body touch check
                if (isShift) {
                    if (d > SHIFT_RADIUS) continue;
                } else if (d > ((entity.m_20205_() + target.m_20205_()) * 0.9 + 1.25)) continue;

                // A per-target cooldown of 6 game ticks, stored on the target, stops hits on
                // consecutive calls. The key has no caster id, so a hit from any dash starts the
                // cooldown, and a missing value reads as 0.
                long cd = target.getPersistentData().m_128454_("naoya_crush_hit_cd");
                if (sw.m_46467_() - cd < 6L) continue;
                target.getPersistentData().m_128356_("naoya_crush_hit_cd", sw.m_46467_());

                // The multiplier is 1 when the percentage is 0, and 0.6 + 0.6*pct/100 otherwise,
                // for example 1.08 at 80.
                float pctMul = pctSpeed <= 0 ? 1f : (float)(0.60 + (pctSpeed/100.0)*0.60);
                float dmg;
                // Shifted damage is 90 + 18*speed, for example (90 + 151.2)*1.08 ≈ 260 at the 8.4
                // cap, limited to 600. Normal damage is 90 + 2.5*tick + 3.5*speed, for example (90
                // + 135 + 16.8)*1.08 ≈ 261 at tick 54 and speed 4.81 with 80 percent, limited to
                // 500.
                if (isShift) {
                    dmg = (BASE_DMG + (float) (speed * SHIFT_DMG_PER_SPEED)) * pctMul;
                    if (dmg > SHIFT_DMG_CAP * 2) dmg = SHIFT_DMG_CAP * 2;
                } else {
                    dmg = (BASE_DMG + (float) (tick * DMG_PER_TICK_SCALED) + (float) (speed * 3.5)) * pctMul;
                    if (dmg > 500.0f) dmg = 500.0f;
                }

                // Save skill counters; the attack procedures below overwrite them
                boolean wasAlive = target.m_6084_();
                double[] saved = {
                    entity.getPersistentData().m_128459_("skill"),
                    entity.getPersistentData().m_128459_("cnt5"),
                    entity.getPersistentData().m_128459_("cnt6"),
                    entity.getPersistentData().m_128459_("cnt1"),
                    entity.getPersistentData().m_128459_("cnt2")
                };
                // Damage is written to the attacker's data before either attack procedure runs.
                // Their exceptions are swallowed, so a failure still reaches the restore and the
                // direct hit below.
                entity.getPersistentData().m_128347_("Damage", dmg);
                // Normal dashes at speed up to 5.5 use the weak attack; shifted or faster dashes
                // use the strong punch, with cnt1 and cnt6 preset first.
                if (!isShift && !(speed > 5.5)) {
                    try { AttackWeakProcedure.execute(sw, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), entity); } catch(Exception ignored){}
                } else {
                    // Shift or high speed: run the strong punch procedure
                    entity.getPersistentData().m_128347_("cnt1", 12.0);
                    entity.getPersistentData().m_128347_("cnt6", 3.0);
                    try { AttackStrongPunchProcedure.execute(sw, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), entity); } catch(Exception ignored){}
                }
                // Restore the saved counters
                entity.getPersistentData().m_128347_("skill", saved[0]);
                entity.getPersistentData().m_128347_("cnt5", saved[1]);
                entity.getPersistentData().m_128347_("cnt6", saved[2]);
                entity.getPersistentData().m_128347_("cnt1", saved[3]);
                entity.getPersistentData().m_128347_("cnt2", saved[4]);

                // Direct damage on top of the attack procedure
                target.m_6469_(sw.m_269111_().m_269333_((LivingEntity) entity), dmg);
                // Slowness lasts 18 ticks after each hit.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 18, 0, false, false));

                // Knockback is added to the target's own velocity along steer, with length 0.62 +
                // 0.045*speed and 0.12 of lift, about 0.84 at speed 4.81.
                Vec3 kb = steer.m_82490_(0.62 + speed * 0.045).m_82520_(0, 0.12, 0);
                target.m_20256_(target.m_20184_().m_82549_(kb));
                target.f_19864_ = true;
                target.f_19812_ = true;

                // Impact visuals
                sw.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 5, 0.15, 0.15, 0.15, 0.04);
                sw.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 3, 0.12, 0.12, 0.12, 0.06);
                // wasAlive is read before either attack, so the impact sound still plays when this
                // hit kills the target.
                if (wasAlive) sw.m_5594_(null, target.m_20183_(), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.player.attack.strong")),
                        SoundSource.PLAYERS, 0.85f, 1.15f + (float)(speed * 0.02));
                // The hit count appears only in the end log, and the next launch call resets it.
                entity.getPersistentData().m_128347_("naoya_crush_hits", entity.getPersistentData().m_128459_("naoya_crush_hits") + 1.0);

                // Afterimage at each contact
                spawnAfterimage(sw, entity, target.m_20182_().m_82520_(0,0.1,0));
                System.out.println("[NaoyaCrush] TOUCH tick=" + (int)tick + " speed=" + String.format("%.2f", speed) +
                        " target=" + target.m_7755_().getString() + " dmg=" + String.format("%.1f", dmg) + " dist=" + String.format("%.2f", d));
            }
        }

        if (tick % 10.0 == 0) {
            System.out.println("[NaoyaCrush] HOLD tick=" + (int)tick + " speed=" + String.format("%.2f", speed) +
                    " ceDrain=" + String.format("%.2f", ceDrain) + " pos=" + String.format("%.1f,%.1f,%.1f", entity.m_20185_(), entity.m_20186_(), entity.m_20189_()) +
                    " look=" + look);
        }

        // END conditions
        if (entity instanceof Player p) {
            // Sneaking ends the dash only after tick 12, which already meets the tick > 6 part, so
            // a sneak held from the launch of a shifted dash does not end it at once.
            boolean sneaking = p.m_6144_();
            if (sneaking && tick > STAB_TICKS + 2 && tick > 12) shouldEnd = true;
        }

        if (shouldEnd) {
            // Clearing the active flag and the tick makes the next call launch afresh. Hits,
            // previous position and stored speed stay as they are until the launch branch
            // overwrites them.
            entity.getPersistentData().m_128379_("naoya_crush_active", false);
            entity.getPersistentData().m_128347_("naoya_crush_tick", 0.0);
            entity.getPersistentData().m_128473_("naoya_crush_shift");
            entity.getPersistentData().m_128347_("skill", 0.0);
            entity.getPersistentData().m_128347_("cnt5", 0.0);
            // Ending keeps 14 percent of the horizontal velocity, adds a small lift and turns
            // gravity back on.
            entity.m_20256_(new Vec3(dir.f_82479_ * 0.14, 0.06, dir.f_82481_ * 0.14));
            entity.m_20242_(false);
            entity.f_19864_ = true;

            if (entity instanceof LivingEntity living) {
                living.m_6858_(false);
            }
            // Cooldown only at the very end
            if (entity instanceof LivingEntity living) {
                // The cooldown effect lasts 52 ticks after a shifted dash and 36 after a normal
                // one.
                living.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(),
                        isShift ? 52 : 36, 0, false, false));
                living.f_19789_ = 0.0f;
            }

            sw.m_8767_(ParticleTypes.f_123747_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(), 1, 0, 0, 0, 0);
            sw.m_8767_(ParticleTypes.f_123790_, entity.m_20185_(), entity.m_20186_() + 0.6, entity.m_20189_(), 10, 0.24, 0.14, 0.24, 0.04);
            sw.m_5594_(null, entity.m_20183_(), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.wither.shoot")),
                    SoundSource.PLAYERS, 0.62f, 0.72f);
            // Final afterimage
            spawnAfterimage(sw, entity, entity.m_20182_());
            System.out.println("[NaoyaCrush] END tick=" + (int)tick + " hits=" + (int)entity.getPersistentData().m_128459_("naoya_crush_hits") + " maxSpeed=" + String.format("%.2f", speed));
            return;
        }

        entity.getPersistentData().m_128347_("skill", 1912.0);
    }

    /**
     * Scans up to 16 blocks down from the block at the feet and returns the index of the first
     * non-air block plus the height of the feet within their block. For example, feet at y 70.3
     * over a solid block at 68 give 2 + 0.3 = 2.3, and 16.0 means nothing was found in that span.
     */
    private static double getDistFromGround(LevelAccessor world, Entity e) {
        BlockPos p = BlockPos.m_274561_(e.m_20185_(), e.m_20186_(), e.m_20189_());
        for (int i = 0; i < 16; i++) if (!world.m_8055_(p.m_6625_(i)).m_60795_()) return i + (e.m_20186_() - p.m_123342_());
        return 16.0;
    }

    /**
     * Spawns an afterimage at pos that copies the owner's pose and facing, tagged with the owner's
     * UUID and three faction flags. Nothing spawns for a non-living owner or when 40 afterimages
     * already exist within 80 blocks of pos, and any exception is dropped.
     */
    private static void spawnAfterimage(ServerLevel world, Entity owner, Vec3 pos) {
        try {
            if (!(owner instanceof LivingEntity living)) return;
            AABB around = new AABB(pos, pos).m_82400_(80);
            if (world.m_45976_(NaoyaAfterimageEntity.class, around).size() >= MAX_AFTERIMAGES) return;
            NaoyaAfterimageEntity ghost = new NaoyaAfterimageEntity(
                    ModEntities.NAOYA_AFTERIMAGE.get(), world);
            ghost.capturePose(living);
            ghost.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    owner.m_146908_(), owner.m_146909_());
            ghost.getPersistentData().m_128359_("OWNER_UUID", owner.m_20149_());
            ghost.getPersistentData().m_128379_("JujutsuSorcerer", owner.getPersistentData().m_128471_("JujutsuSorcerer"));
            ghost.getPersistentData().m_128379_("CursedSpirit", owner.getPersistentData().m_128471_("CursedSpirit"));
            ghost.getPersistentData().m_128379_("CurseUser", owner.getPersistentData().m_128471_("CurseUser"));
            world.m_7967_(ghost);
        } catch (Exception ignored) {}
    }

    /**
     * Returns true for anything that must be neither a homing target nor hit: null, afterimages,
     * non-pickable entities, entities tagged FRAME_TYPE or AFTERIMAGE_TYPE, entities whose
     * lowercased type text contains one of five substrings, and mobs with AI disabled.
     */
    private static boolean isAfterimage(Entity e) {
        if (e == null) return true;
        if (e instanceof NaoyaAfterimageEntity) return true;
        // Skip non-pickable entities, marked frames/afterimages, attack-effect entity types and AI-less mobs
        if (!e.m_6087_()) return true;
        if (e.getPersistentData().m_128441_("FRAME_TYPE")) return true;
        if (e.getPersistentData().m_128441_("AFTERIMAGE_TYPE")) return true;
        String type = e.m_6095_().toString().toLowerCase();
        if (type.contains("afterimage") || type.contains("frame") ||
                type.contains("attack_strike") || type.contains("dismantle") || type.contains("slash")) return true;
        if (e instanceof Mob mb && mb.m_21525_()) return true;
        return false;
    }

    /**
     * Gives the distance from p to the nearest point on segment a–b by projecting p onto the
     * segment and clamping the parameter to 0..1. Example: a (0,0,0), b (4,0,0) and p (2,1,0) give
     * t 0.5 and distance 1.
     */
    private static double distToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        Vec3 ap = p.m_82546_(a);
        double t = Math.max(0, Math.min(1, ap.m_82526_(ab) / ab.m_82556_()));
        return p.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }
}
