/*
 * Implements a teleport-then-fire ability as a tick-driven state machine kept in each entity's
 * persistent data. execute runs once per cast on the server. It picks a mode from sneaking and the
 * crosshair target, does the first teleport at once, and writes the tpr_ keys: pending flag, tick
 * timer, step, target UUID and start position. onWorldTick must then run every server tick; it
 * scans every entity in the level and hands each pending one to tickNormal or tickShift, which
 * count the timer down and act only at zero. Both paths fire through launchRed, and clearState
 * removes every tpr_ key when a new cast starts or after the shift sequence returns the caster.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.procedures.TechniqueRedProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Teleport then launch Red.
 *
 *   NORMAL:
 *     Target in sight: teleport 3 blocks behind it, otherwise teleport 15 blocks
 *     in look direction → 5-tick delay → Launch Red
 *
 *   SHIFT (sneaking, target in sight):
 *     Teleport 3.5 blocks to one side of the target → 8-tick delay
 *     Step 1: Teleport to the other side of the target → 8-tick delay
 *     Step 2: Teleport 5 blocks above the target → 8-tick delay
 *     Step 3: Launch Red → 4-tick delay
 *     Step 4: Teleport back to origin
 */
public class TeleportRedProcedure {

    // ── constants ───────────────────────────────────────────────────────────
    private static final double SEARCH_RANGE    = 30.0;
    /**
     * All four offsets are in blocks; the side, above and behind offsets are measured from the
     * target's position, the forward one from the caster's.
     */
    private static final double TELEPORT_FWD    = 15.0;
    private static final double SIDE_OFFSET     = 3.5;
    private static final double ABOVE_OFFSET    = 5.0;
    private static final double BEHIND_OFFSET   = 3.0;

    private static final int RED_DELAY          = 5;   // ticks after normal tp
    private static final int STEP_PAUSE         = 8;   // ticks between shift steps
    private static final int RETURN_PAUSE       = 4;   // ticks before going back

