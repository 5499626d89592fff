/*
 * Runs a charged multi-slash skill for players and mobs, driven by repeated calls to execute that
 * advance counters kept in the entity's persistent data. The first twenty calls of a cycle charge:
 * players raise a phase from 0 to 5 by holding Z, while mobs start at phase 5. The twenty-first
 * call fires a burst, and any call past thirty clears the skill state. A burst picks a target,
 * plays a sound, then spawns phase × 3 visual slash entities spaced 40 ms apart through a shared
 * scheduler whose tasks run back on the server thread, with up to one damaging hit per phase. A
 * per-entity flag in a concurrent map keeps a second burst from starting while one is still in
 * flight, and cleanup stops the scheduler.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * DismantleBarrageProcedure - 5-Phase scaling multi-hit Dismantle with safe
 * integration
 */
public class DismantleBarrageProcedure {

    // Sound and resource locations
    private static final ResourceLocation SLASH_SOUND = new ResourceLocation("jujutsufaith", "malevolent_slash");
    /**
     * The single-argument form resolves in the default minecraft namespace. The sound is looked up
     * in the Forge registry each time it plays and is skipped when it is absent.
     */
    private static final ResourceLocation CHARGE_SOUND = new ResourceLocation("block.beacon.power_select");

    // Constants
    private static final int MAX_PHASES = 5;
    /**
     * A burst has phase × 3 slashes, which is 3 slashes at phase 1 and 15 at phase 5.
     */
    private static final int SLASHES_PER_PHASE = 3;
    /**
     * Each hit deals 70 × (1 + phase × 0.67), capped at 500 in applyDismantleDamage.
     */
    private static final double BASE_DAMAGE = 70.0;
    /**
     * Worked values: phase 1 gives 70 × 1.67 = 116.9, and phase 5 gives 70 × 4.35 = 304.5.
     */
    private static final double PHASE_DAMAGE_MULTIPLIER = 0.67;
    /**
     * Slash size is 1.5 + phase, capped at 10, so phase 5 gives 6.5.
     */
    private static final double BASE_SLASH_SIZE = 1.5;
    /**
     * Written as the int "lifespan" into each slash's persistent data.
     */
    private static final int SLASH_LIFE = 8;
    /**
     * Length in blocks of the targeting raycast, and the distance of the fallback aim point along
     * the look direction.
     */
    private static final double TARGETING_RANGE = 64.0;
    /**
     * Measured in wall-clock milliseconds, not game ticks. Slash i runs 40 × i ms after the first,
     * so a 15-slash burst spans 560 ms.
     */
    private static final int SLASH_DELAY_MS = 40;

