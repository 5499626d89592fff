package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueAngelProcedure;
import net.mcreator.jujutsufaith.procedures.TechniqueDivineShieldProcedure;
import net.mcreator.jujutsufaith.procedures.TechniqueDivineSmiteProcedure;
import net.mcreator.jujutsufaith.procedures.TechniqueHeavenlyBeamProcedure;
import net.mcreator.jujutsufaith.procedures.TechniqueHeavensRainProcedure;
import net.mcreator.jujutsufaith.procedures.TechniqueHolyChainBindProcedure;
import net.mcreator.jujutsufaith.procedures.TechniqueLightConvergenceProcedure;
import net.mcreator.jujutsufaith.procedures.TechniquePurificationWaveProcedure;
import net.mcreator.jujutsufaith.procedures.TechniqueRadiantBurstProcedure;
import net.mcreator.jujutsufaith.procedures.TechniqueSolarFlareProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to intercept Angel technique skill activation.
 *
 * Handles two sets of skills:
 * - Angel skills (skill 16-18): Divine Smite, Holy Chain Bind, Heavens Rain
 * - Dabura skills (skill 16-19, 22, 23): Light Convergence, Radiant Burst, Heavenly Beam,
 *   Solar Flare, Divine Shield, Purification Wave; skill 0 clears the Dabura flags
 */
@Mixin(value = CursedTechniqueAngelProcedure.class, remap = false)
public class CursedTechniqueAngelMixin {

	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void injectAngelSkills(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		if (entity == null) return;

		// skill = 2800 + offset
		double skillValue = entity.getPersistentData().m_128459_("skill");
		// Skill ids are stored as 2800 plus an offset; rounding absorbs float drift, e.g.
		// 2816.0000001 gives 16.
		double skill = Math.round(skillValue - 2800);

		// Check if Dabura skills are active by checking the persistent flags
		boolean isDaburaSkill = entity.getPersistentData().m_128471_("is_dabura_skill") ||
		                        entity.getPersistentData().m_128471_("dabura_active");
		
		// A skill value of zero or below means nothing is being cast; the matched branch still
		// cancels so the base Angel procedure does not run for that id.
		boolean isSkillActive = entity.getPersistentData().m_128459_("skill") > 0;

		// Ids 16 to 18 are claimed for both variants, so the base procedure never handles them;
		// 19, 22 and 23 are claimed only when a Dabura flag is set.
		if (skill == 16.0) {
			// Skill 16 = Dabura: Light Convergence, Angel: Divine Smite
			if (isDaburaSkill) {
				if (isSkillActive) {
					TechniqueLightConvergenceProcedure.execute(world, x, y, z, entity);
				}
			} else {
				if (isSkillActive) {
					TechniqueDivineSmiteProcedure.execute(world, entity);
				}
			}
			// Cancelling at head skips the whole base procedure for this call, including anything
			// it does after dispatch.
			ci.cancel(); 
		} else if (skill == 17.0) {
			// Skill 17 = Dabura: Radiant Burst, Angel: Holy Chain Bind
			if (isDaburaSkill) {
				if (isSkillActive) {
					TechniqueRadiantBurstProcedure.execute(world, entity);
				}
			} else {
				// Angel: Holy Chain Bind
				if (isSkillActive) {
					TechniqueHolyChainBindProcedure.execute(world, x, y, z, entity);
				}
			}
			ci.cancel();
		} else if (skill == 18.0) {
			// Skill 18 = Dabura: Heavenly Beam, Angel: Heavens Rain
			if (isDaburaSkill) {
				if (isSkillActive) {
					TechniqueHeavenlyBeamProcedure.execute(world, entity);
				}
			} else {
				// Angel: Heavens Rain
				if (isSkillActive) {
					TechniqueHeavensRainProcedure.execute(world, x, y, z, entity);
				}
			}
			ci.cancel();
		} else if (skill == 19.0 && isDaburaSkill) {
			// Dabura only: Solar Flare
			if (isSkillActive) {
				TechniqueSolarFlareProcedure.execute(world, entity);
			}
			ci.cancel();
		} else if (skill == 22.0 && isDaburaSkill) {
			// Dabura only: Divine Shield
			if (isSkillActive) {
				TechniqueDivineShieldProcedure.execute(world, x, y, z, entity);
			}
			ci.cancel();
		} else if (skill == 23.0 && isDaburaSkill) {
			// Dabura only: Purification Wave
			if (isSkillActive) {
				TechniquePurificationWaveProcedure.execute(world, entity);
			}
			ci.cancel();
		} else if (skill == 0.0 && isDaburaSkill) {
			// Clear the Dabura skill flags
			entity.getPersistentData().m_128379_("is_dabura_skill", false);
			// Clearing both flags on skill 0 returns later casts of 16 to 18 to the Angel branch;
			// the base procedure is not cancelled here and still runs.
			entity.getPersistentData().m_128379_("dabura_active", false);
		}
	}
}
