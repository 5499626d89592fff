// Stand-in for Minecraft's numeric NBT tags (byte, short, int, long, float, double) in one class.
package net.minecraft.nbt;

public class NumericTag implements Tag {
    final byte id;
    final Number value;

    NumericTag(int id, Number value) {
        this.id = (byte) id;
        this.value = value;
    }

    public byte m_7060_() {
        return id;
    }

    public Tag m_6426_() {
        return this;
    }

    public String m_7916_() {
        return String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.id == id && n.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + id;
    }

    @Override
    public String toString() {
        return m_7916_();
    }
}
