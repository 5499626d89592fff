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

/**
 * A soft, full-bright orb of light that drifts along its spawn velocity, swells a little and fades
 * out. Used for the light_orb particle and, through ClientModEvents, also for radiant_spark.
 */
@OnlyIn(Dist.CLIENT)
public class LightOrbParticle extends TextureSheetParticle {
    /**
     * Kept apart from f_107663_ because m_5989_ rewrites f_107663_ as a multiple of this value
     * each tick; scaling f_107663_ itself would compound the growth.
     */
    private final float baseSize;

    protected LightOrbParticle(ClientLevel world, double x, double y, double z,
                               double vx, double vy, double vz, SpriteSet spriteSet) {
        super(world, x, y, z);

        this.m_107250_(0.2f, 0.2f);

        // Base size 0.15-0.25, so neighbouring orbs do not look identical.
        this.baseSize = 0.15f + this.f_107223_.m_188501_() * 0.1f;
        // This matches the value m_5989_ computes at lifeRatio 0.
        this.f_107663_ = this.baseSize;

        // Lifetime - 20-34 ticks
        this.f_107225_ = Math.max(1, 20 + this.f_107223_.m_188503_(15));

        this.f_172258_ = 0.92f;

        // Keeps a fifth of the spawn velocity so orbs follow the beam or burst gently.
        this.f_107215_ = vx * 0.2;
        // For example, a spawn velocity of (1, 0, 0.5) becomes (0.2, 0, 0.1).
        this.f_107216_ = vy * 0.2;
        this.f_107217_ = vz * 0.2;

        // A slight upward drift.
        this.f_107226_ = -0.002f;

        // No collision
        this.f_107219_ = false;

        // Warm white
        this.f_107227_ = 1.0f;
        this.f_107228_ = 0.97f;
        this.f_107229_ = 0.85f;

        // Unlike LargeLaserParticle, the set is not kept, so the sprite chosen here is kept for
        // the whole life.
        this.m_108335_(spriteSet);

        this.f_107230_ = 1.0f;
    }

    @Override
    public int m_6355_(float partialTick) {
        // Full block and sky light, so the orb glows in the dark.
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        // f_107225_ is at least 1, so the division is defined. With f_107225_ 20 and f_107224_ 15,
        // lifeRatio is 0.75: size is baseSize * 1.225 and f_107230_ is 0.5.
        float lifeRatio = (float)this.f_107224_ / (float)this.f_107225_;
        // Swells to 1.3x the base size by the end of life.
        this.f_107663_ = this.baseSize * (1.0f + 0.3f * lifeRatio);
        // Stays opaque for the first half, then fades linearly to 0.
        this.f_107230_ = lifeRatio < 0.5f ? 1.0f : Math.max(0.0f, 1.0f - (lifeRatio - 0.5f) * 2.0f);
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
    		// The full spawn velocity goes in; the constructor keeps a fifth of it.
    		return new LightOrbParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
    	}
    }
}
