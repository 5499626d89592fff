// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: only the members this mod calls.
package net.minecraft.nbt;

import java.util.*;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte m_7060_() {
        return 10;
    }

    public CompoundTag m_6426_() { // copy
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.m_6426_()));
        return c;
    }

    /**
     * Gives Java's map text such as {k=v}, not the SNBT text that Minecraft produces.
     */
    public String m_7916_() {
        return tags.toString();
    }

    public Set<String> m_128431_() { // getAllKeys
        return tags.keySet();
    }

    public boolean m_128441_(String key) { // contains
        return tags.containsKey(key);
    }

    public boolean m_128425_(String key, int type) { // contains(key, type)
        Tag t = tags.get(key);
        return t != null && (t.m_7060_() == type || type == 99 && t instanceof NumericTag);
    }

    public void m_128473_(String key) { // remove
        tags.remove(key);
    }

    public boolean m_128456_() { // isEmpty
        return tags.isEmpty();
    }

    public Tag m_128365_(String key, Tag value) { // put
        return tags.put(key, value);
    }

    public Tag m_128423_(String key) { // get
        return tags.get(key);
    }

    public void m_128405_(String key, int v) { tags.put(key, new NumericTag(3, v)); }
    public void m_128347_(String key, double v) { tags.put(key, new NumericTag(6, v)); }
    public void m_128350_(String key, float v) { tags.put(key, new NumericTag(5, v)); }
    public void m_128356_(String key, long v) { tags.put(key, new NumericTag(4, v)); }
    /**
     * A boolean is stored as an Integer, so it doesn't equal the tag that putByte makes for the
     * same value; Minecraft stores both as the same byte tag.
     */
    public void m_128379_(String key, boolean v) { tags.put(key, new NumericTag(1, v ? 1 : 0)); }
    public void m_128344_(String key, byte v) { tags.put(key, new NumericTag(1, v)); }
    public void m_128376_(String key, short v) { tags.put(key, new NumericTag(2, v)); }
    public void m_128359_(String key, String v) { tags.put(key, new StringTag(v)); }

    public void m_128362_(String key, UUID v) { // putUUID
        // A UUID goes into an array of two longs marked 11, whereas Minecraft stores it as an
        // array of four ints.
        tags.put(key, new LongArrayTag(new long[]{v.getMostSignificantBits(), v.getLeastSignificantBits()}, 11));
    }

    public UUID m_128342_(String key) { // getUUID
        long[] a = ((LongArrayTag) tags.get(key)).m_128851_();
        return new UUID(a[0], a[1]);
    }

    public boolean m_128403_(String key) { // hasUUID
        return tags.get(key) instanceof LongArrayTag l && l.m_7060_() == 11;
    }

    public void m_128388_(String key, long[] v) { tags.put(key, new LongArrayTag(v, 12)); }

    public long[] m_128467_(String key) {
        return tags.get(key) instanceof LongArrayTag l ? l.m_128851_() : new long[0];
    }

    private Number num(String key) {
        return tags.get(key) instanceof NumericTag n ? n.value : 0;
    }

    public int m_128451_(String key) { return num(key).intValue(); }
    public double m_128459_(String key) { return num(key).doubleValue(); }
    public float m_128457_(String key) { return num(key).floatValue(); }
    public long m_128454_(String key) { return num(key).longValue(); }
    public byte m_128445_(String key) { return num(key).byteValue(); }
    public short m_128448_(String key) { return num(key).shortValue(); }
    public boolean m_128471_(String key) { return num(key).byteValue() != 0; }

    public String m_128461_(String key) { // getString
        return tags.get(key) instanceof StringTag s ? s.m_7916_() : "";
    }

    public CompoundTag m_128469_(String key) { // getCompound
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag m_128437_(String key, int type) { // getList
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type) ? l : new ListTag();
    }

    public CompoundTag m_128391_(CompoundTag other) { // merge
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag oc && tags.get(k) instanceof CompoundTag mine) mine.m_128391_(oc);
            else tags.put(k, v.m_6426_());
        });
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return m_7916_();
    }
}
