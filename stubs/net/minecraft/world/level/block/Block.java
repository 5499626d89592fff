// Stand-in for Minecraft's net.minecraft.world.level.block.Block: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.ArrayList;
import java.util.List;

public class Block {
    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    private final BlockState defaultState = new BlockState(this);

    public BlockState m_49966_() { return defaultState; } // defaultBlockState

    /**
     * Ids go out in order of first request here, while Minecraft numbers every state when blocks
     * register.
     */
    public static int m_49956_(BlockState state) { // getId
        synchronized (STATE_IDS) {
            int i = STATE_IDS.indexOf(state);
            if (i < 0) {
                STATE_IDS.add(state);
                i = STATE_IDS.size() - 1;
            }
            return i;
        }
    }

    public static BlockState m_49803_(int id) { // stateById
        synchronized (STATE_IDS) {
            return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : Blocks.f_50016_.m_49966_();
        }
    }

    @Override
    public String toString() {
        return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}";
    }
}
