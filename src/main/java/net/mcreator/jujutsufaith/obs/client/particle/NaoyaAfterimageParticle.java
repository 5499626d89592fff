/*
 * Spawns a particle that stays where it is created, grows a little each tick and fades its
 * f_107230_ value in a straight line from 0.9 toward 0 over LIFETIME ticks. The nested Provider is
 * the factory: it builds the particle at the given position, drops the incoming speed arguments
 * and gives the particle its sprite set.
 */
package net.mcreator.jujutsufaith.obs.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

// Client-only particle for Naoya's afterimage trails.
@OnlyIn(Dist.CLIENT)
public class NaoyaAfterimageParticle extends TextureSheetParticle {
	
	// Particle lifetime in ticks
	private static final int LIFETIME = 15;
	
	protected NaoyaAfterimageParticle(ClientLevel world, double x, double y, double z) {
		super(world, x, y, z);
		// f_107225_ is the divisor in the fade formula in m_5989_, so with 15 the fade term
		// reaches 0 when f_107224_ reaches 15.
		this.f_107225_ = LIFETIME;
		this.f_107663_ = 0.25F;
		this.f_107226_ = 0.0F;
		
		// No movement - stay in place
		this.f_107215_ = 0.0D;
		this.f_107216_ = 0.0D;
		this.f_107217_ = 0.0D;
		
		this.m_107253_(1.0F, 1.0F, 1.0F);
		this.f_107230_ = 0.9F;
	}
	
	/**
	 * Worked through: at f_107224_ = 5 the size term is 0.25 + 5 × 0.03 = 0.40 and the fade term
	 * is 0.9 × (1 − 5/15) = 0.6; at 15 the fade term is 0.
	 */
	@Override
	public void m_5989_() {
		super.m_5989_();
		
		// Grows slightly over time
		this.f_107663_ = 0.25F + (this.f_107224_ * 0.03F);
		
		// Fade out
		this.f_107230_ = 0.9F * (1.0F - (float) this.f_107224_ / this.f_107225_);
	}
	
	@Override
	public ParticleRenderType m_7556_() {
		return ParticleRenderType.f_107431_;
	}
	
	// Sprite provider
	@OnlyIn(Dist.CLIENT)
	public static class Provider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet sprites;
		
		public Provider(SpriteSet spriteSet) {
			this.sprites = spriteSet;
		}
		
		@Override
		public Particle m_6966_(SimpleParticleType type, ClientLevel world,
									   double x, double y, double z,
									   double xSpeed, double ySpeed, double zSpeed) {
			// The speed arguments are not passed on, so the particle keeps the zero motion set in
			// its constructor whatever the spawner supplies.
			NaoyaAfterimageParticle particle = new NaoyaAfterimageParticle(world, x, y, z);
			particle.m_108335_(this.sprites);
			return particle;
		}
	}
}
