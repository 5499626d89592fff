// Stand-in for Minecraft's net.minecraft.client.gui.components.Button: only the members this mod calls. Pressing it runs its OnPress.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import java.util.function.Supplier;

public class Button extends AbstractButton {
    public static final CreateNarration f_252438_ = Supplier::get; // DEFAULT_NARRATION

    protected final OnPress f_93717_; // onPress
    /**
     * Stored but never read in this stub; Minecraft uses it to build the button's narration.
     */
    protected final CreateNarration f_252410_; // createNarration

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration createNarration) {
        super(x, y, width, height, message);
        this.f_93717_ = onPress;
        this.f_252410_ = createNarration;
    }

    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); } // builder

    @Override
    public void m_5691_() { f_93717_.m_93750_(this); } // onPress

    @FunctionalInterface
    public interface OnPress {
        void m_93750_(Button button); // onPress
    }

    @FunctionalInterface
    public interface CreateNarration {
        MutableComponent m_253229_(Supplier<MutableComponent> defaultNarration); // createNarrationMessage
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;
        private CreateNarration createNarration = f_252438_;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252794_(int x, int y) { this.x = x; this.y = y; return this; } // pos
        public Builder m_253046_(int width, int height) { this.width = width; this.height = height; return this; } // size
        public Builder m_252987_(int x, int y, int width, int height) { return m_252794_(x, y).m_253046_(width, height); } // bounds

        public Button m_253136_() { // build
            Button b = new Button(x, y, width, height, message, onPress, createNarration);
            return b;
        }
    }
}
