// Stand-in for Minecraft's net.minecraft.tags.TagKey: a named tag; its members come from data that is not loaded here.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(String registry, ResourceLocation location) {
    public static <T> TagKey<T> m_203882_(String registry, ResourceLocation location) { // create
        return new TagKey<>(registry, location);
    }

    public static <T> TagKey<T> m_203882_(net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<T>> registry, ResourceLocation location) { // create
        return new TagKey<>(registry.m_135782_().m_135815_(), location);
    }

    /** No tag data is loaded, so no tag holds any value. */
    public boolean contains(Object value) {
        return false;
    }
}
