package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.AIBlueProcedure;
import net.mcreator.jujutsufaith.procedures.GravityTerrainTearHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.Vec3;

/**
 * MIXIN: Black hole lifetime and visuals on AIBlueProcedure.
 *
 *   - Holds cnt1 at SURVIVE_CNT1 while the hole is younger than
 *     TOTAL_LIFETIME_TICKS, extending how long it survives.
 *   - Tears terrain around the hole and sucks it in via GravityTerrainTearHelper.
 *   - Periodic shockwaves and particle rings while the hole lives.
 *   - One once-only finale when the hole is removed, which also clears the
 *     owner's black hole flags.
 */
@org.spongepowered.asm.mixin.Mixin(value = AIBlueProcedure.class, remap = false)
public class YukiBlackHoleBlockPhysicsMixin {

    // 30 seconds at 20 ticks per second.
    private static final int TOTAL_LIFETIME_TICKS = 20 * 30;
    // cnt1 is held at this value while the hole is younger than TOTAL_LIFETIME_TICKS.
    private static final double SURVIVE_CNT1 = 32;

    // Visual cadences (ticks).
    private static final int TEAR_INTERVAL = 8;     // terrain debris torn into suck
    /**
     * Age 0 is a multiple of every interval, so on the first tick of age 0 tearing, the shockwave
     * and the shell all fire together.
     */
    private static final int SHOCK_INTERVAL = 30;   // periodic devouring shockwave
    private static final int SPIRAL_INTERVAL = 6;   // accretion-disc ring rotation

    /**
     * Neither constant is read in this class.
     */
    private static final int CLUSTER_SIZE = 10;
    private static final int MAX_BATCHES = 6;
    // Distance range from the hole at which terrain is torn.
    private static final double TEAR_MIN_DIST = 18.0;
    /**
     * Tear spots are chosen uniformly between 18 and 35 blocks out, beyond the 23-block particle
     * disc's inner side.
     */
    private static final double TEAR_MAX_DIST = 35.0;

    /**
     * Records the black hole's age (from cnt1, or one past the stored age once cnt1
     * is clamped) before the procedure runs and clamps cnt1 while the hole is
     * younger than TOTAL_LIFETIME_TICKS.
     */
    @org.spongepowered.asm.mixin.injection.Inject(method = "execute", at = @org.spongepowered.asm.mixin.injection.At(
            "HEAD"), remap = false)
    private static void extendBlackHoleLifetime(net.minecraft.world.level.LevelAccessor world, double x, double y,
            double z, net.minecraft.world.entity.Entity entity, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // AIBlueProcedure also runs for other entities; only black holes get the lifetime clamp.
        if (!(entity instanceof net.mcreator.jujutsucraft.entity.BlackHoleEntity))
            return;
        // Client-side calls never touch the persistent NBT.
        if (entity.m_9236_().m_5776_())
            return;

        net.minecraft.nbt.CompoundTag data = entity.getPersistentData();
        // A missing cnt1 reads as 0.
        double cnt1 = data.m_128459_("cnt1");
        int age = (int) Math.round(cnt1);
        if (data.m_128441_("jf_bh_age"))
            age = Math.max(age, data.m_128451_("jf_bh_age") + 1);
        // The age is stored before clamping, so the TAIL hook sees the true age rather than
        // the clamped 32.
        data.m_128405_("jf_bh_age", age);

        // Expand the in-progress lifetime by clamping cnt1.
        if (age < TOTAL_LIFETIME_TICKS && cnt1 > SURVIVE_CNT1)
            data.m_128347_("cnt1", SURVIVE_CNT1);
    }

