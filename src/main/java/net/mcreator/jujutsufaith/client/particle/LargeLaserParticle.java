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
 * A large, short-lived, full-bright segment of a laser beam. It stays where it is spawned, plays
 * its sprite set over its life and narrows as it fades. Used for the laser_beam particle.
 */
@OnlyIn(Dist.CLIENT)
public class LargeLaserParticle extends TextureSheetParticle {
    /**
     * Kept because the sprite set is passed again on every tick in m_5989_, not only once at
     * spawn.
     */
    private final SpriteSet spriteSet;

    /**
     * The velocity parameters exist to match the provider call; all three are overwritten with 0
     * below.
     */
    protected LargeLaserParticle(ClientLevel world, double x, double y, double z,
                                 double vx, double vy, double vz, SpriteSet spriteSet) {
        super(world, x, y, z);

        this.spriteSet = spriteSet;
        this.m_107250_(0.5f, 0.5f);
        this.f_107663_ = 1.0f;

        // Lifetime - 6-9 ticks, so a beam built from many segments leaves no trail.
        this.f_107225_ = Math.max(1, 6 + this.f_107223_.m_188503_(4));

        // The beam does not move; the spawn velocity is ignored.
        this.f_107215_ = 0.0;
        this.f_107216_ = 0.0;
        this.f_107217_ = 0.0;
        this.f_107226_ = 0.0f;
        this.f_107219_ = false;

        // Bright white core
        this.f_107227_ = 1.0f;
        this.f_107228_ = 1.0f;
        this.f_107229_ = 1.0f;

        this.m_108335_(spriteSet);

        this.f_107230_ = 1.0f;
    }

    @Override
    public int m_6355_(float partialTick) {
        // Full block and sky light.
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        // f_107225_ is clamped to at least 1 in the constructor, so this division is always
        // defined. With f_107225_ 8 and f_107224_ 4, lifeRatio is 0.5, giving f_107230_ 0.5,
        // f_107663_ 0.75, f_107227_ 0.85 and f_107228_ 0.95, while f_107229_ stays 1.
        float lifeRatio = (float)this.f_107224_ / (float)this.f_107225_;
        // Alpha and size fall linearly to 0 and half size over the life.
        this.f_107230_ = Math.max(0.0f, 1.0f - lifeRatio);
        this.f_107663_ = 1.0f - 0.5f * lifeRatio;
        // The colour cools toward pale blue as it fades.
        this.f_107227_ = 1.0f - 0.3f * lifeRatio;
        this.f_107228_ = 1.0f - 0.1f * lifeRatio;
        this.m_108339_(this.spriteSet);
    }

    /**
     * One Provider holds one sprite set, shared by every particle it creates.
     */
    public static Provider provider(SpriteSet spriteSet) {
        return new Provider(spriteSet);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
    	private final SpriteSet spriteSet;

    	public Provider(SpriteSet spriteSet) {
    		this.spriteSet = spriteSet;
    	}

    	/**
    	 * The spawn velocity is passed on, but the constructor discards it.
    	 */
    	public Particle m_6966_(SimpleParticleType typeIn, ClientLevel worldIn,
                                      double x, double y, double z,
                                      double xSpeed, double ySpeed, double zSpeed) {
    		return new LargeLaserParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
    	}
    }
}
