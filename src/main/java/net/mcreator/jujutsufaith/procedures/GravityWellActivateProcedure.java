/*
 * Spawns a gravity well core entity 20 blocks above the given position, clamped to the level's
 * height limits. The core is tagged in its persistent data with the caller's UUID string, a damage
 * value and the original y. If the entity type's spawn call yields null, a GravityWellCoreEntity
 * is constructed directly, positioned and added to the level. Players get chat feedback, and
 * failures and exceptions are also printed to the console.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsufaith.entity.GravityWellCoreEntity;
import net.mcreator.jujutsufaith.init.ModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class GravityWellActivateProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		if (world instanceof ServerLevel _level) {
			// Spawn above the given position, high up in the air
			double coreX = x;
			// Only y is raised; x and z stay as given.
			double coreY = y + 20; // High up in the air
			double coreZ = z;
			
			if (entity instanceof Player _player)
				_player.m_5661_(Component.m_237113_("§5§lMAXIMUM: §dGRAVITY WELL"), true);
			
			try {
				// Make sure the Y position is within world bounds
				if (coreY > _level.m_151558_() - 2)
					coreY = _level.m_151558_() - 2;
				// When even y + 20 is under the lower limit plus 2, the core goes to y + 5 rather
				// than to the limit itself.
				if (coreY < _level.m_141937_() + 2)
					coreY = y + 5; // If too low, spawn a bit above the given position instead
				
				// The type comes from the mod's registry, so it is read inside the try and a
				// lookup failure is caught below.
				EntityType<?> entityType = ModEntities.GRAVITY_WELL_CORE.get();
				
				Entity coreEntity = entityType.m_262496_(
					_level, 
					BlockPos.m_274561_(coreX, coreY, coreZ),
					MobSpawnType.MOB_SUMMONED
				);
				
				// Null from the spawn call triggers a manual construction path.
				if (coreEntity == null) {
					// Try with addFreshEntity as fallback
					System.out.println("⚠️ GravityWell spawn() returned null, trying addFreshEntity fallback...");
					var newEntity = new GravityWellCoreEntity(
						(EntityType<? extends GravityWellCoreEntity>) entityType, 
						_level
					);
					newEntity.m_7678_(coreX, coreY, coreZ, 0, 0);
					_level.m_7967_(newEntity);
					coreEntity = newEntity;
				}
				
				if (coreEntity != null) {
					// Key names here are what the core's persistent data will carry.
					coreEntity.getPersistentData().m_128359_("gravity_owner_uuid", entity.m_20149_());
					coreEntity.getPersistentData().m_128347_("gravity_damage", 6.0); // 3 hearts
					// y_ground keeps the caller's original y, not the raised and clamped coreY.
					coreEntity.getPersistentData().m_128347_("y_ground", y); // Store ground Y
					
					System.out.println("✅ Gravity Well Core spawned at: " + coreX + ", " + coreY + ", " + coreZ + " entityId=" + coreEntity.m_19879_());
					
					if (entity instanceof Player _player)
						_player.m_5661_(Component.m_237113_("§aGravity Well spawned!"), false);
				} else {
					System.out.println("❌ Failed to spawn Gravity Well Core even after fallback!");
					
					if (entity instanceof Player _player)
						_player.m_5661_(Component.m_237113_("§cGravity Well failed to spawn!"), false);
				}
			} catch (Exception e) {
				// Any exception during clamping, spawning or tagging ends here; the stack trace
				// goes to standard error and the player sees only the exception message.
				System.out.println("❌ Error spawning Gravity Well Core:");
				e.printStackTrace();
				
				if (entity instanceof Player _player)
					_player.m_5661_(Component.m_237113_("§cGravity Well error: " + e.getMessage()), false);
			}
		}
	}
}
