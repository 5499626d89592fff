// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window: only the members this mod calls. A fixed size, no native window.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width, height;
    private final double guiScale;

    public Window(int width, int height, double guiScale) {
        this.width = width; this.height = height; this.guiScale = guiScale;
    }

    public long m_85439_() { return 0L; } // getWindow (native handle; no native window is opened)
    public int m_85441_() { return width; } // getWidth
    public int m_85442_() { return height; } // getHeight
    public double m_85449_() { return guiScale; } // getGuiScale
    public int m_85445_() { return (int) Math.ceil(width / guiScale); } // getGuiScaledWidth
    public int m_85446_() { return (int) Math.ceil(height / guiScale); } // getGuiScaledHeight
}
