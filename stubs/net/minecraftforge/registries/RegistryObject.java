// Stand-in for Forge's net.minecraftforge.registries.RegistryObject: resolves its entry once the registry has filled.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.Objects;
import java.util.function.Supplier;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final IForgeRegistry<T> registry;

    RegistryObject(ResourceLocation id, IForgeRegistry<T> registry) {
        this.id = id;
        this.registry = registry;
    }

    private T fixed;

    /** A registry object that already holds its value (Forge's own built-in entries). */
    public static <T> RegistryObject<T> of(T value) {
        RegistryObject<T> r = new RegistryObject<>(null, null);
        r.fixed = value;
        return r;
    }

    @Override
    public T get() {
        if (fixed != null) return fixed;
        return Objects.requireNonNull(registry.getValue(id), () -> "Registry Object not present: " + id);
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean isPresent() {
        return fixed != null || registry.containsKey(id);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
