// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.LocateRikaProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class LocateRikaProcedure {
    public static boolean execute(LevelAccessor world, Entity entity) {
        // Rika is summoned when a living entity nearby is marked as this entity's Rika.
        if (entity == null)
            return false;
        String owner = entity.m_20149_();
        return !world.m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(64), e -> e != entity
                && owner.equals(e.getPersistentData().m_128461_("OWNER_UUID")) && e.getPersistentData().m_128471_("Rika")).isEmpty();
    }
}
