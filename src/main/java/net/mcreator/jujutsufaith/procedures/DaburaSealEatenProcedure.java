/*
 * Handles eating the Dabura seal. It reads the entity's player-variables capability, and only when
 * the technique value is exactly 28.0 does it write a seal flag and a timer value into the
 * entity's persistent data and send two success messages. Any other value gets two warning
 * messages and a log line with the current value instead. Each step is also printed to standard
 * output.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * Procedure for the Dabura seal being eaten.
 * 
 * EFFECTS:
 * - Activates the Dabura seal for players with the Angel technique (28)
 * - Otherwise tells the player to switch to Angel first
 */
public class DaburaSealEatenProcedure {
    
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        // A null entity returns here, before anything is logged.
        if (entity == null) return;
        
        System.out.println("[DABURA] Seal consumed by: " + entity.m_7755_().getString());
        
        // If the entity lacks this capability, the lambda never runs: nothing is written and no
        // message is sent, so only the log line above appears.
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(playerVariables -> {
            
            // CRITICAL: Only works if player has Angel (Curse Technique 28)
            if (playerVariables.PlayerCurseTechnique == 28.0) {
                // Activate Dabura seal
                entity.getPersistentData().m_128379_("has_dabura_seal", true);
                // The timer is stored as a double under its own key beside the boolean flag, so
                // readers must use these exact key names.
                entity.getPersistentData().m_128347_("dabura_seal_time", 7.2E07);
                
                System.out.println("[DABURA] Player has Angel! Dabura seal activated.");
                
                // Non-player entities still get the data written but receive no messages, and the
                // check on the level skips sending on the client side.
                if (entity instanceof Player player && !player.m_9236_().m_5776_()) {
                    player.m_5661_(
                        Component.m_237113_("\u00a76\u00a7lDabura's Light Techniques Unlocked!"), 
                        true
                    );
                    player.m_5661_(
                        Component.m_237113_("\u00a7eYour Angel skills are now Light-enhanced!"), 
                        true
                    );
                }
                
            } else {
                if (entity instanceof Player player && !player.m_9236_().m_5776_()) {
                    player.m_5661_(
                        Component.m_237113_("\u00a7cYou need Angel technique active!"), 
                        true
                    );
                    player.m_5661_(
                        Component.m_237113_("\u00a77Switch to Angel technique first"), 
                        true
                    );
                }
                
                // This line is logged whether or not the entity is a player.
                System.out.println("[DABURA] Wrong technique. Current: " + playerVariables.PlayerCurseTechnique);
            }
        });
    }
}
