// Stand-in for Minecraft's net.minecraft.world.item.Item: only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public Item m_5456_() { return this; }

    public int m_41459_() { return properties.maxStack; } // getMaxStackSize

    @Override
    public String toString() {
        var id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "unregistered item" : id.m_135815_();
    }

    public static class Properties {
        int maxStack = 64;

        public Properties m_41487_(int n) { maxStack = n; return this; } // stacksTo
    }
}
