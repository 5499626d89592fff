/*
 * The value DomainExpansionCreateBarrierProcedure reads from DomainExpansionRadius is made to
 * depend on the caster's DomainControlCapability. The HEAD hook records the caster and its domain
 * amplifier in per-thread slots, and the redirect replaces each read of the field using them. The
 * RETURN hook clears both slots.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.DomainExpansionCreateBarrierProcedure;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.capability.DomainControlCapability;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DomainExpansionCreateBarrierProcedure.class, remap = false, priority = 1000)
public class UniversalDomainBarrierMixin {

  /**
   * These slots are filled only for the length of one execute call. The redirect receives only the
   * variables object, so without them it could not tell who is casting.
   */
  private static final ThreadLocal<Entity> jujutsufaith$currentEntity = new ThreadLocal<>();

  private static final ThreadLocal<Integer> jujutsufaith$domainAmplifier = new ThreadLocal<>();

  @Inject(method = "execute", at = @At("HEAD"), remap = false)
  private static void jujutsufaith$captureEntity(
      LevelAccessor world,
      double x,
      double y,
      double z,
      Entity entity,
      CallbackInfo ci) {
    jujutsufaith$currentEntity.set(entity);

    // Try to get domain amplifier from effect
    if (entity instanceof LivingEntity livingEntity) {
      MobEffect domainEffect = JujutsucraftModMobEffects.DOMAIN_EXPANSION
          .get();
      if (livingEntity.m_21023_(domainEffect)) {
        var effectInstance = livingEntity.m_21124_(domainEffect);
        jujutsufaith$domainAmplifier.set(effectInstance.m_19564_());
      } else {
        // Fallback: take the amplifier from persistent data
        jujutsufaith$domainAmplifier.set((int) entity.getPersistentData().m_128459_("cnt2"));
      }
    }
  }

  @Redirect(method = "execute", at = @At(value = "FIELD", target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$MapVariables;DomainExpansionRadius:D"), remap = false)
  private static double jujutsufaith$redirectRadius(JujutsucraftModVariables.MapVariables instance) {
    Entity entity = jujutsufaith$currentEntity.get();
    Integer amplifier = jujutsufaith$domainAmplifier.get();

    if (entity != null && amplifier != null) {
      // Example: with a configured radius of 30, an open domain gets min(30, 20) = 20, while a
      // closed domain uses the closed radius unchanged. An entity without the capability keeps the
      // field's own value.
      return entity.getCapability(DomainControlCapability.INSTANCE).map(cap -> {
        // amplifier 0 = Closed Domain
        // amplifier 1+ = Open Domain
        double customRadius;
        if (amplifier > 0) {
          // OPEN DOMAIN: Cap at 20, use configured if smaller
          customRadius = Math.min(cap.getDomainRadius(), 20.0);
        } else {
          // CLOSED DOMAIN: Use closed radius config
          customRadius = cap.getClosedDomainRadius();
        }
        JujutsuFaith.LOGGER.info(
            "[Barrier Mixin] {} domain, radius: {}",
            amplifier > 0 ? "OPEN" : "CLOSED",
            customRadius);
        return customRadius;
      }).orElse(instance.DomainExpansionRadius);
    }
    return instance.DomainExpansionRadius;
  }

  @Inject(method = "execute", at = @At("RETURN"), remap = false)
  private static void jujutsufaith$cleanup(
      LevelAccessor world,
      double x,
      double y,
      double z,
      Entity entity,
      CallbackInfo ci) {
    // Clearing both slots stops a later call that stores no amplifier from reusing this caster's
    // values.
    jujutsufaith$currentEntity.remove();
    jujutsufaith$domainAmplifier.remove();
  }
}
