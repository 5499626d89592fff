// Stand-in for Minecraft's net.minecraft.client.KeyMapping: only the members this mod calls. A named binding to one key
// with real down state and click count; the keyboard (Minecraft.standinPressKey) clicks and holds it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = type.m_84895_(keyCode);
        synchronized (ALL) { ALL.add(this); }
    }

    public InputConstants.Key getKey() { return key; }

    public boolean m_90857_() { return isDown; } // isDown

    /**
     * Counts a click on going down; vanilla setDown only sets the state.
     */
    public void m_7249_(boolean down) { // setDown: going down counts as one press
        if (down && !isDown) clickCount++;
        isDown = down;
    }

    public boolean m_90859_() { // consumeClick
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public static void m_90835_(InputConstants.Key key) { // click: a press of every mapping on that key
        for (KeyMapping m : all()) if (m.key.equals(key)) m.clickCount++;
    }

    public static void m_90837_(InputConstants.Key key, boolean down) { // set: down state of every mapping on that key
        for (KeyMapping m : all()) if (m.key.equals(key)) m.isDown = down;
    }

    private static List<KeyMapping> all() {
        synchronized (ALL) { return new ArrayList<>(ALL); }
    }
}
