package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.CleaveProcedure;
import net.mcreator.jujutsufaith.procedures.CustomCleaveProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to add slash effects to Cleave
 * Triggers custom cleave effects after normal cleave behavior
 */
@Mixin(value = CleaveProcedure.class, remap = false)
public class CleaveProcedureMixin {

    /**
     * Inject at the end of CleaveProcedure execution to add custom effects
     * This runs AFTER the normal cleave behavior
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void addSlashVisualsAfterCleave(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // Runs after the stock cleave and uses its cnt1 and cnt2 counters.
        if (entity == null) {
            return;
        }

        double cnt1 = entity.getPersistentData().m_128459_("cnt1");
        double cnt2 = entity.getPersistentData().m_128459_("cnt2");

        // Only apply once cnt1 is past 5
        if (cnt1 > 5) {
            // The web variant runs on every tick where cnt1 > 5 and cnt2 >= 2; the normal slash
            // runs only on tick 6, and only when the web variant does not.
            if (cnt2 >= 2) {
                // Web variant while cnt2 >= 2
                CustomCleaveProcedure.executeWebCleave(world, entity);
            } else if (cnt1 == 6) {
                // Normal slash effect, once at cnt1 == 6
                CustomCleaveProcedure.executeNormalCleave(world, entity);
            }
        }
    }
}
