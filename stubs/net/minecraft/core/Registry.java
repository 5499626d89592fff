// Stand-in for Minecraft's net.minecraft.core.Registry: only the members this mod calls.
package net.minecraft.core;

public interface Registry<T> {
    Holder.Reference<T> m_246971_(net.minecraft.resources.ResourceKey<T> key); // getHolderOrThrow
}
