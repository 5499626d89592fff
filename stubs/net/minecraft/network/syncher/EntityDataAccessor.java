// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor: a synched data slot.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
    public int m_135015_() { return id; } // getId
}
