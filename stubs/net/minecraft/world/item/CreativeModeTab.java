// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab: title, icon and the items it lists.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Component title, Supplier<ItemStack> icon, DisplayItemsGenerator generator) {
        this.title = title;
        this.icon = icon;
        this.generator = generator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component m_40786_() { return title; } // getDisplayName
    /**
     * The supplier is called on every request here, while the game's tab keeps the first stack it
     * gets.
     */
    public ItemStack m_40787_() { return icon.get(); } // getIconItem

    /**
     * The generator runs on every call here, while the game's tab returns the items collected when
     * its contents were last built, which are empty before that.
     */
    public List<ItemStack> m_260957_() { // getDisplayItems
        List<ItemStack> out = new ArrayList<>();
        if (generator != null) generator.m_257865_(new ItemDisplayParameters(), item -> out.add(new ItemStack(item)));
        return out;
    }

    @Override
    public String toString() {
        return "CreativeModeTab{" + title.getString() + "}";
    }

    public static class ItemDisplayParameters {
    }

    @FunctionalInterface
    public interface Output {
        void m_246326_(ItemLike item); // accept
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters parameters, Output output); // accept
    }

    public static class Builder {
        private Component title = Component.m_237119_();
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator;

        public Builder m_257941_(Component t) { title = t; return this; } // title
        public Builder m_257737_(Supplier<ItemStack> i) { icon = i; return this; } // icon
        public Builder m_257501_(DisplayItemsGenerator g) { generator = g; return this; } // displayItems
        public CreativeModeTab m_257652_() { return new CreativeModeTab(title, icon, generator); } // build
    }
}
