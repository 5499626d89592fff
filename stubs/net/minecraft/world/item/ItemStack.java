// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item, a count and a tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null); // EMPTY
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = item == null ? 0 : count;
    }

    public boolean m_41619_() { return item == null || count <= 0; } // isEmpty
    /**
     * This gives null for EMPTY and the held item even at count zero, while the game's getItem
     * gives air for any empty stack.
     */
    public Item m_41720_() { return item; } // getItem
    public boolean m_150930_(Item i) { return item == i; } // is
    public boolean m_204117_(net.minecraft.tags.TagKey<Item> tag) { return !m_41619_() && tag.contains(item); } // is(TagKey)
    public int m_41613_() { return m_41619_() ? 0 : count; } // getCount
    public void m_41764_(int c) { count = c; } // setCount
    public void m_41774_(int n) { count -= n; } // shrink
    public boolean m_41782_() { return tag != null; } // hasTag
    public CompoundTag m_41783_() { return tag; } // getTag
    public void m_41751_(CompoundTag t) { tag = t; } // setTag

    public CompoundTag m_41784_() { // getOrCreateTag
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public ItemStack m_41777_() { // copy
        if (m_41619_()) return f_41583_;
        ItemStack s = new ItemStack(item, count);
        if (tag != null) s.tag = tag.m_6426_();
        return s;
    }

    /**
     * The key is always built with the item prefix from the registry name, while the game asks the
     * item, so a block item gives a block key.
     */
    public String m_41778_() { // getDescriptionId ("item.<namespace>.<path>")
        if (m_41619_()) return "block.minecraft.air";
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }

    public CompoundTag m_41739_(CompoundTag out) { // save: id, Count and tag
        net.minecraft.resources.ResourceLocation id = m_41619_() ? null : net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public static ItemStack m_41712_(CompoundTag in) { // of: the stack saved by m_41739_
        Item item = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation(in.m_128461_("id")));
        if (item == null) return f_41583_;
        ItemStack s = new ItemStack(item, in.m_128445_("Count"));
        if (in.m_128425_("tag", 10)) s.tag = in.m_128469_("tag").m_6426_();
        return s;
    }

    @Override
    public String toString() {
        return m_41619_() ? "0 air" : count + " " + item;
    }
}
