// Stand-in for JujutsuCraft's client setup: registers the projectile-slash renderer and the large-slash particle's provider,
// the two that this mod's client mixins target.
package net.mcreator.jujutsucraft.client;

import net.mcreator.jujutsucraft.client.particle.ParticleSlashLargeParticle;
import net.mcreator.jujutsucraft.client.renderer.ProjectileSlashRenderer;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientRegistrations {
    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(JujutsucraftModEntities.PROJECTILE_SLASH.get(), ProjectileSlashRenderer::new);
    }

    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(JujutsucraftModParticleTypes.PARTICLE_SLASH_LARGE.get(),
                sprites -> (type, level, x, y, z, xd, yd, zd) -> new ParticleSlashLargeParticle(level, x, y, z, xd, yd, zd, sprites));
    }
}
