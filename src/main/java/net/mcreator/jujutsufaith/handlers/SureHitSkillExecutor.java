package net.mcreator.jujutsufaith.handlers;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsufaith.capability.DomainControlCapability;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * SureHitSkillExecutor - Cancel player attacks during an active domain when SureHit is disabled
 * or the locked skill isn't owned; otherwise stores the locked skill for execution.
 */
@Mod.EventBusSubscriber
public class SureHitSkillExecutor {
   
   /**
    * Runs at HIGH priority so the cancel or the stored skill is in place before normal-priority
    * handlers of the same attack see it.
    */
   @SubscribeEvent(priority = EventPriority.HIGH)
   public static void onLivingAttack(LivingAttackEvent event) {
      // Only affect player attacks
      if (!(event.getSource().m_7639_() instanceof Player player)) return;
      
      // Only affect if a domain is active
      if (!isDomainActive(player)) return;
      
      // If SureHit capability is OFF → Cancel attack
      player.getCapability(DomainControlCapability.INSTANCE).ifPresent(cap -> {
         if (!cap.isSureHitEnabled()) {
            event.setCanceled(true);
            return;
         }
         
         // Read only after the enabled check, so a locked skill is never applied while SureHit is
         // off.
         int selectedSkill = cap.getSelectedSureHitSkill();
         
         // -1 means no locked skill, allow normal attacks
         if (selectedSkill == -1) return;
         
         // Verify player actually has this technique
         if (!playerOwnsSkill(player, selectedSkill)) {
            event.setCanceled(true);
            return;
         }
         
         // Store the locked skill so attack knows which skill to execute
         player.getPersistentData().m_128347_("skill", selectedSkill);
      });
   }
   
   /**
    * Check if domain is currently active
    */
   public static boolean isDomainActive(LivingEntity entity) {
      // Check for domain effect
      if (entity.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) return true;
      
      // Check for skill_domain variable (> 0 means domain active)
      if (entity.getPersistentData().m_128459_("skill_domain") > 0) return true;
      
      // Check for sukuna_domain_active
      if (entity.getPersistentData().m_128471_("sukuna_domain_active")) return true;
      
      return false;
   }
   
   /**
    * Get the currently selected SureHit skill for a player
    */
   public static int getSelectedSureHitSkill(Player player) {
      // One-element array because a lambda can only capture effectively final locals; stays -1
      // when the capability is absent or SureHit is off.
      final int[] skill = {-1};
      player.getCapability(DomainControlCapability.INSTANCE).ifPresent(cap -> {
         if (cap.isSureHitEnabled()) {
            skill[0] = cap.getSelectedSureHitSkill();
         }
      });
      return skill[0];
   }
   
   /**
    * Verify player has the skill in their cursed technique, or in any registered technique
    */
   private static boolean playerOwnsSkill(Player player, int skillIndex) {
      // Stays false when the player variables capability is absent, leaving only the registry scan
      // below to grant ownership.
      final boolean[] owns = {false};
      
      player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(data -> {
         // Technique ids are stored as doubles and truncated here, so a value like 99.0 becomes
         // 99.
         int t1 = (int) data.PlayerCurseTechnique;
         int t2 = (int) data.PlayerCurseTechnique2;
         
         owns[0] = SkillTechniqueRegistry.skillBelongsToTechnique(skillIndex, t1) || 
                   SkillTechniqueRegistry.skillBelongsToTechnique(skillIndex, t2);
      });
      
      // Any skill listed under any registered technique passes this fallback, even one outside the
      // player's two slots.
      if (!owns[0]) {
         for (int tid : SkillTechniqueRegistry.getAllRegisteredTechniqueIds()) {
            if (SkillTechniqueRegistry.skillBelongsToTechnique(skillIndex, tid)) {
               owns[0] = true;
               break;
            }
         }
      }
      
      return owns[0];
   }
}
