// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.EntityUseProjectionSorceryProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class EntityUseProjectionSorceryProcedure {
    public static void execute(Entity entity) {
    }
}
