/*
 * Spawns opening flame visuals around an entity, driven by the "cnt1" counter in its persistent
 * data, and only acts on a ServerLevel. While cnt1 is above 1 and at most 30, a flame circle
 * widens and rotates with the entity's facing plus cnt1. A smaller soul fire circle turns the
 * other way whenever cnt1 is a multiple of 4. Once cnt1 is above 30 and at most 31, a single wide
 * flame ring is spawned instead.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.procedures.ParticleGeneratorCircleProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class OpenEnhancedVisualsProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null)
            return;
        double cnt1 = 0;
        double cnt6 = 0;
        cnt1 = entity.getPersistentData().m_128459_("cnt1");
        cnt6 = entity.getPersistentData().m_128459_("cnt6");
        
        // Flame wall that widens as the animation progresses
        
        if (cnt1 > 1 && cnt1 <= 30) {
            // Calculate opening size as the animation progresses
            double radius = Math.min(cnt1 * 0.15, 4.0); // Grows up to 4.0
            // The radius grows by 0.15 per count, reaching 1.5 at cnt1 10 and the 4.0 cap at about
            // 26.7.
            double height = 1.2;
            
            // Particle count grows with animation time, capped at 18
            int particleCount = (int)Math.min(10 + (cnt1 * 0.2), 18);

	// Within this range the count peaks at 16 when cnt1 is 30, so the cap of 18 is never reached;
	// cnt1 20 gives 14.
	if (world instanceof ServerLevel _level)
            ParticleGeneratorCircleProcedure.execute(world, particleCount, 90, radius, height, 0, entity.m_20185_(), 
            	entity.m_20185_(), entity.m_20186_(), entity.m_20186_() + height, entity.m_146908_() + (cnt1 * 2), 
            	entity.m_20189_(), entity.m_20189_(), "flame");

			// Add some soul fire particles for extra intensity
            if (cnt1 % 4 == 0) {
	// Uses half the count with integer division, for example 7 from 14, on a ring at 0.7 of the
	// radius.
	if (world instanceof ServerLevel _level)
                ParticleGeneratorCircleProcedure.execute(world, particleCount / 2, 90, radius * 0.7, height * 0.9, 0, entity.m_20185_(),
                    entity.m_20185_(), entity.m_20186_() + 0.1, entity.m_20186_() + height * 0.9, 
                    entity.m_146908_() - (cnt1 * 1.5), entity.m_20189_(), entity.m_20189_(), "soul_fire_flame");
            }
        }
        
        // Final dramatic burst when about to complete
        if (cnt1 > 30 && cnt1 <= 31) {

	if (world instanceof ServerLevel _level)
            ParticleGeneratorCircleProcedure.execute(world, 15, 90, 6, 1.5, 0.25, entity.m_20185_(), 
            	entity.m_20185_(), entity.m_20186_(), entity.m_20186_() + 1.5, 0, 
            	entity.m_20189_(), entity.m_20189_(), "flame");
        }
    }
}
