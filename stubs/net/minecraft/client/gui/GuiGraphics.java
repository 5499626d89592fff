// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: only the members this mod calls. Draws nothing; it keeps
// the pose stack and records the text and the number of fills asked for, so a test can read what a screen or HUD drew.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    /** Every string drawn, in order. */
    public final List<String> drawnText = new ArrayList<>();
    /** How many rectangles were filled. */
    public int fillCount;

    public PoseStack m_280168_() { return pose; } // pose

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { fillCount++; } // fill

    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) { fillCount++; } // fillGradient

    /**
     * Clips nothing here; in Minecraft later drawing is limited to this rectangle.
     */
    public void m_280588_(int x1, int y1, int x2, int y2) { } // enableScissor

    public void m_280618_() { } // disableScissor

    public void m_280137_(Font font, String text, int cx, int y, int color) { drawnText.add(text); } // drawCenteredString

    public void m_280653_(Font font, Component text, int cx, int y, int color) { drawnText.add(text.getString()); } // drawCenteredString

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { // drawString
        drawnText.add(text);
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { // drawString
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }
}
