/*
 * Gates an ability on two conditions: AdvancementChecker.hasSpecialGrade, and an integer
 * "black_flash_count" in the entity's persistent data that must reach 3. execute checks the grade
 * first and the count second. Each failure sends a player a red message, prints a log line and
 * returns false. The increment, reset and get methods read and write the same key that execute
 * tests.
 */
package net.mcreator.jujutsufaith.procedures;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * Checks if player can use Gravity Well
 * Requires: Special Grade Sorcerer + 3 Black Flashes
 */
public class CheckBlackFlashRequirement {
	
	private static final int REQUIRED_BLACK_FLASHES = 3;
	
	public static boolean execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return false;
		
		// Check if player is Special Grade
		if (!AdvancementChecker.hasSpecialGrade(entity)) {
			if (entity instanceof Player player) {
				player.m_5661_(Component.m_237113_("§c§lRequires Special Grade Sorcerer!"), true);
			}
			System.out.println("[DEBUG] Gravity Well blocked - requires Special Grade");
			return false;
		}
		
		// Check Black Flash count
		int blackFlashCount = entity.getPersistentData().m_128451_("black_flash_count");
		
		// The check uses "<", so exactly 3 passes: a count of 2 fails and shows "(2/3)", while a
		// count of 3 returns true.
		if (blackFlashCount < REQUIRED_BLACK_FLASHES) {
			if (entity instanceof Player player) {
				player.m_5661_(Component.m_237113_(
					"§c§lRequires " + REQUIRED_BLACK_FLASHES + " Black Flashes! §7(" + 
					blackFlashCount + "/" + REQUIRED_BLACK_FLASHES + ")"
				), true);
			}
			System.out.println("[DEBUG] Gravity Well blocked - Black Flashes: " + 
							   blackFlashCount + "/" + REQUIRED_BLACK_FLASHES);
			return false;
		}
		
		// Both requirements met!
		System.out.println("[DEBUG] Gravity Well requirements met! Special Grade + " + 
						   blackFlashCount + " Black Flashes");
		return true;
	}
	
	/**
	 * Increment Black Flash count
	 */
	public static void incrementBlackFlashCount(Entity entity) {
		if (entity == null)
			return;
		
		int currentCount = entity.getPersistentData().m_128451_("black_flash_count");
		// There is no cap, so the count keeps rising past 3 and the message then reads, for
		// example, "(4/3)".
		int newCount = currentCount + 1;
		entity.getPersistentData().m_128405_("black_flash_count", newCount);
		
		if (entity instanceof Player player) {
			player.m_5661_(Component.m_237113_(
				"§d§l⚡ BLACK FLASH! §7(" + newCount + "/" + REQUIRED_BLACK_FLASHES + ")"
			), true);
		}
		
		System.out.println("[DEBUG] Black Flash count increased to: " + newCount);
	}
	
	/**
	 * Reset Black Flash count
	 */
	public static void resetBlackFlashCount(Entity entity) {
		if (entity == null)
			return;
		
		entity.getPersistentData().m_128405_("black_flash_count", 0);
		
		if (entity instanceof Player player) {
			player.m_5661_(Component.m_237113_("§7Black Flash counter reset"), true);
		}
		
		System.out.println("[DEBUG] Black Flash counter reset to 0");
	}
	
	/**
	 * Get current Black Flash count
	 */
	public static int getBlackFlashCount(Entity entity) {
		if (entity == null)
			return 0;
		
		// An absent key reads as 0 from the tag, the same as a null entity.
		return entity.getPersistentData().m_128451_("black_flash_count");
	}
}