    /**
     * Visuals + finale on AIBlueProcedure (black hole entity). TAIL → runs after
     * the upstream tick.
     */
    @org.spongepowered.asm.mixin.injection.Inject(method = "execute", at = @org.spongepowered.asm.mixin.injection.At(
            "TAIL"), remap = false)
    private static void blackHoleVisuals(net.minecraft.world.level.LevelAccessor world, double x, double y, double z,
            net.minecraft.world.entity.Entity entity, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // Same checks as HEAD, plus a ServerLevel requirement because the particle and sound calls
        // need one.
        if (!(entity instanceof net.mcreator.jujutsucraft.entity.BlackHoleEntity))
            return;
        if (!(world instanceof net.minecraft.server.level.ServerLevel serverLevel))
            return;
        if (entity.m_9236_().m_5776_())
            return;

        net.minecraft.nbt.CompoundTag data = entity.getPersistentData();
        // Reads 0 if the HEAD hook stored nothing, which triggers every age-0 branch below.
        int age = data.m_128451_("jf_bh_age"); // age recorded at HEAD

        // Captured before the finale, so the finale plays where the hole was removed.
        net.minecraft.world.phys.Vec3 pos = entity.m_20182_();

        // ── Once-only finale when the hole is removed ──────────────────────────
        // jf_bh_finale_done makes it strictly once.
        if (entity.m_213877_() && !data.m_128471_("jf_bh_finale_done")) {
            // Set before the finale so repeated TAIL calls on the removed entity never replay it.
            data.m_128379_("jf_bh_finale_done", true);
            playFinale(serverLevel, entity, pos);
            // Clear the owner's black hole flags.
            clearOwnerState(serverLevel, data);
            // Returns so no periodic effects run after the finale.
            return;
        }

        // Hole width scales the shockwave radius.
        double width = entity.m_20205_();

        // ── Terrain suck — torn debris floating INTO the hole ──────────────────
        if (age % TEAR_INTERVAL == 0) {
            // A handful of clusters at a ring of azimuths around the hole, each torn
            // and pulled toward pos.
            int spokes = 6;
            // A random starting angle keeps successive tears from hitting the same six spots.
            double baseAngle = Math.random() * Math.PI * 2;
            for (int k = 0; k < spokes; k++) {
                // Each spoke spreads 60° apart with up to ±0.175 rad of jitter.
                double angle = baseAngle + k * (Math.PI * 2 / spokes) + (Math.random() - 0.5) * 0.35;
                double dist = TEAR_MIN_DIST + Math.random() * (TEAR_MAX_DIST - TEAR_MIN_DIST);
                Vec3 tearSpot = new Vec3(pos.f_82479_ + Math.cos(angle) * dist, pos.f_82480_
                        + (Math.random() - 0.5) * 4.0, pos.f_82481_ + Math.sin(angle) * dist);
                // Cluster radius is between 4.5 and 7.5, pulled toward the hole centre.
                GravityTerrainTearHelper.tearTerrainIntoSuck(serverLevel, tearSpot, 4.5
                        + Math.random() * 3.0, pos, 2, 8);
                // Particle accompaniment at each tear spot.
                serverLevel.m_8767_(ParticleTypes.f_123759_, tearSpot.f_82479_,
                        tearSpot.f_82480_ + 0.3, tearSpot.f_82481_, 3, 0.2, 0.1, 0.2, 0.02);
            }
            // Accretion disc — a flat ring of particles around the hole.
            for (int i = 0; i < 18; i++) {
                // 18 points 20° apart on a fixed 23-block ring, independent of the hole's width.
                double a = i * (Math.PI * 2 / 18);
                double r = 23.0;
                serverLevel.m_8767_(ParticleTypes.f_123762_, pos.f_82479_ + Math.cos(a)
                        * r, pos.f_82480_ + 0.15, pos.f_82481_ + Math.sin(a) * r, 1, 0.08, 0.05,
                        0.08, 0.01);
            }
        }

        // ── Periodic devouring shockwave ──────────────────────────────────────
        if (age % SHOCK_INTERVAL == 0) {
            // Example: width 4 gives 10 + 6 = 16 blocks.
            double burstRadius = 10.0 + width * 1.5; // follows the hole's width
            GravityTerrainTearHelper.tearTerrainDebris(serverLevel, pos, burstRadius, 8, 60, 8);
            // Pulse particles + sound cues.
            serverLevel
                    .m_8767_(ParticleTypes.f_123812_, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                            1, 0, 0, 0, 0);
            // Particle spread is flattened vertically to 0.6 of the radius.
            serverLevel.m_8767_(ParticleTypes.f_123765_, pos.f_82479_, pos.f_82480_,
                    pos.f_82481_, 40, burstRadius, burstRadius * 0.6, burstRadius, 0.4);
            serverLevel
                    .m_5594_(
                            null,
                            net.minecraft.core.BlockPos.m_274446_(pos),
                            SoundEvents.f_11913_,
                            net.minecraft.sounds.SoundSource.HOSTILE, 2.5f, 0.5f);
            serverLevel
                    .m_5594_(
                            null,
                            net.minecraft.core.BlockPos.m_274446_(pos),
                            SoundEvents.f_215776_,
                            net.minecraft.sounds.SoundSource.HOSTILE, 3.0f, 0.3f);
        }

        // ── Rotating particle shell around the hole ─────────────────────────────
        if (age % SPIRAL_INTERVAL == 0) {
            // Six radii from 2.0 to 6.0 step 0.8, each used by four particles; the angle advances
            // with age so the shell turns between firings.
            for (int i = 0; i < 24; i++) {
                double angle = age * 0.25 + i * (Math.PI / 12);
                double shellRadius = 2.0 + (i % 6) * 0.8;
                serverLevel.m_8767_(ParticleTypes.f_123760_, pos.f_82479_ + Math.cos(angle)
                        * shellRadius, pos.f_82480_ + Math.sin(angle * 0.5) * 1.5, pos.f_82481_
                        + Math.sin(angle) * shellRadius, 1, 0.0, 0.0, 0.0, 0.01);
            }
            // Sparks around the hole.
            serverLevel.m_8767_(ParticleTypes.f_123746_, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    6, 8.0, 6.0, 8.0, 0.15);
        }
    }

