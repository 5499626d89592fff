/*
 * Attaches this mod's two player capabilities (RCT mastery and domain control), copies them from
 * the old player to the new one on clone, and resends them when a player logs in, changes
 * dimension or respawns. Capabilities must be attached first, since every other handler here reads
 * them through getCapability and ifPresent, and simply does nothing when a capability is absent.
 * Sync work is handed to the executor returned by m_20194_ instead of running inside the event.
 * Every handler wraps its work in try/catch and logs failures, so an error is logged rather than
 * thrown out of the event.
 */
package net.mcreator.jujutsufaith.init;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.capability.DomainControlCapability;
import net.mcreator.jujutsufaith.capability.RCTMasteryCapability;
import net.mcreator.jujutsufaith.network.DomainControlSyncPacket;
import net.mcreator.jujutsufaith.network.PacketHandler;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
   modid = "jujutsufaith",
   bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class CapabilityRegistration {
   /**
    * Runs for every entity but only adds capabilities to players; the containsKey checks skip a
    * key that is already attached, and each attach has its own try so a failure on RCT mastery
    * still lets domain control be attached.
    */
   @SubscribeEvent
   public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
      // Attach all player capabilities from jujutsufaith
      if (event.getObject() instanceof Player) {
         // RCT Mastery
         ResourceLocation loc = new ResourceLocation("jujutsufaith", "rct_mastery");
         if (!event.getCapabilities().containsKey(loc)) {
            try {
               event.addCapability(loc, new RCTMasteryCapability.Provider());
               JujutsuFaith.LOGGER.debug("Attached RCT Mastery capability to player");
            } catch (Exception e) {
               JujutsuFaith.LOGGER.error("FAILED to attach RCT Mastery capability to player", e);
            }
         }

         // Domain Control
         if (!event.getCapabilities().containsKey(DomainControlCapability.KEY)) {
            try {
               event.addCapability(DomainControlCapability.KEY, new DomainControlCapability.Provider());
               JujutsuFaith.LOGGER.debug("Attached Domain Control capability to player");
            } catch (Exception e) {
               JujutsuFaith.LOGGER.error("FAILED to attach Domain Control capability to player", e);
            }
         }
      }
   }

   /**
    * Copies capability state from the player being replaced to the new player object, whether or
    * not the clone came from a death.
    */
   @SubscribeEvent
   public static void onPlayerClone(PlayerEvent.Clone event) {
      try {
         Player original = event.getOriginal();
         Player newPlayer = event.getEntity();
         // The original's capabilities are read right after this call; if either getCapability
         // finds nothing, its ifPresent body is skipped and that data is not copied.
         original.revive();

         // Clone Domain Control
         original.getCapability(DomainControlCapability.INSTANCE).ifPresent(oldData -> {
            newPlayer.getCapability(DomainControlCapability.INSTANCE).ifPresent(newData -> {
               try {
                  // A full serialize-then-deserialize round trip, so every field the capability
                  // writes to NBT carries over; anything it leaves out of NBT is lost on clone.
                  newData.deserializeNBT(oldData.serializeNBT());

                  JujutsuFaith.LOGGER.info("Cloned Domain Control (death: {}): Radius={}", 
                     event.isWasDeath(), (int) newData.getDomainRadius());
               } catch (Exception e) {
                  JujutsuFaith.LOGGER.error("Failed to clone Domain Control data", e);
               }
            });
         });

         // Clone RCT Mastery
         original.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(oldData -> {
            newPlayer.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(newData -> {
               try {
                  CompoundTag nbt = oldData.serializeNBT();
                  newData.deserializeNBT(nbt);
                  // Integer division gives a day number, e.g. 50000 / 24000 = 2, which is compared
                  // against the stored reset day.
                  long currentDay = newPlayer.m_9236_().m_46468_() / 24000L;
                  // Done after the copy so the old data cannot overwrite the reset; e.g.
                  // lastResetDay 3 and currentDay 5 zero the burnout-heal count and store 5, while
                  // currentDay 3 leaves both as they were.
                  if (currentDay > newData.getLastResetDay()) {
                     newData.setTimesUsedBurnoutHeal(0);
                     newData.setLastResetDay(currentDay);
                  }

                  JujutsuFaith.LOGGER.info("Cloned RCT Mastery (death: {}): Level {}", 
                     event.isWasDeath(), newData.getMasteryLevel());
               } catch (Exception e) {
                  JujutsuFaith.LOGGER.error("Failed to clone RCT Mastery data", e);
               }
            });
         });
      } catch (Exception e) {
         JujutsuFaith.LOGGER.error("Critical error in PlayerEvent.Clone", e);
      }
   }

   /**
    * On login, pushes RCT mastery into the player variables and sends the domain control NBT to
    * that player's client.
    */
   @SubscribeEvent
   public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
      try {
         if (event.getEntity() instanceof ServerPlayer) {
            ServerPlayer player = (ServerPlayer)event.getEntity();
            if (player.m_20194_() != null) {
               // The lambda runs later on this executor rather than inside the event; when
               // m_20194_ returns null nothing is synced.
               player.m_20194_().execute(() -> {
                  try {
                     // Sync RCT Mastery
                     player.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(mastery -> {
                        try {
                           // Has its own try, so a failure here is logged and the domain control
                           // sync below still runs.
                           mastery.syncPlayerVariables(player);
                           JujutsuFaith.LOGGER.info("Player {} logged in with RCT Mastery Level {}", 
                              player.m_7755_().getString(), mastery.getMasteryLevel());
                        } catch (Exception e) {
                           JujutsuFaith.LOGGER.error("Failed to sync RCT Mastery on login", e);
                        }
                     });

                     // Sync Domain Control
                     player.getCapability(DomainControlCapability.INSTANCE).ifPresent(domain -> {
                        try {
                           // The client receives the whole serialized domain control tag in one
                           // packet rather than single fields.
                           PacketHandler.sendToPlayer(new DomainControlSyncPacket(domain.serializeNBT()), player);
                           JujutsuFaith.LOGGER.info("Player {} logged in with Domain Control: Radius={}", 
                              player.m_7755_().getString(), (int) domain.getDomainRadius());
                        } catch (Exception e) {
                           JujutsuFaith.LOGGER.error("Failed to sync Domain Control on login", e);
                        }
                     });
                  } catch (Exception e) {
                     JujutsuFaith.LOGGER.error("Error in delayed login sync", e);
                  }
               });
            }
         }
      } catch (Exception e) {
         JujutsuFaith.LOGGER.error("Critical error in PlayerEvent.PlayerLoggedInEvent", e);
      }
   }

   /**
    * Same two syncs as on login, run again after a dimension change, with the same per-capability
    * try blocks.
    */
   @SubscribeEvent
   public static void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
      try {
         if (event.getEntity() instanceof ServerPlayer) {
            ServerPlayer player = (ServerPlayer)event.getEntity();
            if (player.m_20194_() != null) {
               player.m_20194_().execute(() -> {
                  try {
                     // Sync RCT Mastery
                     player.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(mastery -> {
                        try {
                           mastery.syncPlayerVariables(player);
                        } catch (Exception e) {
                           JujutsuFaith.LOGGER.error("Failed to sync RCT Mastery on dimension change", e);
                        }
                     });

                     // Sync Domain Control
                     player.getCapability(DomainControlCapability.INSTANCE).ifPresent(domain -> {
                        try {
                           PacketHandler.sendToPlayer(new DomainControlSyncPacket(domain.serializeNBT()), player);
                        } catch (Exception e) {
                           JujutsuFaith.LOGGER.error("Failed to sync Domain Control on dimension change", e);
                        }
                     });
                  } catch (Exception e) {
                     JujutsuFaith.LOGGER.error("Error in delayed dimension change sync", e);
                  }
               });
            }
         }
      } catch (Exception e) {
         JujutsuFaith.LOGGER.error("Critical error in PlayerEvent.PlayerChangedDimensionEvent", e);
      }
   }

   /**
    * Same two syncs after respawn, but both share one try, so an exception in the RCT mastery sync
    * skips the domain control packet.
    */
   @SubscribeEvent
   public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
      try {
         if (event.getEntity() instanceof ServerPlayer) {
            ServerPlayer player = (ServerPlayer)event.getEntity();
            if (player.m_20194_() != null) {
               player.m_20194_().execute(() -> {
                  try {
                     // Sync RCT Mastery
                     player.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(mastery ->
                        mastery.syncPlayerVariables(player)
                     );

                     // Sync Domain Control
                     player.getCapability(DomainControlCapability.INSTANCE).ifPresent(domain ->
                        PacketHandler.sendToPlayer(new DomainControlSyncPacket(domain.serializeNBT()), player)
                     );
                  } catch (Exception e) {
                     JujutsuFaith.LOGGER.error("Error in delayed respawn sync", e);
                  }
               });
            }
         }
      } catch (Exception e) {
         JujutsuFaith.LOGGER.error("Critical error in PlayerEvent.PlayerRespawnEvent", e);
      }
   }

   /**
    * Only logs the domain radius on logout; nothing is saved or sent here.
    */
   @SubscribeEvent
   public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
      try {
         if (event.getEntity() instanceof ServerPlayer player) {
            player.getCapability(DomainControlCapability.INSTANCE).ifPresent(domain -> {
               JujutsuFaith.LOGGER.info("Player {} logged out with Domain Control: Radius={}", 
                  player.m_7755_().getString(), (int) domain.getDomainRadius());
            });
         }
      } catch (Exception e) {
         JujutsuFaith.LOGGER.error("Critical error in PlayerEvent.PlayerLoggedOutEvent", e);
      }
   }
}
