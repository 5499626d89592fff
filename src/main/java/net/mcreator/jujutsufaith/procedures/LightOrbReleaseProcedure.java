/*
 * Spawns three orbs in a fan for a player whose first or second technique value is 99.0, then sets
 * that player's noChangeTechnique flag. Non-players and other technique values return before
 * anything happens. Orbs spawn only on a ServerLevel. Each orb is placed a short distance out
 * along its fanned heading and launched along that same heading.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsufaith.entity.LightOrbEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class LightOrbReleaseProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null)
            return;
        
        // Check if entity is a Light user
        boolean isLightUser = false;
        if (entity instanceof Player) {
            // If the capability is missing, a fresh PlayerVariables is used instead, so the check
            // below reads that object's fields rather than failing.
            JujutsucraftModVariables.PlayerVariables playerVars = entity
                    .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(new JujutsucraftModVariables.PlayerVariables());
            
            isLightUser = (playerVars.PlayerCurseTechnique == 99.0 || playerVars.PlayerCurseTechnique2 == 99.0);
        }
        
        if (!isLightUser)
            return;
        
        // On server side, spawn the projectiles
        if (world instanceof ServerLevel && entity instanceof LivingEntity) {
            ServerLevel level = (ServerLevel) world;
            LivingEntity livingEntity = (LivingEntity) entity;
            
            // Spawn 3 orbs in a fixed fan in front of the entity
            for (int i = 0; i < 3; i++) {
                double spread = (i - 1) * 15.0; // -15, 0, 15 degrees spread
                double spreadYaw = livingEntity.m_146908_() + spread;
                double pitch = livingEntity.m_146909_();
                
                // Example: if m_20205_ returns 0.6, each orb starts 1.6 blocks from the base
                // point.
                double distance = 1.0 + livingEntity.m_20205_();
                // Adding 90 degrees makes this cos/sin pair match the -sin/cos heading used for
                // the velocity. At yaw 0 and pitch 0, the offset is (0, 0, distance) and the
                // direction is (0, 0, 1).
                double orbX = livingEntity.m_20185_() + Math.cos(Math.toRadians(spreadYaw + 90)) * Math.cos(Math.toRadians(pitch)) * distance;
                // The orb starts at half the m_20206_ value above the base Y. A positive pitch
                // lowers it, which matches the negative dirY below.
                double orbY = livingEntity.m_20186_() + livingEntity.m_20206_() * 0.5 + Math.sin(Math.toRadians(pitch)) * (-1) * distance;
                double orbZ = livingEntity.m_20189_() + Math.sin(Math.toRadians(spreadYaw + 90)) * Math.cos(Math.toRadians(pitch)) * distance;
                
                // Create orb entity
                LightOrbEntity orbEntity = new LightOrbEntity(level, livingEntity);
                orbEntity.m_6034_(orbX, orbY, orbZ);
                
                // Shoot with spread trajectory
                double yawDirection = Math.toRadians(spreadYaw);
                double dirX = -Math.sin(yawDirection) * Math.cos(Math.toRadians(pitch));
                double dirY = -Math.sin(Math.toRadians(pitch));
                double dirZ = Math.cos(yawDirection) * Math.cos(Math.toRadians(pitch));
                
                // The direction vector has unit length, since cos²p·(sin²+cos²) + sin²p = 1, so
                // only the 1.5f and 0.0f arguments shape the launch.
                orbEntity.m_6686_(dirX, dirY, dirZ, 1.5f, 0.0f);
                
                // Spawn the projectile
                level.m_7967_(orbEntity);
            }
        }
        
        // Lock the player's technique after release
        if (entity instanceof Player) {
            // Only Light users reach this point, and they are always Players. The flag is set even
            // when no orbs spawned because the world was not a ServerLevel.
            boolean noChange = true;
            entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
                capability.noChangeTechnique = noChange;
                // Both the flag and the sync run inside ifPresent, so an entity without the
                // capability gets neither.
                capability.syncPlayerVariables(entity);
            });
        }
    }
}
