/*
 * Spawns a glowing particle that keeps its spawn velocity, has no gravity or collision, and fades
 * out linearly over a fixed 20-tick life. Provider builds each instance from the sprite set it was
 * given.
 */
package net.mcreator.jujutsufaith.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class GenericGlowParticle extends TextureSheetParticle {

    protected GenericGlowParticle(ClientLevel world, double x, double y, double z, 
                                  double vx, double vy, double vz, SpriteSet spriteSet) {
        super(world, x, y, z, vx, vy, vz);
        this.m_107250_(0.2f, 0.2f);
        // Size stays 0.3 for the whole life, because tick never changes it.
        this.f_107663_ = 0.3f;
        this.f_107225_ = 20;  // 1 second
        this.f_107226_ = 0.0f;  // No gravity
        this.m_108335_(spriteSet);
        this.f_107219_ = false;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Runs after the base tick, so opacity uses the tick count that has just advanced.
        this.fadeOut();
    }

    private void fadeOut() {
        // Linear fade: with f_107225_ at 20, a value of 5 gives 0.75 and a value of 10 gives 0.5.
        this.f_107230_ = 1.0f - ((float)this.f_107224_ / (float)this.f_107225_);
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public Provider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        public Particle m_6966_(SimpleParticleType typeIn, ClientLevel worldIn, 
                                      double x, double y, double z, 
                                      double xSpeed, double ySpeed, double zSpeed) {
            GenericGlowParticle particle = new GenericGlowParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
            // Picks a sprite again from the same set after the constructor's own pick.
            particle.m_108335_(this.spriteSet);
            return particle;
        }
    }
}
