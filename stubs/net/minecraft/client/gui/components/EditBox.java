// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: only the members this mod calls. A one-line text
// field: a click focuses it, typed characters append (up to the max length), Backspace deletes the last one.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String text) { // setValue
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String m_94155_() { return value; } // getValue

    public void m_94199_(int length) { // setMaxLength
        maxLength = length;
        if (value.length() > length) value = value.substring(0, length);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { // renderWidget
        graphics.m_280056_(font, value, m_252754_() + 4, m_252907_() + (f_93619_ - 8) / 2, 0xE0E0E0, true);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        boolean inside = m_93680_(mouseX, mouseY);
        m_93692_(inside);
        return inside;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) { // charTyped
        if (!m_93696_() || !f_93623_ || c < 32 || c == 127 || c == '\u00a7') return false;
        // Always appends at the end; Minecraft's EditBox inserts at the cursor and replaces a
        // selection.
        if (value.length() < maxLength) value = value + c;
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { // keyPressed
        if (!m_93696_() || !f_93623_) return false;
        if (keyCode == 259) { // Backspace
            // Minecraft deletes before the cursor instead.
            if (!value.isEmpty()) value = value.substring(0, value.length() - 1);
            return true;
        }
        return false;
    }
}
