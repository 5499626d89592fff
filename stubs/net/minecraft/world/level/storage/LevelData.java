// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelData: the level's clocks.
package net.minecraft.world.level.storage;

public class LevelData {
    long gameTime;
    long dayTime;

    public long m_6793_() { return gameTime; } // getGameTime
    public long m_6792_() { return dayTime; } // getDayTime

    public void tick() {
        gameTime++;
        dayTime++;
    }

}
