/*
 * Client-side key handler that lets a player whose technique value is 15 change their size. Ctrl
 * with Right Alt grows and Ctrl with Left Alt shrinks, in 0.25 steps within 0.25 to 3.0, and
 * Ctrl+Shift+R resets to 1.0. Each accepted change starts a shared 200 ms cooldown. Scale is read
 * and written through the Pehkui ScaleData API, looked up by reflection on every call; if any
 * reflective step throws, the persistent-data key pehkui:base_scale is used instead.
 */
package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class PlayerSizeControlHandler {

    private static final float MIN_SCALE = 0.25f;
    private static final float MAX_SCALE = 3.0f;
    private static final float SCALE_INCREMENT = 0.25f;
    
    /**
     * Milliseconds of the last accepted change; only matched key combinations update it, so other
     * keys never start the cooldown.
     */
    private static long lastKeyPress = 0;
    private static final long KEY_COOLDOWN = 200;

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }
        
        // Only the initial press counts; repeats from a held key and releases are ignored, so
        // holding Alt changes size once.
        if (event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }
        
        long currentTime = System.currentTimeMillis();
        // Example: a change accepted at 1000 ms blocks presses until 1200 ms, so one at 1150 ms is
        // dropped because 150 < 200.
        if (currentTime - lastKeyPress < KEY_COOLDOWN) {
            return;
        }
        
        Player player = mc.f_91074_;
        
        if (!hasMahitoCT(player)) {
            return;
        }
        
        // Modifiers are polled from the window's live key state rather than read from the event.
        boolean ctrlPressed = isKeyPressed(GLFW.GLFW_KEY_LEFT_CONTROL) || isKeyPressed(GLFW.GLFW_KEY_RIGHT_CONTROL);
        boolean shiftPressed = isKeyPressed(GLFW.GLFW_KEY_LEFT_SHIFT) || isKeyPressed(GLFW.GLFW_KEY_RIGHT_SHIFT);
        
        // Shift is not checked in the Alt branches, so Ctrl+Shift+Alt still resizes; the reset
        // branch is reached only for the R key.
        if (ctrlPressed && event.getKey() == GLFW.GLFW_KEY_RIGHT_ALT) {
            adjustPlayerSize(player, SCALE_INCREMENT);
            lastKeyPress = currentTime;
        } else if (ctrlPressed && event.getKey() == GLFW.GLFW_KEY_LEFT_ALT) {
            adjustPlayerSize(player, -SCALE_INCREMENT);
            lastKeyPress = currentTime;
        } else if (ctrlPressed && shiftPressed && event.getKey() == GLFW.GLFW_KEY_R) {
            resetPlayerSize(player);
            lastKeyPress = currentTime;
        }
    }
    
    private static void adjustPlayerSize(Player player, float change) {
        float currentScale = getPlayerScale(player);
        // Clamps to the range: 2.9 + 0.25 = 3.15 becomes 3.0. At 3.0 already, newScale equals
        // currentScale, so nothing is set and no message appears.
        float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, currentScale + change));
        
        if (newScale != currentScale) {
            setPlayerScale(player, newScale);
            
            String message;
            if (change > 0) {
                message = "§6Size increased to " + String.format("%.2fx", newScale);
            } else {
                message = "§6Size decreased to " + String.format("%.2fx", newScale);
            }
            
            player.m_5661_(Component.m_237113_(message), true);
        }
    }
    
    private static void resetPlayerSize(Player player) {
        // Unlike adjustPlayerSize, this always writes 1.0 and shows the message, even when the
        // scale is already 1.0.
        setPlayerScale(player, 1.0f);
        player.m_5661_(Component.m_237113_("§6Size reset to normal"), true);
    }
    
    private static float getPlayerScale(Player player) {
        try {
            // A missing class, a missing member or a result that is not a Float all drop into the
            // catch branch.
            Class<?> scaleDataClass = Class.forName("virtuoel.pehkui.api.ScaleData");
            Class<?> scaleTypesClass = Class.forName("virtuoel.pehkui.api.ScaleTypes");
            Object scaleType = scaleTypesClass.getField("BASE").get(null);
            
            var getScaleData = scaleDataClass.getMethod("getScaleData", Entity.class, Class.forName("virtuoel.pehkui.api.ScaleType"));
            Object scaleData = getScaleData.invoke(null, player, scaleType);
            
            var getScale = scaleDataClass.getMethod("getScale");
            return (Float) getScale.invoke(scaleData);
            
        } catch (Exception e) {
            // Falls back first to the value that setPlayerScale's catch branch last stored, and
            // otherwise to 1.0.
            if (player.getPersistentData().m_128441_("pehkui:base_scale")) {
                return player.getPersistentData().m_128457_("pehkui:base_scale");
            }
            return 1.0f;
        }
    }
    
    private static void setPlayerScale(Player player, float scale) {
        try {
            Class<?> scaleDataClass = Class.forName("virtuoel.pehkui.api.ScaleData");
            Class<?> scaleTypesClass = Class.forName("virtuoel.pehkui.api.ScaleTypes");
            Object scaleType = scaleTypesClass.getField("BASE").get(null);
            
            var getScaleData = scaleDataClass.getMethod("getScaleData", Entity.class, Class.forName("virtuoel.pehkui.api.ScaleType"));
            Object scaleData = getScaleData.invoke(null, player, scaleType);
            
            // Sets a target scale rather than the current one, then passes 10 as the tick delay.
            var setTargetScale = scaleDataClass.getMethod("setTargetScale", float.class);
            setTargetScale.invoke(scaleData, scale);
            
            var setScaleTickDelay = scaleDataClass.getMethod("setScaleTickDelay", int.class);
            setScaleTickDelay.invoke(scaleData, 10);
            
        } catch (Exception e) {
            // If only setScaleTickDelay throws, the target scale was already set and this key is
            // written as well; errors from m_6210_ are swallowed.
            player.getPersistentData().m_128350_("pehkui:base_scale", scale);
            try {
                player.m_6210_();
            } catch (Exception ignored) {}
        }
    }
    
    private static boolean hasMahitoCT(Player player) {
        try {
            // A missing capability yields a new default PlayerVariables and any exception is
            // ignored, so the two persistent-data keys below are still checked.
            JujutsucraftModVariables.PlayerVariables playerVars = player.getCapability(
                JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY,
                null
            ).orElse(new JujutsucraftModVariables.PlayerVariables());
            
            if (playerVars.PlayerCurseTechnique == 15) {
                return true;
            }
        } catch (Exception ignored) {}
        
        if (player.getPersistentData().m_128459_("cnt_curse_technique") == 15) {
            return true;
        }
        if (player.getPersistentData().m_128459_("curse_technique") == 15) {
            return true;
        }
        
        return false;
    }
    
    private static boolean isKeyPressed(int keyCode) {
        // Asks GLFW for the key's state in the game window at the moment of the event.
        long window = Minecraft.m_91087_().m_91268_().m_85439_();
        return GLFW.glfwGetKey(window, keyCode) == GLFW.GLFW_PRESS;
    }
}
