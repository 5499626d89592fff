/*
 * After TechniqueDecideProcedure.execute finishes, the player's PlayerSelectCurseTechniqueCost is
 * lowered by the multiplier tied to their CE efficiency level in CESkillTreeCapability, and the
 * changed variables are then synced to the client. Nothing happens for non-players, when the
 * skill-tree gamerule is off, or at level 0 or below. Both capabilities must be present for the
 * cost to change.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.capability.CESkillTreeCapability;
import net.mcreator.jujutsufaith.init.ModGameRules;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * CE EFFICIENCY - Hooks into TechniqueDecideProcedure.
 *
 * We intercept at RETURN to apply our skill tree reduction to
 * PlayerSelectCurseTechniqueCost after the procedure has run.
 */
@Mixin(TechniqueDecideProcedure.class)
public class TechniqueDecideMixin {

    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void applyCEEfficiency(Entity entity, boolean open_barrier, boolean close_barrier,
            double player_original_ce, double player_el_max, double player_selectce,
            String player_selectcurse, CallbackInfo ci) {
        if (!(entity instanceof Player player))
            return;

        // Check gamerule
        if (!ModGameRules.isCESkillTreeEnabled(player.m_9236_()))
            return;

        player.getCapability(CESkillTreeCapability.INSTANCE).ifPresent(cap -> {
            int level = cap.getCEEfficiencyLevel();
            if (level <= 0)
                return;

            player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(vars -> {
                float mult = cap.getEfficiencyMultiplier();
                double originalCost = vars.PlayerSelectCurseTechniqueCost;
                // The multiplier scales the cost and the result is rounded to a whole number: a
                // cost of 150 with a 0.85 multiplier gives 127.5, which Math.round turns into 128.
                double newCost = Math.round(originalCost * mult);
                vars.PlayerSelectCurseTechniqueCost = newCost;

                // Debug logging: fires every 5 seconds when debug mode is ON
                if (ModGameRules.isDebugMode(player.m_9236_()) && player.f_19797_ % 100 == 0) {
                    JujutsuFaith.LOGGER.info(
                            "CE Efficiency L{} applied: {} → {} ({}% reduction)",
                            level, originalCost, newCost, (1.0f - mult) * 100.0f);
                }

                // Sync back to client
                vars.syncPlayerVariables(entity);
            });
        });
    }
}
