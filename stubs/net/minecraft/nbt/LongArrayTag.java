// Stand-in for Minecraft's net.minecraft.nbt.LongArrayTag: only the members this mod calls.
package net.minecraft.nbt;

import java.util.Arrays;

public class LongArrayTag implements Tag {
    private final long[] data;
    /**
     * The caller sets the id, 11 for UUIDs and 12 otherwise, while Minecraft's long array tag
     * always has id 12.
     */
    private final byte id;

    LongArrayTag(long[] data, int id) {
        this.data = data.clone();
        this.id = (byte) id;
    }

    public long[] m_128851_() { // getAsLongArray
        return data.clone();
    }

    public byte m_7060_() {
        return id;
    }

    public Tag m_6426_() {
        return new LongArrayTag(data, id);
    }

    public String m_7916_() {
        return Arrays.toString(data);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag l && Arrays.equals(l.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
