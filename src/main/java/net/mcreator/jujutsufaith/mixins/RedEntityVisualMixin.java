/*
 * Adds particle effects to each call of AIRedProcedure.execute, injected at its head, before the
 * original code runs. Two stored values choose the effect: cnt_life picks the phase and cnt6 sets
 * how far the charge has built. Below cnt_life 28, shrinking rings of sparks drift inward toward
 * the point ex, ey, ez and close around a red core. From 28 up to 34, expanding red rings, sparks,
 * smoke and a burst of red are drawn around that point. Three ring angles are kept in the entity's
 * persistent data between calls, so the rings keep turning from one call to the next.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.AIRedProcedure;
import net.mcreator.jujutsucraft.procedures.ParticleGeneratorCircleProcedure;
import net.mcreator.jujutsucraft.procedures.ParticleGeneratorProcedure;
import net.mcreator.jujutsufaith.init.ModParticles;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to enhance the RED technique entity with improved visual effects.
 * Adds inward-collapsing particles while charging, followed by an outward explosion.
 * 
 * Target: net.mcreator.jujutsucraft.procedures.AIRedProcedure
 */
@Mixin(value = AIRedProcedure.class, remap = false)
public class RedEntityVisualMixin {
    /**
     * Persistent-data keys for the three ring angles; each call adds 0.10, 0.07 and 0.13 to them,
     * and the helper reads them as degrees.
     */
    private static final String ANGLE_A = "red_ring_a";
    private static final String ANGLE_B = "red_ring_b";
    private static final String ANGLE_C = "red_ring_c";

