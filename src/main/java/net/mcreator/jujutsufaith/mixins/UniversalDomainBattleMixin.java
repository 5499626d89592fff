package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.DomainExpansionBattleProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * MIXIN: Domain battle radius hook.
 *
 * Captures the caster while DomainExpansionBattleProcedure runs and redirects
 * its DomainExpansionRadius reads. The redirect currently returns the map's
 * radius unchanged.
 */
@Mixin(value = DomainExpansionBattleProcedure.class, remap = false, priority = 1000)
public class UniversalDomainBattleMixin {

    /**
     * Holds the caster between the HEAD capture and RETURN cleanup of one execute call on this
     * thread; the redirect does not read it.
     */
    private static final ThreadLocal<Entity> currentEntity = new ThreadLocal<>();
    /**
     * Only ever removed here, never set, so it stays empty.
     */
    private static final ThreadLocal<Integer> domainAmplifier = new ThreadLocal<>();

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void captureEntity(LevelAccessor world, double x, double y, double z,
            Entity entity, CallbackInfo ci) {
        // Capture the caster entity for the duration of the procedure
        currentEntity.set(entity);
    }

    /**
     * require = 0 lets the mixin load even when a listed lambda or field read is absent from the
     * target, in which case that read is simply not redirected.
     */
    @Redirect(method = { "execute", "lambda$execute$0",
            "lambda$execute$1" }, at = @At(value = "FIELD", target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$MapVariables;DomainExpansionRadius:D"), require = 0, remap = false)
    private static double redirectRadius(
            net.mcreator.jujutsucraft.network.JujutsucraftModVariables.MapVariables instance) {
        // Returns the map's domain radius unchanged.
        return instance.DomainExpansionRadius;
    }

    // Clear thread-local after execution to prevent leaks
    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void cleanup(LevelAccessor world, double x, double y, double z,
            Entity entity, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // Removing at RETURN keeps the caster from lingering on a pooled server thread; an
        // exception thrown out of execute skips this RETURN hook and leaves the value set until
        // the next HEAD overwrites it.
        currentEntity.remove();
        domainAmplifier.remove();
    }

}
