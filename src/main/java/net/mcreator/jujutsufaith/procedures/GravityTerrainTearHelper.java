/*
 * Turns a disc of ground around a point into moving BlockPhysicsEntity clusters. Each public
 * method follows the same pipeline: findGroundY drops the center onto the ground, and
 * selectSurfaceBlocks picks top blocks in a circle using crack noise. The list is then shuffled
 * and cut into consecutive slices of clusterSize positions, and each slice becomes one entity
 * through BlockPhysicsEntity.ofBlocks. The methods differ in the caps they apply and in the
 * velocity, spin, orbit, suck or debris settings given to each cluster. One shared Random drives
 * the shuffling, the noise construction and every per-cluster random value.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.mcreator.jujutsufaith.entity.BlockPhysicsEntity;
import net.mcreator.jujutsufaith.util.Noise;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Terrain Tear Helper — scans the ground around a center point and spawns
 * surface-block chunks as BlockPhysicsEntity clusters with a launch velocity.
 */
public class GravityTerrainTearHelper {

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private GravityTerrainTearHelper() {}

    /**
     * Shared by every call, so the values one call draws depend on how many were consumed before
     * it.
     */
    private static final Random RNG = new Random();
    /**
     * Positions per cluster for the overloads that take no clusterSize.
     */
    private static final int BATCH_SIZE = 5;     // default cluster size for BlockPhysicsEntity
    /**
     * Caps tearTerrainIntoOrbit directly and tearTerrainDebris through Math.min;
     * gatherTerrainClusters and tearTerrainIntoSuck use only their caller's limit.
     */
    private static final int MAX_BATCHES = 30;    // hard cap of clusters per tear call
    /**
     * Checked only in tearTerrainIntoOrbit's loop condition, against the number of clusters
     * spawned.
     */
    private static final int MAX_TOTAL = 200;     // absolute hard cap

    /**
     * Tear terrain INTO orbit around a target point (pull phase).
     * Crack-noise carving keeps a realistic shattered ground; debris is
     * launched toward the orbit point and then kept in orbit around it.
     */
    public static int tearTerrainIntoOrbit(ServerLevel level, Vec3 center, double radius,
                                            Vec3 orbitCenter, int orbitTicks, int debrisLifeTicks) {
        // Passing BATCH_SIZE means each orbit cluster holds up to 5 positions.
        return tearTerrainIntoOrbit(level, center, radius, orbitCenter, orbitTicks, debrisLifeTicks, BATCH_SIZE);
    }

