// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: only the members this mod calls. The fluid in a
// block (water or lava blocks hold one; every other block is empty).
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Block;

public class FluidState {
    private final Block liquid;

    public FluidState(Block liquid) {
        this.liquid = liquid;
    }

    public boolean m_76178_() { return liquid == null; } // isEmpty
}
