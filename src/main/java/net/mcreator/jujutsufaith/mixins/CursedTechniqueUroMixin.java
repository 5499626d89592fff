package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueTakakoUroProcedure;
import net.mcreator.jujutsufaith.procedures.Attack4WithCrackProcedure;
import net.mcreator.jujutsufaith.procedures.IceJumpBreakerProcedure;
import net.mcreator.jujutsufaith.procedures.IceSpeedBreakerProcedure;
import net.mcreator.jujutsufaith.procedures.UroGreatSkyPullProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to override Uro procedures for Jujutsu Faith custom moves.
 * Intercepts skill numbers 15, 16, 17 and 19.
 */
@Mixin(value = CursedTechniqueTakakoUroProcedure.class, remap = false)
public class CursedTechniqueUroMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void injectCustomUroSkills(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        if (entity == null)
            return;

        // Uro skills are stored offset by 3800, so 3815 becomes 15; rounding absorbs small
        // floating error in the stored value.
        double skillValue = entity.getPersistentData().m_128459_("skill");
        // Calculate the offset: Base is 3800.
        double skillNumber = Math.round(skillValue - 3800);

        // Check if we should use vanilla implementation
        boolean isVanillaSkill = isVanillaUroSkill(skillNumber);

        // Custom Skill 15 - Ice Speed Breaker
        if (!isVanillaSkill && skillNumber == 15.0) {
            IceSpeedBreakerProcedure.execute(world, x, y, z, entity);
            ci.cancel();
            return;
        }

        // Custom Skill 16 - Ice Jump Breaker
        if (!isVanillaSkill && skillNumber == 16.0) {
            IceJumpBreakerProcedure.execute(world, entity);
            ci.cancel();
            return;
        }

        // Custom Skill 17 - Attack 4 with Crack
        if (!isVanillaSkill && skillNumber == 17.0) {
            Attack4WithCrackProcedure.execute(world, entity);
            ci.cancel();
            return;
        }

        // Custom Skill 19 - Great Sky Pull
        if (!isVanillaSkill && skillNumber == 19.0) {
            UroGreatSkyPullProcedure.execute(world, x, y, z, entity);
            ci.cancel();
            return;
        }
    }

    /**
     * Check if a Uro skill value corresponds to a vanilla skill that should not be
     * overridden
     */
    private static boolean isVanillaUroSkill(double skillNumber) {
        // Uro Vanilla Skills: 10 and 20
        return skillNumber == 10.0 || skillNumber == 20.0;
    }
}