    // ─────────────────────────────────────────────────────────────────────────
    // ENTRY POINT
    // ─────────────────────────────────────────────────────────────────────────
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) return;
        // Only the server runs the ability: client-side calls and worlds that are not a
        // ServerLevel return before any state is touched.
        if (world.m_5776_()) return;
        if (!(world instanceof ServerLevel serverLevel)) return;

        // Clear any previous pending state
        clearState(entity);

        boolean shiftMode = entity.m_6144_();

        // ── Find target in crosshair ───────────────────────────────────────
        Entity target = findTargetInSight(serverLevel, entity, SEARCH_RANGE);

        // Sneaking with no target in sight matches neither target branch and ends in the plain
        // forward teleport below.
        if (shiftMode && target != null) {
            // ── SHIFT sequence ──────────────────────────────────────────────
            // Store origin
            entity.getPersistentData().m_128347_("tpr_start_x", entity.m_20185_());
            // The origin is saved before teleportSide moves the caster; step 4 of tickShift reads
            // these three values to bring the caster back.
            entity.getPersistentData().m_128347_("tpr_start_y", entity.m_20186_());
            entity.getPersistentData().m_128347_("tpr_start_z", entity.m_20189_());

            // First side teleport happens now – schedule step 1
            teleportSide(entity, target, true);
            // The coordinates are read after the teleport, so the effect plays at the caster's new
            // position.
            spawnTeleportFX(serverLevel, entity.m_20185_(), entity.m_20186_(), entity.m_20189_());

            entity.getPersistentData().m_128379_("tpr_pending",    true);
            entity.getPersistentData().m_128379_("tpr_shift_mode", true);
            entity.getPersistentData().m_128405_("tpr_step",       1);
            // Step 1 is not run here, because the first side teleport already happened; the timer
            // makes tickShift wait STEP_PAUSE ticks before the opposite-side teleport.
            entity.getPersistentData().m_128405_("tpr_timer",      STEP_PAUSE);
            // The target is stored by UUID and looked up again on later ticks, by which time it
            // may have unloaded or died.
            entity.getPersistentData().m_128362_("tpr_target_uuid", target.m_20148_());

        } else if (target != null) {
            // ── NORMAL: teleport behind target then launch ──────────────────
            teleportBehind(entity, target);
            spawnTeleportFX(serverLevel, entity.m_20185_(), entity.m_20186_(), entity.m_20189_());

            entity.getPersistentData().m_128379_("tpr_pending",   true);
            entity.getPersistentData().m_128405_("tpr_timer",     RED_DELAY);
            entity.getPersistentData().m_128362_("tpr_target_uuid", target.m_20148_());

        } else {
            // ── No target: just teleport forward and launch ─────────────────
            teleportForward(entity, TELEPORT_FWD);
            spawnTeleportFX(serverLevel, entity.m_20185_(), entity.m_20186_(), entity.m_20189_());

            // No target UUID is stored here, so tickNormal fires in whatever direction the caster
            // faces after the forward teleport.
            entity.getPersistentData().m_128379_("tpr_pending", true);
            entity.getPersistentData().m_128405_("tpr_timer",   RED_DELAY);
        }

        // skill is written as 0.0 at the end of every cast path; launchRed sets it to 1.0 only
        // around its own call.
        entity.getPersistentData().m_128347_("skill", 0.0);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Per tick: process delayed sequences
    // ─────────────────────────────────────────────────────────────────────────
    public static void onWorldTick(LevelAccessor world) {
        // Must run once per server tick for each level so that the delay constants count ticks;
        // entities without the tpr_pending key read as false and are skipped.
        if (world.m_5776_()) return;
        if (!(world instanceof ServerLevel serverLevel)) return;

        for (Entity entity : serverLevel.m_8583_()) {
            if (entity == null) continue;
            if (!entity.getPersistentData().m_128471_("tpr_pending")) continue;

            // tpr_shift_mode is written only in the sneaking branch of execute, so a missing key
            // selects the normal path.
            boolean shiftMode = entity.getPersistentData().m_128471_("tpr_shift_mode");

            if (shiftMode) {
                tickShift(serverLevel, entity);
            } else {
                tickNormal(serverLevel, entity);
            }
        }
    }

    // ── Normal: count down then launch ───────────────────────────────────────
    private static void tickNormal(ServerLevel world, Entity entity) {
        // The timer is decremented before anything fires, so a stored 5 takes five calls to reach
        // 0 and the launch happens on the sixth; a missing timer reads 0 and fires on the first
        // call.
        int timer = entity.getPersistentData().m_128451_("tpr_timer");
        if (timer > 0) {
            entity.getPersistentData().m_128405_("tpr_timer", timer - 1);
            return;
        }

        // Clearing the pending flag before launching means onWorldTick skips this entity on every
        // later tick.
        entity.getPersistentData().m_128379_("tpr_pending", false);

        // Face target then fire
        if (entity.getPersistentData().m_128403_("tpr_target_uuid")) {
            Entity target = world.m_8791_(
                    entity.getPersistentData().m_128342_("tpr_target_uuid"));
            // If the target unloaded or died, the caster keeps its current facing and still fires.
            if (target != null && target.m_6084_()) {
                faceEntity(entity, target);
            }
            entity.getPersistentData().m_128473_("tpr_target_uuid");
        }

        launchRed(world, entity);
    }

    // ── Shift: step machine ──────────────────────────────────────────────────
    private static void tickShift(ServerLevel world, Entity entity) {
        // Same countdown as tickNormal: a stored STEP_PAUSE of 8 gives eight idle calls, and the
        // step runs on the ninth.
        int timer = entity.getPersistentData().m_128451_("tpr_timer");
        if (timer > 0) {
            entity.getPersistentData().m_128405_("tpr_timer", timer - 1);
            return;
        }

        int step = entity.getPersistentData().m_128451_("tpr_step");
        Entity target = null;
        if (entity.getPersistentData().m_128403_("tpr_target_uuid")) {
            target = world.m_8791_(
                    entity.getPersistentData().m_128342_("tpr_target_uuid"));
            // A dead target is treated like a missing one, so the teleport parts of the steps
            // below are skipped.
            if (target != null && !target.m_6084_()) target = null;
        }

        switch (step) {
            // ── Step 1: teleport to the other side of the target ───────────
            case 1:
                // Without a target the caster stays where it is, but the effect still plays and
                // the step still advances, so the sequence keeps moving through to step 4.
                if (target != null) {
                    teleportSide(entity, target, false);
                }
                spawnTeleportFX(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
                entity.getPersistentData().m_128405_("tpr_step",  2);
                entity.getPersistentData().m_128405_("tpr_timer", STEP_PAUSE);
                break;

            // ── Step 2: teleport 5 blocks above ────────────────────────────
            case 2:
                if (target != null) {
                    teleportAbove(entity, target);
                }
                spawnTeleportFX(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
                entity.getPersistentData().m_128405_("tpr_step",  3);
                entity.getPersistentData().m_128405_("tpr_timer", STEP_PAUSE);
                break;

            // ── Step 3: face target and launch Red ─────────────────────────
            case 3:
                if (target != null) {
                    faceEntityDownward(entity, target);
                }
                // launchRed does not need the target, so step 3 fires even when the target is
                // gone, just without re-aiming.
                launchRed(world, entity);
                entity.getPersistentData().m_128405_("tpr_step",  4);
                entity.getPersistentData().m_128405_("tpr_timer", RETURN_PAUSE);
                break;

            // ── Step 4: return to origin ────────────────────────────────────
            case 4: {
                double sx = entity.getPersistentData().m_128459_("tpr_start_x");
                double sy = entity.getPersistentData().m_128459_("tpr_start_y");
                double sz = entity.getPersistentData().m_128459_("tpr_start_z");

                // The return uses the start coordinates stored by execute rather than a ground
                // search, so the caster lands exactly where the cast began.
                doTeleport(entity, sx, sy, sz);
                // clearState after the return removes the pending flag, so onWorldTick no longer
                // picks this entity up.
                spawnTeleportFX(world, sx, sy, sz);

                // Clean up
                clearState(entity);
                break;
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // TELEPORT HELPERS
    // ─────────────────────────────────────────────────────────────────────────

    /** Teleport 3.5 blocks to the right/left of the target */
    private static void teleportSide(Entity caster, Entity target, boolean right) {
        // Horizontal direction perpendicular to the target's look direction
        Vec3 look    = target.m_20154_().m_82541_();
        // The vector (-lz, 0, lx) is the look direction turned 90 degrees in the horizontal plane.
        // Normalizing it again keeps the offset at 3.5 blocks however far the target looks up or
        // down. Example: look (0, 0, 1) gives side (-1, 0, 0), so right places the caster at
        // target x - 3.5 and left at x + 3.5.
        Vec3 side    = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_();
        if (!right) side = side.m_82490_(-1);

        double tx = target.m_20185_() + side.f_82479_ * SIDE_OFFSET;
        // Only the height comes from findGround, which starts at the target's feet level, so the
        // caster lands on the surface beside the target.
        double ty = findGround(caster.m_9236_(),
                target.m_20185_() + side.f_82479_ * SIDE_OFFSET,
                target.m_20186_(),
                target.m_20189_() + side.f_82481_ * SIDE_OFFSET);
        double tz = target.m_20189_() + side.f_82481_ * SIDE_OFFSET;

        doTeleport(caster, tx, ty, tz);
        faceEntity(caster, target);
    }

    /** Teleport 5 blocks above the target */
    private static void teleportAbove(Entity caster, Entity target) {
        double tx = target.m_20185_();
        // No ground search is done here: the caster is placed 5 blocks above the target's feet,
        // usually in mid-air.
        double ty = target.m_20186_() + ABOVE_OFFSET;
        double tz = target.m_20189_();

        doTeleport(caster, tx, ty, tz);
        faceEntityDownward(caster, target);
    }

    /** Teleport 3 blocks behind the target */
    private static void teleportBehind(Entity caster, Entity target) {
        // The full 3D look vector is used, so the horizontal distance shrinks with the target's
        // pitch. A target looking 60 degrees down has its horizontal components scaled by 0.5, and
        // the caster lands 1.5 blocks behind instead of 3.
        Vec3 look = target.m_20154_().m_82541_();
        double tx = target.m_20185_() - look.f_82479_ * BEHIND_OFFSET;
        double ty = findGround(caster.m_9236_(),
                target.m_20185_() - look.f_82479_ * BEHIND_OFFSET,
                target.m_20186_(),
                target.m_20189_() - look.f_82481_ * BEHIND_OFFSET);
        double tz = target.m_20189_() - look.f_82481_ * BEHIND_OFFSET;

        doTeleport(caster, tx, ty, tz);
        faceEntity(caster, target);
    }

    /** Teleport N blocks in the look direction */
    private static void teleportForward(Entity caster, double distance) {
        // The ground search starts 15 blocks along the 3D look ray. Looking 30 degrees down, it
        // starts 7.5 blocks below the caster's feet, while x and z move about 13 blocks
        // horizontally.
        Vec3 look = caster.m_20154_();
        double tx = caster.m_20185_() + look.f_82479_ * distance;
        double ty = findGround(caster.m_9236_(),
                caster.m_20185_() + look.f_82479_ * distance,
                caster.m_20186_() + look.f_82480_ * distance,
                caster.m_20189_() + look.f_82481_ * distance);
        double tz = caster.m_20189_() + look.f_82481_ * distance;

        doTeleport(caster, tx, ty, tz);
    }

    /** Perform the actual teleport */
    private static void doTeleport(Entity entity, double x, double y, double z) {
        // For a server player the new position is also sent over its connection with the current
        // rotation, so the client view follows the move made on the server.
        entity.m_6021_(x, y, z);
        if (entity instanceof ServerPlayer player) {
            player.f_8906_.m_9774_(x, y, z, player.m_146908_(), player.m_146909_());
        }
    }

    /** Simple ground-finder: climb out of terrain, then scan down */
    private static double findGround(Level world, double x, double startY, double z) {
        // Example: starting at y 64 inside a solid block with air at 65, the climb stops at 65.
        // The scan then sees air at 65 and solid at 64, and returns 65.0. Starting in open air at
        // 64 with the first solid block at 61 returns 62.0.
        BlockPos base = BlockPos.m_274561_(x, startY, z);
        // A start inside terrain first climbs to the lowest free block above it.
        while (!world.m_8055_(base).m_60795_() && base.m_123342_() < world.m_151558_())
            base = base.m_7494_();
        // The downward scan checks at most 10 blocks. If all of them are air, the start height is
        // returned unrounded.
        for (int i = 0; i < 10; i++) {
            if (!world.m_8055_(base).m_60795_()) {
                return base.m_123342_() + 1.0;
            }
            base = base.m_7495_();
        }
        return startY; // fallback: keep current y
    }

    // ─────────────────────────────────────────────────────────────────────────
    // LAUNCH RED
    // ─────────────────────────────────────────────────────────────────────────
    private static void launchRed(ServerLevel world, Entity entity) {
        // These keys are written to the caster's persistent data just before TechniqueRedProcedure
        // runs at the caster's position. skill is set back to 0.0 right after, so it is 1.0 only
        // during that call.
        entity.getPersistentData().m_128347_("cnt6",  5.0);
        entity.getPersistentData().m_128347_("cnt1",  0.0);
        entity.getPersistentData().m_128347_("cnt2",  0.0);
        entity.getPersistentData().m_128379_("PRESS_Z",   true);
        entity.getPersistentData().m_128347_("skill", 1.0);

        TechniqueRedProcedure.execute(world,
                entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);

        entity.getPersistentData().m_128347_("skill", 0.0);

        // Particles are spawned after the call, 1 block above the caster's feet.
        world.m_8767_(ParticleTypes.f_123797_,
                entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(),
                20, 0.5, 0.5, 0.5, 0.1);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // LOOK HELPERS
    // ─────────────────────────────────────────────────────────────────────────
    private static void faceEntity(Entity caster, Entity target) {
        // Yaw is atan2(dz, dx) minus 90 degrees: a target due +z gives 90 - 90 = 0, and one due +x
        // gives -90. Setting the previous yaw as well removes interpolation from the old facing;
        // pitch is left unchanged.
        double dx   = target.m_20185_() - caster.m_20185_();
        double dz   = target.m_20189_() - caster.m_20189_();
        float yaw   = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        caster.m_146922_(yaw);
        caster.f_19859_ = yaw;
        if (caster instanceof ServerPlayer p) {
            p.f_8906_.m_9774_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), yaw, p.m_146909_());
        }
    }

    /**
     * Works like faceEntity but also sets pitch from the height difference. Directly above the
     * target, where teleportAbove places the caster, dx and dz are 0. So yaw is atan2(0, 0) - 90 =
     * -90, and pitch is -atan2(-5, 0) = 90, straight down.
     */
    private static void faceEntityDownward(Entity caster, Entity target) {
        double dx    = target.m_20185_() - caster.m_20185_();
        double dy    = target.m_20186_() - caster.m_20186_();
        double dz    = target.m_20189_() - caster.m_20189_();
        float yaw    = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        float pitch  = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx*dx + dz*dz)));
        caster.m_146922_(yaw);
        caster.m_146926_(pitch);
        caster.f_19859_ = yaw;
        caster.f_19860_ = pitch;
        if (caster instanceof ServerPlayer p) {
            p.f_8906_.m_9774_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), yaw, pitch);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // FIND TARGET IN CROSSHAIR
    // ─────────────────────────────────────────────────────────────────────────
    private static Entity findTargetInSight(ServerLevel world, Entity viewer, double range) {
        // Picks the nearest living non-player entity whose bounding box, grown by 0.5 on each
        // side, is crossed by the ray running 30 blocks from the eye along the look direction.
        Vec3 eye  = viewer.m_146892_();
        Vec3 look = viewer.m_20154_().m_82541_();
        Vec3 end  = eye.m_82549_(look.m_82490_(range));

        // The search box spans the ray's start and end plus 2 blocks of margin, so only entities
        // near the ray are tested.
        AABB box = new AABB(
                Math.min(eye.f_82479_, end.f_82479_) - 2,
                Math.min(eye.f_82480_, end.f_82480_) - 2,
                Math.min(eye.f_82481_, end.f_82481_) - 2,
                Math.max(eye.f_82479_, end.f_82479_) + 2,
                Math.max(eye.f_82480_, end.f_82480_) + 2,
                Math.max(eye.f_82481_, end.f_82481_) + 2
        );

        Entity closest = null;
        double closestDistSq = Double.MAX_VALUE;

        for (Entity e : world.m_45976_(Entity.class, box)) {
            if (e == viewer) continue;
            if (!(e instanceof LivingEntity)) continue;
            if (e instanceof Player) continue;
            if (!e.m_6084_()) continue;

            AABB eb = e.m_20191_().m_82400_(0.5);
            if (eb.m_82371_(eye, end).isPresent()) {
                // Distance is the squared distance from the eye to the entity's feet position, and
                // the smallest wins; on a tie the first one found is kept.
                double dSq = eye.m_82557_(e.m_20182_());
                if (dSq < closestDistSq) {
                    closestDistSq = dSq;
                    closest = e;
                }
            }
        }
        return closest;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // FX
    // ─────────────────────────────────────────────────────────────────────────
    private static void spawnTeleportFX(ServerLevel world, double x, double y, double z) {
        // Each call spawns 25 particles 1 block above the given point and looks the sound up again
        // by its id. If the sound is not registered, it is skipped and only the particles show.
        world.m_8767_(ParticleTypes.f_123797_, x, y + 1.0, z, 25, 0.4, 0.5, 0.4, 0.12);
        @SuppressWarnings("unchecked")
        SoundEvent snd = net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS
                .getValue(new ResourceLocation("jujutsufaith", "redteleport"));
        if (snd != null) {
            // A null player argument means no player is excluded from hearing the sound.
            world.m_5594_(
                    null,
                    BlockPos.m_274561_(x, y, z),
                    snd,
                    SoundSource.PLAYERS,
                    1.0F,
                    1.0F
            );
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // STATE CLEANUP
    // ─────────────────────────────────────────────────────────────────────────
    private static void clearState(Entity entity) {
        // Removing a key that is absent does nothing, so this also works at the start of execute
        // when no sequence is pending.
        entity.getPersistentData().m_128473_("tpr_pending");
        entity.getPersistentData().m_128473_("tpr_timer");
        entity.getPersistentData().m_128473_("tpr_target_uuid");
        entity.getPersistentData().m_128473_("tpr_shift_mode");
        entity.getPersistentData().m_128473_("tpr_step");
        entity.getPersistentData().m_128473_("tpr_start_x");
        entity.getPersistentData().m_128473_("tpr_start_y");
        entity.getPersistentData().m_128473_("tpr_start_z");
    }
}
