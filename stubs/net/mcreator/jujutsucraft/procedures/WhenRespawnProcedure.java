// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.WhenRespawnProcedure: only the members this mod calls.
// Runs when a player respawns.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class WhenRespawnProcedure {
    @SubscribeEvent
    public static void onPlayerRespawned(PlayerEvent.PlayerRespawnEvent event) {
        Entity entity = event.getEntity();
        execute(event, entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
    }

    public static void execute(Event event, LevelAccessor world, double x, double y, double z, Entity entity) {
        // Respawn resets the player's curse power and its maximum (the reset WhenRespawnProcedureMixin undoes).
        if (entity == null)
            return;
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> {
            v.PlayerCursePower = 0;
            v.PlayerCursePowerMAX = 0;
            v.syncPlayerVariables(entity);
        });
    }
}
