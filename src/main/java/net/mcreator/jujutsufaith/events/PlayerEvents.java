package net.mcreator.jujutsufaith.events;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event handler pour gérer la conservation des données du sceau de Dabura lors du respawn.
 * 
 * Ce gestionnaire capture les données du joueur avant la mort et les restore après le respawn.
 */
@Mod.EventBusSubscriber
public class PlayerEvents {

    /**
     * Clone fires for a death respawn and also for a dimension return, and the copy runs in both
     * cases.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        Player newPlayer = event.getEntity();
        
        // Copy critical Dabura seal data
        boolean hasDabura = original.getPersistentData().m_128471_("has_dabura_seal");
        // A missing key reads as 0 and false, so players who never had the seal skip the copy.
        double daburaTime = original.getPersistentData().m_128459_("dabura_seal_time");
        
        // Both values are copied when either is set. This keeps a flag with zero time, and a
        // leftover time without the flag.
        if (hasDabura || daburaTime > 0) {
            newPlayer.getPersistentData().m_128379_("has_dabura_seal", hasDabura);
            newPlayer.getPersistentData().m_128347_("dabura_seal_time", daburaTime);
        }
    }
}
