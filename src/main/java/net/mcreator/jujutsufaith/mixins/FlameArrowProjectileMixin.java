package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.entity.FlameArrowEntity;
import net.mcreator.jujutsufaith.procedures.FlameArrowImpactEnhancedProcedure;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to patch FlameArrowEntity to trigger Sukuna's spiral explosion sequence.
 *
 * For each shot value of cnt2 (1 to 3) the enhanced impact is triggered once;
 * once cnt2 goes above 3 the triggers are reset.
 */
@Mixin(FlameArrowEntity.class)
public abstract class FlameArrowProjectileMixin {

    /**
     * Capture FlameArrowEntity exactly at end of TICK method.
     */
    @Inject(method = "m_6075_()V", at = @At("TAIL"), remap = false)
    private void onTickSRG(CallbackInfo ci) {
        // Runs after the entity's own tick logic, so cnt2 holds this tick's value.
        onTickInternal();
    }

    private void onTickInternal() {
        FlameArrowEntity arrow = (FlameArrowEntity) (Object) this;
        Level world = arrow.m_9236_();

        // Only run on server side
        if (world.m_5776_()) {
            return;
        }

        // Get cnt2 (shot counter)
        double cnt2 = arrow.getPersistentData().m_128459_("cnt2");

        // Trigger spiral explosion once for each shot (cnt2 > 0 and <= 3)
        if (cnt2 > 0 && cnt2 <= 3) {
            // Prevent re-triggering
            String triggerKey = "sukuna_spiral_explosion_" + (int) cnt2;
            // One flag per whole cnt2 value, so each of shots 1, 2 and 3 fires only once even
            // though this runs every tick.
            if (!arrow.getPersistentData().m_128471_(triggerKey)) {
                arrow.getPersistentData().m_128379_(triggerKey, true);

                // Get position data, falling back to the arrow's position per axis
                double x = arrow.getPersistentData().m_128441_("x_pos")
                        ? arrow.getPersistentData().m_128459_("x_pos") : arrow.m_20185_();
                // Each axis falls back on its own, so a stored x can be mixed with the live y and
                // z.
                double y = arrow.getPersistentData().m_128441_("y_pos")
                        ? arrow.getPersistentData().m_128459_("y_pos") : arrow.m_20186_();
                double z = arrow.getPersistentData().m_128441_("z_pos")
                        ? arrow.getPersistentData().m_128459_("z_pos") : arrow.m_20189_();

                // Execute the enhanced impact
                FlameArrowImpactEnhancedProcedure.execute(world, x, y, z, arrow);
            }
        }

        // Reset triggers when cnt2 goes above 3
        if (cnt2 > 3) {
            // Index 0 is cleared as well, although no shot value of 0 ever sets it.
            for (int i = 0; i <= 3; i++) {
                arrow.getPersistentData().m_128379_("sukuna_spiral_explosion_" + i, false);
            }
        }
    }
}
