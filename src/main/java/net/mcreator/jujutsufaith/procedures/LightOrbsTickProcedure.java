package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsufaith.init.ModParticles;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Draws three particle orbs circling a point behind the entity while the "light_orbs_active" flag
 * is set. It spawns particles only and no entities.
 */
public class LightOrbsTickProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null)
            return;
        
        // Check if orbs are active
        if (!entity.getPersistentData().m_128471_("light_orbs_active"))
            return;
            
        // Runs at 0.1 radian per tick, which drives a bob of about ±0.15 blocks. Adding i to the
        // phase keeps the orbs from bobbing in step.
        double time = entity.f_19797_ * 0.1;
        double orbitRadius = 1.2;
        double orbitHeight = entity.m_20206_() * 0.6;
        double behindOffset = -0.8; // Distance behind the player
        
        // Get player's facing direction
        double yaw = Math.toRadians(entity.m_146908_() + 90.0);
        
        // Spawn 3 orbs orbiting behind the player
        for (int i = 0; i < 3; i++) {
            // Get cumulative angle from persistent data
            double angle = entity.getPersistentData().m_128459_("lightorb_" + i + "_angle");
            
            // Advance the orbit angle every tick
            angle += 4.0;
            // Each orb gains 4 degrees per tick, so one full circle takes 90 ticks. Wrapping at
            // 360 keeps the stored angle between 0 and 360.
            if (angle >= 360.0) {
                angle -= 360.0;
            }
            // All orbs begin at the same stored angle (0 when unset) and advance together, so they
            // overlap unless the stored angles or offsets differ.
            entity.getPersistentData().m_128347_("lightorb_" + i + "_angle", angle);
            
            double angleRad = Math.toRadians(angle);
            
            // Per-orb vertical offset
            double heightOffset = entity.getPersistentData().m_128459_("lightorb_" + i + "_offset");
            
            // Position orbs behind player, orbiting
            double behindX = entity.m_20185_() + Math.cos(yaw) * behindOffset;
            // With yaw + 90 this points along the facing direction, and the negative offset puts
            // the orbit centre 0.8 blocks behind the entity.
            double behindZ = entity.m_20189_() + Math.sin(yaw) * behindOffset;
            
            double orbX = behindX + Math.cos(angleRad) * orbitRadius;
            double orbY = entity.m_20186_() + orbitHeight + Math.sin(time + i) * 0.15 + heightOffset;
            double orbZ = behindZ + Math.sin(angleRad) * orbitRadius;
            
            // Spawn particles
            if (world instanceof ServerLevel) {
                ServerLevel sLevel = (ServerLevel) world;
                
                // Main orb particle
                sLevel.m_8767_(ModParticles.LIGHT_ORB.get(), 
                    orbX, orbY, orbZ, 
                    2, 0.02, 0.02, 0.02, 0);
                
                // Add glow effect every other tick
                if (entity.f_19797_ % 2 == 0) {
                    // Even ticks add a wider, moving particle on top of the two main ones, so a
                    // glow shows every other tick.
                    sLevel.m_8767_(ModParticles.LIGHT_ORB.get(), 
                        orbX, orbY, orbZ, 
                        1, 0.05, 0.05, 0.05, 0.01);
                }
            }
        }
    }
}
