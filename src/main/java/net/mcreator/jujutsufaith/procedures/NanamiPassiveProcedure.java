package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * Runs the technique 13 passive rules: the daytime CE cap, the Overtime countdown and the dawn
 * reset. It uses whichever technique slot SecondTechnique selects.
 */
public class NanamiPassiveProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null)
            return;
            
        if (entity instanceof Player) {
            entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
                
                // Check if player has Nanami technique (13)
                double technique = vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique;
                
                if (technique == 13) {
                    // Day/Night mechanic for -20% CE pool
                    handleDayNightMechanic(world, entity, vars);
                    
                    // Handle Overtime duration timer
                    handleOvertimeDuration(entity, vars);
                    
                    // Reset daily usage cooldown at dawn
                    resetOvertimeAtDawn(world, entity);
                }
            });
        }
    }
    
    private static void handleDayNightMechanic(LevelAccessor world, Entity entity, JujutsucraftModVariables.PlayerVariables vars) {
        // Get time of day (Minecraft ticks: 0-24000, where 0 is dawn, 6000 is noon, 12000 is dusk, 18000 is midnight)
        long timeOfDay = world.m_6106_().m_6792_() % 24000;
        
        // Day covers ticks 0–12999 and 23001–23999. For example, a time of 30000 gives 6000, which
        // counts as day.
        boolean isDay = (timeOfDay < 13000 || timeOfDay > 23000);
        
        // Day/Night CE calculation
        if (isDay) {
            // -20% CE pool during day
            if (!entity.getPersistentData().m_128471_("OvertimeDayDebuff")) {
                double currentMax = vars.PlayerCursePowerMAX;
                // The max is captured once per day here and cleared at night, so each day starts
                // from the current value.
                if (!entity.getPersistentData().m_128441_("OriginalMaxCE")) {
                    entity.getPersistentData().m_128347_("OriginalMaxCE", currentMax);
                }
                
                // Apply -20% debuff
                double newMax = currentMax * 0.8;
                // The OvertimeDayDebuff flag makes this cut apply once per day. Without it, the
                // max would shrink by 20% every tick.
                vars.PlayerCursePowerMAX = newMax;
                entity.getPersistentData().m_128379_("OvertimeDayDebuff", true);
                vars.syncPlayerVariables(entity);
            }
        } else {
            // Remove debuff at night
            if (entity.getPersistentData().m_128471_("OvertimeDayDebuff")) {
                double originalMax = entity.getPersistentData().m_128459_("OriginalMaxCE");
                // With no stored original (reads as 0), the max stays reduced, but the flag is
                // still cleared, so the next day cuts 20% off the already-reduced value.
                if (originalMax > 0) {
                    vars.PlayerCursePowerMAX = originalMax;
                    vars.syncPlayerVariables(entity);
                }
                entity.getPersistentData().m_128379_("OvertimeDayDebuff", false);
                entity.getPersistentData().m_128473_("OriginalMaxCE");
            }
        }
    }
    
    private static void handleOvertimeDuration(Entity entity, JujutsucraftModVariables.PlayerVariables vars) {
        // Check if Overtime effect is active and handle duration
        if (entity.getPersistentData().m_128471_("OvertimeActive")) {
            int duration = entity.getPersistentData().m_128451_("OvertimeDuration");
            // Counts down one per call. An active flag with no stored duration reads 0 and expires
            // at once.
            if (duration > 0) {
                entity.getPersistentData().m_128405_("OvertimeDuration", duration - 1);
            } else {
                // Overtime duration expired, restore original CE
                double originalCE = entity.getPersistentData().m_128459_("OriginalCE");
                if (originalCE > 0) {
                    // Use min to prevent CE overflow
                    vars.PlayerCursePower = Math.min(originalCE, vars.PlayerCursePowerMAX);
                    vars.syncPlayerVariables(entity);
                }
                
                entity.getPersistentData().m_128379_("OvertimeActive", false);
                entity.getPersistentData().m_128473_("OriginalCE");
                entity.getPersistentData().m_128473_("OvertimeDuration");
                
                // Add expiration message
                if (entity instanceof Player player) {
                    player.m_5661_(Component.m_237113_("§7Overtime effect has ended"), true);
                }
            }
        }
    }
    
    private static void resetOvertimeAtDawn(LevelAccessor world, Entity entity) {
        // Reset daily usage cooldown at dawn (around 0-1000 ticks)
        long timeOfDay = world.m_6106_().m_6792_() % 24000;
        
        // Clears the flag on every call during ticks 0–999, not just once per dawn.
        if (timeOfDay >= 0 && timeOfDay < 1000) { // Dawn time
            // Reset the daily usage flag
            if (entity.getPersistentData().m_128441_("LastOvertimeUseNight")) {
                entity.getPersistentData().m_128473_("LastOvertimeUseNight");
            }
        }
    }
}
