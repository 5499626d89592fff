// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.LogicStartProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class LogicStartProcedure {
    public static boolean execute(Entity entity) {
        // A skill may start when the entity is alive and not on cooldown.
        return entity instanceof LivingEntity living && living.m_6084_() && !living.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
    }
}
