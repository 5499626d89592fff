// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers: the value kinds this mod synchs.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = v -> v;
    public static final EntityDataSerializer<Float> f_135029_ = v -> v;
    public static final EntityDataSerializer<String> f_135030_ = v -> v;
    public static final EntityDataSerializer<Boolean> f_135035_ = v -> v;
    public static final EntityDataSerializer<java.util.Optional<java.util.UUID>> f_135041_ = v -> v;
    public static final EntityDataSerializer<net.minecraft.nbt.CompoundTag> f_135042_ = v -> v.m_6426_();
}
