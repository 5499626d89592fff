// Stand-in for Minecraft's net.minecraft.world.item.Items: the items this mod names.
package net.minecraft.world.item;

public class Items {
    public static final Item f_42747_ = new Item(new Item.Properties());
}
