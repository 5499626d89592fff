package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.WombProfusionActiveProcedure;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * MIXIN: Blocks WombProfusionActiveProcedure for casters carrying the
 * "block_vanilla_surehit" flag, so its vanilla sure-hit damage never runs.
 * Without the flag the procedure runs normally.
 */
@Mixin(value = WombProfusionActiveProcedure.class, remap = false)
public class WombProfusionActiveMixin {

    private static final Logger LOGGER = LoggerFactory.getLogger("WombProfusionMixin");

    /**
     * Intercept WombProfusionActiveProcedure.execute() and cancel it if the caster
     * has the "block_vanilla_surehit" flag set.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void blockVanillaSureHit(
            net.minecraft.world.level.LevelAccessor world,
            Entity entity,
            CallbackInfo ci) {
        // A null caster lets the procedure run unchanged.
        if (entity == null)
            return;

        // Check if the caster has the blocking flag
        if (entity.getPersistentData().m_128471_("block_vanilla_surehit")) {
            // BLOCK this entire procedure
            ci.cancel();
            // Logs at debug level only, since this can fire on every execute call for a flagged
            // caster.
            LOGGER.debug("WombProfusionMixin: Vanilla sure-hit BLOCKED!");
        }
    }

}
