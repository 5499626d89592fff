package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsufaith.command.SukunaGradeCommand;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * SukunaGradeSkillHandler
 *
 * Holds the static fingerless mode flag.
 *
 * Re-applies finger perks on login (fingerlessMode only).
 *
 * Registered on the Forge bus via @EventBusSubscriber.
 */
@Mod.EventBusSubscriber(modid = "jujutsufaith", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SukunaGradeSkillHandler {
    /**
     * Static and not persisted, so it is shared by all players and resets to false on every
     * restart.
     */
    private static boolean fingerlessMode = false;

    /** True when fingerless mode is active. */
    public static boolean isFingerlessMode() { return fingerlessMode; }

    public static void setFingerlessMode(boolean val) { fingerlessMode = val; }

    // -----------------------------------------------------------------------
    // Login hook: re-apply finger perks to Sukuna players
    // -----------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // With fingerless mode off, perks are not reapplied at login.
        if (!fingerlessMode) return;

        if (event.getEntity() instanceof ServerPlayer player) {
            if (SukunaGradeCommand.isSukunaPlayer(player)) {
                // Perks are reapplied each login because they are not kept across sessions by this
                // handler.
                SukunaGradeCommand.applyFingerPerks(player.f_8924_, player);
            }
        }
    }
}
