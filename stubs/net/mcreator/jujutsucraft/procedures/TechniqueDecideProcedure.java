// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public class TechniqueDecideProcedure {
    // The minimum the callers rely on: the chosen slot's name and cost become the HUD's selection
    // (KeyChangeTechniqueMixin passes the cost fourth and the name last; TechniqueDecideMixin reads the cost after it).
    public static void execute(Entity entity, boolean open_barrier, boolean close_barrier, double player_original_ce, double player_el_max, double player_selectce, String player_selectcurse) {
        if (entity == null) return;
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            vars.PlayerSelectCurseTechniqueCost = player_original_ce;
            vars.PlayerSelectCurseTechniqueName = player_selectcurse;
            vars.syncPlayerVariables(entity);
        });
    }
}
