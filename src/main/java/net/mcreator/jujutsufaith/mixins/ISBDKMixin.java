/*
 * Gates the Instant Spirit Body of Distorted Killing procedure behind a Black Flash count. When
 * ModConfig.ISBDK_REQUIREMENT_ENABLED is set, it compares the entity's 'MahitoBlackFlashes' value
 * with ModConfig.ISBDK_REQUIRED_FLASHES. If the count falls short, it cancels the procedure at its
 * head.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.InstantSpiritBodyofDistortedKillingProcedure;
import net.mcreator.jujutsufaith.config.ModConfig;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = InstantSpiritBodyofDistortedKillingProcedure.class, remap = false)
public class ISBDKMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void checkRequirements(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        // Check if we need to enforce this requirement
        if (!ModConfig.ISBDK_REQUIREMENT_ENABLED) {
            return; // No requirement
        }

        if (entity == null)
            return;

        // A missing key reads as 0. For example, 2 flashes against 3 required cancels the
        // procedure, and 3 lets it run.
        double blackFlashes = entity.getPersistentData().m_128459_("MahitoBlackFlashes");
        int required = ModConfig.ISBDK_REQUIRED_FLASHES;

        if (blackFlashes < required) {
            if (entity instanceof Player player) {
                // The message goes to the action bar and shows the current and required totals.
                player.m_5661_(Component
                        .m_237113_("§cYou haven't landed enough Black Flashes! (Current: " + (int) blackFlashes + "/"
                                + required + ")"), true);
            }
            // Non-player entities are cancelled as well, just without a message.
            ci.cancel();
        }
    }
}
