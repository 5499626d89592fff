/*
 * Draws two staged visual effects on the server level by computing point positions in circles,
 * spirals, radial lines, columns and random scatters, and handing each position to
 * serverLevel.m_8767_ together with a ModParticles or ParticleTypes value. executeChargingEffects
 * takes a progress value and turns extra layers on as it crosses 0.3, 0.5 and 0.7.
 * executeExplosionEffects takes a time value and derives one shared radius that every explosion
 * helper uses. All methods are static and keep no state, so each call depends only on its
 * arguments and Math.random.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsufaith.init.ModParticles;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class GaneshaParticlesProcedure {
      public static void executeChargingEffects(
         ServerLevel serverLevel,
         double x,
         double y,
         double z,
         double progress,
         Entity caster
      ) {
         // The ring radius grows linearly with progress, for example 5 at 0, 20 at 0.5 and 35 at
         // 1. The spiral gets 60% of it, so 12 at progress 0.5.
         double range = 5.0 + progress * 30.0;
         createExpandingCircle(serverLevel, x, y - 0.5, z, range, progress);
         createTripleSpiral(serverLevel, x, y, z, range * 0.6, progress);
         // The thresholds are strict, so progress exactly 0.5 adds the core but not the cracks.
         // Above 0.7 all five layers are drawn.
         if (progress > 0.3) {
            createEnergyCore(serverLevel, x, y, z, progress);
         }

         if (progress > 0.5) {
            createGroundCracks(serverLevel, x, y, z, range, progress);
         }

         if (progress > 0.7) {
            createOminousAura(serverLevel, x, y, z, range);
         }
      }

      public static void executeExplosionEffects(
         ServerLevel serverLevel,
         double x,
         double y,
         double z,
         double time
      ) {
         double maxRadius = 35.0;
         // Radius grows linearly with time and reaches maxRadius at time 60
         double currentRadius = Math.min(maxRadius, time / 60.0 * maxRadius);
         createShockwaveRings(serverLevel, x, y, z, currentRadius);
         createDebrisClouds(serverLevel, x, y, z, currentRadius);
         createDivineExplosion(serverLevel, x, y, z, currentRadius, time);
         createEnergyPillars(serverLevel, x, y, z, currentRadius);
         // This only matches when time is an exact multiple of 5, so fractional time values never
         // produce orbs. The orbs are centred 25 above the explosion.
         if (time % 5.0 == 0.0) {
            createFloatingOrbs(serverLevel, x, y + 25.0, z, currentRadius);
         }
      }

      private static void createExpandingCircle(
         ServerLevel serverLevel,
         double x,
         double y,
         double z,
         double radius,
         double progress
      ) {
         // The count runs from 40 at progress 0 to 90 at progress 1. The cast truncates, so 0.55
         // gives 67.
         int particleCount = (int)(40.0 + progress * 50.0);

         for (int i = 0; i < particleCount; i++) {
            // Floating-point division spaces the points evenly around the full circle whatever the
            // count.
            double angle = Math.toRadians(360.0 * i / particleCount);
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), x + offsetX, y + 0.1, z + offsetZ, 1, 0.05, 0.05, 0.05, 0.02);
            // Every fourth point also places a point on a ring at half the radius and slightly
            // higher. At 90 points that is 23 inner points.
            if (i % 4 == 0) {
               double innerRadius = radius * 0.5;
               double innerX = Math.cos(angle) * innerRadius;
               double innerZ = Math.sin(angle) * innerRadius;
               serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), x + innerX, y + 0.3, z + innerZ, 1, 0.1, 0.15, 0.1, 0.05);
            }

            if (i % 10 == 0 && progress > 0.5) {
               serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), x + offsetX, y + 0.1, z + offsetZ, 2, 0.0, 0.1, 0.0, 0.1);
            }
         }
      }

      private static void createTripleSpiral(
         ServerLevel serverLevel,
         double x,
         double y,
         double z,
         double radius,
         double progress
      ) {
         int spiralCount = 3;
         int pointsPerSpiral = 25;
         double maxHeight = 15.0 * progress;

         for (int spiral = 0; spiral < spiralCount; spiral++) {
            // Spacing the three strands by a third of a turn puts them 120 degrees apart.
            double spiralOffset = 2.0 * Math.PI * spiral / spiralCount;

            for (int i = 0; i < pointsPerSpiral; i++) {
               // heightProgress runs from 0 up to 24/25, so the top point sits at 96% of
               // maxHeight. At progress 1 that is 14.4, not 15.
               double heightProgress = (double)i / pointsPerSpiral;
               double currentHeight = heightProgress * maxHeight;
               double rotations = 4.0;
               double angle = spiralOffset + heightProgress * rotations * 2.0 * Math.PI;
               // The radius narrows as the strand climbs, to 71.2% at the top point, so each
               // strand tapers while making four turns.
               double currentRadius = radius * (1.0 - heightProgress * 0.3);
               double offsetX = Math.cos(angle) * currentRadius;
               double offsetZ = Math.sin(angle) * currentRadius;
               serverLevel.m_8767_(
                  ModParticles.DIVINE_GLOW.get(), x + offsetX, y + currentHeight, z + offsetZ, 1, 0.05, 0.05, 0.05, 0.015
               );
               // i = 0, 6, 12, 18 and 24 match, giving five extra calls per strand.
               if (i % 6 == 0) {
                  serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), x + offsetX, y + currentHeight, z + offsetZ, 1, 0.1, 0.1, 0.1, 0.03);
               }
            }
         }
      }

      private static void createEnergyCore(ServerLevel serverLevel, double x, double y, double z, double progress) {
         // This is only reached above progress 0.3, so there are at least 6 points. At progress
         // 0.5 there are 10, each within horizontal radius 1 and height 0 to 3.
         int particles = (int)(20.0 * progress);

         for (int i = 0; i < particles; i++) {
            double angle = Math.random() * Math.PI * 2.0;
            double radius = Math.random() * 2.0 * progress;
            double height = Math.random() * 3.0;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), x + offsetX, y + height, z + offsetZ, 1, 0.1, 0.1, 0.1, 0.08);
         }

         serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), x, y + 5.0, z, 3, 0.1, 2.0, 0.1, 0.1);
      }

      private static void createGroundCracks(
         ServerLevel serverLevel,
         double x,
         double y,
         double z,
         double range,
         double progress
      ) {
         int crackLines = 10;

         for (int i = 0; i < crackLines; i++) {
            double angle = 2.0 * Math.PI * i / crackLines;
            // The caller only runs this above progress 0.5, where range exceeds 20, so points is
            // at least 8 and never zero.
            int points = (int)(range * 0.4);

            for (int p = 0; p < points; p++) {
               // The farthest point reaches (points-1)/points of range times progress. At progress
               // 0.6 the range is 23 and there are 9 points, so the farthest point is about 12.3
               // out.
               double distance = (double)p / points * range * progress;
               double offsetX = Math.cos(angle) * distance;
               double offsetZ = Math.sin(angle) * distance;
               // Even steps get the DIVINE_GLOW call and every fourth step also gets the f_123777_
               // call, which leaves gaps along each crack.
               if (p % 2 == 0) {
                  serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), x + offsetX, y + 0.05, z + offsetZ, 1, 0.02, 0.0, 0.02, 0.02);
               }

               if (p % 4 == 0) {
                  serverLevel.m_8767_(ParticleTypes.f_123777_, x + offsetX, y + 0.1, z + offsetZ, 1, 0.1, 0.2, 0.1, 0.01);
               }
            }
         }
      }

      private static void createOminousAura(ServerLevel serverLevel, double x, double y, double z, double range) {
         for (int i = 0; i < 15; i++) {
            double angle = Math.random() * Math.PI * 2.0;
            // A uniformly random radius bunches points toward the centre rather than spreading
            // them evenly over the disc.
            double radius = Math.random() * range;
            double height = Math.random() * 8.0;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            serverLevel.m_8767_(ParticleTypes.f_123755_, x + offsetX, y + height, z + offsetZ, 1, 0.2, 0.3, 0.2, 0.02);
         }

         // The second batch stays within 70% of the range and is lower, from 0 to 6 instead of 0
         // to 8.
         for (int i = 0; i < 8; i++) {
            double angle = Math.random() * Math.PI * 2.0;
            double radius = Math.random() * range * 0.7;
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            double offsetY = Math.random() * 6.0;
            serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), x + offsetX, y + offsetY, z + offsetZ, 1, 0.1, 0.1, 0.1, 0.03);
         }
      }

      private static void createShockwaveRings(ServerLevel serverLevel, double x, double y, double z, double radius) {
         int ringCount = 5;

         for (int ring = 0; ring < ringCount; ring++) {
            // All five rings share the same radius and are stacked at y, y+5, up to y+20.
            double ringHeight = y + ring * 5.0;
            // At radius 17.5 this gives 70 points per ring. Index 0 matches both the every-8th and
            // every-12th checks, so it gets three calls.
            int particles = (int)(radius * 4.0);

            for (int i = 0; i < particles; i++) {
               double angle = Math.toRadians(360.0 * i / particles);
               double offsetX = Math.cos(angle) * radius;
               double offsetZ = Math.sin(angle) * radius;
               serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), x + offsetX, ringHeight, z + offsetZ, 1, 0.2, 0.2, 0.2, 0.15);
               if (i % 8 == 0) {
                  serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), x + offsetX, ringHeight, z + offsetZ, 2, 0.0, 0.1, 0.0, 0.2);
               }

               if (i % 12 == 0) {
                  serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), x + offsetX, ringHeight, z + offsetZ, 3, 0.3, 0.3, 0.3, 0.1);
               }
            }
         }
      }

      /**
       * The three scatter batches narrow in reach, to the full radius, then 0.7 of it, then 0.5 of
       * it. Only the first batch places two calls per point.
       */
      private static void createDebrisClouds(ServerLevel serverLevel, double x, double y, double z, double radius) {
         for (int i = 0; i < 25; i++) {
            double angle = Math.random() * Math.PI * 2.0;
            double distance = Math.random() * radius;
            double offsetX = Math.cos(angle) * distance;
            double offsetZ = Math.sin(angle) * distance;
            serverLevel.m_8767_(ParticleTypes.f_123759_, x + offsetX, y + 0.5, z + offsetZ, 3, 0.3, 0.3, 0.3, 0.1);
            serverLevel.m_8767_(ParticleTypes.f_123755_, x + offsetX, y + 1.0, z + offsetZ, 2, 0.2, 0.5, 0.2, 0.05);
         }

         for (int i = 0; i < 10; i++) {
            double angle = Math.random() * Math.PI * 2.0;
            double distance = Math.random() * radius * 0.7;
            double offsetX = Math.cos(angle) * distance;
            double offsetZ = Math.sin(angle) * distance;
            serverLevel.m_8767_(ParticleTypes.f_123778_, x + offsetX, y, z + offsetZ, 5, 0.2, 3.0, 0.2, 0.15);
         }

         for (int i = 0; i < 12; i++) {
            double angle = Math.random() * Math.PI * 2.0;
            double distance = Math.random() * radius * 0.5;
            double offsetX = Math.cos(angle) * distance;
            double offsetZ = Math.sin(angle) * distance;
            double offsetY = Math.random() * 4.0;
            serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), x + offsetX, y + offsetY, z + offsetZ, 1, 0.1, 0.1, 0.1, 0.05);
         }
      }

      private static void createDivineExplosion(
         ServerLevel serverLevel,
         double x,
         double y,
         double z,
         double radius,
         double time
      ) {
         int divineParticles = (int)(radius * 2.5);

         for (int i = 0; i < divineParticles; i++) {
            double angle1 = Math.random() * Math.PI * 2.0;
            // angle2 is uniform over 0 to pi rather than chosen by area, so points cluster toward
            // the top and bottom. The vertical term is halved, which gives an ellipsoid half as
            // tall as it is wide.
            double angle2 = Math.random() * Math.PI;
            double offsetX = Math.sin(angle2) * Math.cos(angle1) * radius;
            double offsetY = Math.cos(angle2) * radius * 0.5;
            double offsetZ = Math.sin(angle2) * Math.sin(angle1) * radius;
            serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), x + offsetX, y + offsetY, z + offsetZ, 1, 0.1, 0.1, 0.1, 0.08);
         }

         // The final call sits 10 above the centre, and its first and third spread values scale
         // with the radius, for example 10.5 at radius 35.
         serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), x, y + 10.0, z, 30, radius * 0.3, 3.0, radius * 0.3, 0.4);
      }

      private static void createEnergyPillars(ServerLevel serverLevel, double x, double y, double z, double radius) {
         int pillarCount = 12;

         for (int i = 0; i < pillarCount; i++) {
            // The twelve columns sit 30 degrees apart on a circle at 70% of the explosion radius,
            // so they move outward as time grows.
            double angle = 2.0 * Math.PI * i / pillarCount;
            double pillarRadius = radius * 0.7;
            double offsetX = Math.cos(angle) * pillarRadius;
            double offsetZ = Math.sin(angle) * pillarRadius;

            // Each column runs from y to y+19 in steps of 1. The extra call at h = 0, 4, 8, 12 and
            // 16 gives five brighter levels.
            for (int h = 0; h < 20; h++) {
               double height = h * 1.0;
               serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), x + offsetX, y + height, z + offsetZ, 1, 0.05, 0.1, 0.05, 0.02);
               if (h % 4 == 0) {
                  serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), x + offsetX, y + height, z + offsetZ, 1, 0.15, 0.15, 0.15, 0.04);
               }
            }
         }
      }

      private static void createFloatingOrbs(ServerLevel serverLevel, double x, double y, double z, double radius) {
         int orbCount = 20;

         for (int i = 0; i < orbCount; i++) {
            double angle = Math.random() * Math.PI * 2.0;
            double distance = Math.random() * radius;
            double offsetX = Math.cos(angle) * distance;
            double offsetZ = Math.sin(angle) * distance;
            // The vertical offset ranges from -2.5 to 2.5 around the given y. From
            // executeExplosionEffects that puts the orbs 22.5 to 27.5 above the centre.
            double offsetY = Math.random() * 5.0 - 2.5;
            serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), x + offsetX, y + offsetY, z + offsetZ, 2, 0.2, 0.2, 0.2, 0.08);
         }
      }
}
