// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    /**
     * Takes only the limiter flag, while Minecraft's constructor also takes a deserializer for the
     * options.
     */
    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    public boolean m_123742_() { return overrideLimiter; } // getOverrideLimiter
}
