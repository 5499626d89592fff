// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.init.JujutsucraftModItems: only the members this mod calls.
package net.mcreator.jujutsucraft.init;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutsucraftModItems {
    public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, "jujutsucraft");
    public static final RegistryObject<Item> HAIR_FUSHIGURO_MEGUMI_HELMET = REGISTRY.register("hair_fushiguro_megumi_helmet", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> KNIFE = REGISTRY.register("knife", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> LOUDSPEAKER = REGISTRY.register("loudspeaker", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MAHORAGA_BODY_HELMET = REGISTRY.register("mahoraga_body_helmet", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MAHORAGA_WHEEL_HELMET = REGISTRY.register("mahoraga_wheel_helmet", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> SWORD_OKKOTSU_YUTA = REGISTRY.register("sword_okkotsu_yuta", () -> new Item(new Item.Properties()));
}
