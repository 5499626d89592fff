// Stand-in for Minecraft's net.minecraft.tags.TagKey: a named tag; its members come from data that is not loaded here,
// except what the stand-in itself adds.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public record TagKey<T>(String registry, ResourceLocation location) {
    private static final java.util.Map<TagKey<?>, Set<Object>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> m_203882_(String registry, ResourceLocation location) { // create
        return new TagKey<>(registry, location);
    }

    public static <T> TagKey<T> m_203882_(net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<T>> registry, ResourceLocation location) { // create
        return new TagKey<>(registry.m_135782_().m_135815_(), location);
    }

    public boolean contains(Object value) {
        Set<Object> s = MEMBERS.get(this);
        return s != null && s.contains(value);
    }

    public void add(Object value) {
        MEMBERS.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet()).add(value);
    }
}
