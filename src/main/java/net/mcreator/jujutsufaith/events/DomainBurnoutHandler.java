/*
 * Penalises the end of a domain expansion, whether the effect expires or is removed, through one
 * shared server-side check. That check gives the owner the Unstable effect for a configured
 * duration, tells a player on the action bar and cancels the skill in progress. Creative and
 * spectator players get only a notice. Non-player entities whose registry path names Gojo or
 * Sukuna are exempt.
 */
package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsufaith.config.ModConfig;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber
public class DomainBurnoutHandler {

    @SubscribeEvent
    public static void onEffectExpire(MobEffectEvent.Expired event) {
        handleDomainEnd(event.getEntity(), event.getEffectInstance());
    }

    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        handleDomainEnd(event.getEntity(), event.getEffectInstance());
    }

    private static void handleDomainEnd(LivingEntity entity, MobEffectInstance effectInstance) {
        if (!ModConfig.DOMAIN_BURNOUT_ENABLED) return;
        if (entity == null || effectInstance == null) return;
        
        if (entity.m_9236_().m_5776_()) return;

        if (isExemptNPC(entity)) return;

        // Only the domain expansion effect counts; any other effect ending falls through with no
        // change.
        if (effectInstance.m_19544_() == JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()) {
            
            // Creative Check
            if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) {
                // The true flag sends the text to the action bar instead of chat.
                player.m_5661_(Component.m_237113_("\u00a7aCreative Mode: No Burnout"), true);
                return;
            }
            
            // Apply Burnout
            entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.UNSTABLE.get(),
                    ModConfig.BURNOUT_DURATION,
                    0, // Amplifier 0
                    false, false, true));

            if (entity instanceof Player player) {
                player.m_5661_(Component.m_237113_("\u00a7c\u00a7lCursed Technique Burnout!"), true);
            }

            // Cancel any active skill
            entity.getPersistentData().m_128347_("skill", 0.0d);
        }
    }

    private static boolean isExemptNPC(LivingEntity entity) {
        // Players are never exempt; only mobs are matched by name.
        if (entity instanceof Player) return false;
        
        ResourceLocation registryID = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // A type with no registry key is treated as not exempt.
        if (registryID == null) return false;
        
        // Only the path is matched, by substring, so a type such as "ryomen_sukuna" or
        // "satoru_gojo" is exempt in any namespace.
        String id = registryID.m_135815_().toLowerCase();
        
        // Exempt specific main characters
        if (id.contains("gojo") || id.contains("satoru")) return true;
        if (id.contains("sukuna") || id.contains("ryomen")) return true;
        
        return false;
    }
}
