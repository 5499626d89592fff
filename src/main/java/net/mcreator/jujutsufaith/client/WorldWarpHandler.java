/*
 * Wraps a world-warp post shader. Loading replaces whatever effect the renderer holds, and a
 * failed load arms a 100-tick cooldown. Unloading shuts the effect down and resets the active-tick
 * count. isWarpActive is the query the sky-warp handler calls before installing its own shader;
 * here it returns false.
 */
package net.mcreator.jujutsufaith.client;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsufaith",
    bus = Mod.EventBusSubscriber.Bus.FORGE,
    value = Dist.CLIENT)
public class WorldWarpHandler {

    private static boolean shaderLoaded = false;
    private static float targetIntensity = 0.0f;
    private static float currentIntensity = 0.0f;
    private static int ticksActive = 0;
    private static int failCooldown = 0;
    /**
     * Cooldown length set after a failed load; 100 ticks is five seconds at 20 ticks per second.
     */
    private static final int FAIL_COOLDOWN_TICKS = 100;

    // Screen-space warp radius (in pixels)
    private static float warpRadiusPixels = 400.0f;

    public static boolean isWarpActive() {
        return false;
    }

    private static final ResourceLocation WORLD_WARP_SHADER =
            new ResourceLocation("jujutsufaith", "shaders/post/world_warp.json");

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
    }

    private static void loadShader(Minecraft mc) {
        try {
            if (mc.f_91063_.m_109149_() != null) {
                mc.f_91063_.m_109086_();
            }
            mc.f_91063_.m_109128_(WORLD_WARP_SHADER);
            shaderLoaded = true;
            // A successful load clears any pending failure cooldown.
            failCooldown = 0;
            JujutsuFaith.LOGGER.info("[WorldWarp] Loaded world_warp shader with blur + wobble");
        } catch (Exception e) {
            JujutsuFaith.LOGGER.error("[WorldWarp] Failed to load: {}", e.getMessage());
            shaderLoaded = false;
            // A failed load arms the full 100-tick cooldown and leaves the flag false.
            failCooldown = FAIL_COOLDOWN_TICKS;
        }
    }

    private static void unloadShader(Minecraft mc) {
        try {
            if (mc.f_91063_.m_109149_() != null) {
                mc.f_91063_.m_109086_();
            }
        } catch (Exception ignored) {}
        // The flag and counter reset after the try, so they clear even if shutdown throws; the
        // exception itself is discarded.
        shaderLoaded = false;
        ticksActive = 0;
    }
}
