/*
 * Draws a large flame-burst effect at a point from particles, rings and sounds, scaled by a charge
 * level read from the entity's "cnt6" value. The stages run in a fixed order: a flash with a flap
 * sound, three shrinking compression rings, a five-stage pillar, a burst at its peak with an
 * explosion sound, eight shockwave rings, a smoke column and cloud rings, and scattered debris
 * with a thunder sound. A final low smoke ring closes the effect. Ring drawing goes through
 * ParticleGeneratorCircleProcedure, and in the compression, pillar and shockwave stages each flame
 * ring is paired with a smaller purple one. executeWithCharge lets a caller pass the charge
 * directly by wrapping it in a throwaway entity that execute reads like any other.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.procedures.ParticleGeneratorCircleProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public class FlameArrowImpactEnhancedProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        // Any level that is not a ServerLevel returns here, so every particle call below goes
        // through projectileLevel or the same server world.
        if (!(world instanceof ServerLevel projectileLevel))
            return;

        // A null entity keeps the charge at 1.0, and so does a missing "cnt6", which reads as 0;
        // each unit of cnt6 adds 0.1, so cnt6 = 10 gives a charge of 2.0.
        double chargeLevel = 1.0;
        if (entity != null) {
            chargeLevel = 1.0 + (entity.getPersistentData().m_128459_("cnt6") * 0.1);
        }

        // Both limits scale linearly with the charge: charge 1 gives 4 and 20, and charge 2 gives
        // 8 and 40.
        double baseRadius = (4 * chargeLevel);
        double maxRadius = (20 * chargeLevel);

        // === INITIAL FLASH ===
        projectileLevel.m_8767_(ParticleTypes.f_123747_, x, y + 1, z, 8, 0, 0, 0, 0);

        if (world instanceof Level _level) {
            if (!_level.m_5776_()) {
                _level.m_5594_(null, BlockPos.m_274561_(x, y, z),
                        ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.ender_dragon.flap")),
                        SoundSource.NEUTRAL, 1.2f, 1.2f);
            }
        }

        // === PRESSURE BUILD-UP ===
        for (int compression = 0; compression < 3; compression++) {
            // The radius shrinks on each pass while the height grows; at charge 1 the radii are 6,
            // 4.8 and 3.6 and the heights are 1.5, 1.7 and 1.9.
            double compressionRadius = baseRadius * (1.5 - (compression * 0.3));
            double compressionHeight = (1.5 + (compression * 0.2));

            // The first argument grows 15, 18, 21 across the passes, and the ring spans from y up
            // to y plus compressionHeight.
            ParticleGeneratorCircleProcedure.execute(world,
                    (15 + (compression * 3)),
                    90,
                    compressionRadius,
                    compressionHeight,
                    -0.25,
                    x, x,
                    y, (y + compressionHeight),
                    0,
                    z, z,
                    "jujutsucraft:particle_flame");

            // The purple ring uses 0.7 of the radius and 0.8 of the height and starts 0.1 higher,
            // passing 45 where the flame ring passes 0.
            ParticleGeneratorCircleProcedure.execute(world,
                    (8 + (compression * 2)),
                    90,
                    (compressionRadius * 0.7),
                    (compressionHeight * 0.8),
                    -0.2,
                    x, x,
                    (y + 0.1), (y + (compressionHeight * 0.8) + 0.1),
                    45,
                    z, z,
                    "jujutsucraft:particle_flame_purple");
        }

        // === MASSIVE FLAME PILLAR ===
        double pillarMaxHeight = (25 * chargeLevel);
        double pillarRadius = (2 * chargeLevel);

        for (int stage = 0; stage < 5; stage++) {
            // The pillar top is split into five equal steps; at charge 1 the heights are 5, 10,
            // 15, 20 and 25.
            double currentHeight = (stage + 1) * (pillarMaxHeight / 5);
            // The stage radius widens by 0.1 of pillarRadius per stage, giving 1.0, 1.2, 1.4, 1.6
            // and 1.8 at charge 1.
            double stageRadius = (pillarRadius * (0.5 + (stage * 0.1)));

            for (int ring = 0; ring < 3; ring++) {
                // The three rings sit at 30%, 60% and 90% of the current stage height, for example
                // 7.5, 15 and 22.5 in the last stage at charge 1.
                double ringHeight = (currentHeight * (0.3 + (ring * 0.3)));
                // ringSpeed rises from 0.1 to 0.3 over the stages, and the stage * 30 value passed
                // below turns each stage's rings by a further 30.
                double ringSpeed = (0.1 + (stage * 0.05));

                ParticleGeneratorCircleProcedure.execute(world,
                        12,
                        90,
                        stageRadius,
                        0.5,
                        ringSpeed,
                        x, x,
                        (y + ringHeight), (y + ringHeight + 0.5),
                        stage * 30,
                        z, z,
                        "jujutsucraft:particle_flame");

                ParticleGeneratorCircleProcedure.execute(world,
                        8,
                        90,
                        (stageRadius * 0.7),
                        0.4,
                        (ringSpeed * 0.9),
                        x, x,
                        (y + ringHeight + 0.1), (y + ringHeight + 0.5),
                        (stage * 30) + 45,
                        z, z,
                        "jujutsucraft:particle_flame_purple");
            }

            // Twenty loose particles per stage fill the column, each at a random height up to the
            // current stage height and within ±0.15 of stageRadius sideways.
            for (int i = 0; i < 20; i++) {
                double particleY = y + (Math.random() * currentHeight);
                double offsetX = (Math.random() - 0.5) * stageRadius * 0.3;
                double offsetZ = (Math.random() - 0.5) * stageRadius * 0.3;

                projectileLevel.m_8767_(
                        JujutsucraftModParticleTypes.PARTICLE_FLAME.get(),
                        x + offsetX,
                        particleY,
                        z + offsetZ,
                        1, 0.05, 0.05, 0.05, 0.02);
            }
        }

        // === EXPLOSIVE PEAK ===
        projectileLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_FIRE_SPARK.get(),
                x, y + pillarMaxHeight, z,
                30, (2 * chargeLevel), 1, (2 * chargeLevel), 0.1);

        projectileLevel.m_8767_(ParticleTypes.f_123812_, x, y, z, 3, 0, 0, 0, 0);

        // Twenty calls of five particles each put about 100 flame particles in the burst, spread 2
        // * chargeLevel on every axis.
        for (int i = 0; i < 20; i++) {
            projectileLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_FLAME.get(),
                    x, y, z,
                    5, (2 * chargeLevel), (2 * chargeLevel), (2 * chargeLevel), 0.5);
        }

        projectileLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_MAGMA.get(),
                x, y, z,
                30, (1.5 * chargeLevel), (1.5 * chargeLevel), (1.5 * chargeLevel), 0.3);

        if (world instanceof Level _level) {
            if (!_level.m_5776_()) {
                _level.m_5594_(null, BlockPos.m_274561_(x, y, z),
                        ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")),
                        SoundSource.NEUTRAL, 2.5f, 0.4f);
            }
        }

        // === DEVASTATING SHOCKWAVE ===
        for (int wave = 0; wave < 8; wave++) {
            // At charge 1 the wave radii step by 2.4 from 2 to 18.8, while heights go from 3 to
            // 7.2 and the speed value from 0.4 to 1.1.
            double waveRadius = baseRadius * (0.5 + (wave * 0.6));
            double expansionSpeed = (0.4 + (wave * 0.1));
            double waveHeight = (3 + (wave * 0.6));

            // Both sides scale with the charge, so the test compares 0.5 + 0.6 * wave against 5;
            // at charge 1 all eight radii fall inside the limit of 20.
            if (waveRadius <= maxRadius) {
                ParticleGeneratorCircleProcedure.execute(world,
                        (30 + (wave * 8)),
                        90,
                        waveRadius,
                        waveHeight,
                        expansionSpeed,
                        x, x,
                        y, (y + waveHeight),
                        0,
                        z, z,
                        "jujutsucraft:particle_flame");

                ParticleGeneratorCircleProcedure.execute(world,
                        (20 + (wave * 5)),
                        90,
                        (waveRadius * 0.85),
                        (waveHeight * 0.9),
                        (expansionSpeed * 0.95),
                        x, x,
                        (y + 0.2), (y + (waveHeight * 0.9) + 0.2),
                        45,
                        z, z,
                        "jujutsucraft:particle_flame_purple");
            }
        }

        // === TOWERING SMOKE PUSH ===
        for (int h = 0; h < 20; h++) {
            double cloudHeight = (y + (h * 0.5));
            // Twenty smoke layers stack 0.5 apart up to y + 9.5, and their spread narrows by 3%
            // per layer, from 2 down to 0.86 at charge 1.
            double cloudRadius = ((2 * chargeLevel) * (1 - (h * 0.03)));

            projectileLevel.m_8767_(
                    JujutsucraftModParticleTypes.PARTICLE_BIG_SMOKE.get(),
                    x, cloudHeight, z,
                    15, cloudRadius, 0.15, cloudRadius, 0.06);
        }

        // At charge 1 the three cloud rings have radii 6, 12 and 18, with their bases at 15, 13.5
        // and 12 above y, each ring 1.5 lower than the last.
        double cloudTopY = (y + (15 * chargeLevel));
        for (int i = 0; i < 3; i++) {
            double cloudRadius = ((6 * chargeLevel) * (i + 1));
            double cloudHeight = 2;

            ParticleGeneratorCircleProcedure.execute(world,
                    50,
                    90,
                    cloudRadius,
                    cloudHeight,
                    0.06,
                    x, x,
                    (cloudTopY - (i * 1.5)), (cloudTopY - (i * 1.5) + cloudHeight),
                    0,
                    z, z,
                    "jujutsucraft:particle_big_smoke");
        }

        // === DEBRIS AND FINAL CHAOS ===
        for (int i = 0; i < 60; i++) {
            double angle = Math.random() * Math.PI * 2;
            // Debris lands up to 0.7 of maxRadius from the centre (14 at charge 1) and up to 12 *
            // chargeLevel above y, at a uniform random angle.
            double distance = (Math.random() * maxRadius * 0.7);
            double height = (Math.random() * 12 * chargeLevel);

            double debrisX = x + (Math.cos(angle) * distance);
            double debrisZ = z + (Math.sin(angle) * distance);

            projectileLevel.m_8767_(
                    JujutsucraftModParticleTypes.PARTICLE_FLAME.get(),
                    debrisX,
                    y + height,
                    debrisZ,
                    1, 0.08, 0.08, 0.08, 0.04);
        }

        if (world instanceof Level _level) {
            if (!_level.m_5776_()) {
                _level.m_5594_(null, BlockPos.m_274561_(x, y, z),
                        ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")),
                        SoundSource.NEUTRAL, 2.5f, 0.3f);
            }
        }

        // This last smoke ring has the same 0.7 * maxRadius reach as the debris, so it rims the
        // area the debris covers.
        ParticleGeneratorCircleProcedure.execute(world,
                80,
                90,
                (maxRadius * 0.7),
                0.8,
                0.04,
                x, x,
                y, (y + 0.8),
                0,
                z, z,
                "jujutsucraft:particle_big_smoke");
    }

    /**
     * Turns a raw charge into the "cnt6" form that execute reads, so both entry points draw the
     * same effect for the same charge.
     */
    public static void executeWithCharge(LevelAccessor world, double x, double y, double z, double chargeLevel) {
        if (!(world instanceof ServerLevel))
            return;

        // Carrier entity that passes the charge level to execute() through its persistent data
        class TempEntity extends Entity {
            /**
             * Stores the inverse of execute's formula, so 1 + cnt6 * 0.1 gives the charge back;
             * for example, charge 2.5 stores 15, which becomes 2.5 again.
             */
            public TempEntity(Level level) {
                super(EntityType.f_20461_, level);
                getPersistentData().m_128347_("cnt6", (chargeLevel - 1.0) / 0.1);
            }

            /**
             * These overrides do nothing, so the carrier defines no synced data and reads or
             * writes no saved tag.
             */
            @Override
            protected void m_8097_() {
            }

            @Override
            protected void m_7378_(CompoundTag compound) {
            }

            @Override
            protected void m_7380_(CompoundTag compound) {
            }
        }

        // The cast relies on the guard above, and the entity is only constructed and handed to
        // execute without being added to the level.
        TempEntity tempEntity = new TempEntity((ServerLevel) world);
        execute(world, x, y, z, tempEntity);
    }
}
