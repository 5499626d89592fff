/*
 * Subscribes to Forge's hurt event, and whenever the damage source's entity is a living entity,
 * stamps the attacker's persistent data with the wall-clock time in milliseconds, the damage
 * amount and an identifier of the victim.
 */
package net.mcreator.jujutsufaith.procedures;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * AttackListenerProcedure - Listens for combat events
 */
@Mod.EventBusSubscriber
public class AttackListenerProcedure {
    
    @SubscribeEvent
    public static void onEntityHurt(LivingHurtEvent event) {
        // Damage with no living source entity records nothing, and each hit overwrites the
        // attacker's previous record.
        if (event.getSource().m_7640_() instanceof LivingEntity attacker) {
            // Track when this entity last attacked
            attacker.getPersistentData().m_128356_("last_attack_time", System.currentTimeMillis());
            attacker.getPersistentData().m_128347_("last_attack_damage", event.getAmount());
            attacker.getPersistentData().m_128362_("last_hit_entity", event.getEntity().m_20148_());
        }
    }
}
