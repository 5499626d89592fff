// Stand-in for Minecraft's net.minecraft.core.particles.DustColorTransitionOptions: only the members this mod calls. A dust
// particle fading from one colour to another.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustColorTransitionOptions implements ParticleOptions {
    public static final ParticleType<DustColorTransitionOptions> TYPE = new ParticleType<>(false) { };

    private final Vector3f from, to;
    private final float scale;

    public DustColorTransitionOptions(Vector3f from, Vector3f to, float scale) {
        this.from = from;
        this.to = to;
        this.scale = scale;
    }

    public Vector3f m_175763_() { return from; } // getFromColor
    public Vector3f m_175764_() { return to; } // getToColor
    public float m_175813_() { return scale; } // getScale

    @Override
    public ParticleType<?> m_6012_() { return TYPE; } // getType
}
