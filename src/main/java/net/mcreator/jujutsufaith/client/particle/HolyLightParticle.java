/*
 * Spawns the same spinning, upward-drifting, pulsing glow as DivineGlowParticle, with identical
 * constructor values and tick rules. Opacity falls as the square of the ratio f_107224_ /
 * f_107225_. The color warms in the second half of life, and the spin speeds up in the last 30%.
 * Provider passes its sprite set to each new particle.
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
public class HolyLightParticle extends TextureSheetParticle {
    private final SpriteSet spriteSet;
    private float spinSpeed;
    private float roll;

    protected HolyLightParticle(ClientLevel world, double x, double y, double z, 
                                 double vx, double vy, double vz, SpriteSet spriteSet) {
        super(world, x, y, z);
        
        this.spriteSet = spriteSet;
        this.m_107250_(0.1f, 0.1f);
        this.f_107663_ *= 0.5f;
        
        // Random spin
        this.spinSpeed = (float) ((Math.random() - 0.5) * 0.5);
        this.roll = (float) (Math.random() * Math.PI * 2);
        this.f_107231_ = this.roll;
        this.f_107204_ = this.roll;
        
        // Some particles spin way faster
        if (Math.random() < 0.3) {
            this.spinSpeed *= 3.0f;
        }
        
        // Lifetime - 15-29 ticks
        this.f_107225_ = Math.max(1, 15 + this.f_107223_.m_188503_(15));
        
        this.f_172258_ = 0.90f;
        
        // Slower initial velocity
        this.f_107215_ = vx * 0.1;
        this.f_107216_ = vy * 0.1;
        this.f_107217_ = vz * 0.1;
        
        // A negative value makes the per-tick vertical adjustment point upward, so the particle
        // floats slightly.
        this.f_107226_ = -0.005f;
        
        // No collision
        this.f_107219_ = false;
        
        // Start near white
        this.f_107227_ = 1.0f;
        this.f_107228_ = 1.0f;
        this.f_107229_ = 0.9f;
        
        this.m_108335_(spriteSet);
        
        // Full opacity
        this.f_107230_ = 1.0f;
    }
    
    @Override
    public int m_6355_(float partialTick) {
        // Fixed value regardless of partialTick, the same full-brightness value DivineGlowParticle
        // uses.
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        
        this.roll += this.spinSpeed;
        // The previous angle is saved before the new one is set, so the pair spans one tick of
        // spin.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ = this.roll;
        
        float lifeRatio = (float)this.f_107224_ / (float)this.f_107225_;
        // Squaring keeps it bright early: a ratio of 0.5 gives 0.75 opacity, and 0.9 gives 0.19.
        this.f_107230_ = 1.0f - (lifeRatio * lifeRatio);
        
        float pulse = 0.95f + (0.05f * (float)Math.sin(this.f_107224_ * 0.2f));
        // The pulse swings from 0.9 to 1.0, so the size stays between 0.45 and 0.5, replacing the
        // constructor's halving.
        this.f_107663_ = 0.5f * pulse;

        if (lifeRatio > 0.7f) {
            this.spinSpeed *= 1.05f;
        }
        
        if (lifeRatio > 0.5f) {
            this.f_107227_ = 1.0f;
            this.f_107228_ = 0.95f - ((lifeRatio - 0.5f) * 0.5f);
            // At ratio 1.0, green ends at 0.7 and blue at 0.25. Crossing 0.5 drops blue from 0.9
            // to about 0.5 in one step.
            this.f_107229_ = 0.5f - ((lifeRatio - 0.5f) * 0.5f);
        }
    }

    @Override
    protected float m_5970_() {
        // Each texture-coordinate method picks the sprite for f_107224_ out of f_107225_, so the
        // frame advances over the particle's life.
        return this.spriteSet.m_5819_(this.f_107224_, this.f_107225_).m_118409_();
    }

    @Override
    protected float m_5952_() {
        return this.spriteSet.m_5819_(this.f_107224_, this.f_107225_).m_118410_();
    }

    @Override
    protected float m_5951_() {
        return this.spriteSet.m_5819_(this.f_107224_, this.f_107225_).m_118411_();
    }

    @Override
    protected float m_5950_() {
        return this.spriteSet.m_5819_(this.f_107224_, this.f_107225_).m_118412_();
    }
    
    public static Provider provider(SpriteSet spriteSet) {
        return new Provider(spriteSet);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
    	private final SpriteSet spriteSet;

    	public Provider(SpriteSet spriteSet) {
    		this.spriteSet = spriteSet;
    	}

    	public Particle m_6966_(SimpleParticleType typeIn, ClientLevel worldIn, 
                                      double x, double y, double z, 
                                      double xSpeed, double ySpeed, double zSpeed) {
    		return new HolyLightParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
    	}
    }
}