    // Thread safety
    private static final ConcurrentHashMap<UUID, AtomicBoolean> ACTIVE_BURSTS = new ConcurrentHashMap<>();
    /**
     * Two daemon threads, so they do not keep the JVM alive. They only wait out the delays and
     * then hand each task to the server thread through scheduleDelayedTask.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(2, r -> {
        Thread thread = new Thread(r, "DismantleBarrage-Scheduler");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(LevelAccessor world, Entity entity) {
        try {
            // Null, removed or dead entities are ignored before any state is created.
            if (entity == null || entity.m_213877_() || !entity.m_6084_()) {
                return;
            }

            // Client-side calls return here, so counters only advance on the server.
            if (world.m_5776_())
                return;

            // Initialize persistent data
            if (!entity.getPersistentData().m_128441_("cnt6")) {
                // Missing keys are seeded with 0 or false. cnt6 holds the phase, cnt1 the stage
                // counter, cnt2 a counter for periodic work, and cnt5 the number of held calls
                // toward the next phase.
                entity.getPersistentData().m_128347_("cnt6", 0);
            }
            if (!entity.getPersistentData().m_128441_("cnt1")) {
                entity.getPersistentData().m_128347_("cnt1", 0);
            }
            if (!entity.getPersistentData().m_128441_("cnt2")) {
                entity.getPersistentData().m_128347_("cnt2", 0);
            }
            if (!entity.getPersistentData().m_128441_("cnt5")) {
                entity.getPersistentData().m_128347_("cnt5", 0);
            }
            if (!entity.getPersistentData().m_128441_("PRESS_Z")) {
                entity.getPersistentData().m_128379_("PRESS_Z", false);
            }

            // NPC-specific: Auto-charge the full cycle
            if (!(entity instanceof Player)) {
                // cnt1 is still 0 only on the first call of a cycle, before the increment below.
                // Setting the phase to the maximum there lets mobs fire at phase 5 without any
                // input.
                if (safeGetDouble(entity, "cnt1") == 0) {
                    entity.getPersistentData().m_128347_("cnt6", MAX_PHASES); // Start at max phase
                    System.out.println("[DismantleBarrage] NPC starting - Phase: 5");
                }
                // Clearing PRESS_Z for non-players keeps them out of the hold branch, so their
                // cnt1 is never clamped and they fire on the twenty-first call.
                entity.getPersistentData().m_128379_("PRESS_Z", false);
            }

            double CNT6 = 1 + safeGetDouble(entity, "cnt6") * 0.3;

            // Increment counters with safety checks
            safeIncrement(entity, "cnt1", 1);
            // Both counters rise by one before the stage tests, so the first call of a cycle sees
            // cnt1 = 1.
            safeIncrement(entity, "cnt2", 1);

            // Charging phase
            if (safeGetDouble(entity, "cnt1") <= 20) {
                // Calls with cnt1 from 1 to 20 are the charging stage.
                handleChargingPhase(world, entity);
            }

            // Attack phase
            else if (safeGetDouble(entity, "cnt1") >= 21 && safeGetDouble(entity, "cnt1") < 22) {
                // Because cnt1 only holds whole numbers, the range 21 ≤ cnt1 < 22 matches once per
                // cycle, so the burst fires a single time. Calls 22 to 30 fall through to nothing.
                System.out.println(
                        "[DismantleBarrage] FIRING - cnt1: " + safeGetDouble(entity, "cnt1") + ", Phase: " +
                                safeGetDouble(entity, "cnt6"));
                handleAttackPhase(world, entity);
            }

            // Reset conditions
            if (safeGetDouble(entity, "cnt1") > 30) {
                // Once cnt1 passes 30, resetSkill clears the phase, the hold counter and the
                // stored target, and sets "skill" to 0. cnt1 and cnt2 are left unchanged.
                resetSkill(entity);
            }

        } catch (Exception e) {
            // Any exception is logged and the skill state is reset, so the entity does not stay
            // mid-charge.
            System.err.println("[DismantleBarrage] Error in execute: " + e.getMessage());
            e.printStackTrace();
            if (entity != null && !entity.m_213877_()) {
                resetSkill(entity);
            }
        }
    }

    /**
     * Phase 1: Charging - Build up power based on button presses
     */
    private static void handleChargingPhase(LevelAccessor world, Entity entity) {
        LivingEntity target = null;
        if (entity instanceof Mob mobEntity) {
            target = mobEntity.m_5448_();
        }

        // Handle player input
        if (entity instanceof Player && safeGetBoolean(entity, "PRESS_Z")) {
            // While Z is held, cnt1 is pulled back to 19. The next call's increment makes it 20,
            // which is still charging, so holding stalls the burst. After release, cnt1 goes to 20
            // and then 21, and the burst fires two calls later.
            entity.getPersistentData().m_128347_("cnt1", Math.min(safeGetDouble(entity, "cnt1"), 19));
            // cnt5 counts held calls toward the next phase step.
            safeIncrement(entity, "cnt5", 1);

            // cnt5 exceeds 20 on the 21st held call, then restarts at 0 and the phase rises by
            // one. Going from phase 0 to phase 5 therefore takes 5 × 21 = 105 held calls.
            if (safeGetDouble(entity, "cnt5") > 20) {
                entity.getPersistentData().m_128347_("cnt5", 0);

                // At MAX_PHASES, further holding still resets cnt5 but gives no phase step and no
                // feedback.
                if (safeGetDouble(entity, "cnt6") < MAX_PHASES) {
                    double newPhase = safeGetDouble(entity, "cnt6") + 1;
                    entity.getPersistentData().m_128347_("cnt6", newPhase);

                    // Visual/audio feedback for phase increase
                    showPhaseMessage(world, entity, (int) newPhase);
                    playChargeSound(world, entity, (int) newPhase);
                    spawnChargeParticles(world, entity, (int) newPhase);
                }
            }

            // Orbiting particles during charge
            if (safeGetDouble(entity, "cnt2") % 5 < 0.1) {
                // cnt2 holds whole numbers, so `% 5 < 0.1` is true only on multiples of 5. Orbit
                // particles appear every fifth held call.
                spawnOrbitParticles(world, entity);
            }
        }
        // NPC auto-charging
        else if (!(entity instanceof Player)) {
            int currentPhase = (int) safeGetDouble(entity, "cnt6");

            // Announce the max phase on the first tick for NPCs
            if (currentPhase >= MAX_PHASES && safeGetDouble(entity, "cnt1") == 1) {
                // cnt1 equals 1 only on the first call of a cycle, so mobs announce the phase
                // once. showPhaseMessage does nothing for non-players, so only the particles are
                // visible.
                showPhaseMessage(world, entity, currentPhase);
                spawnChargeParticles(world, entity, currentPhase);
            }
        }

        // Apply effects for charging
        if (entity instanceof LivingEntity livingEntity && !world.m_5776_()) {
            // Both effects are reapplied on every charging call: the cooldown effect for 100
            // ticks, and slowness for 20 ticks at amplifier 2, both with the ambient and visible
            // flags off.
            try {
                // Cooldown effects
                MobEffect cooldownEffect = JujutsucraftModMobEffects.COOLDOWN_TIME.get();
                if (cooldownEffect != null) {
                    livingEntity
                            .m_7292_(new MobEffectInstance(cooldownEffect, 100, 0, false, false));
                }

                // Slowness for charging stance
                livingEntity.m_7292_(new MobEffectInstance(
                        MobEffects.f_19597_, 20, 2, false, false));
            } catch (Exception e) {
                System.err.println("[DismantleBarrage] Error applying effects: " + e.getMessage());
            }
        }

        // Set animation
        if (entity instanceof LivingEntity livingEntity) {
            try {
                // The base value is set to -4 only when the entity has the attribute, so entities
                // without it are skipped instead of failing.
                Attribute animationAttr = JujutsucraftModAttributes.ANIMATION_1.get();
                if (livingEntity.m_21204_().m_22171_(animationAttr)) {
                    livingEntity.m_21051_(animationAttr).m_22100_(-4);
                }
            } catch (Exception e) {
                System.err.println("[DismantleBarrage] Error setting animation: " + e.getMessage());
            }
        }

        try {
            // Runs on every charging call, after the attribute value above has been written.
            PlayAnimationProcedure.execute(world, entity);
        } catch (Exception e) {
            System.err.println("[DismantleBarrage] Animation error: " + e.getMessage());
        }

        // Update target position every 3 ticks
        if (safeGetDouble(entity, "cnt2") % 3 < 0.1) {
            // Runs when cnt2 is a multiple of 3, so the stored target and aim point are at most a
            // few calls old when the burst fires.
            updateTargetPosition(world, entity);
        }

        // Prevent holding Z past max charge
        if (entity instanceof Player && safeGetDouble(entity, "cnt1") >= 19) {
            // At the maximum phase with cnt1 at 19 or more, PRESS_Z is cleared so a held key
            // cannot stall firing. cnt1 then advances to 20 and 21 on the next calls.
            if (safeGetDouble(entity, "cnt6") >= MAX_PHASES) {
                entity.getPersistentData().m_128379_("PRESS_Z", false);
            }
            // Below the maximum phase, a still-held key keeps cnt1 clamped at 19.
            if (safeGetBoolean(entity, "PRESS_Z")) {
                entity.getPersistentData().m_128347_("cnt1", Math.min(safeGetDouble(entity, "cnt1"), 19));
            }
        }
    }

