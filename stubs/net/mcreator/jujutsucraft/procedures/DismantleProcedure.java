// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.DismantleProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class DismantleProcedure {
    // Plain, but holds the call the mod's DismantleProcedureMixin hooks (ServerLevel addFreshEntity of the slash),
    // with the locals that mixin captures, in its order: the slash goes out at the caster (value57/59/61).
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null || !(world instanceof ServerLevel)) return;
        boolean worldCutter = false, canUseWorld = false, logic_a = false, vertical = false;
        double dis = 0, x_pos = x, y_pos = y, z_pos = z, yaw = entity.m_146908_(), picth = entity.m_146909_(), yaw2 = 0, pitch2 = 0;
        double CNT6 = entity.getPersistentData().m_128459_("cnt6"), range = 0, num1 = 0, size = 1, HP = 0;
        double y_power = 0, z_power = 0, x_power = 0, distance = 0, pitch = 0;
        Entity target_entity = null;
        LivingEntity livingEntity10000 = null, livingEntity108 = null;
        Entity entity72 = null;
        LivingEntity livingEntity110 = null, livingEntity112 = null;
        double value66 = 0, value62 = 0, value64 = 0, value56 = 0, value58 = 0, value60 = 0, value65 = 0;
        boolean flag55 = false;
        double value63 = 0, value71 = 0, value70 = 0, value57 = x_pos, value59 = y_pos, value61 = z_pos;
        int count121 = 0;
        double value69 = 0, value68 = 0;
        ServerLevel serverLevel = (ServerLevel) world;
        Entity entityInstance = JujutsucraftModEntities.PROJECTILE_SLASH.get().m_20615_(serverLevel);
        if (entityInstance == null) return;
        entityInstance.m_7678_(value57, value59, value61, (float) yaw, (float) picth);
        serverLevel.m_7967_(entityInstance); // addFreshEntity
    }
}
