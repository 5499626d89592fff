// Stand-in for Minecraft's net.minecraft.nbt.Tag: only the members this mod calls.
package net.minecraft.nbt;

public interface Tag {
    byte m_7060_(); // getId

    Tag m_6426_(); // copy

    String m_7916_(); // getAsString
}
