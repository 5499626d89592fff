/*
 * Registers the client factories that turn each mod particle type into a renderable particle,
 * during the mod-bus particle provider event. Five types get sprite-set providers from the
 * particle classes' provider methods, and BLOOD uses the GenericGlowParticle.Provider constructor
 * with its sprite set. A particle type left out here has no client provider.
 */
package net.mcreator.jujutsufaith.client;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.client.particle.DivineGlowParticle;
import net.mcreator.jujutsufaith.client.particle.GenericGlowParticle;
import net.mcreator.jujutsufaith.client.particle.HolyLightParticle;
import net.mcreator.jujutsufaith.client.particle.LargeLaserParticle;
import net.mcreator.jujutsufaith.client.particle.LightOrbParticle;
import net.mcreator.jujutsufaith.init.ModParticles;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side particle provider registration.
 */
@Mod.EventBusSubscriber(modid = "jujutsufaith", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModEvents {

    @SubscribeEvent
    public static void registerParticleFactories(RegisterParticleProvidersEvent event) {
        JujutsuFaith.LOGGER.info("Registering Sukuna Enhanced Particles...");
        event.registerSpriteSet(ModParticles.LIGHT_ORB.get(), LightOrbParticle::provider);
        event.registerSpriteSet(ModParticles.HOLY_LIGHT.get(), HolyLightParticle::provider);
        // RADIANT_SPARK reuses LightOrbParticle::provider, so it behaves like LIGHT_ORB but draws
        // from its own sprite set.
        event.registerSpriteSet(ModParticles.RADIANT_SPARK.get(), LightOrbParticle::provider);
        event.registerSpriteSet(ModParticles.DIVINE_GLOW.get(), DivineGlowParticle::provider);
        event.registerSpriteSet(ModParticles.LASER_BEAM.get(), LargeLaserParticle::provider);
        event.registerSpriteSet(ModParticles.BLOOD.get(), GenericGlowParticle.Provider::new);
    }
}
