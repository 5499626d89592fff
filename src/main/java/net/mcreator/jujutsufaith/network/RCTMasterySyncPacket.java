/*
 * Carries a `CompoundTag` of RCT mastery data from the server to the client. `encode` writes the
 * tag, and `decode` reads it back, replacing a null tag with an empty one. `handle` queues work on
 * the main thread and passes the tag to the client handler only when running on the client.
 */
package net.mcreator.jujutsufaith.network;

import java.util.function.Supplier;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.client.RCTMasteryClientHandler;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class RCTMasterySyncPacket {
    private final CompoundTag data;

    public RCTMasterySyncPacket(CompoundTag data) {
        this.data = data;
    }

    public static RCTMasterySyncPacket decode(FriendlyByteBuf buffer) {
        // The read can yield null, which would otherwise reach the client handler.
        CompoundTag data = buffer.m_130260_();
        
        // Handle null NBT gracefully
        if (data == null) {
            data = new CompoundTag();
            JujutsuFaith.LOGGER.warn("Received null NBT in RCTMasterySyncPacket!");
        }
        
        return new RCTMasterySyncPacket(data);
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130079_(this.data);
    }

    public static void handle(RCTMasterySyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Only runs on the client side
            DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> RCTMasteryClientHandler.handleSync(packet.data)
            );
        });
        context.setPacketHandled(true);
    }
    
    public CompoundTag getData() {
        return data;
    }
}
