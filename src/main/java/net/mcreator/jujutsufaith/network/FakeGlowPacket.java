/*
 * Carries a list of entity ids to the client. encode writes the count and then each id as an int,
 * decode reads them back in that order, and handle passes the list to ClientGlowHandler.
 */
package net.mcreator.jujutsufaith.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.mcreator.jujutsufaith.client.ClientGlowHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from Server → Client by SixEyesWithBlindfoldProcedure with the ids of the living entities
 * the Six Eyes user can see; the client outlines them.
 */
public class FakeGlowPacket {

    private final List<Integer> entityIds;

    public FakeGlowPacket(List<Integer> entityIds) {
        this.entityIds = entityIds;
    }

    public static void encode(FakeGlowPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityIds.size());
        for (int id : msg.entityIds) {
            buf.writeInt(id);
        }
    }

    public static FakeGlowPacket decode(FriendlyByteBuf buf) {
        // Reading the count first sizes the list; an empty list travels as a single zero.
        int size = buf.readInt();
        List<Integer> ids = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ids.add(buf.readInt());
        }
        return new FakeGlowPacket(ids);
    }

    public static void handle(FakeGlowPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The update runs on the main thread through enqueueWork, and only on a client, so a
        // dedicated server never loads ClientGlowHandler.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
            Dist.CLIENT,
            () -> () -> ClientGlowHandler.updateGlowingEntities(msg.entityIds)
        ));
        ctx.get().setPacketHandled(true);
    }
}
