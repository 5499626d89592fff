/*
 * Binds each entity type from ModEntities to the client-side renderer factory that draws it. The
 * Dist.CLIENT value on the subscriber annotation keeps Forge from loading this class on a
 * dedicated server, where the renderer classes it references are not usable. RegisterRenderers
 * fires on the mod bus after the registries are populated, so each ModEntities holder can be
 * resolved with .get() here.
 */
package net.mcreator.jujutsufaith.init;

import net.mcreator.jujutsufaith.client.renderer.DismantleBarrageRenderer;
import net.mcreator.jujutsufaith.client.renderer.EntityDismantleRenderer;
import net.mcreator.jujutsufaith.client.renderer.GravityWellCoreRenderer;
import net.mcreator.jujutsufaith.client.renderer.block.BlockPhysicsEntityRenderer;
import net.mcreator.jujutsufaith.obs.client.renderer.NaoyaAfterimageRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModEntityRenderers {

    /**
     * Each entity type shown must get a renderer here or the client cannot render it; LIGHT_ORB
     * and PURIFICATION_BEAM get a NoopRenderer in this method, because the mod has no renderer class for them.
     */
    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {

        System.out.println("🎨 Registering Dismantle Barrage Renderer...");
        // Each factory is a constructor reference. The client calls it with a renderer context
        // when it builds its renderers, not at the moment of registration.
        event.registerEntityRenderer(ModEntities.DISMANTLE_BARRAGE.get(), DismantleBarrageRenderer::new);
        System.out.println("✅ Dismantle Barrage Renderer registered!");

        System.out.println("🎨 Registering Entity Dismantle Renderer...");
        event.registerEntityRenderer(ModEntities.ENTITY_DISMANTLE.get(), EntityDismantleRenderer::new);
        System.out.println("✅ Entity Dismantle Renderer registered!");

        System.out.println("🎨 Registering Block Physics Entity Renderer...");
        event.registerEntityRenderer(ModEntities.BLOCK_PHYSICS_ENTITY.get(), BlockPhysicsEntityRenderer::new);
        System.out.println("✅ Block Physics Entity Renderer registered!");

        System.out.println("🎨 Registering Naoya Afterimage Renderer...");
        event.registerEntityRenderer(ModEntities.NAOYA_AFTERIMAGE.get(), NaoyaAfterimageRenderer::new);
        System.out.println("✅ Naoya Afterimage Renderer registered!");

        System.out.println("🎨 Registering Gravity Well Core Renderer...");
        event.registerEntityRenderer(ModEntities.GRAVITY_WELL_CORE.get(), GravityWellCoreRenderer::new);
        System.out.println("✅ Gravity Well Core Renderer registered!");

        // NoopRenderer draws nothing, so these two types stay invisible unless something other
        // than an entity renderer shows them.
        event.registerEntityRenderer(ModEntities.LIGHT_ORB.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.PURIFICATION_BEAM.get(), NoopRenderer::new);

    }
}
