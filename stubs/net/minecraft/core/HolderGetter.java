// Stand-in for Minecraft's net.minecraft.core.HolderGetter: a look-up into one registry.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public class HolderGetter<T> {
    private final ResourceLocation registry;

    public HolderGetter(ResourceLocation registry) {
        this.registry = registry;
    }

    public ResourceLocation registry() {
        return registry;
    }
}
