// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType: only the members this mod calls.
package net.minecraft.world.level.dimension;

public class DimensionType {
}
