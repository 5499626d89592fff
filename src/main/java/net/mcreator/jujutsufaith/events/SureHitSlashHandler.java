/*
 * Logs the sure-hit domain state when a player hurts an entity on the server while under the
 * DOMAIN_EXPANSION effect. It gathers the technique id from the player-variables capability, the
 * skill_domain, cnt1 and DomainAttacking persistent values, and the selected skill from
 * SureHitSkillExecutor. The event and the damage are not changed.
 */
package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.handlers.SureHitSkillExecutor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Logs the sure-hit domain state when a player with an active domain hurts an entity
 */
@Mod.EventBusSubscriber
public class SureHitSlashHandler {

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;

        Entity attacker = event.getSource().m_7639_();
        if (!(attacker instanceof Player player)) return;

        if (!player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) return;

        // A one-element array lets the lambda write the value. If the capability is absent it
        // stays 0, so isSukuna is false.
        double[] techId = new double[]{0};
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
            .ifPresent(cap -> techId[0] = cap.PlayerCurseTechnique);
        // Techniques 1 and 4 both count as Sukuna for the log.
        boolean isSukuna = techId[0] == 1 || techId[0] == 4;

        double skillDomain = player.getPersistentData().m_128459_("skill_domain");
        double cnt1 = player.getPersistentData().m_128459_("cnt1");
        boolean domainAttacking = player.getPersistentData().m_128471_("DomainAttacking");

        int selectedSkill = SureHitSkillExecutor.getSelectedSureHitSkill(player);
        JujutsuFaith.LOGGER.info("[SureHit] tech={} skillDomain={} cnt1={} attacking={} isSukuna={} selectedSkill={}",
            techId[0], skillDomain, cnt1, domainAttacking, isSukuna, selectedSkill);
    }
}
