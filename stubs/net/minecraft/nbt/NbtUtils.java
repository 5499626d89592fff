// Stand-in for Minecraft's net.minecraft.nbt.NbtUtils: block states to and from NBT.
package net.minecraft.nbt;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class NbtUtils {
    /**
     * Only the block name is kept and the properties are dropped; reading ignores the holder
     * lookup and gives the default state, while Minecraft stores the properties and restores them.
     */
    public static CompoundTag m_129202_(BlockState state) { // writeBlockState
        CompoundTag t = new CompoundTag();
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        t.m_128359_("Name", id == null ? "minecraft:air" : id.toString());
        return t;
    }

    public static BlockState m_247651_(net.minecraft.core.HolderGetter<Block> blocks, CompoundTag tag) { // readBlockState
        Block b = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(tag.m_128461_("Name")));
        return (b != null ? b : Blocks.f_50016_).m_49966_();
    }
}
