package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * Handles Sukuna technique checks and unlocks for Jujutsu Faith
 */
public class SukunaTechniqueProcedure {

	/**
	 * Technique ids are stored as doubles, so the match uses the tolerance below instead of exact
	 * equality.
	 */
	private static final int SUKUNA_TECHNIQUE_ID = 1;
	private static final String STRONG_DISMANTLE_ADVANCEMENT = "jujutsufaith:mastery_strong_dismantle";
	private static final double TECHNIQUE_ID_TOLERANCE = 0.001;

	/**
	 * Returns true only when the active technique (second slot if SecondTechnique) is 1 and the
	 * selected skill is unlocked.
	 */
	public static boolean execute(LevelAccessor world, Player player, int selected) {
		if (player == null) return false;

		// Check if player has Sukuna technique
		JujutsucraftModVariables.PlayerVariables playerVars = player
			.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
			.orElse(new JujutsucraftModVariables.PlayerVariables());

		double currentTechnique = playerVars.SecondTechnique ?
			playerVars.PlayerCurseTechnique2 : playerVars.PlayerCurseTechnique;

		if (Math.abs(currentTechnique - SUKUNA_TECHNIQUE_ID) > TECHNIQUE_ID_TOLERANCE) {
			return false;
		}

		// Handle specific skill unlock checks
		switch (selected) {
			// Skill 3 is the only one handled; every other selection returns false.
			case 3: // Strong Dismantle
				return checkStrongDismantleUnlock(world, player);
			default:
				return false;
		}
	}

	/**
	 * Checks if player can use Strong Dismantle based on advancements
	 */
	private static boolean checkStrongDismantleUnlock(LevelAccessor world, Player player) {
		// Creative players always have the skill unlocked.
		if (player.m_7500_()) return true;

		if (player instanceof ServerPlayer sp && world instanceof ServerLevel) {
			// Check for Jujutsu Faith advancement
			Advancement adv = sp.f_8924_.m_129889_().m_136041_(
				new ResourceLocation(STRONG_DISMANTLE_ADVANCEMENT));

			// When the mod advancement exists its result is final; the base Dismantle check runs
			// only if it is not registered or the world is not a server.
			if (adv != null) {
				boolean isUnlocked = sp.m_8960_().m_135996_(adv).m_8193_();
				System.out.println("[DEBUG SUKUNA PROCEDURE] Strong Dismantle unlock check: " + isUnlocked);
				return isUnlocked;
			}
		}

		// Also check vanilla JJK requirements as fallback
		return checkVanillaRequirements(world, player);
	}

	/**
	 * Checks vanilla JJK advancement requirements
	 */
	private static boolean checkVanillaRequirements(LevelAccessor world, Player player) {
		if (player instanceof ServerPlayer sp && world instanceof ServerLevel) {
			// Check if Dismantle is unlocked (base requirement)
			Advancement dismantleAdv = sp.f_8924_.m_129889_().m_136041_(
				new ResourceLocation("jujutsucraft:skill_dismantle"));

			if (dismantleAdv != null) {
				boolean hasDismantleUnlocked = sp.m_8960_().m_135996_(dismantleAdv).m_8193_();
				System.out.println("[DEBUG SUKUNA PROCEDURE] Vanilla Dismantle unlock: " + hasDismantleUnlocked);
				return hasDismantleUnlocked;
			}
		}
		// Without a ServerPlayer on a ServerLevel, or with the advancement unregistered, the skill
		// stays locked.
		return false;
	}
}