    /**
     * Phase 2: Attack Sequence - Spawn scaling Dismantle slashes
     */
    private static void handleAttackPhase(LevelAccessor world, Entity entity) {
        // Swing arm animation
        if (entity instanceof LivingEntity livingEntity) {
            try {
                // The arm swing is best effort; if it throws, the error is logged and the burst
                // still fires.
                livingEntity.m_21011_(InteractionHand.MAIN_HAND, true);
            } catch (Exception e) {
                System.err.println("[DismantleBarrage] Error swinging arm: " + e.getMessage());
            }
        }

        // Calculate total rapid slashes based on charge phase (1->3, 2->6, 3->9, 4->12,
        // 5->15)
        int phase = Math.max(1, (int) safeGetDouble(entity, "cnt6"));
        int totalSlashes = phase * SLASHES_PER_PHASE;

        System.out.println("[DismantleBarrage] Phase: " + phase + ", Total Slashes: " + totalSlashes);

        // Get initial target position
        double targetX = safeGetDouble(entity, "dismantle_target_x");
        double targetY = safeGetDouble(entity, "dismantle_target_y");
        double targetZ = safeGetDouble(entity, "dismantle_target_z");
        LivingEntity finalTarget = null;

        if (world instanceof ServerLevel level) {
            // A live target overrides the stored coordinates with its body centre (feet Y plus
            // half its height). For example, feet at 64 and height 1.8 give 64.9.
            finalTarget = getValidTarget(level, entity, targetX, targetY, targetZ);
            if (finalTarget != null && finalTarget.m_6084_()) {
                targetX = finalTarget.m_20185_();
                targetY = finalTarget.m_20186_() + finalTarget.m_20206_() * 0.5;
                targetZ = finalTarget.m_20189_();
                System.out.println("[DismantleBarrage] Target found: " + finalTarget.m_7755_().getString());
            } else {
                System.out.println("[DismantleBarrage] No target, using look direction");
            }
        }

        // Play attack sound
        if (world instanceof ServerLevel level) {
            playSlashSound(level, entity, targetX, targetY, targetZ);
        }

        // Start the burst sequence
        if (world instanceof ServerLevel level) {
            UUID entityId = entity.m_20148_();
            // computeIfAbsent gives one flag per entity UUID. compareAndSet from false to true
            // lets only the first caller start a burst; while the flag is true, a later call fires
            // nothing, although the sound above has already played.
            AtomicBoolean activeBurst = ACTIVE_BURSTS.computeIfAbsent(entityId, k -> new AtomicBoolean(false));

            if (activeBurst.compareAndSet(false, true)) {
                try {
                    // This method schedules its delayed slashes and returns at once. The finally
                    // block schedules the flag release even if it throws.
                    startBurstSequence(level, entity, finalTarget, targetX, targetY, targetZ, phase, totalSlashes);
                } finally {
                    // Release lock after burst completes
                    scheduleDelayedTask(level, () -> {
                        // The entry is removed 100 ms after the last slash's delay, at 40 × total
                        // + 100 ms. At phase 5 that is 700 ms, while the last slash runs at 560
                        // ms. Removing the entry instead of resetting it means the next burst
                        // creates a fresh flag.
                        ACTIVE_BURSTS.remove(entityId);
                    }, SLASH_DELAY_MS * totalSlashes + 100);
                }
            }
        }
    }

