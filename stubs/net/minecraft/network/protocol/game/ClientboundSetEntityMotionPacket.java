// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket: an entity's id and motion.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements Packet<Object> {
    private final int id;
    private final Vec3 motion;

    public ClientboundSetEntityMotionPacket(Entity entity) {
        this.id = entity.m_19879_(); // getId
        // The motion is kept as given, while Minecraft clamps each axis to 3.9 and stores it as
        // whole steps of 1/8000.
        this.motion = entity.m_20184_(); // getDeltaMovement
    }

    public int getId() { return id; }
    public Vec3 getMotion() { return motion; }
}
