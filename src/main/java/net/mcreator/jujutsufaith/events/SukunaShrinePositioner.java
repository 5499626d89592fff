/*
 * Keeps an EntityMalevolentShrineEntity and its owner in place while the domain runs, on server
 * ticks only. The first tick sets the shrine's physics flags once, and the owner is read from the
 * OWNER_UUID string. On the first tick the owner resolves to a LivingEntity, the shrine's position
 * and yaw are saved, and the owner is moved in front of and above it. The domain center keys
 * x/y/z_pos_doma are then written on the owner. On later ticks those keys are rewritten and the
 * shrine is snapped back to its saved position when it drifts. All state lives in the persistent
 * data of the shrine and the owner.
 */
package net.mcreator.jujutsufaith.events;

import java.util.UUID;

import net.mcreator.jujutsucraft.entity.EntityMalevolentShrineEntity;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Positions the shrine owner on the shrine when the domain spawns
 * and keeps the shrine and domain center fixed in place
 */
@Mod.EventBusSubscriber
public class SukunaShrinePositioner {
    
    // Configuration
    private static final double SHRINE_PLATFORM_HEIGHT = 6.0; // Height of the platform above the shrine origin
    /**
     * With yaw 0 the owner lands 3.5 blocks along +Z from the shrine origin.
     */
    private static final double EDGE_OFFSET = 3.5; // Distance from center to front edge
    
    @SubscribeEvent
    public static void onShrineTick(LivingEvent.LivingTickEvent event) {
        // Every living entity's tick passes through here, so anything that is not a shrine leaves
        // at once.
        if (!(event.getEntity() instanceof EntityMalevolentShrineEntity shrine)) return;
        // Returning when m_5776_() is true is what makes the later casts to ServerLevel hold.
        if (shrine.m_9236_().m_5776_()) return;
        // Apply physics settings once
        if (!shrine.getPersistentData().m_128471_("shrine_physics_set")) {
            shrine.m_20242_(true);
            shrine.f_19794_ = false;
            shrine.m_20331_(true);
            // Storing this flag in persistent data stops these setters from running on later
            // ticks.
            shrine.getPersistentData().m_128379_("shrine_physics_set", true);
        }
        
        String ownerUUIDString = shrine.getPersistentData().m_128461_("OWNER_UUID");
        // With no owner recorded, nothing is positioned or pinned, so the shrine is left free.
        if (ownerUUIDString == null || ownerUUIDString.isEmpty()) return;
        
        try {
            // A malformed string throws IllegalArgumentException, caught at the end, so that tick
            // does nothing.
            UUID ownerUUID = UUID.fromString(ownerUUIDString);
            
            // Read once here, so on the tick that sets the flag the re-apply block is skipped,
            // while the pinning block rereads the key and still runs.
            boolean alreadyPositioned = shrine.getPersistentData().m_128441_("shrine_positioned");
            
            if (!alreadyPositioned) {
                ServerLevel level = (ServerLevel) shrine.m_9236_();
                // If the owner is not found or is not a LivingEntity, nothing is saved and the
                // lookup is retried next tick.
                Entity owner = level.m_8791_(ownerUUID);
                
                if (owner instanceof LivingEntity livingOwner) {
                    // These saved coordinates and yaw are what the pinning block restores each
                    // tick.
                    shrine.getPersistentData().m_128347_("shrine_x", shrine.m_20185_());
                    shrine.getPersistentData().m_128347_("shrine_y", shrine.m_20186_());
                    shrine.getPersistentData().m_128347_("shrine_z", shrine.m_20189_());
                    shrine.getPersistentData().m_128350_("shrine_yaw", shrine.m_146908_());
                    shrine.getPersistentData().m_128379_("shrine_positioned", true);
                    
                    // Turns yaw into a facing on X and Z: yaw 0 gives (0, 1), yaw 90 gives about
                    // (-1, 0), so the owner lands 3.5 blocks to -X and 6 blocks up.
                    double yawRadians = Math.toRadians(shrine.m_146908_());
                    double lookX = -Math.sin(yawRadians);
                    double lookZ = Math.cos(yawRadians);
                    
                    double targetX = shrine.m_20185_() + (lookX * EDGE_OFFSET);
                    double targetY = shrine.m_20186_() + SHRINE_PLATFORM_HEIGHT;
                    double targetZ = shrine.m_20189_() + (lookZ * EDGE_OFFSET);
                    
                    livingOwner.m_6021_(targetX, targetY, targetZ);
                    livingOwner.m_146922_(shrine.m_146908_());
                    livingOwner.m_5616_(shrine.m_146908_());
                    livingOwner.f_19789_ = 0;
                    
                    // The domain center uses the shrine's own X/Z plus the platform height, not
                    // the owner's edge position.
                    livingOwner.getPersistentData().m_128347_("x_pos_doma", shrine.m_20185_());
                    livingOwner.getPersistentData().m_128347_("y_pos_doma", shrine.m_20186_() + SHRINE_PLATFORM_HEIGHT);
                    livingOwner.getPersistentData().m_128347_("z_pos_doma", shrine.m_20189_());
                    
                    JujutsuFaith.LOGGER.info("[ShrinePositioner] Domain center set to shrine: {},{},{}", 
                        shrine.m_20185_(), shrine.m_20186_() + SHRINE_PLATFORM_HEIGHT, shrine.m_20189_());
                }
            }
            
            // Re-apply the domain center every tick once the shrine is positioned
            if (alreadyPositioned) {
                ServerLevel level = (ServerLevel) shrine.m_9236_();
                Entity owner = level.m_8791_(ownerUUID);
                // This path needs only a non-null entity, not a LivingEntity, to rewrite the
                // domain center.
                if (owner != null) {
                    owner.getPersistentData().m_128347_("x_pos_doma", shrine.m_20185_());
                    owner.getPersistentData().m_128347_("y_pos_doma", shrine.m_20186_() + SHRINE_PLATFORM_HEIGHT);
                    owner.getPersistentData().m_128347_("z_pos_doma", shrine.m_20189_());
                }
            }
            
            if (shrine.getPersistentData().m_128441_("shrine_positioned")) {
                double fixedX = shrine.getPersistentData().m_128459_("shrine_x");
                double fixedY = shrine.getPersistentData().m_128459_("shrine_y");
                double fixedZ = shrine.getPersistentData().m_128459_("shrine_z");
                float fixedYaw = shrine.getPersistentData().m_128457_("shrine_yaw");
                
                // Small drift of 0.1 or less is left alone, so the shrine is teleported only when
                // it has moved away.
                if (shrine.m_20275_(fixedX, fixedY, fixedZ) > 0.1) {
                    shrine.m_6021_(fixedX, fixedY, fixedZ);
                    shrine.m_146922_(fixedYaw);
                    shrine.m_5616_(fixedYaw);
                }
            }
            
        } catch (IllegalArgumentException e) {
            // Invalid UUID, ignore
        }
    }
}
