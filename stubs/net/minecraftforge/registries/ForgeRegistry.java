// Stand-in for Forge's registry implementation: a two-way map of ids and objects.
package net.minecraftforge.registries;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

import java.util.*;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return name;
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        // Registering a key again silently replaces its entry, and it can happen at any time;
        // Forge accepts entries only while its registries are open.
        V old = byId.put(key, value);
        if (old != null) byValue.remove(old);
        byValue.put(value, key);
    }

    @Override
    public void register(String key, V value) {
        register(new ResourceLocation(key), value);
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        return byId.get(key);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return byValue.get(value);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation key) {
        return byId.containsKey(key);
    }

    @Override
    public Optional<Holder<V>> getHolder(ResourceLocation key) {
        V v = getValue(key);
        // This gives a direct holder, unlike Forge, which returns the registry's reference holder.
        return v == null ? Optional.empty() : Optional.of(Holder.m_205709_(v));
    }

    @Override
    public synchronized Collection<V> getValues() {
        return new ArrayList<>(byId.values());
    }
}
