/*
 * A client asks the server to resend the player's CE skill tree. The packet carries no data:
 * `encode` writes nothing and `decode` returns a fresh instance. `handle` calls `sync` on the
 * sender's skill-tree capability on the main thread and logs the player's name.
 */
package net.mcreator.jujutsufaith.network;

import java.util.function.Supplier;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.capability.CESkillTreeCapability;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: Client requests CE Skill Tree sync
 */
public class RequestCESkillTreeSyncPacket {
    
    public RequestCESkillTreeSyncPacket() {}
    
    public static void encode(RequestCESkillTreeSyncPacket msg, FriendlyByteBuf buf) {}
    
    public static RequestCESkillTreeSyncPacket decode(FriendlyByteBuf buf) {
        return new RequestCESkillTreeSyncPacket();
    }
    
    public static void handle(RequestCESkillTreeSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // With no sender or no skill-tree capability, nothing is synced and nothing is logged.
            if (player != null) {
                player.getCapability(CESkillTreeCapability.INSTANCE).ifPresent(capability -> {
                    CESkillTreeCapability.ICESkillTree tree = capability;
                    // `sync` is given the requesting player, so only that player's tree is
                    // involved.
                    tree.sync(player);
                    
                    JujutsuFaith.LOGGER.info("[CESkillTree] Sync requested and sent to {}", 
                        player.m_7755_().getString());
                });
            }
        });
        context.setPacketHandled(true);
    }
}
