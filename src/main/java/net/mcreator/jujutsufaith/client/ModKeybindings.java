package net.mcreator.jujutsufaith.client;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

import net.mcreator.jujutsufaith.client.gui.ConfigurationGUI;
import net.mcreator.jujutsufaith.client.gui.DomainControlGUI;
import net.mcreator.jujutsufaith.client.gui.PowerSystemGUI;
import net.mcreator.jujutsufaith.client.gui.RCTMasteryGUI;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * =====================================================================
 * MOD KEY BINDINGS (Bus: MOD registration / Bus: FORGE handling)
 * =====================================================================
 *
 * Single unified category : "key.categories.jujutsufaith"
 *
 *   openConfigGUI        → KEY_LEFT_ALT   Open main configuration GUI
 *   openRCTGUI           → KEY_RIGHT_ALT  Open RCT mastery GUI
 *   openDomainControlGUI → KEY_G          Open Domain Control GUI
 *   openPowerGUI         → KEY_H          Open Power System GUI
 * =====================================================================
 */
@Mod.EventBusSubscriber(modid = "jujutsufaith", value = Dist.CLIENT)
public class ModKeybindings {

    // ── Unified Category ──────────────────────────────────────────────────────
    public static final String CATEGORY = "key.categories.jujutsufaith";

    // ── Press KeyMappings ─────────────────────────────────────────────────────

    /** Open Configuration GUI. Default: KEY_LEFT_ALT */
    public static KeyMapping openConfigGUI;

    /** Open RCT Mastery GUI. Default: KEY_RIGHT_ALT */
    public static KeyMapping openRCTGUI;

    /**
     * Open Domain Control GUI.
     */
    public static KeyMapping openDomainControlGUI;

    /**
     * Open Power System GUI.
     */
    public static KeyMapping openPowerGUI;

    // =========================================================================
    // BUS: MOD — KeyMapping Registration
    // =========================================================================

    @Mod.EventBusSubscriber(modid = "jujutsufaith", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class Registration {

        /**
         * Mappings are created here on the MOD bus. Until this event runs the fields stay null,
         * which is why onKeyInput checks each one.
         */
        @SubscribeEvent
        public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
            // Default only; players can rebind it. Left Alt is also the modifier for other mod
            // keys.
            openConfigGUI = new KeyMapping(
                    "key.jujutsufaith.open_config",
                    InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_LEFT_ALT,
                    CATEGORY
            );
            openRCTGUI = new KeyMapping(
                    "key.jujutsufaith.open_rct_gui",
                    InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_RIGHT_ALT,
                    CATEGORY
            );
            openDomainControlGUI = new KeyMapping(
                    "key.jujutsufaith.open_domain_control",
                    InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_G,
                    CATEGORY
            );
            openPowerGUI = new KeyMapping(
                    "key.jujutsufaith.open_power_gui",
                    InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_H,
                    CATEGORY
            );

            // All four mappings share CATEGORY, so they are grouped together in the controls
            // screen.
            event.register(openConfigGUI);
            event.register(openRCTGUI);
            event.register(openDomainControlGUI);
            event.register(openPowerGUI);
        }
    }

    // =========================================================================
    // BUS: FORGE — Press Key Handling
    // =========================================================================

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // Runs for every key event on the FORGE bus, including releases, so the mappings decide
        // whether a press counts.
        Minecraft mc = Minecraft.m_91087_();
        // Without a local player there is no world to open these GUIs against.
        if (mc == null || mc.f_91074_ == null) return;

        // Only open GUIs when a screen is NOT already open (prevents
        // pressing a key inside a menu from stacking another screen).
        if (mc.f_91080_ != null) return;

        // Each mapping is checked independently. If several fire in one event, each setScreen
        // replaces the previous one and the last opened wins.
        if (openConfigGUI != null && openConfigGUI.m_90859_()) {
            mc.m_91152_(new ConfigurationGUI());
        }
        if (openRCTGUI != null && openRCTGUI.m_90859_()) {
            mc.m_91152_(new RCTMasteryGUI());
        }
        if (openDomainControlGUI != null && openDomainControlGUI.m_90859_()) {
            // DomainControlGUI takes the current local player, read at the moment the key fires.
            mc.m_91152_(new DomainControlGUI(mc.f_91074_));
        }
        if (openPowerGUI != null && openPowerGUI.m_90859_()) {
            mc.m_91152_(new PowerSystemGUI());
        }
    }
}
