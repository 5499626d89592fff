/*
 * Applies an RCT mastery sync on the client. The NBT is first deserialized into the local player's
 * RCTMasteryCapability, and that updated capability is then copied into RCTClientPacketHandler's
 * cache. Because the cache update follows deserialization, the cache reflects the new data.
 */
package net.mcreator.jujutsufaith.client;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.capability.RCTMasteryCapability;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side handler for RCT Mastery synchronization
 * Separated to avoid loading client classes on server
 */
@OnlyIn(Dist.CLIENT)
public class RCTMasteryClientHandler {
    
    /**
     * Handle RCT mastery sync on client side
     */
    public static void handleSync(CompoundTag data) {
        // Without a local player, the sync is logged and dropped; nothing here retries it.
        if (Minecraft.m_91087_().f_91074_ == null) {
            JujutsuFaith.LOGGER.warn("Cannot sync RCT: Minecraft player is null");
            return;
        }
        
        Minecraft.m_91087_().f_91074_.getCapability(RCTMasteryCapability.INSTANCE).ifPresent(cap -> {
            // Any exception from deserializing or caching is logged and swallowed, so a malformed
            // tag does not escape the handler. If deserialization throws, the cache keeps its
            // previous snapshot.
            try {
                RCTMasteryCapability.IRCTMastery mastery = cap;
                mastery.deserializeNBT(data);
                
                // Update client cache
                RCTClientPacketHandler.updateClientCache(mastery);
                
                JujutsuFaith.LOGGER.debug("RCT client cache updated");
            } catch (Exception e) {
                JujutsuFaith.LOGGER.error("Failed to sync RCT data to client", e);
            }
        });
    }
}
