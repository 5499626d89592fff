/*
 * Sends a client request to change one domain setting, named by an action string and carried as a
 * double. On the server, handle runs the change on the game thread and writes it into the sending
 * player's persistent data. It then confirms the change in chat. Action names other than the two
 * shown are ignored.
 */
package net.mcreator.jujutsufaith.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class DomainControlPacket {

    private final String action;
    private final double value;

    public DomainControlPacket(String action, double value) {
        this.action = action;
        this.value  = value;
    }

    /**
     * The string is written before the double, and decode must read them back in that same order.
     */
    public static void encode(DomainControlPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.action);
        buf.writeDouble(msg.value);
    }

    public static DomainControlPacket decode(FriendlyByteBuf buf) {
        return new DomainControlPacket(buf.m_130277_(), buf.readDouble());
    }

    public static void handle(DomainControlPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // With no sender the packet is dropped before any work is queued.
        if (player == null) return;

        ctx.get().enqueueWork(() -> {
            switch (msg.action) {
                case "set_radius" -> {
                    // Clamps the value to 5..250, so 300 becomes 250 and 2 becomes 5. The message
                    // prints it with no decimals, so 42.7 shows as 43.
                    double clamped = Math.max(5, Math.min(250, msg.value));
                    player.getPersistentData().m_128347_("jjf_domain_radius", clamped);
                    player.m_213846_(Component.m_237113_(
                            String.format("§a✓ Domain Radius set to §e%.0f §ablocks", clamped)));
                }
                case "set_sure_hit" -> {
                    // Any value above zero enables sure-hit; zero or a negative value disables it.
                    boolean enabled = msg.value > 0;
                    player.getPersistentData().m_128379_("jjf_sure_hit_enabled", enabled);
                    player.m_213846_(Component.m_237113_(
                            enabled ? "§a✓ Sure-Hit ENABLED" : "§c✗ Sure-Hit DISABLED"));
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
