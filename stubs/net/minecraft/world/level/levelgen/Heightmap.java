// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap: only the members this mod calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE // the first position above the highest non-air block
    }
}
