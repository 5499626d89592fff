// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.ChangeCurseEnergyProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class ChangeCurseEnergyProcedure {
    public static void execute(Entity entity, double amount) {
    }
}
