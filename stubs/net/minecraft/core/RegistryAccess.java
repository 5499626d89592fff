// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: the level's access to its data registries (here the damage types).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryAccess {
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) { // registryOrThrow
        ResourceLocation id = key.m_135782_();
        if (id.equals(new ResourceLocation("damage_type"))) {
            // Any key yields a fresh damage type here, where Minecraft's holder lookup throws for
            // a key that is not registered.
            return (Registry<E>) (Registry<net.minecraft.world.damagesource.DamageType>)
                    k -> new Holder.Reference<>(k, new net.minecraft.world.damagesource.DamageType(k.m_135782_().m_135815_()));
        }
        throw new IllegalStateException("Missing registry: " + key);
    }
}
