package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.ChangeTechniqueTestProcedure;
import net.mcreator.jujutsufaith.events.SukunaGradeSkillHandler;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin that overrides the technique change test for Sukuna skills in fingerless mode
 */
@Mixin(value = ChangeTechniqueTestProcedure.class, remap = false)
public class ChangeTechniqueTestMixin {

    /**
     * In fingerless mode, technique 1 slots 5, 6 and 7 skip the original test and return false
     */
    @Inject(
            method = "execute",
            at = @At("HEAD"),
            remap = false,
            cancellable = true
    )
    private static void allowSukunaSkillsWithoutFinger(
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity entity,
            double techId,
            double slot,
            CallbackInfoReturnable<Boolean> cir) {

        // Outside fingerless mode the original test runs unchanged.
        if (!SukunaGradeSkillHandler.isFingerlessMode()) {
            return;
        }

        // Sukuna (techId 1), slots 5, 6 and 7
        if (techId == 1.0 && (slot == 5.0 || slot == 6.0 || slot == 7.0)) {
            // Cancels the original procedure and returns false
            cir.setReturnValue(false);
        }
    }
}
