// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry: look-ups both ways by id.
package net.minecraftforge.registries;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.Optional;

public interface IForgeRegistry<V> {
    ResourceLocation getRegistryName();

    void register(ResourceLocation key, V value);

    void register(String key, V value);

    V getValue(ResourceLocation key);

    ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation key);

    Optional<Holder<V>> getHolder(ResourceLocation key);

    default Optional<Holder<V>> getHolder(V value) {
        ResourceLocation key = getKey(value);
        return key == null ? Optional.empty() : getHolder(key);
    }

    Collection<V> getValues();
}
