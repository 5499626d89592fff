/*
 * Adds extra cursed-energy regeneration on the server, every 10 ticks, for players who bought the
 * regen skill in the CE skill tree, when the gamerule allows it. The bonus is a base rate from
 * PlayerLevel, raised at full health or under ZONE, times the tree's bonus multiplier. It is added
 * to PlayerCursePowerChange and the variables are synced.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.PlayerTickEventProcedure;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.capability.CESkillTreeCapability;
import net.mcreator.jujutsufaith.init.ModGameRules;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerTickEventProcedure.class)
public class PlayerTickEventMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void onPlayerTickStart(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // Check if entity is player
        if (!(entity instanceof Player player)) {
            return;
        }

        // Skip on client
        if (player.m_9236_().m_5776_()) {
            return;
        }

        // Respect gamerule
        if (!ModGameRules.isCESkillTreeEnabled(player.m_9236_())) {
            return;
        }

        // Only proc every 10 ticks
        if (player.f_19797_ % 10 != 0) return;

        // Get CE regen level from skill tree
        player.getCapability(CESkillTreeCapability.INSTANCE).ifPresent(tree -> {
            // regenLevel only gates the bonus and appears in the log; the amount comes from
            // getRegenBonusMultiplier.
            int regenLevel = tree.getCERegenLevel();

            if (regenLevel <= 0) {
                return; // No regen skill bought
            }

            player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, Direction.NORTH).ifPresent(variables -> {

                // Base regen: 1.0 + ((2.0 + level) / 1.1) * 0.2
                double baseRegen = 1.0 + ((2.0 + variables.PlayerLevel) / 1.1) * 0.2;

                // Double if full HP
                if (player.m_21223_() >= player.m_21233_()) {
                    baseRegen *= 2.0;
                }

                // +20% zone bonus
                if (player.m_21023_(JujutsucraftModMobEffects.ZONE.get())) {
                    baseRegen *= 1.2;
                }

                // Apply our skill bonus
                float bonusMultiplier = tree.getRegenBonusMultiplier();
                // Example: PlayerLevel 9 gives 1 + (11 / 1.1) × 0.2 = 3; full health makes it 6,
                // ZONE 7.2, and a multiplier of 0.5 adds 3.6.
                double bonusRegen = baseRegen * bonusMultiplier;

                // Add to CE
                variables.PlayerCursePowerChange += bonusRegen;

                if (ModGameRules.isDebugMode(player.m_9236_())) {
                    // This line is reached only on ticks divisible by 10, so the log fires on
                    // every 100th tick.
                    if (player.f_19797_ % 100 == 0) {
                        JujutsuFaith.LOGGER.info("CE Regen L{}: +{} ({}%)", regenLevel,
                                String.format("%.2f", bonusRegen), String.format("%.0f", bonusMultiplier * 100));
                    }
                }

                // Syncs on every 10th tick once regen applies, because the CE change field was
                // just modified.
                variables.syncPlayerVariables(player);
            });
        });
    }
}
