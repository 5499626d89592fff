// Stand-in for Minecraft's net.minecraft.nbt.StringTag: only the members this mod calls.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    StringTag(String value) {
        this.value = value;
    }

    public static StringTag m_129297_(String value) { // valueOf
        return new StringTag(value);
    }

    public byte m_7060_() {
        return 8;
    }

    public Tag m_6426_() {
        return this;
    }

    public String m_7916_() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && s.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Wraps the text in double quotes without escaping, unlike Minecraft, which escapes quotes
        // and backslashes.
        return '"' + value + '"';
    }
}