    public static int tearTerrainIntoOrbit(ServerLevel level, Vec3 center, double radius,
                                            Vec3 orbitCenter, int orbitTicks, int debrisLifeTicks,
                                            int clusterSize) {
        // Arguments follow findGroundY's (x, z, fromY) order; the tear center keeps the caller's
        // horizontal position but sits at the ground height found.
        double groundY = findGroundY(level, center.f_82479_, center.f_82481_, center.f_82480_);
        Vec3 tearCenter = new Vec3(center.f_82479_, groundY, center.f_82481_);
        BlockPos centerPos = BlockPos.m_274446_(tearCenter);

        // A new noise object is built from the shared Random on each call, so each tear gets its
        // own crack pattern.
        Noise crackNoise = new Noise(RNG, 4);
        List<BlockPos> surfaceBlocks = selectSurfaceBlocks(level, centerPos, radius, crackNoise);
        // With no qualifying blocks the call returns before any sound or particles.
        if (surfaceBlocks.isEmpty()) return 0;
        // Slices are taken in list order after this, so shuffling makes each cluster a random
        // scatter of selected positions rather than a run of neighbours.
        Collections.shuffle(surfaceBlocks, RNG);

        int spawned = 0;
        // Clusters are consecutive slices: with 23 positions and clusterSize 5 the slices are 0–4,
        // 5–9, 10–14, 15–19 and 20–22, the last holding 3. clusterSize must be positive for i to
        // advance.
        for (int i = 0; i < surfaceBlocks.size() && spawned < MAX_BATCHES && spawned < MAX_TOTAL; i += clusterSize) {
            List<BlockPos> cluster = new ArrayList<>();
            for (int j = 0; j < clusterSize && i + j < surfaceBlocks.size(); j++)
                cluster.add(surfaceBlocks.get(i + j));
            if (cluster.isEmpty()) continue;

            BlockPhysicsEntity bp = BlockPhysicsEntity.ofBlocks(level, cluster);
            // When ofBlocks returns null the slice is skipped and not counted toward the cap.
            if (bp == null) continue;

            // Launch toward the orbit point.
            Vec3 toOrbit = orbitCenter.m_82546_(bp.m_20182_()).m_82541_();
            // Initial speed along the unit direction to the orbit point lies between 0.6 and 1.4.
            double speed = 0.6 + RNG.nextDouble() * 0.8;
            bp.m_20256_(toOrbit.m_82490_(speed));

            // Orbit around the target point.
            bp.setOrbitCenter(orbitCenter);
            bp.setPullTarget(orbitCenter);
            // The three orbit values are drawn from [2, 7), [0, 2π) and [0.02, 0.06), so each
            // cluster gets its own setting.
            bp.setOrbitParams(2.0 + RNG.nextDouble() * 5.0, RNG.nextDouble() * Math.PI * 2, 0.02 + RNG.nextDouble() * 0.04);
            // Each rotation axis gets a value in [-5, 5).
            bp.setRotationSpeed((RNG.nextFloat() - 0.5F) * 10f,
                                (RNG.nextFloat() - 0.5F) * 10f,
                                (RNG.nextFloat() - 0.5F) * 10f);
            bp.setDebrisMode(debrisLifeTicks, orbitTicks);
            bp.setRestoreOnExpiry(true);
            spawned++;
            if (spawned >= MAX_BATCHES) break;
        }
        // One sound and one particle burst per call at the ground center; the particle spread on
        // the horizontal axes is 0.3 times the radius, e.g. 1.5 for radius 5.
        if (spawned > 0) {
            level.m_5594_(null, centerPos, SoundEvents.f_12558_, SoundSource.PLAYERS, 1.2f, 0.6f);
            level.m_8767_(ParticleTypes.f_123813_,
                    tearCenter.f_82479_, tearCenter.f_82480_ + 0.5, tearCenter.f_82481_,
                    3, radius * 0.3, 0.3, radius * 0.3, 0.02);
        }
        // Counts clusters, not blocks, and never exceeds MAX_BATCHES.
        return spawned;
    }

    /**
     * Tear terrain AS DEBRIS (collapse / explode phase). Spawns rubble blocks
     * already moving OUTWARD with a vertical kick.
     */
    public static int tearTerrainDebris(ServerLevel level, Vec3 center, double radius,
                                          int maxBatches, int debrisLifeTicks) {
        // Passing BATCH_SIZE gives up to 5 positions per debris cluster.
        return tearTerrainDebris(level, center, radius, maxBatches, debrisLifeTicks, BATCH_SIZE);
    }

