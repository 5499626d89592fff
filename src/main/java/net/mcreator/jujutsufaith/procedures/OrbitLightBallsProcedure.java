package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsufaith.init.ModParticles;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class OrbitLightBallsProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		
		// Create 3 orbiting light balls around the entity
		for (int i = 0; i < 3; i++) {
			// Calculate orbit position
			double baseAngle = (i * 120); // Evenly space around entity
			// The angle comes from the wall clock, not game ticks, so the orbit keeps turning
			// while the game is paused or lagging.
			double time = System.currentTimeMillis() / 1000.0;
			double rotationSpeed = 90; // Degrees per second
			// At 90 degrees per second a full revolution takes 4 seconds; offsets of 120 degrees
			// keep the three balls evenly spaced.
			double currentAngle = baseAngle + (time * rotationSpeed);
			
			// Orbit parameters
			double angleRad = Math.toRadians(currentAngle);
			double orbitRadius = 2.0; // Distance from entity
			double orbitX = entity.m_20185_() + Math.cos(angleRad) * orbitRadius;
			double orbitY = entity.m_20186_() + 1.5;
			double orbitZ = entity.m_20189_() + Math.sin(angleRad) * orbitRadius;
			
			// Add bobbing effect
			double bobbingOffset = 0.2;
			// Adding i to the phase makes each ball bob out of step with the others.
			orbitY += Math.sin(time * 3 + i) * bobbingOffset;
			
			// Spawn light particles at orbit position
			if (world instanceof ServerLevel _level) {
				// Main light ball
				_level.m_8767_(
					ModParticles.LIGHT_ORB.get(),
					orbitX, orbitY, orbitZ,
					5, // Particle count
					0.1, 0.1, 0.1, // Spread
					0 // Speed
				);
				
				// Secondary glow particles
				_level.m_8767_(
					ModParticles.DIVINE_GLOW.get(),
					orbitX, orbitY, orbitZ,
					3, // Particle count
					0.3, 0.3, 0.3, // Spread
					0 // Speed
				);
			}
		}
	}
}
