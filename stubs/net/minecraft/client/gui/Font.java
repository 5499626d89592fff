// Stand-in for Minecraft's net.minecraft.client.gui.Font: only the members this mod calls. Every glyph is 6 px wide,
// formatting codes (§x) take no width; lines are 9 px high.
package net.minecraft.client.gui;

public class Font {
    public final int f_92710_ = 9; // lineHeight

    public int m_92895_(String text) { // width
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) { i++; continue; }
            // Minecraft's Font measures each glyph's own width; here every glyph counts 6 px.
            w += 6;
        }
        return w;
    }
}
