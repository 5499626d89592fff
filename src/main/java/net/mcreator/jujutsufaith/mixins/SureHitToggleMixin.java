/*
 * When sure-hit is turned off in the entity's DomainControlCapability, the entity's persistent
 * "skill" double is set to zero for the length of DomainActiveProcedure.execute and then put back.
 * The HEAD hook keeps the original in a per-thread slot. The RETURN hook restores it only when
 * that slot holds a value, so the two hooks work as a pair on the same thread.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.DomainActiveProcedure;
import net.mcreator.jujutsufaith.capability.DomainControlCapability;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Sure-hit toggle: with sure-hit disabled, the "skill" value is zeroed while DomainActiveProcedure runs. */
@Mixin(value = DomainActiveProcedure.class, remap = false)
public class SureHitToggleMixin {

    /**
     * Being per-thread stops calls on different threads from overwriting each other's saved value;
     * a null entry means there is nothing to restore.
     */
    private static final ThreadLocal<Double> jujutsufaith$savedSkill = new ThreadLocal<>();

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void jujutsufaith$beforeDomainActive(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null || entity.m_9236_().m_5776_())
            return;

        entity.getCapability(DomainControlCapability.INSTANCE).ifPresent(cap -> {
            if (!cap.isSureHitEnabled()) {
                // Sure-hit off — save skill and zero it until the procedure returns
                jujutsufaith$savedSkill.set(entity.getPersistentData().m_128459_("skill"));
                entity.getPersistentData().m_128347_("skill", 0);
            } else {
                // Clearing the slot here stops a value left by an earlier call from being written
                // back when sure-hit is on.
                jujutsufaith$savedSkill.remove();
            }
        });
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void jujutsufaith$afterDomainActive(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        Double saved = jujutsufaith$savedSkill.get();
        if (saved != null) {
            entity.getPersistentData().m_128347_("skill", saved);
            jujutsufaith$savedSkill.remove();
        }
    }
}
