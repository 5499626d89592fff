// Stand-in for Minecraft's net.minecraft.network.chat.Component: only the members this mod calls.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent m_237113_(String text) { // literal
        return new MutableComponent(text);
    }

    static MutableComponent m_237115_(String key) { // translatable
        return new MutableComponent(key);
    }

    static MutableComponent m_237110_(String key, Object... args) { // translatable with arguments
        StringBuilder b = new StringBuilder(key);
        for (Object a : args) b.append(' ').append(a instanceof Component c ? c.getString() : String.valueOf(a));
        return new MutableComponent(b.toString());
    }

    static MutableComponent m_237119_() { // empty
        return new MutableComponent("");
    }
}
