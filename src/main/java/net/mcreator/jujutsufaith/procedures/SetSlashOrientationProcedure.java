/*
 * Stores a custom orientation on ProjectileSlashEntity instances as float offsets plus a flag in
 * persistent data; other entities are left untouched.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.minecraft.world.entity.Entity;

public class SetSlashOrientationProcedure {
    public static void execute(Entity entity, float yaw, float pitch, float roll) {
        if (!(entity instanceof ProjectileSlashEntity)) {
            return;
        }

        entity.getPersistentData().m_128350_("CustomYawOffset", yaw);
        entity.getPersistentData().m_128350_("CustomPitchOffset", pitch);
        entity.getPersistentData().m_128350_("CustomRollAngle", roll);
        entity.getPersistentData().m_128379_("HasCustomOrientation", true);
    }

    /**
     * Roll-only variant, which also resets the yaw and pitch offsets to 0.
     */
    public static void execute(Entity entity, float roll) {
        execute(entity, 0f, 0f, roll);
    }
}