    public static int tearTerrainDebris(ServerLevel level, Vec3 center, double radius,
                                          int maxBatches, int debrisLifeTicks,
                                          int clusterSize) {
        double groundY = findGroundY(level, center.f_82479_, center.f_82481_, center.f_82480_);
        Vec3 tearCenter = new Vec3(center.f_82479_, groundY, center.f_82481_);
        BlockPos centerPos = BlockPos.m_274446_(tearCenter);

        Noise crackNoise = new Noise(RNG, 4);
        List<BlockPos> surfaceBlocks = selectSurfaceBlocks(level, centerPos, radius, crackNoise);
        if (surfaceBlocks.isEmpty()) return 0;
        Collections.shuffle(surfaceBlocks, RNG);

        int spawned = 0;
        // maxBatches can lower the limit but never raise it: 50 gives 30, while 0 or less spawns
        // nothing.
        int cap = Math.min(MAX_BATCHES, maxBatches);
        for (int i = 0; i < surfaceBlocks.size() && spawned < cap; i += clusterSize) {
            List<BlockPos> cluster = new ArrayList<>();
            for (int j = 0; j < clusterSize && i + j < surfaceBlocks.size(); j++)
                cluster.add(surfaceBlocks.get(i + j));
            if (cluster.isEmpty()) continue;
            BlockPhysicsEntity bp = BlockPhysicsEntity.ofBlocks(level, cluster);
            if (bp == null) continue;
            // Outward from centre of tear with random vertical kick.
            Vec3 dir = bp.m_20182_().m_82546_(tearCenter);
            // Direction runs from the tear center out to the cluster.
            double dist = dir.m_82553_();
            // A cluster within 0.1 of the center has no usable outward direction, so a random
            // horizontal one is used instead.
            if (dist > 0.1) dir = dir.m_82541_();
            else dir = new Vec3(RNG.nextDouble() - 0.5, 0.0, RNG.nextDouble() - 0.5).m_82541_();
            // The two outward components are each scaled by a separate draw between 0.6 and 1.6,
            // and the vertical kick of 0.7 to 1.9 is independent of the direction.
            bp.m_20334_(dir.f_82479_ * (0.6 + RNG.nextDouble() * 1.0),
                        0.7 + RNG.nextDouble() * 1.2,
                        dir.f_82481_ * (0.6 + RNG.nextDouble() * 1.0));
            // Debris spins faster than orbit clusters, with each axis in [-12.5, 12.5).
            bp.setRotationSpeed((RNG.nextFloat() - 0.5F) * 25f,
                                (RNG.nextFloat() - 0.5F) * 25f,
                                (RNG.nextFloat() - 0.5F) * 25f);
            // Passes 0 where the orbit tear passes orbitTicks, and no orbit center or pull target
            // is set for these clusters.
            bp.setDebrisMode(debrisLifeTicks, 0);
            bp.setRestoreOnExpiry(true);
            spawned++;
            if (spawned >= cap) break;
        }
        if (spawned > 0) {
            level.m_5594_(null, centerPos, SoundEvents.f_12563_, SoundSource.PLAYERS, 1.0f, 0.4f);
            level.m_8767_(ParticleTypes.f_123813_,
                    tearCenter.f_82479_, tearCenter.f_82480_ + 0.5, tearCenter.f_82481_,
                    5, radius * 0.3, 0.3, radius * 0.3, 0.02);
        }
        // Counts clusters spawned, at most the smaller of MAX_BATCHES and maxBatches.
        return spawned;
    }

    /**
     * Gather terrain INTO orbit near a target and return the spawned clusters.
     * Like the orbit tear, but with a wider orbit, faster spin and no meteor behaviour.
     */
    public static List<BlockPhysicsEntity> gatherTerrainClusters(ServerLevel level,
                                                                  Vec3 center, double radius,
                                                                  Vec3 orbitTarget, int maxClusters) {
        // Passing BATCH_SIZE gives up to 5 positions per gathered cluster.
        return gatherTerrainClusters(level, center, radius, orbitTarget, maxClusters, BATCH_SIZE);
    }

