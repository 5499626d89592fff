// Stand-in for Minecraft's NBT binary form: enough to carry a CompoundTag through a packet and back.
package net.minecraft.nbt;

import java.io.*;

public class NbtIo {
    /**
     * The byte layout is this stub's own: counts are plain ints, there are no end markers, every
     * whole number is written as a long and every float as a double, so neither this reader nor
     * Minecraft's can read the other's output.
     */
    public static void write(Tag t, DataOutput out) throws IOException {
        out.writeByte(t.m_7060_());
        switch (t.m_7060_()) {
            case 10 -> {
                CompoundTag c = (CompoundTag) t;
                out.writeInt(c.m_128431_().size());
                for (String k : c.m_128431_()) {
                    out.writeUTF(k);
                    write(c.m_128423_(k), out);
                }
            }
            case 9 -> {
                ListTag l = (ListTag) t;
                out.writeInt(l.size());
                for (Tag e : l) write(e, out);
            }
            case 8 -> out.writeUTF(t.m_7916_());
            case 11, 12 -> {
                long[] a = ((LongArrayTag) t).m_128851_();
                out.writeInt(a.length);
                for (long v : a) out.writeLong(v);
            }
            case 5, 6 -> out.writeDouble(((NumericTag) t).value.doubleValue());
            default -> out.writeLong(((NumericTag) t).value.longValue());
        }
    }

    public static Tag read(DataInput in) throws IOException {
        byte id = in.readByte();
        switch (id) {
            case 10: {
                CompoundTag c = new CompoundTag();
                int n = in.readInt();
                for (int i = 0; i < n; i++) {
                    String k = in.readUTF();
                    c.m_128365_(k, read(in));
                }
                return c;
            }
            case 9: {
                ListTag l = new ListTag();
                int n = in.readInt();
                for (int i = 0; i < n; i++) l.add(read(in));
                return l;
            }
            case 8:
                return new StringTag(in.readUTF());
            case 11:
            case 12: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a, id);
            }
            case 5:
                return new NumericTag(5, (float) in.readDouble());
            case 6:
                return new NumericTag(6, in.readDouble());
            case 1:
                return new NumericTag(1, (byte) in.readLong());
            case 2:
                return new NumericTag(2, (short) in.readLong());
            case 3:
                return new NumericTag(3, (int) in.readLong());
            default:
                return new NumericTag(4, in.readLong());
        }
    }
}
