/*
 * Runs before BloodBallRenderer's getRenderer and ends it early with a null result for
 * BloodBallEntity instances whose 'light_orb_converted' flag is true. All other entities fall
 * through to the renderer's own code.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.entity.BloodBallEntity;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides BloodBallRenderer for blood ball entities flagged as light orbs.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.client.renderer.BloodBallRenderer")
public class HideBloodBallModelMixin {

    @Inject(method = "getRenderer", at = @At("HEAD"), cancellable = true, remap = false)
    private static void hideLightOrbModel(Entity entity, EntityRendererProvider.Context context,
            CallbackInfoReturnable<EntityRenderer<?>> cir) {
        // Hide light orb entities by returning no renderer
        if (entity instanceof BloodBallEntity && entity.getPersistentData().m_128471_("light_orb_converted")) {
            // A missing flag reads as false, so unflagged blood balls keep their normal renderer.
            cir.setReturnValue(null);
            cir.cancel();
        }
    }
}
