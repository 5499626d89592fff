package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueNaoyaProcedure;
import net.mcreator.jujutsufaith.procedures.NaoyaCrushComboProcedure;
import net.mcreator.jujutsufaith.procedures.NaoyaCrushWithSpeedProcedure;
import net.mcreator.jujutsufaith.procedures.NaoyaSpeedPercentageProcedure;
import net.mcreator.jujutsufaith.procedures.NaoyaTimeDilationFistProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to override vanilla Naoya procedure for Jujutsu Faith custom moves.
 * Intercepts skill values 1908, 1911, 1912, 1913, 1914 and runs our logic
 * before vanilla code.
 * 
 * All procedure logic is in separate .java files in procedures/ package.
 * This mixin only handles routing and state management.
 */
@Mixin(value = CursedTechniqueNaoyaProcedure.class, remap = false)
public class CursedTechniqueNaoyaMixin {

    /**
     * Checks run in a fixed order: an active crush flag wins over a combo or ramp flag, so
     * reordering changes which procedure owns a tick when several flags are set.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void injectNaoyaSkills(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        if (entity == null)
            return;

        double skillValue = entity.getPersistentData().m_128459_("skill");

        // Skill 1911: Time-Dilation Fist (Frame Pierce)
        if (skillValue == 1911.0) {
            // A zero flag means no Frame Pierce is in progress, so the first tick starts it and
            // later ticks advance it.
            if (entity.getPersistentData().m_128459_("frame_pierce_active") == 0) {
                // Initial activation
                NaoyaTimeDilationFistProcedure.execute(world, x, y, z, entity);
            } else {
                // Continuing tick
                NaoyaTimeDilationFistProcedure.tick(world, entity);
            }
            // Reset skill if complete
            if (entity.getPersistentData().m_128459_("frame_pierce_active") == 0) {
                // Clearing skill only once the flag drops back to 0 keeps this branch running on
                // later ticks until the move finishes.
                entity.getPersistentData().m_128347_("skill", 0);
            }
            ci.cancel();
            return;
        }

        // Skill 1912: Crush with Speed
        if (skillValue == 1912.0 || entity.getPersistentData().m_128471_("naoya_crush_active")) {
            // The active flag alone keeps this branch running even after skill has changed, so the
            // move finishes regardless of what skill now holds.
            NaoyaCrushWithSpeedProcedure.execute(world, x, y, z, entity);
            if (entity.getPersistentData().m_128471_("naoya_crush_active")) {
                ci.cancel();
            } else {
                // Once the procedure clears its flag, skill is reset to 0 so the next tick does
                // not restart the move.
                entity.getPersistentData().m_128347_("skill", 0);
                ci.cancel();
            }
            return;
        }

        // Skill 1913: Crush Combo
        if (skillValue == 1913.0 || entity.getPersistentData().m_128471_("naoya_combo_c_active")) {
            // Same pattern as 1912: the combo flag keeps routing here until the procedure clears
            // it.
            NaoyaCrushComboProcedure.execute(world, x, y, z, entity);
            if (entity.getPersistentData().m_128471_("naoya_combo_c_active")) {
                ci.cancel();
            } else {
                entity.getPersistentData().m_128347_("skill", 0);
                ci.cancel();
            }
            return;
        }

        // Skill 1914: Speed Percentage Ramp
        if (skillValue == 1914.0 || entity.getPersistentData().m_128471_("naoya_pct_ramping")) {
            // Unlike the other branches, skill is not reset here; the ramp procedure owns clearing
            // skill and its own flag.
            NaoyaSpeedPercentageProcedure.execute(world, entity);
            ci.cancel();
            return;
        }

        // Skill 1908 - reset to neutral
        if (skillValue == 1908.0) {
            // 1908 does nothing but return to neutral and block the base handling.
            entity.getPersistentData().m_128347_("skill", 0);
            ci.cancel();
            return;
        }
    }
}
