/*
 * Sends nine domain settings from client to server in one message. On the server, handle writes
 * them into the sender's DomainControlCapability, capping the three radii at 250. It copies the
 * NPC radius into a static field of DomainRadiusOverrideHandler and sends the resulting capability
 * NBT back to the same player in a DomainControlSyncPacket. A chat line then confirms the stored
 * radii.
 */
package net.mcreator.jujutsufaith.network;

import java.util.function.Supplier;

import net.mcreator.jujutsufaith.capability.DomainControlCapability;
import net.mcreator.jujutsufaith.events.DomainRadiusOverrideHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class DomainSettingsPacket {

    public final double  radius;
    public final boolean sureHitEnabled;
    public final double  sureHitDamageMultiplier;
    public final double  closedRadius;
    public final int     selectedSureHitSkill;
    public final double  npcDomainRadius;
    public final boolean jogoLavaEnabled;
    public final boolean dagonSeaCreaturesEnabled;
    public final boolean hanamiFloraEnabled;

    public DomainSettingsPacket(double radius, boolean sureHitEnabled, double multiplier,
                                double closedRadius, int selectedSkill,
                                double npcRadius, boolean jogoLava,
                                boolean dagonSea, boolean hanamiFlora) {
        this.radius = radius;
        this.sureHitEnabled = sureHitEnabled;
        this.sureHitDamageMultiplier = multiplier;
        this.closedRadius = closedRadius;
        this.selectedSureHitSkill = selectedSkill;
        this.npcDomainRadius = npcRadius;
        this.jogoLavaEnabled = jogoLava;
        this.dagonSeaCreaturesEnabled = dagonSea;
        this.hanamiFloraEnabled = hanamiFlora;
    }

    /**
     * The field order here is double, boolean, double, double, int, double, then three booleans,
     * and decode must read in exactly this order. Adding or moving a field means changing both
     * methods together.
     */
    public static void encode(DomainSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.radius);
        buf.writeBoolean(msg.sureHitEnabled);
        buf.writeDouble(msg.sureHitDamageMultiplier);
        buf.writeDouble(msg.closedRadius);
        buf.writeInt(msg.selectedSureHitSkill);
        buf.writeDouble(msg.npcDomainRadius);
        buf.writeBoolean(msg.jogoLavaEnabled);
        buf.writeBoolean(msg.dagonSeaCreaturesEnabled);
        buf.writeBoolean(msg.hanamiFloraEnabled);
    }

    public static DomainSettingsPacket decode(FriendlyByteBuf buf) {
        return new DomainSettingsPacket(
                buf.readDouble(),
                buf.readBoolean(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readInt(),
                buf.readDouble(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean()
        );
    }

    public static void handle(DomainSettingsPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // The sender is read inside the queued work; a null sender skips everything.
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            // A player without the capability gets no update, no sync and no message.
            player.getCapability(DomainControlCapability.INSTANCE).ifPresent(capability -> {

                DomainControlCapability.IDomainControl cap =
                        capability;

                cap.setDomainRadius(limitRadius(packet.radius));
                cap.setSureHitEnabled(packet.sureHitEnabled);
                // The multiplier and the selected skill index are stored as sent, with no range
                // check.
                cap.setSureHitDamageMultiplier(packet.sureHitDamageMultiplier);
                cap.setClosedDomainRadius(limitRadius(packet.closedRadius));
                cap.setSelectedSureHitSkill(packet.selectedSureHitSkill);
                cap.setNpcDomainRadius(limitRadius(packet.npcDomainRadius));
                cap.setJogoLavaEnabled(packet.jogoLavaEnabled);
                cap.setDagonSeaCreaturesEnabled(packet.dagonSeaCreaturesEnabled);
                cap.setHanamiFloraEnabled(packet.hanamiFloraEnabled);

                // This is a static field, so it holds a single value for all players and the last
                // packet processed wins.
                DomainRadiusOverrideHandler.npcRadiusOverride = limitRadius(packet.npcDomainRadius);

                // The sync is sent after all the setters, so the client receives the values as
                // finally stored.
                PacketHandler.sendToPlayer(
                        new DomainControlSyncPacket(cap.serializeNBT()),
                        player
                );

                // The message reads the radii back from the capability rather than from the
                // packet.
                player.m_213846_(Component.m_237113_(
                        String.format("§aDomain settings updated! §7Radius: §f%.1f §7| NPC: §f%.1f",
                                cap.getDomainRadius(),
                                cap.getNpcDomainRadius())
                ));
            });
        });
        ctx.setPacketHandled(true);
    }

    /**
     * This is only an upper bound: 300 becomes 250, while 0 or a negative value passes through
     * unchanged.
     */
    private static double limitRadius(double value) {
        return Math.min(250, value);
    }
}