    /**
     * Final explosion when the hole is removed: terrain debris, particle rings and
     * layered sounds, scaled by the hole's width.
     */
    private static void playFinale(
            net.minecraft.server.level.ServerLevel serverLevel,
            net.minecraft.world.entity.Entity hole,
            net.minecraft.world.phys.Vec3 pos) {
        // Example: width 4 gives a finale radius of 18, wider than the periodic shockwave's 16.
        double width = hole.m_20205_();
        double radius = 10.0 + width * 2.0;
        GravityTerrainTearHelper.tearTerrainDebris(
                serverLevel,
                pos,
                radius,
                16,
                90,
                10);

        // Large expanding explosion field + energy sparks.
        for (int i = 0; i < 4; i++)
            serverLevel.m_8767_(ParticleTypes.f_123812_, pos.f_82479_, pos.f_82480_,
                    pos.f_82481_, 1, 0, 0, 0, 0);
        // Six concentric rings at 3, 6 … 18 blocks, each with 20 points 18° apart.
        for (int ring = 1; ring <= 6; ring++) {
            for (int i = 0; i < 20; i++) {
                double angle = i * (Math.PI / 10);
                serverLevel.m_8767_(ParticleTypes.f_123813_, pos.f_82479_ + Math.cos(angle)
                        * ring * 3.0, pos.f_82480_ + 0.5, pos.f_82481_ + Math.sin(angle) * ring
                        * 3.0, 1, 0.1, 0.2, 0.1, 0.0);
            }
        }
        serverLevel.m_8767_(ParticleTypes.f_123747_, pos.f_82479_, pos.f_82480_,
                pos.f_82481_, 8, 1.0, 1.0, 1.0, 0.0);
        // Particle envelope over the whole radius.
        serverLevel.m_8767_(ParticleTypes.f_123765_, pos.f_82479_, pos.f_82480_,
                pos.f_82481_, 120, radius, radius * 0.8, radius, 0.5);

        // Layered blast sound for cinematic finale.
        serverLevel.m_5594_(
                null,
                net.minecraft.core.BlockPos.m_274446_(pos),
                SoundEvents.f_12556_,
                net.minecraft.sounds.SoundSource.HOSTILE,
                6.0f,
                0.4f);
        serverLevel.m_5594_(
                null,
                net.minecraft.core.BlockPos.m_274446_(pos),
                SoundEvents.f_11913_,
                net.minecraft.sounds.SoundSource.HOSTILE,
                6.0f,
                0.5f);
    }

    /**
     * Reset the owner's black hole flags (jf_bh_active, blackhole_used) after the
     * hole is removed. Reads OWNER_UUID stored on the hole.
     */
    private static void clearOwnerState(
            net.minecraft.server.level.ServerLevel serverLevel,
            net.minecraft.nbt.CompoundTag data) {
        // A missing tag reads as empty, and then nothing is cleared.
        String ownerUuid = data.m_128461_("OWNER_UUID");
        if (ownerUuid.isEmpty())
            return;
        try {
            // Only owners loaded in this same ServerLevel are found; an owner elsewhere keeps its
            // flags set.
            net.minecraft.world.entity.Entity owner = serverLevel.m_8791_(java.util.UUID
                    .fromString(ownerUuid));
            if (owner != null) {
                // Clearing both flags lets the owner be forced to cast the black hole again by the
                // HEAD guard in the guaranteed mixin.
                owner.getPersistentData().m_128379_("jf_bh_active", false);
                owner.getPersistentData().m_128379_("blackhole_used", false);
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

}
