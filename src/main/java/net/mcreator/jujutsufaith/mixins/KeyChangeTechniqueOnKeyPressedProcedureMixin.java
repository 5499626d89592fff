/*
 * Intercepts the start of the technique-switch key procedure for players. It steps the selected
 * technique index once, in a direction chosen by m_6144_(), then asks a handler from
 * PROCEDURE_MAP, keyed by the active technique, to accept candidate indices one by one. When a
 * handler accepts, updatePlayerVariables recalculates and syncs PlayerSelectCurseTechniqueCost and
 * the original procedure is cancelled.
 */
package net.mcreator.jujutsufaith.mixins;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyChangeTechniqueOnKeyPressedProcedure.class)
public class KeyChangeTechniqueOnKeyPressedProcedureMixin {

    /**
     * Keyed by the active technique number from getSelectedSkill; each handler gets the player and
     * a candidate index and returns true when it accepts that index.
     */
    private static final Map<Integer, BiFunction<Player, Integer, Boolean>> PROCEDURE_MAP = new HashMap<>();

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void onExecute(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (!(entity instanceof Player player)) return;

        // Falls back to a new default PlayerVariables when the capability is absent, so later
        // reads never see null.
        JujutsucraftModVariables.PlayerVariables playerVariables = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(new JujutsucraftModVariables.PlayerVariables());

        int selected = (int) playerVariables.PlayerSelectCurseTechnique;
        int pSkill1 = getSelectedSkill(playerVariables);

        // With noChangeTechnique set, the search starts at the current index instead of the next
        // one.
        if (!playerVariables.noChangeTechnique) {
            selected += player.m_6144_() ? -1 : 1;
        }

        boolean found = processTechniques(player, selected, pSkill1);

        // Cancelling happens only here, so without a match the original execute runs unchanged.
        if (found) {
            updatePlayerVariables(player, playerVariables);
            ci.cancel();
        }
    }

    private static int getSelectedSkill(JujutsucraftModVariables.PlayerVariables playerVariables) {
        // The double value is truncated to int before it is used as a map key.
        return (int) (playerVariables.SecondTechnique ? playerVariables.PlayerCurseTechnique2 : playerVariables.PlayerCurseTechnique);
    }

    private static boolean processTechniques(Player player, int selected, int pSkill1) {
        // The index wraps at -1 or 50: ascending, 49 is tried, then 50 resets to 0 and 0 is tried;
        // descending, 0 is tried, then -1 resets to 50.
        for (int i = 0; i < 52; i++) {
            boolean loopLimitReached = (selected == (player.m_6144_() ? -1 : 50));

            if (loopLimitReached) {
                selected = player.m_6144_() ? 50 : 0;
                toggleSecondTechnique(player);
            }

            // If no handler is registered for pSkill1, every pass fails and the method returns
            // false after 52 tries.
            BiFunction<Player, Integer, Boolean> procedure = PROCEDURE_MAP.get(pSkill1);
            if (procedure != null && procedure.apply(player, selected)) {
                return true;
            }

            selected += player.m_6144_() ? -1 : 1;
        }
        return false;
    }

    private static void toggleSecondTechnique(Player player) {
        // Only calls syncPlayerVariables when the capability is present.
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap ->
                cap.syncPlayerVariables(player)
        );
    }

    private static void updatePlayerVariables(Player player, JujutsucraftModVariables.PlayerVariables cap) {
        MobEffectInstance starRage = player.m_21124_(JujutsucraftModMobEffects.STAR_RAGE.get());
        MobEffectInstance sixEyes = player.m_21124_(JujutsucraftModMobEffects.SIX_EYES.get());
        MobEffectInstance sukuna = player.m_21124_(JujutsucraftModMobEffects.SUKUNA_EFFECT.get());
        MobEffectInstance domain = player.m_21124_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());

        double cost = cap.PlayerSelectCurseTechniqueCost;
        if (starRage != null && cap.PhysicalAttack && domain == null) {
            // Example: cost 100 with amplifier 0 gives 100 + 10 + 9 = 119; with the sukuna effect
            // that halves to 59.5, and six eyes at amplifier 0 then cuts it to 5.95.
            cost += 10.0F + (9 * (starRage.m_19564_() + 1));
        }
        if (sukuna != null) cost *= 0.5;
        if (sixEyes != null) cost *= Math.pow(0.1, sixEyes.m_19564_() + 1);
        // A LOUDSPEAKER in the main hand overrides every modifier above and sets the cost to zero.
        if (player.m_21120_(InteractionHand.MAIN_HAND).m_150930_(JujutsucraftModItems.LOUDSPEAKER.get())) {
            cost = 0;
        }

        cap.PlayerSelectCurseTechniqueCost = cost;
        cap.syncPlayerVariables(player);
    }
}
