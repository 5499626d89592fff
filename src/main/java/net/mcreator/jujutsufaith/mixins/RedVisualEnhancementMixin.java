package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.ParticleGeneratorCircleProcedure;
import net.mcreator.jujutsucraft.procedures.TechniqueRedProcedure;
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
 * Mixin to enhance RED technique visual effects.
 * 
 * Adds particle suction effects during charging:
 * - Red particles are sucked INWARD towards the hold point (not outward!)
 * - The ring shrinks and thins out as more power is gathered
 * 
 * Target: net.mcreator.jujutsucraft.procedures.TechniqueRedProcedure
 */
@Mixin(value = TechniqueRedProcedure.class, remap = false)
public class RedVisualEnhancementMixin {

    // Particle radius and count configuration when converging
    private static final double[] RING_RADIUS = {
        4.5, 3.6, 2.8, 2.1, 1.4, 0.0
    };

    /**
     * Indexed by charge level 0..5; level 5 has radius 0 and count 0, so no ring at full charge.
     */
    private static final int[] PARTICLE_COUNT = {
        18, 14, 10, 6, 3, 0
    };

    private static final double INWARD_SPEED = 0.06;
    private static final String ANGLE_KEY = "red_charge_ring_angle";

    /**
     * Injects before the first generic particle call and cancels, so this replaces the original's
     * particles from that point on.
     */
    @Inject(
        method = "execute",
        at = @At(
            value = "INVOKE",
            target = "Lnet/mcreator/jujutsucraft/procedures/ParticleGeneratorProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDDDDDDDDLjava/lang/String;)V",
            ordinal = 0
        ),
        cancellable = true,
        remap = false
    )
    private static void redChargeSuction(
        LevelAccessor world,
        double x,
        double y,
        double z,
        Entity entity,
        CallbackInfo ci
    ) {
        // On the client the original particles are also suppressed, so nothing is drawn there.
        if (!(world instanceof ServerLevel serverLevel)) {
            ci.cancel();
            return;
        }

        // Get charge level (cnt6, capped at 5)
        int cntLevel = (int) Math.min(entity.getPersistentData().m_128459_("cnt6"), 5.0);
        int particleCount = PARTICLE_COUNT[cntLevel];

        // Entity position and rotation
        double yaw = Math.toRadians(entity.m_146908_() + 90.0);
        double pitch = Math.toRadians(entity.m_146909_());

        // Hold point in front of entity
        double holdDistance = 1.0 + entity.m_20205_();
        double holdX = entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * holdDistance;
        // Minecraft pitch is positive looking down, hence the negated sine.
        double holdY = entity.m_20186_() + entity.m_20206_() * 0.9 + Math.sin(pitch) * (-holdDistance);
        double holdZ = entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * holdDistance;

        // Energy aura at the hold point (very faint, no movement)
        double auraSize = 0.25 + cntLevel * 0.06;
        ParticleGeneratorCircleProcedure.execute(
            world, 8, entity.m_146909_(),
            auraSize, auraSize, 0.02,
            holdX, holdX, holdY, holdY,
            entity.m_146908_(), holdZ, holdZ,
            "jujutsucraft:particle_curse_power_red"
        );

        // No ring particles at full charge
        if (particleCount == 0) {
            ci.cancel();
            return;
        }

        // Advance the ring rotation angle
        double ringRadius = RING_RADIUS[cntLevel];
        // This angle is in radians, unlike the degree angles in RedEntityVisualMixin.
        double angle = entity.getPersistentData().m_128459_(ANGLE_KEY) + 0.15;
        if (angle > 2 * Math.PI) angle -= 2 * Math.PI;
        entity.getPersistentData().m_128347_(ANGLE_KEY, angle);

        // Spawn particles in a ring around the hold point, each moving toward the center
        SimpleParticleType particle = ModParticles.RADIANT_SPARK.get();

        for (int i = 0; i < particleCount; i++) {
            // Particles are spaced evenly around the circle and the whole ring turns by 0.15 each
            // tick.
            double a = angle + (double) i / particleCount * Math.PI * 2.0;
            double px = holdX + Math.cos(a) * ringRadius;
            double py = holdY + (Math.random() - 0.5) * ringRadius * 0.3;
            double pz = holdZ + Math.sin(a) * ringRadius;

            // Velocity toward center (holdX, holdY, holdZ)
            double dx = holdX - px;
            double dy = holdY - py;
            double dz = holdZ - pz;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len < 0.001) continue;

            // Count 0 with speed INWARD_SPEED makes the unit vector the particle's velocity toward the
            // centre.
            serverLevel.m_8767_(particle,
                px, py, pz,
                0,
                dx / len, dy / len, dz / len,
                INWARD_SPEED
            );
        }

        // Cancel the rest of the original - we fully control particle rendering
        ci.cancel();
    }
}