    public static List<BlockPhysicsEntity> gatherTerrainClusters(ServerLevel level,
                                                                  Vec3 center, double radius,
                                                                  Vec3 orbitTarget, int maxClusters,
                                                                  int clusterSize) {
        // Returned even when nothing spawns, so callers get an empty list rather than null.
        List<BlockPhysicsEntity> clusters = new ArrayList<>();
        double groundY = findGroundY(level, center.f_82479_, center.f_82481_, center.f_82480_);
        Vec3 tearCenter = new Vec3(center.f_82479_, groundY, center.f_82481_);
        BlockPos centerPos = BlockPos.m_274446_(tearCenter);
        Noise n = new Noise(RNG, 4);
        List<BlockPos> surfaceBlocks = selectSurfaceBlocks(level, centerPos, radius, n);
        if (surfaceBlocks.isEmpty()) return clusters;
        Collections.shuffle(surfaceBlocks, RNG);
        int spawned = 0;
        // Only the caller's maxClusters bounds this loop; neither MAX_BATCHES nor MAX_TOTAL
        // applies here.
        for (int i = 0; i < surfaceBlocks.size() && spawned < maxClusters; i += clusterSize) {
            List<BlockPos> cluster = new ArrayList<>();
            for (int j = 0; j < clusterSize && i + j < surfaceBlocks.size(); j++)
                cluster.add(surfaceBlocks.get(i + j));
            if (cluster.isEmpty()) continue;
            BlockPhysicsEntity bp = BlockPhysicsEntity.ofBlocks(level, cluster);
            if (bp == null) continue;
            Vec3 dir = orbitTarget.m_82546_(bp.m_20182_()).m_82541_();
            // Initial speed toward the target lies between 0.7 and 1.5.
            bp.m_20256_(dir.m_82490_(0.7 + RNG.nextDouble() * 0.8));
            bp.setOrbitCenter(orbitTarget);
            bp.setPullTarget(orbitTarget);
            // Orbit values come from [2, 8), [0, 2π) and [0.02, 0.06); the first range is wider
            // than the orbit tear's [2, 7).
            bp.setOrbitParams(2.0 + RNG.nextDouble() * 6.0, RNG.nextDouble() * Math.PI * 2,
                              0.02 + RNG.nextDouble() * 0.04);
            bp.setRotationSpeed((RNG.nextFloat() - 0.5F) * 14f,
                                (RNG.nextFloat() - 0.5F) * 14f,
                                (RNG.nextFloat() - 0.5F) * 14f);
            // Unlike the tear methods, neither setDebrisMode nor setRestoreOnExpiry is called on
            // these clusters.
            bp.setPreventMeteor(true);
            clusters.add(bp);
            spawned++;
        }
        // A sound only, with no particles.
        if (spawned > 0)
            level.m_5594_(null, centerPos, SoundEvents.f_12558_, SoundSource.PLAYERS, 0.9f, 0.5f);
        return clusters;
    }

    /**
     * Tear terrain AS SUCK debris that gets pulled toward a hole point.
     * Clusters start with a slow drift toward the hole and a small upward lift.
     */
    public static int tearTerrainIntoSuck(ServerLevel level, Vec3 tearCenter, double radius,
                                           Vec3 suckCenter, int maxBatches, int clusterSize) {
        // Same ground snapping as the other methods, using the caller's tearCenter as the starting
        // point.
        double groundY = findGroundY(level, tearCenter.f_82479_, tearCenter.f_82481_, tearCenter.f_82480_);
        Vec3 groundCenter = new Vec3(tearCenter.f_82479_, groundY, tearCenter.f_82481_);
        BlockPos centerPos = BlockPos.m_274446_(groundCenter);
        Noise n = new Noise(RNG, 4);
        List<BlockPos> surfaceBlocks = selectSurfaceBlocks(level, centerPos, radius, n);
        if (surfaceBlocks.isEmpty()) return 0;
        Collections.shuffle(surfaceBlocks, RNG);
        int spawned = 0;
        // Only the caller's maxBatches bounds this loop.
        for (int i = 0; i < surfaceBlocks.size() && spawned < maxBatches; i += clusterSize) {
            List<BlockPos> cluster = new ArrayList<>();
            for (int j = 0; j < clusterSize && i + j < surfaceBlocks.size(); j++)
                cluster.add(surfaceBlocks.get(i + j));
            if (cluster.isEmpty()) continue;
            BlockPhysicsEntity bp = BlockPhysicsEntity.ofBlocks(level, cluster);
            if (bp == null) continue;
            Vec3 dir = suckCenter.m_82546_(bp.m_20182_()).m_82541_();
            // Horizontal drift toward suckCenter is 0.06 to 0.16, with an upward lift of 0.15 to
            // 0.4 that does not depend on the direction.
            double speed = 0.06 + RNG.nextDouble() * 0.1;
            bp.m_20334_(dir.f_82479_ * speed,
                        0.15 + RNG.nextDouble() * 0.25,
                        dir.f_82481_ * speed);
            bp.setSuckMode(suckCenter, 0.55);
            bp.setRotationSpeed((RNG.nextFloat() - 0.5F) * 16f,
                                (RNG.nextFloat() - 0.5F) * 16f,
                                (RNG.nextFloat() - 0.5F) * 16f);
            spawned++;
        }
        if (spawned > 0) {
            // Uses the HOSTILE sound source, whereas the other methods use PLAYERS.
            level.m_5594_(null, centerPos, SoundEvents.f_12558_, SoundSource.HOSTILE, 0.7f, 0.6f);
            level.m_8767_(ParticleTypes.f_123755_,
                    groundCenter.f_82479_, groundCenter.f_82480_ + 0.3, groundCenter.f_82481_,
                    6, radius * 0.3, 0.2, radius * 0.3, 0.02);
        }
        return spawned;
    }

