/*
 * Runs one step of an Angel skill on each call. It counts calls in cnt1 and gives living entities
 * a cooldown effect on the server side. It then hands off to one of three technique procedures,
 * chosen by the stored angel_custom_skill number, and clears skill and angel_custom_skill once
 * cnt1 passes 100.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * Skill procedure for Angel: runs the custom technique selected by
 * angel_custom_skill.
 */
public class SkillAngelProcedure {

    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null)
            return;

        System.out.println("[SkillAngelProcedure] Executing for Angel skill");

        double cnt1 = entity.getPersistentData().m_128459_("cnt1");
        entity.getPersistentData().m_128347_("cnt1", cnt1 + 1);

        // Set cooldown (short in creative mode)
        if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
            // Creative players get a 2-tick cooldown, and every other living entity, player or
            // not, gets 70 ticks; the effect is put on again with amplifier 1 on every call.
            int cooldownTime = (entity instanceof Player _plrCldCheck1 && _plrCldCheck1.m_7500_()) ? 2 : 70;
            _entity.m_7292_(new MobEffectInstance(
                    JujutsucraftModMobEffects.COOLDOWN_TIME.get(), cooldownTime, 1,
                    false, false));
        }

        // Execute the appropriate custom skill based on angel_custom_skill value
        double customSkill = entity.getPersistentData().m_128459_("angel_custom_skill");

        // The stored double is compared exactly, so any value other than 16, 17 or 18 runs no
        // technique, though the counter and cooldown above still apply.
        if (customSkill == 16) {
            // Divine Smite
            net.mcreator.jujutsufaith.procedures.TechniqueDivineSmiteProcedure.execute(world, entity);
        } else if (customSkill == 17) {
            // Holy Chain Bind
            net.mcreator.jujutsufaith.procedures.TechniqueHolyChainBindProcedure.execute(world, entity.m_20185_(),
                    entity.m_20186_(), entity.m_20189_(), entity);
        } else if (customSkill == 18) {
            // Heaven's Rain
            net.mcreator.jujutsufaith.procedures.TechniqueHeavensRainProcedure.execute(world, entity.m_20185_(),
                    entity.m_20186_(), entity.m_20189_(), entity);
        }

        // Reset after 100 ticks
        if (entity.getPersistentData().m_128459_("cnt1") > 100) {
            // The check reads the value just written, so starting from 0 the first call stores 1
            // and the 101st call stores 101, the first to clear these keys.
            entity.getPersistentData().m_128347_("skill", 0);
            entity.getPersistentData().m_128347_("angel_custom_skill", 0);
        }
    }
}
