// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.LogicConfilmDomainProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class LogicConfilmDomainProcedure {
    public static boolean execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        // The entity's domain is up while it has the domain expansion effect.
        return entity instanceof LivingEntity living && living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
    }
}
