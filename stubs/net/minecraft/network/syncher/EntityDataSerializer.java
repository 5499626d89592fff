// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer: copies a synched value.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    T m_7020_(T value); // copy
}
