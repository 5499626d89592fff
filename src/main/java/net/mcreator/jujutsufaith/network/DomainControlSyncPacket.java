/*
 * Carries a CompoundTag of domain settings from server to client and passes it to
 * ClientDomainControlHandler.handle on the client game thread. The buffer constructor and the
 * static decode read the same single tag; decode only delegates to the constructor.
 */
package net.mcreator.jujutsufaith.network;

import java.util.function.Supplier;

import net.mcreator.jujutsufaith.client.ClientDomainControlHandler;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class DomainControlSyncPacket {

    private final CompoundTag data;

    public DomainControlSyncPacket(CompoundTag data) {
        this.data = data;
    }

    public DomainControlSyncPacket(FriendlyByteBuf buffer) {
        this.data = buffer.m_130260_();
    }

    /**
     * Writes one tag, which is the only thing the buffer constructor reads back.
     */
    public static void encode(DomainControlSyncPacket msg, FriendlyByteBuf buffer) {
        buffer.m_130079_(msg.data);
    }

    public static DomainControlSyncPacket decode(FriendlyByteBuf buffer) {
        return new DomainControlSyncPacket(buffer);
    }

    public static void handle(DomainControlSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // safeRunWhenOn invokes the handler only on the client dist. On a dedicated server the
        // queued work does nothing.
        ctx.get().enqueueWork(() ->
                DistExecutor.safeRunWhenOn(Dist.CLIENT, () ->
                        () -> ClientDomainControlHandler.handle(msg.data)
                )
        );
        ctx.get().setPacketHandled(true);
    }
}
