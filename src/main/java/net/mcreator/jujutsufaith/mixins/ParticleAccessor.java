/*
 * Mixin accessor that gives write access to five Particle fields; ParticleSlashLargeMixin casts
 * particles to it to set their motion and roll right after construction.
 */
package net.mcreator.jujutsufaith.mixins;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Particle.class)
public interface ParticleAccessor {
    /**
     * remap = false makes Mixin look the field up exactly by this name.
     */
    @Accessor(value = "f_107215_", remap = false)
    void jujutsufaith$setXd(double value);

    @Accessor(value = "f_107216_", remap = false)
    void jujutsufaith$setYd(double value);

    @Accessor(value = "f_107217_", remap = false)
    void jujutsufaith$setZd(double value);

    @Accessor(value = "f_107231_", remap = false)
    void jujutsufaith$setRoll(float value);

    @Accessor(value = "f_107204_", remap = false)
    void jujutsufaith$setORoll(float value);
}
