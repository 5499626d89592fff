package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.capability.RCTMasteryCapability;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Restores a player's RCT output when the player dies.
 */
@Mod.EventBusSubscriber(modid = "jujutsufaith")
public class RCTDeathHandler {

    /**
     * Reset RCT output on the server when a player dies and sync it to the client.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player) {
            // Only the server resets mastery, so the client copy changes only through the sync
            // below.
            if (player.m_9236_().m_5776_()) return;

            player.getCapability(RCTMasteryCapability.INSTANCE)
                .ifPresent(mastery -> {
                    float oldOutput = mastery.getRctOutput();
                    // The previous value is read before the reset so the log can report the real
                    // change.
                    mastery.restoreOutput(); // Reset to 100%

                    JujutsuFaith.LOGGER.info("Player {} died - RCT Output reset from {}% to 100%",
                        player.m_7755_().getString(),
                        oldOutput);

                    // Sync to client if it's a server player
                    if (player instanceof ServerPlayer serverPlayer) {
                        mastery.syncPlayerVariables(serverPlayer);
                    }
                });
        }
    }

}
