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
    public boolean m_41472_() { return properties.food != null; } // isEdible
    public net.minecraft.world.food.FoodProperties m_41473_() { return properties.food; } // getFoodProperties

    /** Eating (or using) has finished: an edible item is used up, except by a creative player. */
    public ItemStack m_5922_(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity entity) { // finishUsingItem
        // Unlike the game, this only shrinks the stack and gives no food or effects.
        if (m_41472_() && !(entity instanceof net.minecraft.world.entity.player.Player p && p.m_7500_())) stack.m_41774_(1);
        return stack;
    }

    @Override
    public String toString() {
        var id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "unregistered item" : id.m_135815_();
    }

    public static class Properties {
        int maxStack = 64;
        net.minecraft.world.food.FoodProperties food;

        public Properties m_41489_(net.minecraft.world.food.FoodProperties f) { food = f; return this; } // food

        public Properties m_41487_(int n) { maxStack = n; return this; } // stacksTo
    }
}
