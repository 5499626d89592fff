package net.mcreator.jujutsufaith.mixins;

import java.util.UUID;

import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Soul Dismantle projectile area effect
 * Applies Weakness + Slowness + Wither + Glowing + Mining Fatigue for 4-10 seconds
 * when within 2 blocks of the projectile
 */
@Mixin(value = ProjectileSlashEntity.class, remap = false)
public class ProjectileSlashDamageMixin {

    /**
     * Apply effects to entities near Soul Dismantle projectile
     */
    @Inject(method = "m_6075_", at = @At("TAIL"))
    public void applySoulDismantleEffects(CallbackInfo ci) {
        // Runs after every tick of the slash projectile. Only slashes tagged SoulDismantle are
        // affected.
        ProjectileSlashEntity slash = (ProjectileSlashEntity)(Object)this;

        if (slash.m_9236_().m_5776_()) {
            return; // Client side
        }

        // Check if this is a Soul Dismantle projectile by NBT
        if (!slash.getPersistentData().m_128471_("SoulDismantle")) {
            return; // Not a soul dismantle projectile
        }

        // Get owner UUID to avoid applying effects to caster
        String ownerUUIDStr = slash.getPersistentData().m_128461_("OwnerUUID");
        UUID ownerUUID = null;
        // If the owner UUID is missing or malformed, it is left null, and the owner then gets no
        // exclusion.
        if (!ownerUUIDStr.isEmpty()) {
            try {
                ownerUUID = UUID.fromString(ownerUUIDStr);
            } catch (IllegalArgumentException e) {
                // Invalid UUID, ignore
            }
        }

        // Final variable for use in lambda
        UUID finalOwnerUUID = ownerUUID;

        // Check for nearby entities
        slash.m_9236_().m_6443_(
                LivingEntity.class,
                slash.m_20191_().m_82400_(2.0),
                (livingEntity) -> {
                    // Skip the projectile itself
                    if (livingEntity == slash || livingEntity.m_20148_().equals(slash.m_20148_())) {
                        // The UUID comparison also catches the projectile, as a second check
                        // alongside the identity test.
                        return false;
                    }

                    // Skip owner
                    if (finalOwnerUUID != null && livingEntity.m_20148_().equals(finalOwnerUUID)) {
                        return false;
                    }

                    return true;
                }
        ).forEach(livingEntity -> {
            // Apply effects once per victim
            String victimKey = "SoulHit_" + livingEntity.m_20148_().toString();

            // The per-victim key in the projectile's data makes every entity get debuffed only
            // once per projectile, even while it stays in range across ticks.
            if (!slash.getPersistentData().m_128471_(victimKey)) {
                applySoulDebuffs(livingEntity, slash);
                slash.getPersistentData().m_128379_(victimKey, true);
            }
        });
    }

    /**
     * Durations are in ticks at 20 per second. An amplifier of 1 means level II.
     */
    private void applySoulDebuffs(LivingEntity victim, ProjectileSlashEntity slash) {
        // Weakness II - 8 seconds
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 1, false, false));

        // Slowness - 6 seconds
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 0, false, false));

        // Wither - 4 seconds
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 80, 0, false, true));

        // Glowing - 10 seconds
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 200, 0, false, false));

        // Mining Fatigue - 5 seconds
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 100, 0, false, false));

        // Visual effect
        if (slash.m_9236_() instanceof net.minecraft.server.level.ServerLevel _level) {
            // Particles are sent from the server so that nearby clients can see them.
            _level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123746_,
                    victim.m_20185_(), victim.m_20186_() + (double)victim.m_20206_() * 0.5,
                    victim.m_20189_(), 15, 0.5, 0.5, 0.5, 0.1);

            _level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123745_,
                    victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5,
                    victim.m_20189_(), 10, 0.3, 0.5, 0.3, 0.05);
        }
    }
}
