/*
 * Holds the client's latest RCT mastery snapshot in an AtomicReference, so any thread can read or
 * replace it without locking. updateClientCache builds a new RCTMastery from the given mastery's
 * NBT and swaps it in whole. getClientMastery returns whichever object is current.
 */
package net.mcreator.jujutsufaith.client;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.capability.RCTMasteryCapability;

/**
 * RCT Client Packet Handler
 * Maintains a thread-safe client cache of RCT mastery data
 */
public class RCTClientPacketHandler {
    
    /**
     * Starts as a default RCTMastery, so reads made before the first sync get default values
     * rather than an empty Optional.
     */
    private static final AtomicReference<RCTMasteryCapability.IRCTMastery> CLIENT_CACHE =
        new AtomicReference<>(new RCTMasteryCapability.RCTMastery());
    
    /**
     * Update client cache with new data (thread-safe)
     */
    public static void updateClientCache(RCTMasteryCapability.IRCTMastery mastery) {
        RCTMasteryCapability.RCTMastery newCache = new RCTMasteryCapability.RCTMastery();
        // Round-tripping through serializeNBT means the cache holds its own RCTMastery instance
        // instead of the caller's object.
        newCache.deserializeNBT(mastery.serializeNBT());
        CLIENT_CACHE.set(newCache);
        
        JujutsuFaith.LOGGER.debug("🔄 Client cache updated - Level: {}, Output: {}%", 
            newCache.getMasteryLevel(),
            newCache.getRctOutputPercent());
    }
    
    /**
     * Get client mastery data from cache
     */
    public static Optional<RCTMasteryCapability.IRCTMastery> getClientMastery() {
        RCTMasteryCapability.IRCTMastery mastery = CLIENT_CACHE.get();
        if (mastery == null) {
            JujutsuFaith.LOGGER.warn("Client cache is null!");
            return Optional.empty();
        }
        return Optional.of(mastery);
    }
}