    /**
     * Red: Enhanced charge - particles suck INWARD towards entity, then EXPLODE outward.
     * Charge phase while cnt_life is below 28, explosion phase while it is below 34.
     */
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"), remap = false)
    private static void enhanceRedEntityTick(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // cnt_life decides the phase; cnt6 only matters in the charge phase, where it becomes
        // intensity.
        double cntLife = entity.getPersistentData().m_128459_("cnt_life");
        double cnt6 = entity.getPersistentData().m_128459_("cnt6");
        double ex = entity.m_20185_();
        // The effect centre is raised by half of m_20206_ above m_20186_.
        double ey = entity.m_20186_() + entity.m_20206_() * 0.5;
        double ez = entity.m_20189_();
        float yaw = entity.m_146908_();
        float pitch = entity.m_146909_();

        // Charge phase; the explosion branch handles 28 up to 34, and from 34 on nothing is drawn.
        if (cntLife < 28) {
            // Enhanced charge: inward collapsing particles
            double intensity = Math.min(cnt6 / 5.0, 1.0);

            // Full charge returns early, so the ring angles stop advancing and only the steady
            // core is drawn.
            if (intensity >= 1.0) {
                // Full charge: bright core with stable aura
                ParticleGeneratorCircleProcedure.execute(world, 8, pitch, 0.25, 0.25, 0.02,
                        ex, ex, ey, ey, yaw, ez, ez, "jujutsucraft:particle_curse_power_red");
                return;
            }

            // === PROGRESSIVE INWARD SUCTION ===
            double ringRadius = lerp(3.5, 0.8, intensity);
            // The cast truncates; for example cnt6 = 2 gives intensity 0.4, ringRadius 2.42, count
            // (int) 13.6 = 13, inSpeed 0.102.
            int count = (int) lerp(20, 4, intensity);
            double inSpeed = lerp(0.15, 0.03, intensity);

            // Multiple irregular rings at different heights/angles
            double angA = entity.getPersistentData().m_128459_(ANGLE_A) + 0.10;
            // Ring B turns slower than A and ring C faster, so the rings drift apart over time.
            double angB = entity.getPersistentData().m_128459_(ANGLE_B) + 0.07;
            double angC = entity.getPersistentData().m_128459_(ANGLE_C) + 0.13;
            // A single subtraction is enough to wrap, because each step adds far less than 360.
            if (angA > 360) angA -= 360;
            if (angB > 360) angB -= 360;
            if (angC > 360) angC -= 360;
            // The angles are written back so the next call continues the rotation from here.
            entity.getPersistentData().m_128347_(ANGLE_A, angA);
            entity.getPersistentData().m_128347_(ANGLE_B, angB);
            entity.getPersistentData().m_128347_(ANGLE_C, angC);

            // Ring 1: Horizontal at entity center
            spawnMirroredRingParticles(world, count, ringRadius, inSpeed, ex, ey, ez, angA, 0, entity);

            // Ring 2: Tilted 45°, slightly smaller
            if (intensity < 0.7) {
                // At intensity 0.4 this ring gets max(4, 9) = 9 particles at radius 1.936; the
                // floor of 4 keeps one particle per quadrant.
                spawnMirroredRingParticles(world, Math.max(4, count - 4), ringRadius * 0.8, inSpeed * 0.9,
                        ex, ey, ez, angB, 45, entity);
            }

            // Ring 3: Vertical, smallest
            if (intensity < 0.5) {
                // At intensity 0.4 this vertical ring gets max(4, 5) = 5 particles at radius
                // 1.573; it appears only while intensity is below 0.5.
                spawnMirroredRingParticles(world, Math.max(4, count - 8), ringRadius * 0.65, inSpeed * 0.8,
                        ex, ey, ez, angC, 90, entity);
            }

            // Center convergence particles (dense in center)
            int coreCount = 4 + (int)(intensity * 6);
            // The core uses 4 particles at zero charge and 6 at intensity 0.4, and its radius
            // grows from 0.25 toward 0.4.
            ParticleGeneratorCircleProcedure.execute(world, coreCount, pitch, 0.25 + intensity * 0.15, 0.25 + intensity * 0.15, 0.01,
                    ex, ex, ey, ey, yaw, ez, ez, "jujutsucraft:particle_curse_power_red");

        } else if (cntLife < 34) {
            // === EXPLOSION ===
            // Particles EXPLODE outward
            double explosionProgress = (cntLife - 28.0) / 6.0;
            // The radius grows from 1 to 9 as progress goes from 0 to 1; for example cnt_life 31
            // gives progress 0.5 and radius 5.
            double expandRadius = 1.0 + explosionProgress * 8.0;

            // Massive expanding particle ring
            ParticleGeneratorCircleProcedure.execute(world, 24, 0, expandRadius, expandRadius, 0.30,
                    ex, ex, ey, ey, yaw, ez, ez, "jujutsucraft:particle_curse_power_red");

            // Additional rings at different angles for 3D sphere effect
            ParticleGeneratorCircleProcedure.execute(world, 18, 90, expandRadius * 0.85, expandRadius * 0.85, 0.25,
                    ex, ex, ey, ey, yaw + 90f, ez, ez, "jujutsucraft:particle_curse_power_red");
            // Together with the two rings before it, these are three rings at pitches 0, 90 and
            // 45, drawn at 1.0, 0.85 and 0.7 of the radius.
            ParticleGeneratorCircleProcedure.execute(world, 14, 45, expandRadius * 0.7, expandRadius * 0.7, 0.20,
                    ex, ex, ey, ey, yaw + 45f, ez, ez, "jujutsucraft:particle_curse_power_red");

            // Inner explosion - still visible dense red
            if (explosionProgress < 0.30) {
                // Runs only while progress is below 0.3, which means cnt_life below 29.8, and its
                // radius shrinks from 0.5 as progress grows.
                ParticleGeneratorCircleProcedure.execute(world, 30, pitch, 0.5 - explosionProgress * 0.5, 0.5 - explosionProgress * 0.5, 0.40,
                        ex, ex, ey, ey, yaw, ez, ez, "jujutsucraft:particle_curse_power_red");
            }

            // === VISIBLE PARTICLE BURST - radiating outward ===
            if (world instanceof ServerLevel serverLevel) {
                // The sparks below are sent only on a server level; the other effects in this
                // branch go through the procedures on any level.
                SimpleParticleType spark = ModParticles.RADIANT_SPARK.get();
                // 各方向にパーティクルを大量放出
                for (int i = 0; i < 6; i++) {
                    // Six directions spaced 60 degrees apart, each pushed forward by a random 0 to
                    // 30 degrees.
                    double angle = Math.toRadians(i * 60 + Math.random() * 30);
                    double bx = Math.cos(angle);
                    double bz = Math.sin(angle);
                    // With a count of 1, bx, the random y value and bz act as spread rather than
                    // an exact velocity, and 0.4 scales the speed.
                    serverLevel.m_8767_(spark,
                        ex + bx * 0.3, ey, ez + bz * 0.3,
                        1, bx, (Math.random()-0.5)*0.3, bz, 0.4);
                }
            }

            // Smoke ring expanding
            for (int i = 0; i < 4; i++) {
                // Four smoke points 90 degrees apart, each jittered by up to 20 degrees.
                double angle = Math.toRadians(i * 90 + Math.random() * 20);
                // The smoke sits at 40 percent of expandRadius, so it spreads out as the explosion
                // grows.
                double dist = expandRadius * 0.4;
                ParticleGeneratorProcedure.execute(world, 0, 1, 0, 0.1,
                        ex + Math.cos(angle) * dist, ex + Math.cos(angle) * dist * 0.5, ey, ey + expandRadius * 0.3,
                        ez + Math.sin(angle) * dist, ez + Math.sin(angle) * dist * 0.5, "jujutsucraft:particle_big_smoke");
            }

            // Early outward burst of red particles
            if (explosionProgress < 0.4) {
                // Runs only while progress is below 0.4, which means cnt_life below 30.4; it uses
                // twelve directions 30 degrees apart with up to 15 degrees of jitter.
                for (int i = 0; i < 12; i++) {
                    double angle = Math.toRadians(i * 30 + Math.random() * 15);
                    // The random height span scales with expandRadius, ranging from minus to plus
                    // half of it.
                    double vDist = (Math.random() - 0.5) * expandRadius;
                    ParticleGeneratorProcedure.execute(world, 0, 1, 0, 0.40, ex + Math.cos(angle) * 0.3, ex + Math.cos(angle) * expandRadius, ey + 0.2, ey + vDist, ez + Math.sin(angle) * 0.3, ez + Math.sin(angle) * expandRadius, "jujutsucraft:particle_curse_power_red");
                }
            }
        }
    }

