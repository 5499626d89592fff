// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractButton: only the members this mod calls. A click,
// or Enter/Space while focused, presses it.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void m_5691_(); // onPress

    @Override
    public void m_5716_(double mouseX, double mouseY) { m_5691_(); } // onClick

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { } // renderWidget (draws nothing)

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { // keyPressed
        if (!f_93623_ || !f_93624_) return false;
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) { // Enter, Space, keypad Enter
            // No click sound here; Minecraft's button plays one before pressing.
            m_5691_();
            return true;
        }
        return false;
    }
}
