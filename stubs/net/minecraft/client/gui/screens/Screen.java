// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: only the members this mod calls. Really lays out
// (init with the window's gui-scaled size), keeps its widgets, dispatches clicks, drags, keys and typed characters to
// them (the clicked one gets the focus), and closes on Escape when it allows it.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_; // title
    protected Minecraft f_96541_; // minecraft
    protected Font f_96547_; // font
    public int f_96543_; // width
    public int f_96544_; // height
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }


    public final void m_6575_(Minecraft minecraft, int width, int height) { // init(Minecraft, width, height)
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_232761_();
    }

    protected void m_7856_() { } // init

    protected void m_232761_() { // rebuildWidgets
        m_169413_();
        m_7856_();
    }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) { // addRenderableWidget
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void m_169411_(GuiEventListener widget) { // removeWidget
        if (widget instanceof Renderable r) renderables.remove(r);
        children.remove(widget);
        if (focused == widget) focused = null;
    }

    protected void m_169413_() { // clearWidgets
        renderables.clear();
        children.clear();
        focused = null;
    }

    public List<? extends GuiEventListener> m_6702_() { return children; } // children

    public GuiEventListener m_7222_() { return focused; } // getFocused

    public void m_7522_(GuiEventListener listener) { // setFocused
        if (focused != null && focused != listener) focused.m_93692_(false);
        focused = listener;
        if (listener != null) listener.m_93692_(true);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { // render
        for (Renderable r : new ArrayList<>(renderables)) r.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public void m_86600_() { } // tick

    public void m_7379_() { f_96541_.m_91152_(null); } // onClose

    public void m_7861_() { } // removed

    public boolean m_6913_() { return true; } // shouldCloseOnEsc

    public boolean m_7043_() { return true; } // isPauseScreen

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) { // mouseReleased
        dragging = false;
        return focused != null && focused.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { // mouseDragged
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { // keyPressed
        // Unlike Minecraft, Tab and the arrow keys never move the focus here; every key but Escape
        // goes only to the focused child.
        if (keyCode == 256 && m_6913_()) { // Escape
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) { // charTyped
        return focused != null && focused.m_5534_(c, modifiers);
    }

    @Override
    public void m_93692_(boolean focused) { } // setFocused

    @Override
    public boolean m_93696_() { return true; } // isFocused
}
