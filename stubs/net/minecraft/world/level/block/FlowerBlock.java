// Stand-in for Minecraft's net.minecraft.world.level.block.FlowerBlock: only the members this mod calls.
package net.minecraft.world.level.block;

public class FlowerBlock extends Block {
}
