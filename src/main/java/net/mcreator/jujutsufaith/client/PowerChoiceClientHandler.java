package net.mcreator.jujutsufaith.client;

import net.mcreator.jujutsufaith.client.gui.ProgressionChoiceGUI;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Power Choice Client Handler
 */
@OnlyIn(Dist.CLIENT)
public class PowerChoiceClientHandler {
    
    // Open choice GUI
    public static void openChoiceGUI() {
        // Only opens when no other screen is open, or when a ProgressionChoiceGUI is already open,
        // so other menus are not replaced.
        Minecraft mc = Minecraft.m_91087_();
        
        if (mc.f_91074_ == null) {
            return;
        }
        
        // Don't replace a different screen that is already open
        if (mc.f_91080_ != null && !(mc.f_91080_ instanceof ProgressionChoiceGUI)) {
            return;
        }
        
        // If a ProgressionChoiceGUI is already open, it is swapped for a fresh instance.
        mc.m_91152_(new ProgressionChoiceGUI());
    }
    
    // Sync choice to client
    public static void syncChoice(int choice) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        
        // Stored only in client-side persistent data under faith_power_choice; this does not send
        // anything to the server.
        mc.f_91074_.getPersistentData().m_128405_("faith_power_choice", choice);
    }
}
