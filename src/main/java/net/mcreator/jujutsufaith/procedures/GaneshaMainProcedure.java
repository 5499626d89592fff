/*
 * Runs a charged area skill from counters kept in the entity's persistent data. Each call to
 * execute advances cnt1, re-aims a point up to 12 blocks along the entity's view, and stores that
 * point as ganesha_x/y/z. For the first 100 calls it slows the caster, applies cooldown, and plays
 * charging particles and rising-pitch sounds through GaneshaParticlesProcedure, with a release
 * burst on call 100. After that, cnt3 counts the explosion phase. Its first step strikes living
 * entities near the point, steps 1 to 120 drive GaneshaWorldForge and explosion particles, and
 * step 121 runs cleanupSkill, which restores the world and zeroes the counters.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class GaneshaMainProcedure {

    /**
     * Serves as the half-size of the search box and as the radius cut-off for devastation; damage
     * falls linearly to zero at this distance.
     */
    private static final double ENTITY_RANGE = 80.0; // reach in blocks on each axis
    /**
     * Number of calls spent charging: cnt1 equal to it triggers the release, and cnt1 above it
     * starts the explosion phase.
     */
    private static final int MAX_CHARGE_TIME = 100; // 5 seconds
    /**
     * Damage at the exact centre, before distance falloff.
     */
    private static final double BASE_DAMAGE = 35.0;

    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null || !(world instanceof ServerLevel serverLevel))
            return;

        // Reading an absent key yields 0, so the first call sets cnt1 to 1; the counter keeps
        // rising through both phases until cleanupSkill zeroes it.
        double cnt1 = entity.getPersistentData().m_128459_("cnt1") + 1;
        entity.getPersistentData().m_128347_("cnt1", cnt1);

        if (entity instanceof LivingEntity livingEntity) {
            // Reapplied on every call with a 10-tick duration, so the slow only lasts while
            // execute keeps being called.
            livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 3, false, false));
        }

        // Calculate target position
        Vec3 look = entity.m_20252_(1.0F);
        Vec3 start = entity.m_20299_(1.0F);
        // The end point is 12 blocks along the look vector from the eye. The block trace stops at
        // the first block outline it meets and ignores fluids.
        Vec3 end = start.m_82549_(look.m_82490_(12.0));

        ClipContext clipContext = new ClipContext(start, end, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, entity);
        BlockHitResult target = serverLevel.m_45547_(clipContext);
        Vec3 targetPos = target.m_82450_();

        double x_pos = targetPos.f_82479_;
        double y_pos = targetPos.f_82480_;
        double z_pos = targetPos.f_82481_;

        // The centre is recomputed and overwritten on every call, including during the explosion
        // phase, so later effects follow where the entity currently looks.
        entity.getPersistentData().m_128347_("ganesha_x", x_pos);
        entity.getPersistentData().m_128347_("ganesha_y", y_pos);
        entity.getPersistentData().m_128347_("ganesha_z", z_pos);

        // CHARGING PHASE (0-5 seconds)
        if (cnt1 <= MAX_CHARGE_TIME) {
            // cnt2 advances only during charging and sets the cadence of particles and sounds.
            double cnt2 = entity.getPersistentData().m_128459_("cnt2") + 1;
            entity.getPersistentData().m_128347_("cnt2", cnt2);

            if (entity instanceof LivingEntity livingEntity) {
                // The duration comes from the COOLDOWN_TICKS value, truncated to an int, and is
                // refreshed on every charging call.
                livingEntity.m_7292_(new MobEffectInstance(
                        JujutsucraftModMobEffects.COOLDOWN_TIME.get(),
                        (int) entity.getPersistentData().m_128459_("COOLDOWN_TICKS"), 0, false, false));
            }

            // Fraction of charge: 0.01 on the first call, rising to 1.0 on call 100.
            double chargeProgress = cnt1 / (double) MAX_CHARGE_TIME;

            // Charging particle effects (every 2 ticks)
            if (cnt2 % 2 == 0) {
                GaneshaParticlesProcedure.executeChargingEffects(serverLevel, x_pos, y_pos, z_pos, chargeProgress,
                        entity);
            }

            // Charging sounds (every 15 ticks)
            if (cnt2 % 15 == 0) {
                // Pitch rises linearly with charge: at cnt1 50 it is 0.6 + 0.5 * 0.8 = 1.0, and at
                // 100 it reaches 1.4.
                float pitch = 0.6F + (float) chargeProgress * 0.8F;
                serverLevel.m_5594_(null, entity.m_20183_(), SoundEvents.f_11739_,
                        SoundSource.PLAYERS, 2.0F, pitch);
                serverLevel.m_5594_(null, entity.m_20183_(), SoundEvents.f_12554_,
                        SoundSource.PLAYERS, 1.0F, 0.5F);
            }

            // Release effect at full charge
            if (cnt1 == MAX_CHARGE_TIME) {
                // Big release burst
                serverLevel.m_8767_(ParticleTypes.f_123812_, x_pos, y_pos, z_pos, 10, 3.0, 3.0, 3.0, 0.0);
                serverLevel.m_8767_(ParticleTypes.f_123745_, x_pos, y_pos, z_pos, 300, 10.0, 10.0, 10.0, 0.8);

                // Major sounds
                serverLevel.m_5594_(null, entity.m_20183_(), SoundEvents.f_12558_,
                        SoundSource.PLAYERS, 5.0F, 0.3F);
                serverLevel.m_5594_(null, entity.m_20183_(), SoundEvents.f_11913_,
                        SoundSource.PLAYERS, 5.0F, 0.5F);

                SoundEvent ganeshaSound = ForgeRegistries.SOUND_EVENTS
                        .getValue(new ResourceLocation("jujutsucraft", "wind_chime"));
                // The registry lookup can return null when that sound is not registered, so it is
                // played only when found.
                if (ganeshaSound != null) {
                    serverLevel.m_5594_(null, entity.m_20183_(), ganeshaSound, SoundSource.NEUTRAL, 5.0F,
                            0.8F);
                }

                // Chat message
                entity.m_213846_(Component.m_237113_("§6§l⚠ GANESHA: OBSTACLE REMOVAL ACTIVATED ⚠"));
            }
        }

        // EXPLOSION PHASE (cnt1 > 100)
        if (cnt1 > MAX_CHARGE_TIME) {
            // Assuming cnt3 starts absent, it first reaches 1 on the call after the release, when
            // cnt1 is 101.
            double cnt3 = entity.getPersistentData().m_128459_("cnt3") + 1;
            entity.getPersistentData().m_128347_("cnt3", cnt3);

            // ========== IMMEDIATE: ENTITY DEVASTATION ==========
            if (cnt3 == 1) {
                // Runs once per activation, on the first explosion step only.
                executeEntityDevastationPhase(serverLevel, entity, x_pos, y_pos, z_pos);
            }

            // ========== WORLD TRANSFORMATION ==========
            // Execute world transformation over 120 ticks
            if (cnt3 >= 1 && cnt3 <= 120) {
                // cnt3 is passed along so the world transformation can stage its work across the
                // 120 steps.
                GaneshaWorldForge.execute(serverLevel, entity, cnt3);
            }

            // EXPLOSION EFFECTS during the transformation (every 2 ticks)
            if (cnt3 >= 1 && cnt3 <= 120 && cnt3 % 2 == 0) {
                // Even steps only: 2, 4, ... 120 gives 60 explosion bursts.
                GaneshaParticlesProcedure.executeExplosionEffects(serverLevel, x_pos, y_pos, z_pos, cnt3);
            }

            // Cleanup after 6 seconds total (120 ticks)
            if (cnt3 > 120) {
                // Runs at cnt3 121. Because it zeroes cnt1 and cnt3, a further call to execute
                // would begin a fresh charge from cnt1 1.
                cleanupSkill(entity);
            }
        }
    }

    /**
     * Execute immediate entity devastation phase
     * Affects all entities within 80 blocks of the center on each axis
     */
    private static void executeEntityDevastationPhase(ServerLevel serverLevel, Entity caster,
            double centerX, double centerY, double centerZ) {

        // Box extending 80 blocks from the center on each axis
        AABB affectArea = new AABB(
                centerX - ENTITY_RANGE, centerY - ENTITY_RANGE, centerZ - ENTITY_RANGE,
                centerX + ENTITY_RANGE, centerY + ENTITY_RANGE, centerZ + ENTITY_RANGE);

        // The alive filter drops dead entities. The box corners lie about 138 blocks from the
        // centre (80 × √3), so the distance check below trims the box to a sphere.
        List<LivingEntity> affectedEntities = serverLevel.m_6443_(
                LivingEntity.class, affectArea, e -> e.m_6084_());

        int entitiesAffected = 0;

        for (LivingEntity entity : affectedEntities) {
            // Skip the caster
            if (entity == caster) {
                System.out.println("[GANESHA] Skipping caster from effects");
                continue;
            }

            // Only entities that pass the attack check are affected
            if (!LogicAttackProcedure.execute(serverLevel, caster, entity))
                continue;

            // Calculate distance for damage falloff
            double distanceSq = entity.m_20275_(centerX, centerY, centerZ);
            // Comparing squares avoids a square root for entities that are skipped: anything
            // beyond 80 × 80 = 6400 is left out.
            if (distanceSq > ENTITY_RANGE * ENTITY_RANGE)
                continue; // Use squared distance for performance

            double distance = Math.sqrt(distanceSq);
            // Linear falloff: an entity 40 blocks away gets factor 0.5, so 17.5 damage and
            // knockback 4.0; at the centre it takes the full 35 and knockback 5.
            double distanceFactor = 1.0 - (distance / ENTITY_RANGE);
            float damage = (float) (BASE_DAMAGE * distanceFactor);

            // Check if ally
            boolean isAlly = entity.m_7307_(caster);

            // Allies reach this point only if they also passed the LogicAttackProcedure check
            // above.
            if (isAlly) {
                // BUFF allies instead of hurting them
                // Remove ALL debuffs
                removeAllDebuffs(entity);

                // Add positive effects for 20 seconds
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, 3)); // Regen IV
                // Amplifiers are one below the displayed level, so 2 shows as level III.
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 2)); // Resistance III
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 400, 2)); // Strength III

                // Small upward push for visibility
                entity.m_20334_(entity.m_20184_().f_82479_ * 0.5, 0.8,
                        entity.m_20184_().f_82481_ * 0.5);
            } else {
                // DAMAGE enemies based on distance
                entity.m_6469_(serverLevel.m_269111_().m_269425_(), damage);

                // ENHANCED DEBUFFS for enemies (within 80 block range)
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 600, 5)); // Weakness VI
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 400, 4)); // Slowness V
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 200, 2)); // Wither III
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 300, 0)); // Nausea I

                // Heavy knockback based on distance
                double knockbackPower = 3.0 + (distanceFactor * 2.0); // 3-5 power
                // Velocity is set rather than added: horizontal motion is cut to 5% and the
                // vertical speed is replaced by knockbackPower.
                entity.m_20334_(entity.m_20184_().f_82479_ * 0.05,
                        knockbackPower,
                        entity.m_20184_().f_82481_ * 0.05);

                System.out.println("[GANESHA] Dealt " + damage + " damage to " + entity.m_7755_().getString());
            }

            // Slow falling and glowing (both allies and enemies)
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 300, 0)); // 15s
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 200, 0)); // 10s

            // Particle burst around entity
            serverLevel.m_8767_(ParticleTypes.f_123746_,
                    entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(),
                    30, 0.5, 0.5, 0.5, 0.2);

            // Counts only entities that got past the caster, attack and distance checks; the total
            // is reported to the caster below.
            entitiesAffected++;
        }

        // Sound effects for entity devastation
        serverLevel.m_254849_(null, centerX, centerY, centerZ, 0.0F, Level.ExplosionInteraction.NONE);
        // These sounds play once at the centre block after the loop, regardless of how many
        // entities were affected.
        serverLevel.m_5594_(null, BlockPos.m_274561_(centerX, centerY, centerZ),
                SoundEvents.f_11893_, SoundSource.HOSTILE, 6.0F, 0.4F);
        serverLevel.m_5594_(null, BlockPos.m_274561_(centerX, centerY, centerZ),
                SoundEvents.f_12556_, SoundSource.HOSTILE, 5.0F, 0.7F);
        serverLevel.m_5594_(null, BlockPos.m_274561_(centerX, centerY, centerZ),
                SoundEvents.f_11913_, SoundSource.HOSTILE, 5.0F, 0.5F);

        System.out.println("§c[GANESHA] DEVASTATION: Affected " + entitiesAffected + " entities!");

        // Send message
        caster.m_213846_(Component.m_237113_(
                "§6§l⚡ GANESHA: " + entitiesAffected + " entities affected by Obstacle Removal!"));
    }

    /**
     * Remove all negative effects from entity
     */
    private static void removeAllDebuffs(LivingEntity entity) {
        // JujutsuCraft specific debuffs
        entity.m_21195_(JujutsucraftModMobEffects.DEATH_PAINTING_BLOOD.get());
        // Removing an effect the entity does not have changes nothing, so the whole list is
        // cleared unconditionally.
        entity.m_21195_(JujutsucraftModMobEffects.CURSED_POISON.get());

        // Minecraft debuffs
        entity.m_21195_(MobEffects.f_19614_);
        entity.m_21195_(MobEffects.f_19615_);
        entity.m_21195_(MobEffects.f_19613_);
        entity.m_21195_(MobEffects.f_19597_);
        entity.m_21195_(MobEffects.f_19612_);
        entity.m_21195_(MobEffects.f_19599_);
        entity.m_21195_(MobEffects.f_19604_);
        entity.m_21195_(MobEffects.f_19610_);
        entity.m_21195_(MobEffects.f_216964_);
        entity.m_21195_(MobEffects.f_19620_);
        entity.m_21195_(MobEffects.f_19590_);
        entity.m_21195_(MobEffects.f_19594_);
    }

    /**
     * Clean up skill after completion
     */
    private static void cleanupSkill(Entity entity) {
        // Clear debuffs and grant brief regeneration
        if (entity instanceof LivingEntity livingEntity) {
            // Also clears the caster's own slowness from the charging phase before granting a
            // short, hidden regeneration.
            removeAllDebuffs(livingEntity);
            livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1, false, false));
        }

        // Restore all blocks
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            // Undoes the block changes made by GaneshaWorldForge.execute; this is skipped if the
            // entity's level is not a ServerLevel.
            GaneshaWorldForge.restoreAll(serverLevel, entity);
        }

        // Clear skill data
        entity.getPersistentData().m_128347_("skill", 0);
        // The counters are set to 0 rather than removed; either way a later read returns 0.
        entity.getPersistentData().m_128347_("cnt1", 0);
        entity.getPersistentData().m_128347_("cnt2", 0);
        entity.getPersistentData().m_128347_("cnt3", 0);
        // The centre keys are removed outright, since a new activation recomputes them on its
        // first call.
        entity.getPersistentData().m_128473_("ganesha_x");
        entity.getPersistentData().m_128473_("ganesha_y");
        entity.getPersistentData().m_128473_("ganesha_z");

        // Reset rotation
        entity.m_146922_(0.0F);
        // Yaw and pitch are both set to 0, leaving the entity facing a fixed heading regardless of
        // where it aimed.
        entity.m_146926_(0.0F);

        System.out.println("§a[GANESHA] Skill completed and cleaned up");
    }
}
