/*
 * Defines one creative-mode tab under the jujutsufaith namespace, with ModItems.DABURA_SEAL as
 * both its icon and its only listed entry. The tab and its contents read ModItems.DABURA_SEAL
 * through lambdas, so ModItems.register must also be hooked to the same event bus.
 */
package net.mcreator.jujutsufaith.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, "jujutsufaith");

    public static final RegistryObject<CreativeModeTab> jujutsufaith_TAB = CREATIVE_MODE_TABS.register("jujutsufaith_tab",
            () -> CreativeModeTab.builder().m_257941_(Component.m_237115_("item_group.jujutsufaith.jujutsufaith_tab"))
                    .m_257737_(() -> new ItemStack(ModItems.DABURA_SEAL.get())).m_257501_((parameters, output) -> {
                        // Each further entry for this tab would need its own output call here.
                        output.m_246326_(ModItems.DABURA_SEAL.get());
                    }).m_257652_());

    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
