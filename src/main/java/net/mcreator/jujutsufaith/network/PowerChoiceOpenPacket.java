package net.mcreator.jujutsufaith.network;

import java.util.function.Supplier;

import net.mcreator.jujutsufaith.client.PowerChoiceClientHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from Server → Client by PowerGrowthHandler to a player who has not chosen a progression
 * path yet: opens the choice screen.
 */
public class PowerChoiceOpenPacket {

    /**
     * No payload: the packet arriving is the whole signal, so encode writes nothing and decode
     * builds a fresh instance.
     */
    public static void encode(PowerChoiceOpenPacket msg, FriendlyByteBuf buf) {
    }

    public static PowerChoiceOpenPacket decode(FriendlyByteBuf buf) {
        return new PowerChoiceOpenPacket();
    }

    public static void handle(PowerChoiceOpenPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Opens the screen on the client's main thread; a server never touches
        // PowerChoiceClientHandler.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
            Dist.CLIENT,
            () -> PowerChoiceClientHandler::openChoiceGUI
        ));
        ctx.get().setPacketHandled(true);
    }
}
