package net.mcreator.jujutsufaith.procedures;

/**
 * Stores precise rotation angles (yaw, pitch and roll) for custom slashes.
 */
public class SlashRotationData {

    /**
     * Rotation angles in degrees
     */
    public static class Rotation {
        public float yaw; // Horizontal rotation
        public float pitch; // Vertical rotation
        public float roll; // Banking/tilt rotation

        /**
         * Angles are stored as given, in degrees, with no wrapping or range check.
         */
        public Rotation(float yaw, float pitch, float roll) {
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }
    }

    /**
     * Store rotation angles for a slash entity
     */
    public static void store(net.minecraft.world.entity.Entity slash, float yaw, float pitch, float roll) {
        // Stored as floats, so doubles passed by callers lose precision here.
        slash.getPersistentData().m_128350_("ExactYaw", yaw);
        slash.getPersistentData().m_128350_("ExactPitch", pitch);
        slash.getPersistentData().m_128350_("ExactRoll", roll);
    }

    /**
     * Get rotation angles for a slash entity
     */
    public static Rotation get(net.minecraft.world.entity.Entity slash) {
        // Only ExactYaw is checked; if it exists but the other two keys are absent, the NBT float
        // getter returns 0 for them.
        if (!slash.getPersistentData().m_128441_("ExactYaw")) {
            return new Rotation(0, 0, 0); // Default rotation
        }

        return new Rotation(slash.getPersistentData().m_128457_("ExactYaw"),
                slash.getPersistentData().m_128457_("ExactPitch"), slash.getPersistentData().m_128457_("ExactRoll"));
    }

    /**
     * Transform world position to local slash space using stored rotation
     */
    public static net.minecraft.world.phys.Vec3 worldToLocal(net.minecraft.world.phys.Vec3 worldPos,
            net.minecraft.world.phys.Vec3 slashPos, Rotation rot) {
        // Get relative position
        net.minecraft.world.phys.Vec3 relPos = worldPos.m_82546_(slashPos);

        // Convert degrees to radians
        double yawRad = Math.toRadians(-rot.yaw);
        // Each angle is negated so the rotations below undo the stored rotation instead of
        // applying it.
        double pitchRad = Math.toRadians(-rot.pitch);
        double rollRad = Math.toRadians(-rot.roll);

        // Apply reverse rotation: Roll first, then Pitch, then Yaw

        // 1. Reverse roll (rotate around Z axis)
        double cosR = Math.cos(rollRad);
        double sinR = Math.sin(rollRad);
        // Rotation about Z mixes x and y only; z is kept. For roll 90 the negated angle maps (1,
        // 0, z) to (0, -1, z).
        double x1 = relPos.f_82479_ * cosR - relPos.f_82480_ * sinR;
        double y1 = relPos.f_82479_ * sinR + relPos.f_82480_ * cosR;
        relPos = new net.minecraft.world.phys.Vec3(x1, y1, relPos.f_82481_);

        // 2. Reverse pitch (rotate around X axis)
        double cosP = Math.cos(pitchRad);
        double sinP = Math.sin(pitchRad);
        // Rotation about X mixes y and z only; x from the roll step is kept.
        double y2 = relPos.f_82480_ * cosP - relPos.f_82481_ * sinP;
        double z2 = relPos.f_82480_ * sinP + relPos.f_82481_ * cosP;
        relPos = new net.minecraft.world.phys.Vec3(relPos.f_82479_, y2, z2);

        // 3. Reverse yaw (rotate around Y axis)
        double cosY = Math.cos(yawRad);
        double sinY = Math.sin(yawRad);
        // Rotation about Y mixes x and z only. The order roll, pitch, yaw undoes a rotation that
        // was applied as yaw, pitch, roll.
        double x3 = relPos.f_82479_ * cosY - relPos.f_82481_ * sinY;
        double z3 = relPos.f_82479_ * sinY + relPos.f_82481_ * cosY;
        relPos = new net.minecraft.world.phys.Vec3(x3, relPos.f_82480_, z3);

        // The result is relative to slashPos, so the slash centre maps to (0, 0, 0).
        return relPos;
    }
}
