package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueNanamiProcedure;
import net.mcreator.jujutsufaith.procedures.NanamiSpeedSlamProcedure;
import net.mcreator.jujutsufaith.procedures.OvertimeSkillProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to override Nanami procedures for Jujutsu Faith custom moves.
 * Intercepts Overtime (1311) and Speed Slam (1312) before vanilla execution.
 */
@Mixin(value = CursedTechniqueNanamiProcedure.class, remap = false)
public class CursedTechniqueNanamiMixin {

    private static final Logger LOGGER = LoggerFactory.getLogger("NanamiMixin");

    /**
     * Runs before the base procedure body; cancelling here means the base Nanami logic never runs
     * for that tick, so each branch below must cancel only when the custom procedure has fully
     * taken over.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void injectCustomNanamiSkills(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        if (entity == null)
            return;

        // A missing "skill" key reads as 0, which matches no branch and leaves the base procedure
        // to run.
        double skillValue = entity.getPersistentData().m_128459_("skill");

        // Check if we should use vanilla implementation
        boolean isVanillaSkill = isVanillaNanamiSkill(skillValue);

        // Custom Skill 1311 - Overtime
        if (!isVanillaSkill && skillValue == 1311.0) {
            LOGGER.debug("NanamiMixin: Overtime detected (1311) - executing custom procedure");
            // 1311 lies outside the 1300-1310 and 1320 set, so the vanilla check never blocks this
            // branch and it always fires for 1311.
            OvertimeSkillProcedure.execute(world, x, y, z, entity);
            ci.cancel();
            return;
        }

        // Charging phase for Overtime
        if (skillValue == 1311.0 && entity.getPersistentData().m_128459_("cnt1") > 0) {
            // Reached only if the first 1311 branch did not return, which cannot happen, so
            // charging ticks are in practice also handled by the branch above.
            LOGGER.debug("NanamiMixin: Overtime charging phase - continuing");
            OvertimeSkillProcedure.execute(world, x, y, z, entity);
            ci.cancel();
            return;
        }

        // Custom Skill 1312 - Speed Slam
        if (!isVanillaSkill && skillValue == 1312.0) {
            LOGGER.debug("NanamiMixin: Speed Slam detected (1312) - executing custom procedure");
            // As with 1311, 1312 is never in the vanilla set, so this branch handles every 1312
            // tick and the cnt3 branch below is not reached.
            NanamiSpeedSlamProcedure.execute(world, x, y, z, entity);
            ci.cancel();
            return;
        }

        // Slam execution phase for Speed Slam
        if (skillValue == 1312.0 && entity.getPersistentData().m_128459_("cnt3") > 0) {
            LOGGER.debug("NanamiMixin: Speed Slam execution phase - continuing");
            NanamiSpeedSlamProcedure.execute(world, x, y, z, entity);
            ci.cancel();
            return;
        }
    }

    /**
     * Check if a Nanami skill value corresponds to a vanilla skill that should not
     * be overridden
     */
    private static boolean isVanillaNanamiSkill(double skillValue) {
        // Vanilla Nanami skills range from 1300-1310, and 1320
        return (skillValue >= 1300 && skillValue <= 1310) || skillValue == 1320;
    }
}
