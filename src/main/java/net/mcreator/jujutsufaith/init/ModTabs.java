/*
 * Registers one creative mode tab whose icon and contents both come from ModItems.DABURA_SEAL. The
 * builder lambdas run lazily, when the icon is needed and when the contents are gathered, so they
 * read the item holder only after item registration. That makes registering ModItems a
 * prerequisite for this tab.
 */
package net.mcreator.jujutsufaith.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModTabs {

    public static final DeferredRegister<CreativeModeTab> REGISTRY = DeferredRegister.create(Registries.f_279569_, "jujutsufaith");

    // Custom creative tab
    public static final RegistryObject<CreativeModeTab> jujutsufaith_TAB = REGISTRY.register(
            "jujutsufaith_tab",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("item_group.jujutsufaith.jujutsufaith_tab"))
                    .m_257737_(() -> new ItemStack(ModItems.DABURA_SEAL.get()))
                    .m_257501_((parameters, tabData) -> {
                        // Add Dabura Seal to the creative tab
                        tabData.m_246326_(ModItems.DABURA_SEAL.get());
                    })
                    .m_257652_()
    );

    public static void register(IEventBus modEventBus) {
        REGISTRY.register(modEventBus);
    }
}