    /**
     * Get a validated target for the burst sequence
     */
    @Nullable
    private static LivingEntity getValidTarget(ServerLevel level, Entity caster, double defaultX, double defaultY,
            double defaultZ) {
        // A stored UUID is tried before a fresh search, so a target locked during charging is kept
        // even if the caster has looked away.
        try {
            // Try to get stored target first
            if (caster.getPersistentData().m_128403_("dismantle_target")) {
                UUID targetUUID = caster.getPersistentData().m_128342_("dismantle_target");
                if (targetUUID != null) {
                    // The UUID is resolved only within this level. A missing or dead entity falls
                    // through to the line-of-sight search, which may return null.
                    Entity storedEntity = level.m_8791_(targetUUID);
                    if (storedEntity instanceof LivingEntity livingEntity && livingEntity.m_6084_()) {
                        return livingEntity;
                    }
                }
            }

            // Fallback: find target in line of sight
            return findTargetInLineOfSight(level, caster);
        } catch (Exception e) {
            // On error, null is returned and the caller keeps using the stored coordinates.
            System.err.println("[DismantleBarrage] Error finding target: " + e.getMessage());
            return null;
        }
    }

    /**
     * Update stored target position
     */
    private static void updateTargetPosition(LevelAccessor world, Entity entity) {
        try {
            // Mobs get their own attack target here, and players get the raycast result.
            LivingEntity foundTarget = findTargetInLineOfSight(world, entity);
            if (foundTarget != null && foundTarget.m_6084_()) {
                // The UUID is overwritten only when a target is found. When a later search finds
                // nothing, the older UUID stays and getValidTarget may still pick that entity.
                entity.getPersistentData().m_128362_("dismantle_target", foundTarget.m_20148_());
                entity.getPersistentData().m_128347_("dismantle_target_x", foundTarget.m_20185_());
                entity.getPersistentData().m_128347_("dismantle_target_y",
                        foundTarget.m_20186_() + foundTarget.m_20206_() * 0.5);
                entity.getPersistentData().m_128347_("dismantle_target_z", foundTarget.m_20189_());
            } else {
                // Fallback to look direction
                Vec3 lookVec = entity.m_20154_().m_82490_(TARGETING_RANGE);
                // The fallback point is 64 blocks along the look direction from eye height. For
                // example, looking along +X from feet at (0, 64, 0) with an eye height of 1.62
                // gives (64, 65.62, 0).
                entity.getPersistentData().m_128347_("dismantle_target_x", entity.m_20185_() + lookVec.f_82479_);
                entity.getPersistentData().m_128347_("dismantle_target_y",
                        entity.m_20186_() + entity.m_20192_() + lookVec.f_82480_);
                entity.getPersistentData().m_128347_("dismantle_target_z", entity.m_20189_() + lookVec.f_82481_);
            }
        } catch (Exception e) {
            System.err.println("[DismantleBarrage] Error updating target: " + e.getMessage());
        }
    }

    /**
     * Start the rapid-fire slash sequence
     */
    private static void startBurstSequence(ServerLevel level, Entity caster, @Nullable LivingEntity target,
            double targetX, double targetY, double targetZ, int phase, int totalSlashes) {
        // Verify caster is still valid
        if (caster == null || caster.m_213877_() || !caster.m_6084_()) {
            // If the caster is gone, nothing is spawned or scheduled.
            return;
        }

        // First slash immediate
        if (target != null && target.m_6084_()) {
            // The first slash hits at once only when the target is alive. The visual slash is
            // spawned either way.
            applyDismantleDamage(level, caster, target, phase);
        }
        spawnDismantleSlash(level, caster, targetX, targetY, targetZ, phase);

        // Schedule remaining slashes
        for (int i = 1; i < totalSlashes; i++) {
            // Copies the loop index so each task keeps its own value.
            final int slashIndex = i;
            // Each task has its own delay of 40 × i ms. At phase 2 the five tasks run at 40, 80,
            // 120, 160 and 200 ms.
            scheduleDelayedTask(level, () -> {
                try {
                    // Check caster validity again in delayed task
                    if (caster.m_213877_() || !caster.m_6084_()) {
                        // A caster removed or dead by the time a task runs skips that slash only;
                        // the other tasks still run.
                        return;
                    }

                    // Without a live target, slashes stay around the burst's aim point.
                    double currentX = targetX;
                    double currentY = targetY;
                    double currentZ = targetZ;

                    // Follow the target's current position
                    if (target != null && target.m_6084_() && !target.m_213877_()) {
                        // A live target is tracked, so later slashes follow it as it moves.
                        currentX = target.m_20185_();
                        currentY = target.m_20186_() + target.m_20206_() * 0.5;
                        currentZ = target.m_20189_();

                        // Apply damage every 3rd slash
                        if (slashIndex % 3 == 0) {
                            // The hit-cooldown field is cleared so this repeated hit is not
                            // ignored. Hits land on i = 3, 6, 9…, which together with the first
                            // hit gives up to phase hits. At phase 5, i = 3, 6, 9 and 12 plus the
                            // first hit make 5.
                            target.f_19802_ = 0;
                            applyDismantleDamage(level, caster, target, phase);
                        }
                    }

                    // A slash spawns for every surviving task, whether or not there is a target.
                    spawnDismantleSlash(level, caster, currentX, currentY, currentZ, phase);
                } catch (Exception e) {
                    System.err.println("[DismantleBarrage] Error in slash task: " + e.getMessage());
                }
            }, SLASH_DELAY_MS * i);
        }
    }

