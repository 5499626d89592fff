// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection; vanilla
// packets (titles, sounds) are the client's to show, so sending one does nothing here.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    private final net.minecraft.server.level.ServerPlayer player;

    public ServerGamePacketListenerImpl() {
        this(null);
    }

    public ServerGamePacketListenerImpl(net.minecraft.server.level.ServerPlayer player) {
        this.player = player;
    }

    public void m_9774_(double x, double y, double z, float yRot, float xRot) { // teleport (moves the player in its level)
        if (player != null) player.m_7678_(x, y, z, yRot, xRot);
    }

    public void m_9829_(Packet<?> packet) { // send
    }
}
