package net.mcreator.jujutsufaith.init;

import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class BloodBallReplacer {
   
   /**
    * Replace Blood Ball with Light Orb data when spawned by a player with technique 99
    */
   @SubscribeEvent()
   public static void onBloodBallSpawn(EntityJoinLevelEvent event) {
      // Fires for every entity joining any level, so the type check below must stay cheap and come
      // first.
      Entity entity = event.getEntity();
      
      // Check if this is a Blood Ball entity
      if (entity.m_6095_() == JujutsucraftModEntities.BLOOD_BALL.get()) {
         // Get the owner UUID from the entity's persistent data
         if (entity.getPersistentData().m_128441_("OWNER_UUID")) {
            // The owner id is stored as a string and parsed below; a malformed value throws and is
            // swallowed by the catch.
            String ownerUUID = entity.getPersistentData().m_128461_("OWNER_UUID");
            
            // Find the owner in the level
            if (event.getLevel() instanceof ServerLevel serverLevel) {
               // Swallowing exceptions here means a bad UUID or a missing owner simply lets the
               // blood ball spawn as normal.
               try {
                  Entity owner = serverLevel.m_8791_(UUID.fromString(ownerUUID));
                  
                  // The lookup only searches this level, so an owner in another dimension is not
                  // found and the spawn goes ahead.
                  if (owner instanceof Player) {
                     // Get player capabilities to check technique
                     JujutsucraftModVariables.PlayerVariables playerVars = owner.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new JujutsucraftModVariables.PlayerVariables());
                     
                     // Check if either technique slot is 99
                     if (playerVars.PlayerCurseTechnique == 99.0 || playerVars.PlayerCurseTechnique2 == 99.0) {
                        // Cancel the spawn event
                        event.setCanceled(true);
                        
                        // Instead, store the blood ball data for spawning as Light Orb
                        int currentOrbs = owner.getPersistentData().m_128451_("light_orb_count");
                        // Each orb gets its own slot keyed by the current count, e.g. with count 2
                        // the keys are lightorb_2_x and so on, then the count becomes 3.
                        owner.getPersistentData().m_128347_("lightorb_" + currentOrbs + "_x", entity.m_20185_());
                        owner.getPersistentData().m_128347_("lightorb_" + currentOrbs + "_y", entity.m_20186_());
                        owner.getPersistentData().m_128347_("lightorb_" + currentOrbs + "_z", entity.m_20189_());
                        // Missing yaw, pitch or distance tags on the entity read as 0.0.
                        owner.getPersistentData().m_128347_("lightorb_" + currentOrbs + "_yaw", entity.getPersistentData().m_128459_("yaw"));
                        owner.getPersistentData().m_128347_("lightorb_" + currentOrbs + "_pitch", entity.getPersistentData().m_128459_("pitch"));
                        owner.getPersistentData().m_128347_("lightorb_" + currentOrbs + "_distance", entity.getPersistentData().m_128459_("distance"));
                        
                        currentOrbs++;
                        owner.getPersistentData().m_128405_("light_orb_count", currentOrbs);
                        owner.getPersistentData().m_128379_("light_orbs_active", true);
                     }
                  }
               } catch (Exception ignored) {}
            }
         }
      }
   }
}
