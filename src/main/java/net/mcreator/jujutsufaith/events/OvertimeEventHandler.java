/*
 * Runs Nanami's per-tick logic for every player on the server at the end of each player tick: the
 * passive procedure always, and the Overtime procedure only while the player's NanamiOvertime tag
 * is true.
 */
package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsufaith.procedures.NanamiPassiveProcedure;
import net.mcreator.jujutsufaith.procedures.OvertimeActiveTickProcedure;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod.EventBusSubscriber
public class OvertimeEventHandler {

    /**
     * Declared but not used by the handler.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("OvertimeEventHandler");

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;

        if (event.player.m_9236_().m_5776_())
            return;

        Player player = event.player;

        // 1. Passive logic runs every tick
        NanamiPassiveProcedure.execute(player.m_9236_(), player);

        // 2. Active Overtime logic runs while Overtime is on
        if (player.getPersistentData().m_128471_("NanamiOvertime")) {
            // The tag is read after the passive procedure runs, so a change the passive makes this
            // tick takes effect at once.
            OvertimeActiveTickProcedure.execute(player.m_9236_(), player);
        }
    }
}