    /**
     * Spawn a visual Dismantle slash entity
     */
    private static void spawnDismantleSlash(ServerLevel level, Entity caster, double x, double y, double z, int phase) {
        // Nothing is spawned for a null level or a missing or removed caster.
        if (level == null || caster == null || caster.m_213877_()) {
            return;
        }

        try {
            // Calculate spread based on phase
            double spreadBase = 2.0;
            double spreadPhase = 0.8;
            // spread = 2 + 0.8 × phase. At phase 5 it is 6, which gives offsets within ±3
            // horizontally and ±2.4 vertically.
            double spread = spreadBase + (phase * spreadPhase);

            // Random offset for varied slashes
            double offsetX = (Math.random() - 0.5) * spread;
            double offsetY = (Math.random() - 0.5) * spread * 0.8;
            double offsetZ = (Math.random() - 0.5) * spread;
            double slashX = x + offsetX;
            double slashY = y + offsetY;
            double slashZ = z + offsetZ;

            // Spawn the slash entity
            EntityType<ProjectileSlashEntity> slashEntityClass = JujutsucraftModEntities.PROJECTILE_SLASH.get();
            // If the entity type is not available from the registry, the spawn is logged and
            // skipped.
            if (slashEntityClass == null) {
                System.err.println("[DismantleBarrage] Slash entity class not found");
                return;
            }

            // The returned entity is checked for null before use; on null the spawn is logged and
            // skipped.
            Entity slash = slashEntityClass.m_20615_(level);
            if (slash == null) {
                System.err.println("[DismantleBarrage] Failed to create slash entity");
                return;
            }

            // The slash is placed at the offset point with zero motion, so it stays where it
            // spawns.
            slash.m_6034_(slashX, slashY, slashZ);
            slash.m_20334_(0, 0, 0);

            // Set visual properties BEFORE adding to world
            CompoundTag nbt = slash.getPersistentData();
            // These flags are written before the entity is added, so they are already present on
            // its first tick.
            nbt.m_128379_("VisualOnly", true);
            nbt.m_128379_("DismantleVisual", true);
            nbt.m_128379_("NoDamage", true);
            nbt.m_128379_("NoVanillaParticles", true);
            nbt.m_128362_("OwnerUUID", caster.m_20148_());

            // Size scales with phase but capped
            double scale = BASE_SLASH_SIZE + (phase * 1.0);
            // Worked sizes: phase 5 gives 6.5, and the cap of 10 applies only from phase 9 (10.5
            // is cut to 10).
            nbt.m_128347_("size", Math.min(scale, 10.0)); // Cap at size 10
            // Lifespan is the fixed SLASH_LIFE; it does not grow with phase.
            nbt.m_128405_("lifespan", SLASH_LIFE);

            // Random rotation for variety
            slash.m_146922_((float) (Math.random() * 360));
            // Yaw is random from 0 to 360 and pitch from −90 to 90.
            slash.m_146926_((float) (Math.random() * 180 - 90));

            // Set NoAI and other flags via commands
            if (slash.m_20194_() != null && level.m_7654_() != null) {
                // The data command runs at permission level 4 with the slash as @s, before the
                // slash is added, and only when the slash already has a server reference. A
                // failure is logged and the spawn continues.
                try {
                    level.m_7654_().m_129892_().m_230957_(
                            new CommandSourceStack(
                                    CommandSource.f_80164_,
                                    slash.m_20182_(),
                                    slash.m_20155_(),
                                    level,
                                    4,
                                    "",
                                    Component.m_237113_("DismantleSlash"),
                                    level.m_7654_(),
                                    slash),
                            "data merge entity @s {Invulnerable:1b,NoAI:1b,NoGravity:1b,Silent:1b}");
                } catch (Exception e) {
                    System.err.println("[DismantleBarrage] Error setting entity properties: " + e.getMessage());
                }
            }

            // Add to world
            if (!level.m_7967_(slash)) {
                // If the level refuses the entity, no particles follow.
                System.err.println("[DismantleBarrage] Failed to add slash entity to level");
                return;
            }

            // Spawn accompanying particles (sparse to avoid lag)
            if (Math.random() < 0.3) {
                // Particles appear with a 30% chance, two at a time.
                level.m_8767_(ParticleTypes.f_123797_, slashX, slashY, slashZ,
                        2, 0.1, 0.1, 0.1, 0.05);
            }
        } catch (Exception e) {
            System.err.println("[DismantleBarrage] Error spawning slash: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Find a target in the caster's line of sight
     */
    @Nullable
    private static LivingEntity findTargetInLineOfSight(LevelAccessor world, Entity caster) {
        // Returns null on the client side or when the caster is null or removed.
        if (!(world instanceof ServerLevel level) || caster == null || caster.m_213877_()) {
            return null;
        }

        try {
            // Check if caster already has an attack target
            if (caster instanceof Mob mob) {
                // A mob's live attack target wins over the raycast.
                LivingEntity mobTarget = mob.m_5448_();
                if (mobTarget != null && mobTarget.m_6084_()) {
                    return mobTarget;
                }
            }

            // Raycast to find target
            Vec3 start = caster.m_20299_(1.0F);
            // The look vector has unit length, so its dot product with another vector is the
            // distance along the look line.
            Vec3 lookVec = caster.m_20154_();
            // The end point is 64 blocks ahead of the eyes.
            Vec3 end = start.m_82549_(lookVec.m_82490_(TARGETING_RANGE));
            LivingEntity target = null;
            double closestDistance = Double.MAX_VALUE;

            // Find entities in the potential path
            AABB searchArea = new AABB(
                    Math.min(start.f_82479_, end.f_82479_) - 3, Math.min(start.f_82480_, end.f_82480_) - 3,
                    Math.min(start.f_82481_, end.f_82481_) - 3,
                    Math.max(start.f_82479_, end.f_82479_) + 3, Math.max(start.f_82480_, end.f_82480_) + 3,
                    Math.max(start.f_82481_, end.f_82481_) + 3);

            // The box covers the eye-to-end segment padded by 3 on each axis. Candidates must be
            // alive, not removed, not a spectator, not the caster, and pass LogicAttackProcedure.
            List<LivingEntity> potentialTargets = level.m_6443_(
                    LivingEntity.class, searchArea,
                    e -> e != null && e != caster && e.m_6084_() && !e.m_213877_() && !e.m_5833_() &&
                            LogicAttackProcedure.execute(world, caster, e));

            // Check each potential target
            for (LivingEntity entity : potentialTargets) {
                try {
                    // Each candidate is measured at its body centre.
                    Vec3 targetPos = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5,
                            entity.m_20189_());

                    // Check if target is roughly in the view cone
                    Vec3 toTarget = targetPos.m_82546_(start);
                    // dot is how far the target lies along the look line.
                    double dot = toTarget.m_82526_(lookVec);

                    // A positive dot means the target is in front of the eyes.
                    if (dot > 0) { // In front of caster
                        // Project target onto look vector
                        Vec3 projection = lookVec.m_82490_(dot);
                        Vec3 perpendicular = toTarget.m_82546_(projection);
                        // The distance from the look line is the length of the part of toTarget
                        // that is perpendicular to the look vector.
                        double distanceFromLine = perpendicular.m_82553_();

                        // Check if within cone (roughly 45 degree cone)
                        double angle = Math.toDegrees(Math.atan2(distanceFromLine, projection.m_82553_()));
                        // An angle under 45° means the perpendicular distance is smaller than the
                        // distance along the line. For example, 10 ahead and 4 off gives 21.8° and
                        // is accepted; 3 ahead and 4 off gives 53.1° and is rejected.
                        if (angle < 45) {
                            // Check line of sight
                            ClipContext clipContext = new ClipContext(start, targetPos,
                                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster);

                            // The ray must reach the target without hitting a block collider;
                            // fluids are ignored. Among visible targets, the one nearest the look
                            // line wins.
                            if (level.m_45547_(clipContext).m_6662_() == HitResult.Type.MISS &&
                                    distanceFromLine < closestDistance) {
                                closestDistance = distanceFromLine;
                                target = entity;
                            }
                        }
                    }
                } catch (Exception e) {
                    System.err.println("[DismantleBarrage] Error processing target: " + e.getMessage());
                }
            }

            // Null when no candidate passes every check.
            return target;
        } catch (Exception e) {
            System.err.println("[DismantleBarrage] Error in findTargetInLineOfSight: " + e.getMessage());
            return null;
        }
    }

    /**
     * Apply Dismantle damage with knockback
     */
    private static void applyDismantleDamage(ServerLevel level, Entity caster, LivingEntity target, int phase) {
        // Nothing happens if either entity is null or removed.
        if (caster == null || target == null || caster.m_213877_() || target.m_213877_()) {
            return;
        }

        // Only living casters deal damage, because the damage source is built from them.
        if (caster instanceof LivingEntity livingCaster) {
            try {
                // Damage scales with charge phase but capped
                double damage = BASE_DAMAGE * (1 + (phase * PHASE_DAMAGE_MULTIPLIER));
                // The cap changes nothing up to phase 9 (492.1) and applies from phase 10 (539
                // becomes 500).
                damage = Math.min(damage, 500.0); // Cap damage

                // Apply damage
                target.m_6469_(level.m_269111_().m_269333_(livingCaster), (float) damage);

                // Knockback
                Vec3 knockbackDir = target.m_20182_().m_82546_(caster.m_20182_()).m_82541_();
                // Existing motion is kept. The target is pushed 0.3 horizontally along the unit
                // vector from caster to target, and gets +0.1 upward with the total vertical speed
                // held at 0.5 or less.
                target.m_20334_(
                        target.m_20184_().f_82479_ + knockbackDir.f_82479_ * 0.3,
                        Math.min(target.m_20184_().f_82480_ + 0.1, 0.5), // Cap upward velocity
                        target.m_20184_().f_82481_ + knockbackDir.f_82481_ * 0.3);
                // Marks the target so its changed velocity is sent to clients.
                target.f_19864_ = true;
            } catch (Exception e) {
                System.err.println("[DismantleBarrage] Error applying damage: " + e.getMessage());
            }
        }
    }

    /**
     * Show phase message to player
     */
    private static void showPhaseMessage(LevelAccessor world, Entity entity, int phase) {
        // Only players receive a message, and only on the server.
        if (entity instanceof Player player && !world.m_5776_()) {
            try {
                // The message is picked by the phase number: index 0 for phase 0 up to index 5 for
                // the maximum.
                String[] messages = {
                        "§c§lDismantle Charging...",
                        "§c§lDismantle: Phase I",
                        "§c§lDismantle: Phase II",
                        "§c§lDismantle: Phase III",
                        "§c§lDismantle: Phase IV",
                        "§4§l§nDISMANTLE MAXIMUM: Phase V"
                };

                // Phases outside 0 to 5 show nothing.
                if (phase >= 0 && phase < messages.length) {
                    player.m_5661_(Component.m_237113_(messages[phase]), false);
                }
            } catch (Exception e) {
                System.err.println("[DismantleBarrage] Error showing phase message: " + e.getMessage());
            }
        }
    }

    /**
     * Play charge sound
     */
    private static void playChargeSound(LevelAccessor world, Entity entity, int phase) {
        if (world instanceof Level level && !level.m_5776_()) {
            try {
                // A missing sound is silently skipped.
                SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(CHARGE_SOUND);
                if (sound != null) {
                    // Pitch is 0.8 + 0.1 × phase, so 0.9 at phase 1 and 1.3 at phase 5. The null
                    // player argument excludes no one.
                    level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()),
                            sound, SoundSource.NEUTRAL, 1, 0.8f + phase * 0.1f);
                }
            } catch (Exception e) {
                System.err.println("[DismantleBarrage] Error playing charge sound: " + e.getMessage());
            }
        }
    }

