// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: only the members this mod calls; the bytes are netty's.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FriendlyByteBuf {
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) {
        this.buf = buf;
    }

    public FriendlyByteBuf writeInt(int v) { buf.writeInt(v); return this; }
    public int readInt() { return buf.readInt(); }
    public FriendlyByteBuf writeLong(long v) { buf.writeLong(v); return this; }
    public long readLong() { return buf.readLong(); }
    public FriendlyByteBuf writeDouble(double v) { buf.writeDouble(v); return this; }
    public double readDouble() { return buf.readDouble(); }
    public FriendlyByteBuf writeFloat(float v) { buf.writeFloat(v); return this; }
    public float readFloat() { return buf.readFloat(); }
    public FriendlyByteBuf writeBoolean(boolean v) { buf.writeBoolean(v); return this; }
    public boolean readBoolean() { return buf.readBoolean(); }
    public FriendlyByteBuf writeByte(int v) { buf.writeByte(v); return this; }
    public byte readByte() { return buf.readByte(); }
    public FriendlyByteBuf writeShort(int v) { buf.writeShort(v); return this; }
    public short readShort() { return buf.readShort(); }

    /**
     * Always writes four bytes, unlike Minecraft's VarInt, which takes one to five bytes depending
     * on the value.
     */
    public FriendlyByteBuf m_130130_(int v) { // writeVarInt
        buf.writeInt(v);
        return this;
    }

    public int m_130242_() { // readVarInt
        return buf.readInt();
    }

    /**
     * The length goes first as a fixed four-byte int and no limit is checked, while Minecraft uses
     * a VarInt length and throws when the string is too long.
     */
    public FriendlyByteBuf m_130070_(String s) { // writeUtf
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(b.length);
        buf.writeBytes(b);
        return this;
    }

    public String m_130277_() { // readUtf
        byte[] b = new byte[buf.readInt()];
        buf.readBytes(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    /**
     * The maximum is ignored, whereas Minecraft throws on a longer string.
     */
    public String m_130136_(int max) { // readUtf(max)
        return m_130277_();
    }

    public FriendlyByteBuf m_130077_(UUID id) { // writeUUID
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() { // readUUID
        return new UUID(buf.readLong(), buf.readLong());
    }

    public FriendlyByteBuf m_130085_(ResourceLocation r) { // writeResourceLocation
        return m_130070_(r.toString());
    }

    public ResourceLocation m_130281_() { // readResourceLocation
        return new ResourceLocation(m_130277_());
    }

    /**
     * A boolean flag and a byte count come before the stub's own NBT bytes, while Minecraft marks
     * null with an end tag and writes its NBT format directly.
     */
    public FriendlyByteBuf m_130079_(CompoundTag tag) { // writeNbt
        buf.writeBoolean(tag != null);
        if (tag == null) return this;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            NbtIo.write(tag, new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        buf.writeInt(bytes.size());
        buf.writeBytes(bytes.toByteArray());
        return this;
    }

    public CompoundTag m_130260_() { // readNbt
        if (!buf.readBoolean()) return null;
        byte[] b = new byte[buf.readInt()];
        buf.readBytes(b);
        try {
            return (CompoundTag) NbtIo.read(new DataInputStream(new ByteArrayInputStream(b)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public <E extends Enum<E>> FriendlyByteBuf m_130068_(E e) { // writeEnum
        return m_130130_(e.ordinal());
    }

    public <E extends Enum<E>> E m_130066_(Class<E> type) { // readEnum
        return type.getEnumConstants()[m_130242_()];
    }
}
