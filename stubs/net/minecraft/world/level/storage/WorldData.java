// Stand-in for Minecraft's net.minecraft.world.level.storage.WorldData: the overworld's spawn point.
package net.minecraft.world.level.storage;

public class WorldData {
    private final ServerLevelData overworld = new ServerLevelData();

    public ServerLevelData m_5996_() { return overworld; } // overworldData

    public static class ServerLevelData {
        /**
         * Spawn is always 0, 64, 0 here.
         */
        public int m_6789_() { return 0; } // getXSpawn
        public int m_6527_() { return 64; } // getYSpawn
        public int m_6526_() { return 0; } // getZSpawn
    }
}
