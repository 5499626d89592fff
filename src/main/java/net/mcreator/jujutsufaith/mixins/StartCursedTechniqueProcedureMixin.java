package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.StartCursedTechniqueProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to override Cursed Technique skill activation for Dabura
 * When Dabura is using Death Paintings (slots 3-8), prevent normal behavior
 * and activate the skill here instead
 */
@Mixin(value = StartCursedTechniqueProcedure.class, remap = false)
public class StartCursedTechniqueProcedureMixin {

    /**
     * Runs before the original procedure and cancels it only for the Dabura case; other players
     * and techniques run normally.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void onExecute(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (!(entity instanceof Player player)) {
            return;
        }

        // With no variables capability nothing happens and the original runs.
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(playerVars -> {
            
            // Check if this is Dabura's Cursed Technique
            double techId = playerVars.SecondTechnique ? playerVars.PlayerCurseTechnique2 : playerVars.PlayerCurseTechnique;
            double selectedSlot = playerVars.PlayerSelectCurseTechnique;
            
                // Check if Dabura is in slots 3-8 (Death Paintings) - only handle for Dabura
                if (techId == 70.0 && selectedSlot >= 3 && selectedSlot <= 8) {
                    // CANCEL the normal execute - we'll handle skill activation directly
                    ci.cancel();
                    
                    // Calculate skill ID from slot
                    double skillNumber = 7000.0 + selectedSlot; // 7003 for slot 3, etc.
                    
                    // Store skill data
                    player.getPersistentData().m_128347_("skill", skillNumber);
                    // Counters and the Z-press flag are reset so the new skill starts from zero.
                    player.getPersistentData().m_128347_("cnt1", 0);
                    player.getPersistentData().m_128347_("cnt2", 0);
                    player.getPersistentData().m_128347_("cnt3", 0);
                    player.getPersistentData().m_128347_("cnt4", 0);
                    player.getPersistentData().m_128347_("cnt5", 0);
                    player.getPersistentData().m_128347_("cnt6", 0);
                    player.getPersistentData().m_128379_("PRESS_Z", false);
                    
                    // Add CURSED_TECHNIQUE effect
                    player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(),
                            Integer.MAX_VALUE, 0, false, false));
                    
                    // Add COOLDOWN effect
                    double cooldownTicks = getDaburaCooldown(selectedSlot);
                    player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(),
                            (int) cooldownTicks, 0, false, false));
                    
                    // Notify the player
                    player.m_5661_(Component.m_237113_("§5Dabura Skill Activated!"), true);
                    
                    // Consume power
                    if (!player.m_7500_()) {
                        double cost = getDaburaCost(selectedSlot);
                        playerVars.PlayerCursePower = Math.max(0, playerVars.PlayerCursePower - cost);
                        playerVars.syncPlayerVariables(player);
                    }
            }
        });
    }
    
    /**
     * Get cooldown in ticks for Dabura Death Painting based on slot
     */
    private static double getDaburaCooldown(double slot) {
        // Fractional slots truncate; anything outside 3..8 gets 20 ticks.
        switch ((int) slot) {
            case 3: return 40.0;   // 2 sec
            case 4: return 60.0;   // 3 sec
            case 5: return 80.0;   // 4 sec
            case 6: return 100.0;  // 5 sec
            case 7: return 200.0;  // 10 sec
            case 8: return 120.0;  // 6 sec
            default: return 20.0;
        }
    }
    
    /**
     * Get curse power cost for Dabura Death Painting based on slot
     */
    private static double getDaburaCost(double slot) {
        // Slots outside 3..8 cost nothing.
        switch ((int) slot) {
            case 3: return 150.0;
            case 4: return 200.0;
            case 5: return 250.0;
            case 6: return 300.0;
            case 7: return 100.0;
            case 8: return 350.0;
            default: return 0.0;
        }
    }
}
