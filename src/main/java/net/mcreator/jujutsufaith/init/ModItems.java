/*
 * Holds the mod's item register with its single item, the Dabura Seal, whose instance is created
 * only when the register's entries are built.
 */
package net.mcreator.jujutsufaith.init;

import net.mcreator.jujutsufaith.item.DaburaSealItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {

    // REGISTER CUSTOM ITEMS HERE
    public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, "jujutsufaith");

    // Dabura Seal
    public static final RegistryObject<Item> DABURA_SEAL = REGISTRY.register("dabura_seal", () -> new DaburaSealItem());

    /**
     * Call this once with the mod event bus. ModTabs resolves DABURA_SEAL, so the item must be
     * registered for the tab to work.
     */
    public static void register(IEventBus eventBus) {
        REGISTRY.register(eventBus);
    }
}