    /**
     * Places count sparks on a ring of the given radius around ex, ey, ez, splitting them into
     * four quadrants 90 degrees apart. Each spark is given a velocity of length speed aimed at the
     * centre. The pitch argument only acts at 45 (tilted) or 90 (vertical); any other value leaves
     * the ring flat.
     */
    private static void spawnMirroredRingParticles(LevelAccessor world, int count, double radius, 
                                                   double speed, double ex, double ey, double ez,
                                                   double rotationAngle, int pitch, Entity entity) {
        // Spawns nothing when count is zero or negative, or when the level is not a server level.
        if (count <= 0 || !(world instanceof ServerLevel serverLevel)) return;
        
        SimpleParticleType particle = ModParticles.RADIANT_SPARK.get();
        
        // 4つの方向（前後左右）にパーティクルを配置
        double[] baseAngles = {
            rotationAngle,           // 前
            rotationAngle + 90,      // 右
            rotationAngle + 180,     // 後ろ
            rotationAngle + 270      // 左
        };
        
        // For count 13 this gives 3 per quadrant, so 12 sparks go in the quadrant loop and 1 goes
        // in the remainder loop. For count 3 this gives 1, and the loop's bound stops after 3
        // sparks.
        int particlesPerQuadrant = Math.max(1, count / 4);
        
        for (int quadrant = 0; quadrant < 4; quadrant++) {
            double quadrantAngle = baseAngles[quadrant];
            double angleRad = Math.toRadians(quadrantAngle);
            
            // このクアドラントに複数のパーティクル
            for (int i = 0; i < particlesPerQuadrant && quadrant * particlesPerQuadrant + i < count; i++) {
                // 各パーティクルの微細な角度変化
                double angleVariation = (i - particlesPerQuadrant / 2) * 5;
                // Sparks within a quadrant are spread 5 degrees apart around the base angle; with
                // 3 per quadrant the offsets are -5, 0 and +5.
                double finalAngle = quadrantAngle + angleVariation;
                double finalRad = Math.toRadians(finalAngle);
                
                double ringX = ex + Math.cos(finalRad) * radius;
                double ringZ = ez + Math.sin(finalRad) * radius;
                double ringY = ey;
                
                // At 45 the height follows half of the sine term, which tilts the ring.
                if (pitch == 45) {
                    ringY = ey + Math.sin(finalRad) * radius * 0.5;
                } else if (pitch == 90) {
                    // At 90 the ring stands in the x-y plane, with ringZ fixed at the centre.
                    ringX = ex + Math.cos(finalRad) * radius;
                    ringY = ey + Math.sin(finalRad) * radius;
                    ringZ = ez;
                }
                
                // 中心への方向ベクトル
                double dx = ex - ringX;
                double dy = ey - ringY;
                double dz = ez - ringZ;
                
                double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
                
                // The guard avoids dividing by zero when a spark sits exactly on the centre, for
                // example when the radius is 0.
                if (length > 0) {
                    dx = (dx / length) * speed;
                    dy = (dy / length) * speed;
                    dz = (dz / length) * speed;
                }
                
                // 微細なランダムオフセット
                dx += (Math.random() - 0.5) * 0.02;
                // The jitter is at most ±0.01 on each axis, so the sparks still head toward the
                // centre.
                dy += (Math.random() - 0.5) * 0.02;
                dz += (Math.random() - 0.5) * 0.02;
                
                // With a count of 0, dx, dy and dz are used as the direction and scaled by 1.0, so
                // they become the spark's actual velocity.
                serverLevel.m_8767_(particle, ringX, ringY, ringZ, 0, dx, dy, dz, 1.0);
            }
        }
        
        // 余剰パーティクルをランダムに配置
        for (int i = particlesPerQuadrant * 4; i < count; i++) {
            // Leftover sparks pick a random quadrant and an angle within ±15 degrees of it; they
            // get no jitter.
            int quadrant = (int) (Math.random() * 4);
            double quadrantAngle = baseAngles[quadrant] + (Math.random() - 0.5) * 30;
            double angleRad = Math.toRadians(quadrantAngle);
            
            double ringX = ex + Math.cos(angleRad) * radius;
            double ringZ = ez + Math.sin(angleRad) * radius;
            double ringY = ey;
            
            if (pitch == 45) {
                ringY = ey + Math.sin(angleRad) * radius * 0.5;
            } else if (pitch == 90) {
                ringX = ex + Math.cos(angleRad) * radius;
                ringY = ey + Math.sin(angleRad) * radius;
                ringZ = ez;
            }
            
            double dx = ex - ringX;
            double dy = ey - ringY;
            double dz = ez - ringZ;
            
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (length > 0) {
                dx = (dx / length) * speed;
                dy = (dy / length) * speed;
                dz = (dz / length) * speed;
            }
            
            serverLevel.m_8767_(particle, ringX, ringY, ringZ, 0, dx, dy, dz, 1.0);
        }
    }

    /**
     * Linear interpolation with t clamped to the range 0 to 1.
     */
    private static double lerp(double a, double b, double t) {
        // The clamp keeps results between a and b; for example lerp(20, 4, 1.5) returns 4.
        return a + (b - a) * Math.max(0, Math.min(1, t));
    }
}
