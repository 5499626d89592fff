// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractSliderButton: only the members this mod calls. A
// click or drag sets the value (0..1) from the mouse x; arrow keys step it; a changed value calls applyValue, then updateMessage.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_; // value

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_(); // updateMessage
    protected abstract void m_5697_(); // applyValue

    @Override
    protected void m_87963_(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { } // renderWidget

    @Override
    public void m_5716_(double mouseX, double mouseY) { setValueFromMouse(mouseX); } // onClick

    @Override
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) { setValueFromMouse(mouseX); } // onDrag

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { // keyPressed
        boolean left = keyCode == 263, right = keyCode == 262;
        if (!left && !right) return false;
        float step = left ? -1.0f : 1.0f;
        setValue(f_93577_ + step / (f_93618_ - 8));
        return true;
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (m_252754_() + 4)) / (f_93618_ - 8));
    }

    private void setValue(double value) {
        double old = f_93577_;
        f_93577_ = Mth.m_14008_(value, 0.0, 1.0);
        if (old != f_93577_) m_5697_();
        m_5695_();
    }
}
