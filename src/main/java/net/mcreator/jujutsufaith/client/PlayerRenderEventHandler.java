package net.mcreator.jujutsufaith.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Player Render Event Handler - CLIENT SIDE
 * - Applies a flip/rotation to the player model while the teleport animation is active
 * - Restores normal orientation after rendering
 */
@Mod.EventBusSubscriber(modid = "jujutsufaith", value = Dist.CLIENT)
public class PlayerRenderEventHandler {
    
    /**
     * Reads flags from the player's persistent data. Push and pop must stay balanced on the shared
     * PoseStack.
     */
    @SubscribeEvent
    public static void onPlayerRenderPre(RenderPlayerEvent.Pre event) {
        AbstractClientPlayer player = (AbstractClientPlayer) event.getEntity();
        
        // Check if player should be rendered upside down
        boolean isUpsideDown = player.getPersistentData().m_128471_("gojo_model_upside_down");
        boolean isActive = player.getPersistentData().m_128471_("gojo_teleport_active");
        float rotationProgress = player.getPersistentData().m_128457_("gojo_rotation_progress");
        
        // Progress at or below 0.01 is treated as finished, so a near-zero rotation pushes
        // nothing.
        if (isUpsideDown && isActive && rotationProgress > 0.01f) {
            PoseStack poseStack = event.getPoseStack();
            poseStack.m_85836_();
            
            // Check if animation is reversing
            boolean isReversing = player.getPersistentData().m_128471_("gojo_animation_reverse");
            
            // Calculate rotation amount (0° to 180°, scaled by progress)
            float rotationAmount = 180.0f * rotationProgress;
            
            // Get player height for pivot point
            float playerHeight = player.m_20206_();
            
            // Move to center of player (pivot point)
            poseStack.m_85837_(0, playerHeight / 2.0f, 0);
            
            // Rotate around Z-axis (backflip style)
            poseStack.m_252781_(Axis.f_252403_.m_252977_(rotationAmount));
            
            // Add slight "spin" effect during reverse for more dramatic return
            if (isReversing && rotationProgress > 0.3f) {
                // Wobble of at most ±5° scaled by progress, applied only during the reverse phase
                // above 30% progress.
                float spinAmount = (float) Math.sin((player.f_19797_ + event.getPartialTick()) * 0.5f) * 5.0f * rotationProgress;
                poseStack.m_252781_(Axis.f_252529_.m_252977_(spinAmount));
            }
            
            // Move back
            poseStack.m_85837_(0, -playerHeight / 2.0f, 0);
            
            // Mark that we pushed the pose (for cleanup in Post)
            player.getPersistentData().m_128379_("_render_pushed_pose", true);
        } else {
            // Clear the flag if we didn't push
            player.getPersistentData().m_128379_("_render_pushed_pose", false);
        }
    }
    
    /**
     * Pops only what Pre pushed, using the flag stored on the player as the pairing record.
     */
    @SubscribeEvent
    public static void onPlayerRenderPost(RenderPlayerEvent.Post event) {
        AbstractClientPlayer player = (AbstractClientPlayer) event.getEntity();
        
        // Only pop if we actually pushed (prevents PoseStack underflow)
        if (player.getPersistentData().m_128471_("_render_pushed_pose")) {
            PoseStack poseStack = event.getPoseStack();
            // A pop without a matching push would unbalance the stack for the rest of the frame.
            poseStack.m_85849_();
            
            // Clear the flag
            player.getPersistentData().m_128473_("_render_pushed_pose");
        }
    }
}
