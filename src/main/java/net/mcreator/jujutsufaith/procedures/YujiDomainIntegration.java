/*
 * Puts an entity into a domain-start state by writing flag_domain, select 20, StartDomainAttack
 * and a skill id into its persistent NBT. On the server side it also applies an endless
 * CURSED_TECHNIQUE effect and a 20-tick COOLDOWN_TIME effect. execute also stores COOLDOWN_TICKS
 * of 60, while executeShinjukuDomain does not.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class YujiDomainIntegration {

   /**
    * Starts the domain with skill id 1220 and sets its cooldown ticks.
    */
   public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
      if (entity == null)
         return;
      // Activate domain state
      entity.getPersistentData().m_128379_("flag_domain", true);
      entity.getPersistentData().m_128347_("select", 20.0D);
      entity.getPersistentData().m_128379_("StartDomainAttack", true);
      entity.getPersistentData().m_128347_("skill", 1220.0D);

      if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
         // A duration of Integer.MAX_VALUE keeps the effect on until something removes it.
         _entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false, false));
         _entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 20, 0, false, false));
      }
      // Written outside the server check, so it is set on either side.
      entity.getPersistentData().m_128347_("COOLDOWN_TICKS", 60.0D);
   }

   /**
    * Starts the domain with skill id 2105.
    */
   public static void executeShinjukuDomain(LevelAccessor world, double x, double y, double z, Entity entity) {
      if (entity == null)
         return;
      // Same NBT writes as execute, but with skill id 2105 and no COOLDOWN_TICKS.
      entity.getPersistentData().m_128379_("flag_domain", true);
      entity.getPersistentData().m_128347_("select", 20.0D);
      entity.getPersistentData().m_128347_("skill", 2105.0D);
      entity.getPersistentData().m_128379_("StartDomainAttack", true);
      if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
         _entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false, false));
         _entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 20, 0, false, false));
      }
   }

}
