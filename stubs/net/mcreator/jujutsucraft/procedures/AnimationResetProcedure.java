// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.AnimationResetProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class AnimationResetProcedure {
    public static void execute(Entity entity) {
    }
}
