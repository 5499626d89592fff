// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.ParticleGeneratorProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.level.LevelAccessor;

public class ParticleGeneratorProcedure {
    public static void execute(LevelAccessor world, double d1, double d2, double d3, double d4, double d5, double d6, double d7, double d8, double d9, double d10, String text) {
    }
}
