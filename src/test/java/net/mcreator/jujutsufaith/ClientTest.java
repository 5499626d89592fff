package net.mcreator.jujutsufaith;

import net.mcreator.jujutsufaith.client.gui.DomainControlGUI;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Game;

import static org.junit.jupiter.api.Assertions.*;

/** Client side (issue 6): key mappings open the mod's screens in the integrated game's client. */
class ClientTest {
    private final Game game = Game.boot();

    @Test
    void job7PressingGOpensDomainControl() {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(null);
        mc.standinPressKey(GLFW.GLFW_KEY_G);
        mc.standinTick();
        assertInstanceOf(DomainControlGUI.class, mc.f_91080_);
    }
}
