/*
 * Switches a player to a fixed technique. It writes a technique value of 200 and a profession
 * value of 1 into the player's capability variables, sets two flags, clears both overlay strings
 * and zeroes two persistent-data numbers, syncing after each capability block.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class DaburaTechniqueItemProcedure {
	public static void execute(LevelAccessor world, Player player) {
		player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> {
			variables.PlayerCurseTechnique = 200.0;
			variables.syncPlayerVariables(player);
    		// The false argument sends this text to chat rather than the action bar.
    		player.m_5661_(Component.m_237113_((("\u00A75" + "Dabura Technique") + " Selected!")), false);
        });
		player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> {
			variables.PlayerFlag_A = true;
			variables.PlayerFlag_B = false;
			variables.syncPlayerVariables(player);
		});
		// These two writes sit outside any ifPresent, so they still run when the player has no
		// capability and the blocks around them do nothing.
		player.getPersistentData().m_128347_("select", 0);
		player.getPersistentData().m_128347_("skill_domain", 0);
		player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> {
			variables.OVERLAY1 = "";
			variables.OVERLAY2 = "";
			variables.syncPlayerVariables(player);
		});
		// number is never reassigned, so it is effectively final and the lambda below can capture
		// it.
		double number = 1;
		player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> {
			variables.PlayerProfession = number;
			variables.syncPlayerVariables(player);
		});
	}
}
