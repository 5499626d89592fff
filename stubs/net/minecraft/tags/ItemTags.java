// Stand-in for Minecraft's net.minecraft.tags.ItemTags: only the members this mod calls.
package net.minecraft.tags;

public class ItemTags {
    public static TagKey<net.minecraft.world.item.Item> create(net.minecraft.resources.ResourceLocation name) { // Forge: tag key in the item registry
        return TagKey.m_203882_("item", name);
    }
}
