// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants: only the members this mod calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        /**
         * Minecraft caches one Key per value; this stub makes a new record on each call, so
         * compare keys with equals.
         */
        public Key m_84895_(int value) { return new Key(this, value); } // getOrCreate
    }

    public record Key(Type type, int value) {
    }
}
