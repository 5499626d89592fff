// Stand-in for Minecraft's net.minecraft.nbt.ListTag: only the members this mod calls.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Elements of mixed types are accepted here, unlike Minecraft's list tag, which refuses an element
 * whose type differs from the list's.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    public byte m_7060_() {
        return 9;
    }

    public byte m_7264_() { // getElementType
        return isEmpty() ? 0 : get(0).m_7060_();
    }

    public ListTag m_6426_() {
        ListTag l = new ListTag();
        for (Tag t : this) l.add(t.m_6426_());
        return l;
    }

    public String m_7916_() {
        return toString();
    }

    public CompoundTag m_128728_(int i) { // getCompound
        return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String m_128778_(int i) { // getString
        return i >= 0 && i < size() ? get(i).m_7916_() : "";
    }
}
