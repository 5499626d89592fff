package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsufaith.config.ModConfig;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks ability state for players wearing a Mahoraga helmet.
 */
@Mod.EventBusSubscriber(modid = "jujutsufaith")
public class AbilityCooldownHandler {

    @SubscribeEvent
    public static void onPlayerTick(LivingEvent.LivingTickEvent event) {

        // A config switch turns all tracking below off.
        if (!ModConfig.ABILITY_COOLDOWNS_ENABLED) return;

        if (event.getEntity() instanceof Player player) {
            // Server-side safety
            if (player.m_9236_().m_5776_()) return;

            // Only process players wearing a Mahoraga helmet
            ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
            // Only the two Mahoraga helmets get tracked; other players keep whatever flags they
            // last had.
            if (helmet.m_41720_() != JujutsucraftModItems.MAHORAGA_WHEEL_HELMET.get() && 
                helmet.m_41720_() != JujutsucraftModItems.MAHORAGA_BODY_HELMET.get()) {
                return;
            }

            // Get current skill to check if it's completed
            double currentSkill = player.getPersistentData().m_128459_("skill");
            // Any nonzero "skill" value counts as an ability in use.
            boolean isUsingAbility = currentSkill != 0.0;

            // Update ability state
            player.getPersistentData().m_128379_("IsUsingAbility", isUsingAbility);

            // Track world slash state for protection (cnt6 >= 5 means world slash is active)
            double cnt6 = player.getPersistentData().m_128459_("cnt6");
            // A "cnt6" of 5 or more is treated as world slash being active.
            boolean worldSlashActive = (cnt6 >= 5);

            if (worldSlashActive && ModConfig.WORLD_SLASH_PROTECTION) {
                // Set a marker that world slash is active
                player.getPersistentData().m_128379_("WorldSlashActive", true);
                
                // Keep at least 5 ticks of invulnerability during world slash
                player.f_19802_ = Math.max(player.f_19802_, 5);
            } else {
                // Cleared every tick otherwise, so the flag never outlives the world slash or the
                // config option.
                player.getPersistentData().m_128379_("WorldSlashActive", false);
            }

        }
    }
}
