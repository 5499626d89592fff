package net.mcreator.jujutsufaith.network;

import java.util.function.Supplier;

import net.mcreator.jujutsufaith.client.PowerChoiceClientHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from Server → Client to sync the player's power choice (Normal vs Power Growth).
 * 
 * Contains:
 *   - int choice: the player's power choice (1=Normal, 2=Power Growth)
 */
public class PowerChoiceSyncPacket {
    
    private final int choice;
    
    public PowerChoiceSyncPacket(int choice) {
        this.choice = choice;
    }
    
    public static void encode(PowerChoiceSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.choice);
    }
    
    public static PowerChoiceSyncPacket decode(FriendlyByteBuf buf) {
        return new PowerChoiceSyncPacket(buf.readInt());
    }
    
    /**
     * DistExecutor runs the client handler only on the client dist, so a dedicated server never
     * loads the client class. The value is passed on without range checks.
     */
    public static void handle(PowerChoiceSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
            Dist.CLIENT,
            () -> () -> PowerChoiceClientHandler.syncChoice(msg.choice)
        ));
        ctx.get().setPacketHandled(true);
    }
}
