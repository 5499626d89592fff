/*
 * Writes a player's selected technique into the jujutsucraft player-variables capability and syncs
 * it. setInfo stores the technique id, name, cost and physical-attack flag, while switchDefault
 * only reports that nothing was switched.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;

public class SwitchSkillProcedure {

    protected static boolean setInfo(Player player, int selectedCurseTechnique, String skillName,
                                     double skillCost, boolean isPhysicalAttack, boolean isRCTSkill) {
        if (player == null) return false;

        // The update and sync run only if the capability is present. The method still returns true
        // whenever the player is non-null.
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, (Direction) null).ifPresent(playerVariables -> {
            playerVariables.PlayerSelectCurseTechnique = selectedCurseTechnique;
            playerVariables.PlayerSelectCurseTechniqueName = skillName;
            playerVariables.PlayerSelectCurseTechniqueCost = skillCost;
            playerVariables.PhysicalAttack = isPhysicalAttack;
            playerVariables.syncPlayerVariables(player);
        });
        return true;
    }

    /**
     * Always returns false, whatever the player or selection.
     */
    protected static boolean switchDefault(Player player, int selected) {
        return false;
    }
}
