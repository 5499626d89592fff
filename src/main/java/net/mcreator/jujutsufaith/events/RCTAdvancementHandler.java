package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsufaith.advancements.RCTAdvancementTrigger;
import net.mcreator.jujutsufaith.capability.RCTMasteryCapability;
import net.minecraft.server.level.ServerPlayer;

/**
 * RCTAdvancementHandler
 *
 * Fires the jujutsufaith:rct_advancement criterion when an RCT mastery level is gained, so that
 * advancements waiting on RCTAdvancementTrigger are granted.
 *
 * Registered on the Forge bus by JujutsuFaith.
 */
public class RCTAdvancementHandler {

    /** Called by RCTXPHandler after a level-up. */
    public static void checkLevelUnlocks(ServerPlayer player, RCTMasteryCapability.IRCTMastery mastery, int newLevel) {
        // Each call fires the criterion again for this player, whatever level was reached.
        RCTAdvancementTrigger.INSTANCE.trigger(player);
    }
}