    /**
     * Spawn charging particles
     */
    private static void spawnChargeParticles(LevelAccessor world, Entity entity, int phase) {
        if (world instanceof ServerLevel level) {
            try {
                // Ring of particles around the caster
                double chargeParticleCount = 10 + phase * 5;
                // The count is 10 + 5 × phase: 15 at phase 1 and 35 at phase 5. The cap of 50
                // applies from phase 8.
                for (int i = 0; i < Math.min(chargeParticleCount, 50); i++) { // Cap particles
                    // Angles are spread evenly by the uncapped count, so up to phase 7 the
                    // particles close a full ring.
                    double angle = 2 * Math.PI * i / chargeParticleCount;
                    // The ring widens with phase: radius 1.3 at phase 1 and 2.5 at phase 5.
                    double radius = 1.0 + phase * 0.3;
                    double offsetX = Math.cos(angle) * radius;
                    double offsetZ = Math.sin(angle) * radius;

                    level.m_8767_(ParticleTypes.f_123808_,
                            entity.m_20185_() + offsetX, entity.m_20186_() + entity.m_20206_() * 0.5,
                            entity.m_20189_() + offsetZ,
                            1, 0.1, 0.1, 0.1, 0.05);
                }

                // Extra effects at max phase
                if (phase >= MAX_PHASES) {
                    // At the maximum phase, 20 extra particles burst above the caster's head.
                    level.m_8767_(ParticleTypes.f_123815_,
                            entity.m_20185_(), entity.m_20186_() + entity.m_20206_(), entity.m_20189_(),
                            Math.min(20, 50), // Cap particles
                            0.5, 0.5, 0.5, 0.2);
                }
            } catch (Exception e) {
                System.err.println("[DismantleBarrage] Error spawning charge particles: " + e.getMessage());
            }
        }
    }

