// Stand-in for Minecraft's net.minecraft.tags.BlockTags (Forge's create helper included).
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static TagKey<Block> create(ResourceLocation id) {
        return TagKey.m_203882_("block", id);
    }
}
