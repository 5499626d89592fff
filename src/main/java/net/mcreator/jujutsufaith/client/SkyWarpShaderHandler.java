/*
 * Installs a sky-warp post shader while the local player has the sky-warp effect and removes it
 * otherwise, resolving the effect lazily on the first tick it is available. While the world-warp
 * handler reports an active warp, this shader is taken down, leaving the renderer's single
 * post-effect slot free. Every third tick the shader is brought in step with the effect. Both the
 * tick and the after-sky render hook reinstall it if the renderer has lost it. State is static and
 * cleared on world unload.
 */
package net.mcreator.jujutsufaith.client;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.init.ModEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsufaith",
    bus = Mod.EventBusSubscriber.Bus.FORGE,
    value = Dist.CLIENT)
public class SkyWarpShaderHandler {

    private static boolean shaderLoaded = false;
    private static MobEffect skyWarpEffect = null;
    /**
     * Counts ticks 0 to 2 for the periodic sync.
     */
    private static int lastCheck = 0;

    private static final ResourceLocation SKY_WARP_SHADER =
        new ResourceLocation("jujutsufaith", "shaders/post/sky_warp.json");

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || mc.f_91063_ == null) return;

        if (skyWarpEffect == null) {
            if (ModEffects.SKY_WARP == null || ModEffects.SKY_WARP.get() == null) return;
            skyWarpEffect = ModEffects.SKY_WARP.get();
        }

        boolean hasEffect = mc.f_91074_.m_21023_(skyWarpEffect);

        // An exception from the warp query is ignored, and processing continues as if no warp were
        // active.
        try {
            if (hasEffect && WorldWarpHandler.isWarpActive()) {
                if (shaderLoaded) unloadShader(mc);
                return;
            }
        } catch (Exception ignored) {}

        lastCheck++;
        // Load and unload run only on every third tick, so a change in the effect can take up to
        // three ticks to show.
        if (lastCheck >= 3) {
            lastCheck = 0;
            if (hasEffect && !shaderLoaded) loadShader(mc);
            else if (!hasEffect && shaderLoaded) unloadShader(mc);
        }
        // Reinstalls the shader if this class thinks it is on but the renderer has none, unless a
        // world warp is active.
        if (hasEffect && shaderLoaded && mc.f_91063_.m_109149_() == null) {
            try {
                if (WorldWarpHandler.isWarpActive()) return;
            } catch (Exception ignored) {}
            loadShader(mc);
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || skyWarpEffect == null) return;
        boolean hasEffect = mc.f_91074_.m_21023_(skyWarpEffect);
        // Same lost-shader check once per frame at the after-sky stage; this one does not consult
        // the warp handler.
        if (hasEffect && shaderLoaded && mc.f_91063_.m_109149_() == null) {
            loadShader(mc);
        }
    }

    private static void loadShader(Minecraft mc) {
        try {
            if (mc.f_91063_.m_109149_() != null) {
                mc.f_91063_.m_109086_();
            }
            mc.f_91063_.m_109128_(SKY_WARP_SHADER);
            shaderLoaded = true;
        } catch (Exception e) {
            JujutsuFaith.LOGGER.error("[SkyWarp] Failed to load shader: {}", e.getMessage());
            shaderLoaded = false;
        }
    }

    private static void unloadShader(Minecraft mc) {
        try {
            if (mc.f_91063_.m_109149_() != null) {
                mc.f_91063_.m_109086_();
            }
        } catch (Exception e) {
            JujutsuFaith.LOGGER.error("[SkyWarp] Failed to unload: {}", e.getMessage());
        }
        // Cleared after the try, so the flag resets even when shutdown throws.
        shaderLoaded = false;
    }

    @SubscribeEvent
    public static void onWorldUnload(net.minecraftforge.event.level.LevelEvent.Unload event) {
        shaderLoaded = false;
        skyWarpEffect = null;
        lastCheck = 0;
    }
}
