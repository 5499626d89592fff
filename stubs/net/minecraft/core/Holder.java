// Stand-in for Minecraft's net.minecraft.core.Holder: only the members this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T m_203334_(); // value

    static <T> Holder<T> m_205709_(T value) { // direct
        return () -> value;
    }

    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
        public T m_203334_() {
            return value;
        }

        public ResourceKey<T> m_205785_() { // key
            return key;
        }
    }
}
