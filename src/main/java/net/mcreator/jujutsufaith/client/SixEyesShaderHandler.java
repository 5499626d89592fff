/*
 * Applies a black-and-white post-processing shader while the local player has the six eyes
 * blind-vision effect, and removes it when the effect ends. The client tick handler resolves the
 * effect lazily, then keeps the shader in step with the effect on every tick. On every fifth tick
 * it also reloads the shader after a camera perspective change. A render-stage hook reinstalls the
 * shader if the renderer has dropped it while the effect is on. Static flags are shared by all
 * handlers and cleared on world unload and logout. Loading tries a primary shader file before
 * falling back to a simpler one.
 */
package net.mcreator.jujutsufaith.client;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.init.ModEffects;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsufaith", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class SixEyesShaderHandler {

	/**
	 * Whether this class believes its shader is installed; the render hook compares this with the
	 * renderer's current effect to detect the shader being cleared.
	 */
	private static boolean shaderLoaded = false;
	private static boolean effectActive = false;
	private static MobEffect sixEyesEffect = null;

	// Track camera perspective to detect changes
	private static CameraType lastCameraType = null;

	/**
	 * Tick counter for the periodic check; it counts 0 to 4 and resets on reaching 5.
	 */
	private static int lastShaderCheck = 0;

	private static final ResourceLocation KUCHISAKE_SHADER = new ResourceLocation("jujutsufaith", "shaders/post/whiteblack_exact.json");
	private static final ResourceLocation FALLBACK_SHADER = new ResourceLocation("jujutsufaith", "shaders/post/whiteblack.json");

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase == TickEvent.Phase.END) {
			Minecraft mc = Minecraft.m_91087_();

			// Does nothing until a player and renderer exist.
			if (mc == null || mc.f_91074_ == null || mc.f_91063_ == null) return;

			// Safely get the effect
			if (sixEyesEffect == null) {
				// The registry entry may not be ready yet; returning here retries next tick
				// instead of caching null.
				if (ModEffects.SIX_EYES_BLINDVISION == null || ModEffects.SIX_EYES_BLINDVISION.get() == null) return;
				sixEyesEffect = ModEffects.SIX_EYES_BLINDVISION.get();
				JujutsuFaith.LOGGER.info("[Six Eyes] Effect registered successfully!");
			}

			boolean hasEffect = mc.f_91074_.m_21023_(sixEyesEffect);
			effectActive = hasEffect;

			// Check for camera perspective changes (F5 key)
			CameraType currentCameraType = mc.f_91066_.m_92176_();
			// The first tick after a reset has no previous type, so it never counts as a change.
			boolean cameraChanged = (lastCameraType != null && currentCameraType != lastCameraType);
			if (cameraChanged) {
				JujutsuFaith.LOGGER.debug("[Six Eyes] Camera perspective changed from {} to {}", lastCameraType, currentCameraType);
			}
			lastCameraType = currentCameraType;

			// Only check shader loading every 5 ticks
			lastShaderCheck++;
			// The camera-change reload exists only in this periodic block, and cameraChanged is
			// true for a single tick, so a perspective switch triggers a reload only when it falls
			// on a check tick.
			if (lastShaderCheck >= 5) {
				lastShaderCheck = 0;

				if (hasEffect && !shaderLoaded) {
					JujutsuFaith.LOGGER.debug("[Six Eyes] Effect active but shader not loaded, loading...");
					loadShader(mc);
				} else if (hasEffect && shaderLoaded && cameraChanged) {
					// Reload shader when camera perspective changes (F5)
					JujutsuFaith.LOGGER.debug("[Six Eyes] Camera changed with effect active, reloading shader...");
					reloadShader(mc);
				} else if (!hasEffect && shaderLoaded) {
					unloadShader(mc);
				}
			}

			// Handle immediate loading when effect is first detected (every tick for responsiveness)
			if (hasEffect && !shaderLoaded) {
				loadShader(mc);
			} else if (!hasEffect && shaderLoaded) {
				unloadShader(mc);
			}
		}
	}

	// Monitor for shader being unloaded during rendering
	@SubscribeEvent
	public static void onRenderLevel(net.minecraftforge.client.event.RenderLevelStageEvent event) {
		// Checks only at the after-sky stage, a single point in each frame.
		if (event.getStage() == net.minecraftforge.client.event.RenderLevelStageEvent.Stage.AFTER_SKY) {
			Minecraft mc = Minecraft.m_91087_();
			if (mc == null || mc.f_91074_ == null || sixEyesEffect == null) return;

			boolean hasEffect = mc.f_91074_.m_21023_(sixEyesEffect);

			// Check if shader should be active
			if (hasEffect && shaderLoaded) {
				// Verify shader is still loaded
				if (mc.f_91063_.m_109149_() == null) {
					// The effect is on and this class loaded a shader, but the renderer now has
					// none, so it is installed again.
					JujutsuFaith.LOGGER.debug("[Six Eyes] Shader lost during rendering, reloading...");
					reloadShader(mc);
				}
			}
		}
	}

	private static void loadShader(Minecraft mc) {
		try {
			JujutsuFaith.LOGGER.debug("[Six Eyes] Attempting to load shader: {}", KUCHISAKE_SHADER);

			// Unload any existing shader first
			if (mc.f_91063_.m_109149_() != null) {
				mc.f_91063_.m_109086_();
			}

			// Load our shader
			mc.f_91063_.m_109128_(KUCHISAKE_SHADER);
			// Set only after the load call returns without throwing.
			shaderLoaded = true;
			JujutsuFaith.LOGGER.debug("[Six Eyes] Shader loaded successfully!");

		} catch (Exception e) {
			JujutsuFaith.LOGGER.error("[Six Eyes] Primary shader failed: {}", e.getMessage());
			e.printStackTrace();

			// Fallback to simpler shader
			try {
				// The fallback path clears any partly installed effect, then tries the simpler
				// shader file; if that throws too, shaderLoaded stays false and the next tick
				// tries the primary file again.
				JujutsuFaith.LOGGER.debug("[Six Eyes] Attempting fallback shader...");

				if (mc.f_91063_.m_109149_() != null) {
					mc.f_91063_.m_109086_();
				}

				mc.f_91063_.m_109128_(FALLBACK_SHADER);
				shaderLoaded = true;
				JujutsuFaith.LOGGER.debug("[Six Eyes] Fallback shader loaded!");
			} catch (Exception fallbackError) {
				JujutsuFaith.LOGGER.error("[Six Eyes] Fallback shader also failed: {}", fallbackError.getMessage());
				fallbackError.printStackTrace();
				shaderLoaded = false;
			}
		}
	}

	// Shader reload for camera changes
	private static void reloadShader(Minecraft mc) {
		unloadShader(mc);

		// Small delay before reloading
		try {
			// Pauses the calling thread 10 ms between unload and load; an interruption is
			// swallowed and the load still runs.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			// Ignore
		}

		loadShader(mc);
	}

	private static void unloadShader(Minecraft mc) {
		try {
			if (mc.f_91063_.m_109149_() != null) {
				JujutsuFaith.LOGGER.debug("[Six Eyes] Unloading shader...");
				mc.f_91063_.m_109086_();
			}
			// Cleared even when no effect was installed; if shutdown throws, the flag keeps its
			// old value.
			shaderLoaded = false;
			JujutsuFaith.LOGGER.debug("[Six Eyes] Shader unloaded successfully!");
		} catch (Exception e) {
			JujutsuFaith.LOGGER.error("[Six Eyes] Failed to unload shader: {}", e.getMessage());
		}
	}

	// Clean up on world unload
	@SubscribeEvent
	public static void onWorldUnload(net.minecraftforge.event.level.LevelEvent.Unload event) {
		// Drops the cached effect so it is resolved again for the next world.
		shaderLoaded = false;
		effectActive = false;
		sixEyesEffect = null;
		lastCameraType = null;
		lastShaderCheck = 0;
	}

	// Clean up on player logout
	@SubscribeEvent
	public static void onPlayerLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
		shaderLoaded = false;
		effectActive = false;
		sixEyesEffect = null;
		lastCameraType = null;
		lastShaderCheck = 0;
	}

	// When a screen opens, force a shader check on the next tick
	@SubscribeEvent
	public static void onScreenChange(net.minecraftforge.client.event.ScreenEvent.Opening event) {
		// Setting 4 makes the next tick's increment reach 5 and run the periodic check.
		lastShaderCheck = 4; // Will trigger check on next tick
	}
}
