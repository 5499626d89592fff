// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.client.particle.ParticleSlashLargeParticle: only the members this mod calls.
package net.mcreator.jujutsucraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;

public class ParticleSlashLargeParticle extends TextureSheetParticle {
    private final SpriteSet spriteSet;

    public ParticleSlashLargeParticle(ClientLevel world, double x, double y, double z, double vx, double vy, double vz, SpriteSet spriteSet) {
        super(world, x, y, z, vx, vy, vz);
        this.spriteSet = spriteSet;
        this.m_108339_(spriteSet);
    }

    @Override
    public ParticleRenderType m_7556_() { // getRenderType
        return ParticleRenderType.f_107431_;
    }
}
