package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.DomainExpansionEffectExpiresProcedure;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Domain Expansion Cleanup Mixin.
 * Target: DomainExpansionEffectExpiresProcedure.execute()
 *
 * Fires when DOMAIN_EXPANSION effect expires.
 *
 * Temporarily replaces the global domain radius so the cleanup uses a
 * radius based on whether the domain is open, then restores it afterwards.
 */
@Mixin(value = DomainExpansionEffectExpiresProcedure.class, remap = false)
public class DomainExpiresCleanupMixin {

        /**
         * HEAD and TAIL form a pair: HEAD saves the global radius on the entity and TAIL puts it
         * back, so the override lasts only for this one cleanup call.
         */
        @Inject(method = "execute", at = @At("HEAD"), remap = false)
        private static void preExecute(LevelAccessor world, double x, double y, double z, Entity entity,
                        CallbackInfo ci) {
                // Client-side calls return early, and since they save no restore key, TAIL also
                // does nothing for them.
                if (entity == null || entity.m_9236_().m_5776_())
                        return;
                // MapVariables.get needs a Level, so any other LevelAccessor gives no override at
                // all.
                if (!(world instanceof Level))
                        return;

                // 1. Get Domain Size (Openness): cnt2 > 0 means open
                int cnt2 = (int) entity.getPersistentData().m_128459_("cnt2");
                // Any positive cnt2 counts as open; zero or a negative value counts as closed.
                boolean isOpen = (cnt2 > 0);

                double customRadius = 15.0; // Default

                // 2. Set Explicit Radius based on Openness
                if (isOpen) {
                        customRadius = 20.0; // Open Domain
                } else {
                        customRadius = 15.0; // Closed Domain
                }

                // Save the CURRENT base radius from MapVariables
                JujutsucraftModVariables.MapVariables mapVars = JujutsucraftModVariables.MapVariables.get((Level) world);

                // Store the current global radius so we can restore it later
                double currentRadius = mapVars.DomainExpansionRadius;
                // The saved value must exist before the radius is overwritten, or TAIL could not
                // restore it.
                entity.getPersistentData().m_128347_("jjf_cleanup_restore_radius", currentRadius);

                // Set MapVariable to our custom radius so the procedure uses it
                mapVars.DomainExpansionRadius = customRadius;

                JujutsuFaith.LOGGER.info("[ExpiresCleanup] Set cleanup radius: {} -> {} for {}",
                                currentRadius, customRadius, entity.m_7755_().getString());
        }

        @Inject(method = "execute", at = @At("TAIL"), remap = false)
        private static void postExecute(LevelAccessor world, double x, double y, double z, Entity entity,
                        CallbackInfo ci) {
                if (entity == null)
                        return;
                // Without the key from HEAD (client side, null entity, non-Level world) the global
                // radius is left as it is.
                if (!entity.getPersistentData().m_128441_("jjf_cleanup_restore_radius"))
                        return;
                if (!(world instanceof Level))
                        return;

                // Restore the original radius
                double restoreRadius = entity.getPersistentData().m_128459_("jjf_cleanup_restore_radius");
                JujutsucraftModVariables.MapVariables mapVars = JujutsucraftModVariables.MapVariables
                                .get((Level) world);
                // If the procedure itself changed DomainExpansionRadius, that change is
                // overwritten here by the saved value.
                mapVars.DomainExpansionRadius = restoreRadius;

                // Cleanup
                entity.getPersistentData().m_128473_("jjf_cleanup_restore_radius");

                JujutsuFaith.LOGGER.info("[ExpiresCleanup] Restored cleanup radius to {} for {}",
                                restoreRadius, entity.m_7755_().getString());
        }
}
