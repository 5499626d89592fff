/*
 * Randomises every large slash particle after its constructor runs: quad size, roll, horizontal
 * drift and a small vertical drift are set through accessor casts. With 65% chance it also spawns
 * one more particle of the same type at the same spot.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.client.particle.ParticleSlashLargeParticle;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ParticleSlashLargeParticle.class, remap = false)
public abstract class ParticleSlashLargeMixin {

    @Unique
    private static boolean jujutsufaith$spawningExtra = false;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void jujutsufaith$enlarge(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet spriteSet, CallbackInfo ci) {
        ParticleAccessor self = (ParticleAccessor) this;
        TextureSheetParticleAccessor quad = (TextureSheetParticleAccessor) this;

        // Size falls in [5, 40); scaling by 0.70710677 gives a quad size from about 3.54 to 28.28.
        float size = 5.0F + level.f_46441_.m_188501_() * 35.0F;
        quad.jujutsufaith$setQuadSize(size * 0.70710677F);

        float roll = level.f_46441_.m_188501_() * (float) (Math.PI * 2);
        self.jujutsufaith$setRoll(roll);
        self.jujutsufaith$setORoll(roll);

        float angle = level.f_46441_.m_188501_() * (float) (Math.PI * 2);
        // Speed falls in [0.05, 0.15); cos and sin of one angle give a horizontal direction of
        // that length.
        float speed = 0.05F + level.f_46441_.m_188501_() * 0.10F;
        self.jujutsufaith$setXd(Math.cos(angle) * speed);
        self.jujutsufaith$setZd(Math.sin(angle) * speed);
        self.jujutsufaith$setYd((level.f_46441_.m_188501_() - 0.5F) * 0.04F);

        // Guard against recursion: the extra particle runs this constructor too
        if (!jujutsufaith$spawningExtra && level.f_46441_.m_188501_() < 0.65F) {
            // The static flag is set around the spawn call and is shared by all instances, so a
            // particle built during that call does not chain another one.
            jujutsufaith$spawningExtra = true;
            level.m_7106_(JujutsucraftModParticleTypes.PARTICLE_SLASH_LARGE.get(), x, y, z, 0.0D, 0.0D, 0.0D);
            jujutsufaith$spawningExtra = false;
        }
    }
}
