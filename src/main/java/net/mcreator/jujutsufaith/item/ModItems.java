/*
 * Registers the mod's items in a deferred item register under the jujutsufaith namespace.
 * ModItems.register must be hooked to the mod event bus before DABURA_SEAL.get() can resolve.
 */
package net.mcreator.jujutsufaith.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "jujutsufaith");

    /**
     * The supplier defers building DaburaSealItem until the register is fired through the event
     * bus.
     */
    public static final RegistryObject<Item> DABURA_SEAL =ITEMS.register("dabura_seal", () -> new DaburaSealItem());

    public static void register(IEventBus eventBus){
        ITEMS.register(eventBus);
    }
}
