// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket: only the members this mod calls.
// Tells a client where its player now stands and looks.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

import java.util.Set;

public class ClientboundPlayerPositionPacket implements Packet<ClientGamePacketListener> {
    private final double x, y, z;
    private final float yRot, xRot;
    private final Set<?> relatives;
    private final int id;

    public ClientboundPlayerPositionPacket(double x, double y, double z, float yRot, float xRot, Set<?> relatives, int id) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        this.relatives = relatives;
        this.id = id;
    }

    public double m_132815_() { return x; } // getX
    public double m_132816_() { return y; } // getY
    public double m_132817_() { return z; } // getZ
    public float m_132818_() { return yRot; } // getYRot
    public float m_132819_() { return xRot; } // getXRot
}
