package net.mcreator.jujutsufaith.mixins;

import net.minecraft.client.particle.SingleQuadParticle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for SingleQuadParticle's quadSize field
 * Allows setting particle scale
 */
@Mixin(SingleQuadParticle.class)
public interface TextureSheetParticleAccessor {
    /**
     * Mixin generates the setter for the target field; the method body is never written here.
     */
    @Accessor(value = "f_107663_", remap = false)
    void jujutsufaith$setQuadSize(float quadSize);
}
