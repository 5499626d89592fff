// Stand-in for Minecraft's net.minecraft.client.particle.TextureSheetParticle: only the members this mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite f_108321_; // sprite

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    protected void m_108337_(TextureAtlasSprite sprite) { f_108321_ = sprite; } // setSprite

    public void m_108335_(SpriteSet sprites) { m_108337_(sprites.m_213979_(f_107223_)); } // pickSprite

    public void m_108339_(SpriteSet sprites) { if (!f_107220_) m_108337_(sprites.m_5819_(f_107224_, f_107225_)); } // setSpriteFromAge

    /**
     * With no sprite set, these getters give 0 or 1 in this stub, where Minecraft's read the null
     * sprite and throw.
     */
    @Override protected float m_5970_() { return f_108321_ == null ? 0f : f_108321_.m_118409_(); } // getU0
    @Override protected float m_5952_() { return f_108321_ == null ? 1f : f_108321_.m_118410_(); } // getU1
    @Override protected float m_5951_() { return f_108321_ == null ? 0f : f_108321_.m_118411_(); } // getV0
    @Override protected float m_5950_() { return f_108321_ == null ? 1f : f_108321_.m_118412_(); } // getV1
}
