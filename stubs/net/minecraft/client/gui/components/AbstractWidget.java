// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget: only the members this mod calls. A box with
// a message, active/visible flags, hover and focus; a left click inside an active, visible widget calls onClick.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int f_93618_; // width
    protected int f_93619_; // height
    private int x;
    private int y;
    private Component message;
    protected boolean f_93622_; // isHovered
    public boolean f_93623_ = true; // active
    public boolean f_93624_ = true; // visible
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.f_93618_ = width; this.f_93619_ = height; this.message = message;
    }

    public int m_252754_() { return x; } // getX
    public int m_252907_() { return y; } // getY
    public int m_5711_() { return f_93618_; } // getWidth
    public int m_93694_() { return f_93619_; } // getHeight
    public Component m_6035_() { return message; } // getMessage
    public void m_93666_(Component message) { this.message = message; } // setMessage
    /**
     * The tooltip is only stored in this stub; Minecraft's widget also shows it while the widget
     * is hovered or focused.
     */
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; } // setTooltip
    public boolean m_198029_() { return f_93622_ || focused; } // isHoveredOrFocused

    @Override public void m_93692_(boolean focused) { this.focused = focused; } // setFocused
    @Override public boolean m_93696_() { return focused; } // isFocused

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { // render
        if (!f_93624_) return;
        // Hover here goes through isMouseOver, so an inactive widget never counts as hovered;
        // Minecraft's render tests only the bounds.
        f_93622_ = m_5953_(mouseX, mouseY);
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick); // renderWidget

    @Override
    public boolean m_5953_(double mouseX, double mouseY) { // isMouseOver
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    protected boolean m_93680_(double mouseX, double mouseY) { // clicked
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        // Unlike Minecraft, which plays the button click sound before onClick, a successful click
        // here plays no sound.
        if (!f_93623_ || !f_93624_ || button != 0 || !m_93680_(mouseX, mouseY)) return false;
        m_5716_(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) { // mouseReleased
        if (button != 0) return false;
        m_7691_(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { // mouseDragged
        if (button != 0) return false;
        m_7212_(mouseX, mouseY, dragX, dragY);
        return true;
    }

    public void m_5716_(double mouseX, double mouseY) { } // onClick
    public void m_7691_(double mouseX, double mouseY) { } // onRelease
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) { } // onDrag
}
