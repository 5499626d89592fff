/*
 * Injected at the head of the Hanami AI procedure, it runs an extra combo state machine and plant
 * spawning, all driven by the entity's persistent data. At half health or below, with no cooldown
 * and no combo pending, it arms three stages: a 60-count charge, a 40-count domain phase that
 * grows plants, and a 20-count launch set up by writing the skill value and a damage multiplier.
 * Each counter drops by one per call and the stage advances when it reaches zero. Finishing clears
 * the flags and starts a 400-count cooldown. The callback is never cancelled, so the original
 * procedure still runs afterwards.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AIHanamiProcedure;
import net.mcreator.jujutsufaith.events.DomainLifecycleManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIHanamiProcedure.class, remap = false)
public class AIHanamiMixin {

    /**
     * Counted in calls to execute, not game ticks, because enhancedHanamiAI lowers the stored
     * cooldown by one per call.
     */
    private static final int COMBO_COOLDOWN_TICKS = 400;
    private static final String COMBO_READY_KEY = "hanami_combo_ready";
    private static final String COMBO_STAGE_KEY = "hanami_combo_stage";
    private static final String COMBO_COOLDOWN_KEY = "hanami_combo_cooldown";
    /**
     * Written into the entity's "skill" number when stage 2 ends.
     */
    private static final double SKILL_FLOWER_OFFERING = 1415.0;

    /**
     * The order inside matters: arming comes before stage handling, so stage 1 starts counting
     * down in the same call that armed it.
     */
    @Inject(
            method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"),
            remap = false
    )
    private static void enhancedHanamiAI(LevelAccessor world, double x, double y, double z,
                                         Entity entity, CallbackInfo ci) {
        // Non-living entities are skipped because the health ratio and the effects need a
        // LivingEntity.
        if (entity == null || !entity.m_6084_()) return;
        if (!(entity instanceof LivingEntity living)) return;

        // Get combo state
        boolean comboReady = entity.getPersistentData().m_128471_(COMBO_READY_KEY);
        int comboStage = entity.getPersistentData().m_128451_(COMBO_STAGE_KEY);
        int comboCooldown = entity.getPersistentData().m_128451_(COMBO_COOLDOWN_KEY);

        // Only activate combo at 50% health or lower
        float healthRatio = living.m_21223_() / living.m_21233_();

        // Example: 40 of 100 health gives 0.4 and passes. The !comboReady check stops a running
        // combo from being reset to stage 1 while health stays low.
        if (healthRatio <= 0.5f && comboCooldown <= 0 && !comboReady) {
            // Activate combo readiness
            comboReady = true;
            // The locals are updated as well as the stored data, so the call to handleComboSystem
            // below acts on the new stage right away.
            comboStage = 1;
            entity.getPersistentData().m_128379_(COMBO_READY_KEY, true);
            entity.getPersistentData().m_128405_(COMBO_STAGE_KEY, 1);
            entity.getPersistentData().m_128379_("charging_flower_offering", true);
            entity.getPersistentData().m_128405_("combo_charge_ticks", 60);

            living.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 80, 1, false, true));
            living.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 60, 0, false, true));
        }

        // Execute combo system
        if (comboReady && comboStage > 0) {
            // Transitions inside only write the stored stage, so a new stage's work starts on the
            // next call.
            handleComboSystem(world, x, y, z, entity, living, comboStage);
        }

        // Normal skill behavior (vegetation support)
        if (entity.f_19797_ % 20 == 0 && world instanceof Level level) {
            spawnEnhancedVegetation(level, entity);
        }

        // Cooldown management
        if (comboCooldown > 0) {
            // The cooldown counts down whatever the combo state. Once it reaches 0, the combo can
            // arm again when health is at or below half.
            comboCooldown--;
            entity.getPersistentData().m_128405_(COMBO_COOLDOWN_KEY, comboCooldown);
        }

        // General combat buffs
        if (entity instanceof Mob && ((Mob)entity).m_5448_() != null) {
            applyCombatBuffs(living);
        }
    }

    private static void handleComboSystem(LevelAccessor world, double x, double y, double z,
                                          Entity entity, LivingEntity living, int comboStage) {
        // Stage 0 or any other value matches no case and does nothing.
        switch (comboStage) {
            case 1: // Charging Offering
                int chargeTicks = entity.getPersistentData().m_128451_("combo_charge_ticks");

                // Trace: arming sets 60 and this same call lowers it to 59. After 59 more calls it
                // is 0, so the switch to stage 2 happens on the 61st call, counting the arming
                // call.
                if (chargeTicks > 0) {
                    chargeTicks--;
                    entity.getPersistentData().m_128405_("combo_charge_ticks", chargeTicks);

                    // Charging effects
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 5, 4, false, false));
                } else {
                    // Transition to next stage
                    comboStage = 2;
                    // Same key as COMBO_STAGE_KEY, written as a literal.
                    entity.getPersistentData().m_128405_("hanami_combo_stage", 2);
                    entity.getPersistentData().m_128379_("flag_domain", true);
                    entity.getPersistentData().m_128405_("combo_domain_ticks", 40);
                }
                break;

            case 2: // Domain Expansion
                int domainTicks = entity.getPersistentData().m_128451_("combo_domain_ticks");

                // Plants spawn when the value before decrement is a multiple of 5 (40, 35, ... 5),
                // giving 8 bursts before the switch to stage 3.
                if (domainTicks > 0) {
                    entity.getPersistentData().m_128405_("combo_domain_ticks", domainTicks - 1);

                    // Enhanced vegetation during domain
                    if (domainTicks % 5 == 0 && world instanceof Level level) {
                        spawnRapidVegetation(level, entity);
                    }
                } else {
                    // Transition to final launch
                    comboStage = 3;
                    entity.getPersistentData().m_128405_("hanami_combo_stage", 3);
                    // Set at the same moment the 30-count cooldown effects are applied and the
                    // 20-count launch begins.
                    entity.getPersistentData().m_128347_("skill", SKILL_FLOWER_OFFERING);

                    // Apply user-like cooldowns
                    applyCooldowns(living, 30 * 1);

                    entity.getPersistentData().m_128405_("combo_launch_ticks", 20);
                    entity.getPersistentData().m_128379_("enhanced_flower_offering", true);
                    entity.getPersistentData().m_128347_("damage_multiplier", 3.0);
                }
                break;

            case 3: // Final Launch Phase
                int launchTicks = entity.getPersistentData().m_128451_("combo_launch_ticks");

                // The launch spawns at 20, 15, 10 and 5, giving 4 bursts, then completes on the
                // call that sees 0.
                if (launchTicks > 0) {
                    entity.getPersistentData().m_128405_("combo_launch_ticks", launchTicks - 1);

                    // Continuous vegetation spawning during launch
                    if (world instanceof Level level && launchTicks % 5 == 0) {
                        spawnMassiveVegetation(level, entity);
                    }
                } else {
                    // Combo completed, start cooldown
                    comboStage = 0;
                    // Resetting the stage, the ready flag and both offering flags together lets
                    // the arming check in enhancedHanamiAI pass again once the cooldown has run
                    // out.
                    entity.getPersistentData().m_128405_(COMBO_STAGE_KEY, 0);
                    entity.getPersistentData().m_128379_(COMBO_READY_KEY, false);
                    entity.getPersistentData().m_128405_(COMBO_COOLDOWN_KEY, COMBO_COOLDOWN_TICKS);
                    entity.getPersistentData().m_128379_("charging_flower_offering", false);
                    entity.getPersistentData().m_128379_("enhanced_flower_offering", false);
                    // The multiplier is removed outright, not set to a neutral value.
                    entity.getPersistentData().m_128473_("damage_multiplier");
                }
                break;
        }
    }

    private static void applyCombatBuffs(LivingEntity living) {
        // The low-health block below has no such m_5776_ check, so it can run on either side.
        if (!living.m_9236_().m_5776_()) {
            // Apply combat effects periodically
            if (living.f_19797_ % 40 == 0) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 1, false, false));
            }
        }

        // Desperate measures when low health
        if (living.m_21223_() / living.m_21233_() < 0.3f) {
            // Below 30% health this adds a second periodic effect every 50th f_19797_ value, on
            // top of the one above.
            if (living.f_19797_ % 50 == 0) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1, false, true));
            }
        }
    }

    private static void spawnEnhancedVegetation(Level level, Entity entity) {
        // All three centre keys must be present, or the method places nothing.
        if (!entity.getPersistentData().m_128441_("x_pos_doma") || !entity.getPersistentData().m_128441_("y_pos_doma")
                || !entity.getPersistentData().m_128441_("z_pos_doma")) return;

        double cx = entity.getPersistentData().m_128459_("x_pos_doma");
        double cy = entity.getPersistentData().m_128459_("y_pos_doma");
        double cz = entity.getPersistentData().m_128459_("z_pos_doma");

        // Spawn more vegetation with variety
        int spawnCount = 5 + level.f_46441_.m_188503_(4);

        for (int i = 0; i < spawnCount; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double distance = level.f_46441_.m_188500_() * 15;

            // The int cast truncates toward zero, so a negative coordinate such as -3.7 becomes
            // -3, not -4.
            int px = (int)(cx + Math.cos(angle) * distance);
            int pz = (int)(cz + Math.sin(angle) * distance);
            int py = (int)cy;

            BlockPos searchPos = new BlockPos(px, py, pz);
            // Checks ten heights from +5 down to -4 around the centre's y, highest first. The
            // first one that passes both checks gets the plant and break ends the scan. If none
            // pass, that attempt places nothing.
            for (int dy = 5; dy > -5; dy--) {
                BlockPos target = searchPos.m_6630_(dy);
                if (level.m_8055_(target).m_60795_() &&
                        level.m_8055_(target.m_7495_()).m_280296_()) {

                    // Random plants with better variety
                    Block plant = getWeightedPlant(level, entity.getPersistentData().m_128471_(COMBO_READY_KEY));
                    level.m_7731_(target, plant.m_49966_(), 3);
                    // Each placed block is reported with its owning entity so
                    // DomainLifecycleManager knows of it.
                    DomainLifecycleManager.trackBlock(entity, target);
                    break;
                }
            }
        }
    }

    private static Block getWeightedPlant(Level level, boolean comboReady) {
        // The bound is 15 when a combo is ready and 10 otherwise. Values 0 to 9 map to five
        // blocks, two values each. Values 10 to 14 can only occur with the combo ready and all
        // fall through to the last block, so that block gets 5 of 15 picks.
        int rand = level.f_46441_.m_188503_(comboReady ? 15 : 10);

        if (rand < 2) return Blocks.f_50746_;
        if (rand < 4) return Blocks.f_50112_;
        if (rand < 6) return Blocks.f_50111_;
        if (rand < 8) return Blocks.f_152542_;
        if (rand < 10) return Blocks.f_50114_;

        return Blocks.f_50034_;
    }

    private static void spawnRapidVegetation(Level level, Entity entity) {
        // Called only from stage 2. It makes ten attempts with a 12 distance factor and picks
        // between two blocks.
        double cx = entity.getPersistentData().m_128459_("x_pos_doma");
        double cy = entity.getPersistentData().m_128459_("y_pos_doma");
        double cz = entity.getPersistentData().m_128459_("z_pos_doma");

        // Rapid fire vegetation spawning
        for (int i = 0; i < 10; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double distance = level.f_46441_.m_188500_() * 12;

            int px = (int)(cx + Math.cos(angle) * distance);
            int pz = (int)(cz + Math.sin(angle) * distance);
            int py = (int)cy;

            BlockPos searchPos = new BlockPos(px, py, pz);
            for (int dy = 5; dy > -5; dy--) {
                BlockPos target = searchPos.m_6630_(dy);
                if (level.m_8055_(target).m_60795_() &&
                        level.m_8055_(target.m_7495_()).m_280296_()) {

                    Block plant = level.f_46441_.m_188499_() ? Blocks.f_152541_ : Blocks.f_152471_;
                    level.m_7731_(target, plant.m_49966_(), 3);
                    DomainLifecycleManager.trackBlock(entity, target);
                    break;
                }
            }
        }
    }

    private static void spawnMassiveVegetation(Level level, Entity entity) {
        double cx = entity.getPersistentData().m_128459_("x_pos_doma");
        double cy = entity.getPersistentData().m_128459_("y_pos_doma");
        double cz = entity.getPersistentData().m_128459_("z_pos_doma");

        // Create a massive vegetation zone
        for (int i = 0; i < 15; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double distance = level.f_46441_.m_188500_() * 20;

            int px = (int)(cx + Math.cos(angle) * distance);
            int pz = (int)(cz + Math.sin(angle) * distance);
            int py = (int)cy;

            BlockPos searchPos = new BlockPos(px, py, pz);
            // Scans twenty heights (+10 down to -9) rather than ten, so placement succeeds on
            // rougher ground.
            for (int dy = 10; dy > -10; dy--) {
                BlockPos target = searchPos.m_6630_(dy);
                if (level.m_8055_(target).m_60795_() &&
                        level.m_8055_(target.m_7495_()).m_280296_()) {

                    // Spawn the most impressive plants
                    Block plant = Blocks.f_152542_;
                    // The default block is replaced by a second block when m_188499_ returns true.
                    if (level.f_46441_.m_188499_()) plant = Blocks.f_271334_;

                    level.m_7731_(target, plant.m_49966_(), 3);
                    DomainLifecycleManager.trackBlock(entity, target);
                    break;
                }
            }
        }
    }

    /**
     * Applied only when m_5776_ returns false. The first effect lasts the given count and the
     * second uses Integer.MAX_VALUE as its duration.
     */
    private static void applyCooldowns(LivingEntity living, int ticks) {
        if (!living.m_9236_().m_5776_()) {
            living.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), ticks, 0, false, false));
            living.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false, false));
        }
    }
}
