// Stand-in for Minecraft's net.minecraft.world.level.GameType.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public int m_46392_() { // getId
        return ordinal();
    }

    public static GameType m_46393_(int id) { // byId
        return id >= 0 && id < values().length ? values()[id] : SURVIVAL;
    }
}
