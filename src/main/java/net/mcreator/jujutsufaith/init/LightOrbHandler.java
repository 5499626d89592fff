/*
 * At the end of each server level tick, finds blood ball entities whose owner has technique 99 in
 * either technique slot, spawns light orb particles at their position and hides them. The owner is
 * found from the OWNER_UUID string in the entity's persistent data, and any failure, such as a
 * malformed UUID, is ignored for that entity.
 */
package net.mcreator.jujutsufaith.init;

import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class LightOrbHandler {
   
   /**
    * Handle light orb conversions each server level tick
    */
   @SubscribeEvent()
   public static void onWorldTick(TickEvent.LevelTickEvent event) {
      // Only the END phase is handled, so the scan runs once per tick rather than twice.
      if (event.phase != TickEvent.Phase.END) return;
      
      if (event.level instanceof ServerLevel serverLevel) {
         for (Entity entity : serverLevel.m_8583_()) {
            if (entity.m_6095_() == JujutsucraftModEntities.BLOOD_BALL.get()) {
               // Only convert blood balls owned by a player with technique 99
               String ownerUUID = entity.getPersistentData().m_128461_("OWNER_UUID");
               // Entities with no stored owner string are skipped before UUID parsing is tried.
               if (ownerUUID.isEmpty()) continue;
               
               try {
                  Entity owner = serverLevel.m_8791_(UUID.fromString(ownerUUID));
                  if (owner instanceof Player) {
                     JujutsucraftModVariables.PlayerVariables playerVars = owner.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new JujutsucraftModVariables.PlayerVariables());
                     // The light_orb_converted flag set below is not checked here, so a qualifying
                     // blood ball gets five more particles on every tick it exists.
                     if (playerVars.PlayerCurseTechnique == 99.0 || playerVars.PlayerCurseTechnique2 == 99.0) {
                        // Convert to Light Orb
                        serverLevel.m_8767_(ModParticles.LIGHT_ORB.get(),
                           entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                           5, // 5 particles
                           0.1, 0.1, 0.1, 0.0); // No speed
                        
                        // Mark as converted
                        entity.getPersistentData().m_128379_("light_orb_converted", true);
                        entity.m_6842_(true); // Make invisible
                     }
                  }
               } catch (Exception ignored) {}
            }
         }
      }
   }
}