    /**
     * Spawn orbiting particles during charge
     */
    private static void spawnOrbitParticles(LevelAccessor world, Entity entity) {
        if (world instanceof ServerLevel level) {
            try {
                // Draws two orbit particles per call.
                for (int i = 0; i < 2; i++) {
                    // The angle comes from the wall clock, not from the counters. 6283 ms is about
                    // 2π × 1000, so the angle runs from 0 to 6.282 rad and wraps about once per
                    // turn.
                    double time = (System.currentTimeMillis() % 6283) / 1000.0; // Cap at 2π for smoother loop
                    // The two particles are π apart, on opposite sides of the caster.
                    double angle = time + i * Math.PI;
                    // radius = 1.2 + 0.2 × phase, which is 2.2 at phase 5.
                    double radius = 1.2 + safeGetDouble(entity, "cnt6") * 0.2;
                    double orbitX = Math.cos(angle) * radius;
                    double orbitZ = Math.sin(angle) * radius;

                    // Each particle is placed at half the caster's height on the orbit circle.
                    level.m_8767_(ParticleTypes.f_123797_,
                            entity.m_20185_() + orbitX, entity.m_20186_() + entity.m_20206_() * 0.5,
                            entity.m_20189_() + orbitZ,
                            1, 0, 0, 0, 0.05);
                }
            } catch (Exception e) {
                System.err.println("[DismantleBarrage] Error spawning orbit particles: " + e.getMessage());
            }
        }
    }

