/*
 * Runs at the start of the Sukuna technique procedure and sends skills 105, 106, 107 and 111 to
 * 114 to their own procedures, cancelling the original body for those values. The skill number is
 * the entity's persistent "skill" value, compared exactly, so 105.5 matches nothing. Any other
 * value, or a null entity, lets the original procedure run unchanged.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.CleaveProcedure;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueSukunaProcedure;
import net.mcreator.jujutsucraft.procedures.DismantleProcedure;
import net.mcreator.jujutsucraft.procedures.OpenProcedure;
import net.mcreator.jujutsucraft.procedures.SkillSukunaCombo1Procedure;
import net.mcreator.jujutsucraft.procedures.SkillSukunaCombo2Procedure;
import net.mcreator.jujutsucraft.procedures.SkillSukunaCombo3Procedure;
import net.mcreator.jujutsufaith.procedures.WaffleDismantleProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin that routes Sukuna's finger skills (Dismantle, Cleave, OPEN), the
 * combos and Waffle Dismantle directly to their procedures.
 */
@Mixin(value = CursedTechniqueSukunaProcedure.class, remap = false)
public class CursedTechniqueSukunaMixin {

    /**
     * Intercepts the finger skill execution and skips the default handling.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void injectFingerSkills(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        // A null entity returns without cancelling, so the original execute still runs.
        if (entity == null)
            return;

        double skill = entity.getPersistentData().m_128459_("skill");

        // Dismantle (105)
        if (skill == 105.0) {
            // The Dismantle mixin hooks inside this call and may add bleed, since this branch
            // guarantees skill 105.
            DismantleProcedure.execute(world, x, y, z, entity);
            // Cancelling at HEAD skips the whole original body; returning keeps each call to one
            // procedure.
            ci.cancel();
            return;
        }

        // Cleave (106)
        if (skill == 106.0) {
            // Cleave and OPEN take only the world and entity, so the given x, y, z go unused here.
            CleaveProcedure.execute(world, entity);
            ci.cancel();
            return;
        }

        // OPEN (107)
        if (skill == 107.0) {
            OpenProcedure.execute(world, entity);
            ci.cancel();
            return;
        }

        // Skill 111 - Combo 1
        if (skill == 111.0) {
            SkillSukunaCombo1Procedure.execute(world, x, y, z, entity);
            ci.cancel();
            return;
        }

        // Skill 112 - Combo 2
        if (skill == 112.0) {
            SkillSukunaCombo2Procedure.execute(world, x, y, z, entity);
            ci.cancel();
            return;
        }

        // Skill 113 - Combo 3
        if (skill == 113.0) {
            SkillSukunaCombo3Procedure.execute(world, x, y, z, entity);
            ci.cancel();
            return;
        }

        // Skill 114 - Waffle Dismantle Follow-up
        if (skill == 114.0) {
            WaffleDismantleProcedure.execute(world, x, y, z, entity);
            ci.cancel();
            return;
        }
    }
}
