// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.LogicStartPassiveProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class LogicStartPassiveProcedure {
    public static boolean execute(Entity entity) {
        // Passive behaviour runs while alive and not in a combat cooldown.
        return entity instanceof LivingEntity living && living.m_6084_() && !living.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
    }
}
