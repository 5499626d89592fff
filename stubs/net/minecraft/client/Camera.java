// Stand-in for Minecraft's net.minecraft.client.Camera: only the members this mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf();

    public Vec3 m_90583_() { return position; } // getPosition
    public void standinSetPosition(Vec3 position) { this.position = position; }
    public Quaternionf m_253121_() { return rotation; } // rotation
}
