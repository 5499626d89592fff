// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class TechniqueDecideProcedure {
    public static void execute(Entity entity, boolean open_barrier, boolean close_barrier, double player_original_ce, double player_el_max, double player_selectce, String player_selectcurse) {
    }
}
