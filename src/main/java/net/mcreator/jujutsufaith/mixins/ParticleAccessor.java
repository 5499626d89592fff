package net.mcreator.jujutsufaith.mixins;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Gives write access to the protected motion and roll fields of Particle.
 */
@Mixin(Particle.class)
public interface ParticleAccessor {
    /**
     * These set the per-tick velocity on each axis.
     */
    @Accessor("xd")
    void jujutsufaith$setXd(double value);

    @Accessor("yd")
    void jujutsufaith$setYd(double value);

    @Accessor("zd")
    void jujutsufaith$setZd(double value);

    /**
     * Setting both roll and oRoll to the same value keeps the first frame from interpolating out
     * of a zero roll.
     */
    @Accessor("roll")
    void jujutsufaith$setRoll(float value);

    @Accessor("oRoll")
    void jujutsufaith$setORoll(float value);
}