    // ─────────────────────────────────────────────────────────────────────
    // Helpers
    // ─────────────────────────────────────────────────────────────────────

    /** Scan downward to find the column's ground Y. */
    public static double findGroundY(ServerLevel level, double x, double z, double fromY) {
        // Walks down the single column at floor(x), floor(z), starting from fromY truncated toward
        // zero, and returns one above the first block that passes all three state checks.
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int y = (int) fromY; y > level.m_141937_(); y--) {
            m.m_122178_((int) Math.floor(x), y, (int) Math.floor(z));
            BlockState s = level.m_8055_(m);
            if (!s.m_60795_() && !s.m_278721_() && s.m_60815_()) return y + 1.0;
        }
        // If no block qualifies before the limit from m_141937_, falls back to 20 below fromY but
        // never lower than that limit plus 1; e.g. fromY 64 with nothing found gives 44.
        return Math.max(level.m_141937_() + 1, fromY - 20.0);
    }

    /**
     * Use noise to carve shattered ground patterns. The topmost solid block of
     * each column is selected when its crack noise exceeds a threshold that is
     * lower near the center, so more blocks are taken toward the middle.
     */
    public static List<BlockPos> selectSurfaceBlocks(ServerLevel level, BlockPos center,
                                                      double radius, Noise noise) {
        List<BlockPos> surfaceBlocks = new ArrayList<>();
        // Scans a square of integer offsets and keeps those within the circle: radius 2.5 scans -3
        // to 3 on each axis and keeps offsets whose Euclidean length is at most 2.5.
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > radius) continue;
                BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
                // Each column is scanned from the top of the level downward, and the first block
                // meeting all four state checks is the column's only candidate.
                for (int y = level.m_151558_() - 1; y > level.m_141937_(); y--) {
                    m.m_122178_(center.m_123341_() + dx, y, center.m_123343_() + dz);
                    BlockState s = level.m_8055_(m);
                    BlockState above = level.m_8055_(m.m_7494_());
                    if (!s.m_60795_() && !s.m_278721_() && s.m_60815_() && above.m_60795_()) {
                        // Noise is sampled at the block's world coordinates scaled by 0.08, so the
                        // pattern depends on absolute position rather than on the offset from
                        // center.
                        Vec3 samplePos = new Vec3(m.m_123341_() * 0.08, m.m_123342_() * 0.08,
                                                   m.m_123343_() * 0.08);
                        double noiseVal = noise.getCrackNoise(samplePos);
                        double distFactor = 1.0 - (dist / radius);
                        // The threshold falls from 0.25 at the rim to 0.10 at the center; at
                        // distance 3 with radius 6, distFactor is 0.5 and the threshold 0.175, so
                        // a noise value of 0.2 keeps the block.
                        double threshold = 0.25 - distFactor * 0.15;
                        if (noiseVal > threshold)
                            surfaceBlocks.add(m.m_7949_());
                        // The scan stops at the candidate whether or not the noise keeps it, so
                        // each column contributes at most one block.
                        break;
                    }
                }
            }
        }
        // Order follows the dx then dz scan; callers shuffle it before slicing.
        return surfaceBlocks;
    }
}
