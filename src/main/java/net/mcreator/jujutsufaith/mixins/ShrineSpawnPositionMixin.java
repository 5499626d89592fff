package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.entity.EntityMalevolentShrineEntity;
import net.mcreator.jujutsucraft.procedures.MalevolentShrineProcedure;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

/**
 * Mixin to adjust Malevolent Shrine spawn position to be behind the player.
 * Targets MalevolentShrineProcedure.execute to intercept and modify the shrine's spawn location.
 */
@Mixin(value = MalevolentShrineProcedure.class, remap = false)
public class ShrineSpawnPositionMixin {
    
    /**
     * Runs right after the original setPos, so this position overrides it; require 0 lets the game
     * load even if this target is not found.
     */
    @Inject(
        method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_6034_(DDD)V", shift = At.Shift.AFTER),
        locals = LocalCapture.CAPTURE_FAILHARD,
        require = 0
    )
    private static void adjustShrineSpawnPosition(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci, 
                                                EntityMalevolentShrineEntity shrine) {
        // The shrine comes from the captured local after setPos; CAPTURE_FAILHARD fails if those
        // locals change.
        if (entity != null && shrine != null) {
            // Get player's facing direction
            float yaw = entity.m_146908_();
            double radYaw = Math.toRadians(yaw);
            
            // Calculate behind position: 3 blocks behind in the opposite direction
            double behindDistance = 3.0;
            // Minecraft forward is (-sin yaw, cos yaw), so this offset points 3 blocks backward;
            // at yaw 0 the shrine lands at z - 3.
            double offsetX = Math.sin(radYaw) * behindDistance;
            double offsetZ = -Math.cos(radYaw) * behindDistance;
            
            // Set shrine position to be behind player
            shrine.m_6034_(entity.m_20185_() + offsetX, entity.m_20186_(), entity.m_20189_() + offsetZ);
            shrine.m_146922_(yaw); // Face the same direction as player
            
            // Coordinates are pre-formatted to one decimal place for the debug log.
            JujutsuFaith.LOGGER.debug("[SHRINE SPAWN] Player at: ({}, {}, {}), Shrine spawned behind at: ({}, {}, {})",
                    String.format("%.1f", entity.m_20185_()),
                    String.format("%.1f", entity.m_20186_()),
                    String.format("%.1f", entity.m_20189_()),
                    String.format("%.1f", shrine.m_20185_()),
                    String.format("%.1f", shrine.m_20186_()),
                    String.format("%.1f", shrine.m_20189_()));
        }
    }
}