    /**
     * Play slash sound to nearby players
     */
    private static void playSlashSound(ServerLevel level, Entity source, double x, double y, double z) {
        // Nothing plays for a null level or a missing or removed source.
        if (level == null || source == null || source.m_213877_()) {
            return;
        }

        try {
            // Looked up on every call; if the sound is not registered, nothing plays.
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(SLASH_SOUND);
            if (sound != null) {
                // The packet needs a registry holder. If no holder is found, no packet is sent.
                Holder<SoundEvent> soundHolder = ForgeRegistries.SOUND_EVENTS.getHolder(sound).orElse(null);

                if (soundHolder != null) {
                    // Each player in this level is checked on its own.
                    for (ServerPlayer player : level.m_6907_()) {
                        // 65536 is 256 squared and is compared with squared distance, so players
                        // within 256 blocks hear it. Each player gets a random pitch from 1 to 1.3
                        // and a random seed.
                        if (player != null && !player.m_213877_() && player.m_20275_(x, y, z) < 65536) { // 256
                                                                                                          // blocks
                            player.f_8906_
                                    .m_9829_(new ClientboundSoundPacket(
                                            soundHolder,
                                            SoundSource.PLAYERS,
                                            x, y, z,
                                            1, 1 + level.f_46441_.m_188501_() * 0.3f,
                                            level.f_46441_.m_188505_()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("[DismantleBarrage] Error playing slash sound: " + e.getMessage());
        }
    }

    /**
     * Schedule a delayed task
     */
    private static void scheduleDelayedTask(ServerLevel level, Runnable task, long delayMs) {
        // A null level, a null task or a negative delay drops the task silently.
        if (level == null || task == null || delayMs < 0) {
            return;
        }

        // The scheduler thread only waits out the delay. The task itself is queued onto the
        // server's main thread, so entity and world access happen there. After cleanup has shut
        // the scheduler down, schedule throws RejectedExecutionException; that call sits outside
        // the try, so the exception reaches the caller.
        SCHEDULER.schedule(() -> {
            try {
                // If the level has no server when the delay ends, the task is dropped.
                if (level.m_7654_() != null) {
                    // Errors from the task are caught inside the server-thread job, so one failing
                    // slash does not stop the others.
                    level.m_7654_().execute(() -> {
                        try {
                            task.run();
                        } catch (Exception e) {
                            System.err.println("[DismantleBarrage] Error in scheduled task: " + e.getMessage());
                        }
                    });
                }
            } catch (Exception e) {
                System.err.println("[DismantleBarrage] Error scheduling task: " + e.getMessage());
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    // Safe helper methods
    private static double safeGetDouble(Entity entity, String key) {
        // A removed entity reads as 0.
        if (entity == null || entity.m_213877_()) {
            return 0;
        }
        // A missing key also reads as 0, which is what the stage tests and the phase math rely on.
        return entity.getPersistentData().m_128459_(key);
    }

    /**
     * A removed entity or a missing key reads as false.
     */
    private static boolean safeGetBoolean(Entity entity, String key) {
        if (entity == null || entity.m_213877_()) {
            return false;
        }
        return entity.getPersistentData().m_128471_(key);
    }

    /**
     * Reads the value, adds the amount and writes it back; a missing key starts from 0, and a
     * removed entity is left untouched.
     */
    private static void safeIncrement(Entity entity, String key, double amount) {
        if (entity == null || entity.m_213877_()) {
            return;
        }
        double current = entity.getPersistentData().m_128459_(key);
        entity.getPersistentData().m_128347_(key, current + amount);
    }

    /**
     * Reset skill state
     */
    private static void resetSkill(Entity entity) {
        // Nothing happens for a null or removed entity.
        if (entity == null || entity.m_213877_()) {
            return;
        }

        try {
            // "skill" is written as 0 alongside the phase and hold counters.
            entity.getPersistentData().m_128347_("skill", 0);
            entity.getPersistentData().m_128347_("cnt6", 0);
            entity.getPersistentData().m_128347_("cnt5", 0);

            // Clean up stored data
            entity.getPersistentData().m_128473_("dismantle_target");
            // The target UUID and all three aim coordinates are removed, so the next cycle starts
            // with no stored target.
            entity.getPersistentData().m_128473_("dismantle_target_x");
            entity.getPersistentData().m_128473_("dismantle_target_y");
            entity.getPersistentData().m_128473_("dismantle_target_z");

            // Clean up active burst
            ACTIVE_BURSTS.remove(entity.m_20148_());
        } catch (Exception e) {
            // Errors are logged; a partly applied reset is not undone.
            System.err.println("[DismantleBarrage] Error resetting skill: " + e.getMessage());
        }
    }

    /**
     * Cleanup method - call this when shutting down
     */
    public static void cleanup() {
        // Shuts the scheduler down in order. With the default policy of
        // ScheduledThreadPoolExecutor, slashes that are already delayed still run during the wait
        // of up to 5 seconds.
        try {
            // The scheduler is static and final, so after shutdown it cannot be restarted and no
            // later burst can schedule slashes.
            if (!SCHEDULER.isShutdown()) {
                SCHEDULER.shutdown();
                // Tasks still pending after 5 seconds are dropped by shutdownNow.
                if (!SCHEDULER.awaitTermination(5, TimeUnit.SECONDS)) {
                    SCHEDULER.shutdownNow();
                }
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored after forcing the shutdown.
            SCHEDULER.shutdownNow();
            Thread.currentThread().interrupt();
        }
        // All burst flags are cleared, so no entity remains locked out of a new burst.
        ACTIVE_BURSTS.clear();
    }
}
