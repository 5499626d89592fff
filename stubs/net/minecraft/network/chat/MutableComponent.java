// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: only the members this mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final StringBuilder text;

    MutableComponent(String text) {
        this.text = new StringBuilder(text);
    }

    @Override
    public String getString() {
        return text.toString();
    }

    public MutableComponent m_130946_(String s) { // append
        text.append(s);
        return this;
    }

    public MutableComponent m_7220_(Component c) { // append
        text.append(c.getString());
        return this;
    }

    /**
     * These style methods drop the style and return the component unchanged, unlike Minecraft,
     * which applies it.
     */
    public MutableComponent m_130940_(ChatFormatting f) { // withStyle
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... f) { // withStyle
        return this;
    }

    public MutableComponent m_6270_(Style s) { // setStyle
        return this;
    }

    public MutableComponent m_6879_() { // copy
        return new MutableComponent(text.toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Component c && c.getString().equals(getString());
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
