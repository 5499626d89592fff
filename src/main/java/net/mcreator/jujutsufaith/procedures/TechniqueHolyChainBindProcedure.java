/*
 * Runs a two-mode chain technique as a state machine driven by counters in the caster's persistent
 * data: each call to execute advances those counters and picks a phase from their value. The first
 * call reads the caster's m_6144_() flag to choose the mode and freezes the aiming angles. Counts
 * 1 to 20 are a shared wind-up. After that, the normal mode binds one target with effects,
 * periodic RangeAttackProcedure hits and placed chain blocks, while the shift mode builds a
 * particle prison at a stored point, pulls and crushes living entities there, then implodes and
 * detonates it. Chain positions, their deadlines and prison centres sit in static maps keyed by
 * caster id and shared by every caster; cleanupAbility clears them and the persistent keys once
 * the count passes 90 or 130.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsucraft.procedures.ResetCounterProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.mcreator.jujutsucraft.procedures.RotateEntityProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class TechniqueHolyChainBindProcedure {
    /**
     * Chain block positions placed by each caster, keyed by the caster's m_19879_() id. Only the
     * normal mode adds to it, and only the chain cleanup methods remove or destroy entries. Being
     * static, it is shared across every caster and every world passed in.
     */
    private static final HashMap<Integer, Set<BlockPos>> CHAIN_STORAGE = new HashMap<>();
    /**
     * Deadline per caster id: the value of world.m_6106_().m_6793_() when the chain set was
     * opened, plus CHAIN_TIMEOUT. cleanupAllChains compares against it on every call to execute
     * from any caster.
     */
    private static final HashMap<Integer, Long> CHAIN_TIMEOUTS = new HashMap<>();
    private static final long CHAIN_TIMEOUT = 6000L;
    /**
     * Prison centre per caster id. It is written on the first call of a shift-mode cast, read by
     * executeHolyLightPrison from count 21 on, and dropped by cleanupAbility or by an expired
     * chain deadline.
     */
    private static final HashMap<Integer, Vec3> PRISON_CENTER = new HashMap<>();

    /**
     * Entry point for one step of a cast. It returns at once when the entity or world is null. All
     * per-cast progress is kept in the caster's persistent data, so successive calls must be made
     * on the same entity until cleanupAbility resets it.
     */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null || world == null)
            return;

        // This caster's own set is checked first, so a deadline that passed since its last call is
        // honoured now. If the deadline has not passed, entries that no longer hold a chain block
        // are pruned instead.
        cleanupAllChains(world, entity.m_19879_());
        // A caster that died or left mid-cast never calls again, so its chains go once their
        // deadline has passed too.
        for (int casterId : new ArrayList<>(CHAIN_TIMEOUTS.keySet()))
            if (world.m_6106_().m_6793_() > CHAIN_TIMEOUTS.get(casterId))
                cleanupAllChains(world, casterId);

        double CNT6 = 0;
        double yaw = 0;
        double pitch = 0;

        // cnt1 is the phase counter and cnt9 a second counter that runs alongside it. Both are
        // read before the increment below, so a cnt1 of 0 here marks the first call of a cast.
        double currentTick = entity.getPersistentData().m_128459_("cnt1");
        double animationTick = entity.getPersistentData().m_128459_("cnt9");

        // The first call fixes the mode and the aim for the whole cast. Yaw is stored in radians
        // with 90 degrees added, so cos(yaw) and sin(yaw) give the x and z of the facing. For a
        // rotation of 0 the yaw is pi/2, which gives an x offset of 0 and a z offset of +1 per
        // block of distance.
        if (currentTick == 0) {
            boolean isShiftMode = entity.m_6144_();
            entity.getPersistentData().m_128379_("holy_chain_shift", isShiftMode);
            yaw = Math.toRadians(entity.m_146908_() + 90);
            pitch = Math.toRadians(entity.m_146909_());
            entity.getPersistentData().m_128347_("initial_yaw", yaw);
            entity.getPersistentData().m_128347_("initial_pitch", pitch);

            // Si es modo shift, buscar la posición del enemigo y guardarla como centro de la prisión
            if (isShiftMode) {
                // The chosen point is stored under the caster's id and is not re-aimed later, so
                // the prison stays where it was first placed even if the entity found here moves
                // away.
                Vec3 prisonPos = findPrisonPosition(world, entity, yaw, pitch);
                if (prisonPos != null) {
                    PRISON_CENTER.put(entity.m_19879_(), prisonPos);
                    System.out.println("[HOLY LIGHT PRISON] Prison position found at: " + prisonPos);
                } else {
                    // Si no hay enemigo, usar posición frente al jugador
                    double distance = 15.0;
                    // The point lies 15 blocks ahead horizontally, scaled by cos(pitch), at half
                    // the caster's height. Pitch therefore shortens the reach here but does not
                    // raise or lower the point.
                    prisonPos = new Vec3(
                        entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * distance,
                        entity.m_20186_() + entity.m_20206_() * 0.5,
                        entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * distance
                    );
                    PRISON_CENTER.put(entity.m_19879_(), prisonPos);
                    System.out.println("[HOLY LIGHT PRISON] No target found, using forward position");
                }
            }
        } else {
            // Later calls reuse the angles stored on the first call, so turning mid-cast does not
            // move the wind-up centre or the target search.
            yaw = entity.getPersistentData().m_128459_("initial_yaw");
            pitch = entity.getPersistentData().m_128459_("initial_pitch");
        }

        // The mode is read back on every call, the first included, so it stays what the first call
        // recorded even if m_6144_() changes during the cast.
        boolean isShiftMode = entity.getPersistentData().m_128471_("holy_chain_shift");
        // Power grows by 0.1 per unit of cnt6 and is capped at 1.5. For example, cnt6 0 gives 1.0,
        // cnt6 3 gives 1.3, and cnt6 5 or more gives 1.5. This value is passed down as power and
        // scales damage, pull and visuals.
        CNT6 = Math.min(1 + (entity.getPersistentData().m_128459_("cnt6") * 0.1), 1.5);

        entity.getPersistentData().m_128347_("cnt1", currentTick + 1);
        // cnt2 is incremented here but never reset in this file. Its multiples of 10, which time
        // the bind's damage, need not line up with cnt1.
        entity.getPersistentData().m_128347_("cnt2", entity.getPersistentData().m_128459_("cnt2") + 1);
        entity.getPersistentData().m_128347_("cnt9", animationTick + 1);

        // The counters are re-read after incrementing, so the dispatch below sees 1 on the first
        // call, 21 on the twenty-first, and so on.
        currentTick = entity.getPersistentData().m_128459_("cnt1");
        animationTick = entity.getPersistentData().m_128459_("cnt9");

        LivingEntity mobTarget = null;
        // Only a Mob in normal mode gets an m_5448_() target. In shift mode the prison position
        // chosen on the first call is used instead.
        if (!isShiftMode && entity instanceof Mob _mobEnt)
            mobTarget = _mobEnt.m_5448_();

        if (mobTarget != null) {
            double targetX = mobTarget.m_20185_();
            double targetY = mobTarget.m_20186_() + mobTarget.m_20206_() * 0.5;
            double targetZ = mobTarget.m_20189_();
            // The caster is turned toward the target's mid-height. The stored yaw and pitch are
            // left unchanged, so the centre point below still follows the angles frozen on the
            // first call.
            RotateEntityProcedure.execute(targetX, targetY, targetZ, entity);
        }

        double entitySize = ReturnEntitySizeProcedure.execute(entity);
        double dis = entitySize + 1.5;
        // The wind-up centre lies size plus 1.5 blocks ahead, at 0.75 of the caster's height. For
        // size 1 and pitch 30 degrees, the distance is 2.5, the horizontal reach is 2.5 × cos 30°
        // ≈ 2.17, and the point sits 1.25 lower, because sin(pitch) is applied with a factor of
        // −1.
        double x_center = entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * dis;
        double y_center = entity.m_20186_() + entity.m_20206_() * 0.75 + Math.sin(pitch) * -1 * dis;
        double z_center = entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * dis;

        // Runs once per cast, because cnt1 passes 1 only on the first call unless something
        // outside resets it.
        if (currentTick == 1) {
            initializeAbility(world, entity, isShiftMode, entitySize, CNT6);
        }

        if (currentTick >= 1 && currentTick <= 20) {
            executePreparation(world, entity, currentTick, x_center, y_center, z_center, yaw, pitch, entitySize, CNT6, isShiftMode);
        }

        if (currentTick > 20) {
            if (isShiftMode) {
                // Modo jaula de luz - ejecutar en la posición enemiga
                executeHolyLightPrison(world, entity, currentTick, animationTick, entity.m_20185_(),
                         entity.m_20186_(), entity.m_20189_(), x_center, y_center, z_center, yaw, pitch, entitySize, CNT6);
            } else {
                // Modo cadena normal
                executeSingleTargetBinding(world, entity, currentTick, animationTick, x_center, y_center, z_center,
                        yaw, pitch, entitySize, CNT6, mobTarget);
            }
        }

        // A normal cast ends after count 90 and a shift cast after count 130. When a bind stops
        // early by writing 91 into cnt1, the current call still sees its local count. The next
        // call raises cnt1 to 92, and the cast ends here.
        if (currentTick > (isShiftMode ? 130 : 90)) {
            cleanupAbility(world, entity, isShiftMode);
        }
    }

    /**
     * Picks the living entity nearest to m_146892_() that LogicAttackProcedure accepts and that
     * lies within a cone around m_20154_(), and returns its m_20182_() position. When no entity
     * qualifies, it returns a point 15 blocks ahead along the stored yaw and pitch.
     */
    private static Vec3 findPrisonPosition(LevelAccessor world, Entity caster, double yaw, double pitch) {
        double searchDist = 30.0;
        Vec3 startPos = caster.m_146892_();
        Vec3 lookVec = caster.m_20154_();
        Vec3 endPos = startPos.m_82549_(lookVec.m_82490_(searchDist));
        
        // The box spans from the start point to 30 blocks along the look vector, padded by 2 on
        // every side. It only pre-filters candidates: anything outside it is never seen, even when
        // it lies inside the cone.
        AABB searchBox = new AABB(
            Math.min(startPos.f_82479_, endPos.f_82479_) - 2,
            Math.min(startPos.f_82480_, endPos.f_82480_) - 2,
            Math.min(startPos.f_82481_, endPos.f_82481_) - 2,
            Math.max(startPos.f_82479_, endPos.f_82479_) + 2,
            Math.max(startPos.f_82480_, endPos.f_82480_) + 2,
            Math.max(startPos.f_82481_, endPos.f_82481_) + 2
        );
        
        Entity closestTarget = null;
        double closestDist = Double.MAX_VALUE;
        
        for (Entity target : world.m_45976_(Entity.class, searchBox)) {
            if (target != caster && target instanceof LivingEntity && LogicAttackProcedure.execute(world, caster, target)) {
                Vec3 toTarget = target.m_20182_().m_82546_(startPos);
                double dot = lookVec.m_82541_().m_82526_(toTarget.m_82541_());
                
                // The dot product of two unit vectors is the cosine of the angle between them, so
                // a limit of 0.5 keeps entities within 60 degrees of the look direction. An entity
                // 45 degrees off (about 0.71) is kept, and one 70 degrees off (about 0.34) is
                // skipped.
                if (dot < 0.5)
                    continue;
                
                // Squared distances keep the same order as real distances, so the nearest entity
                // is found without taking a square root.
                double dist = startPos.m_82557_(target.m_20182_());
                if (dist < closestDist) {
                    closestDist = dist;
                    closestTarget = target;
                }
            }
        }
        
        if (closestTarget != null) {
            System.out.println("[HOLY LIGHT PRISON] Found target: " + closestTarget.m_7755_());
            // Devolver la posición del enemigo directamente
            return closestTarget.m_20182_();
        }
        
        // Si no hay enemigo, usar posición por defecto
        return new Vec3(
            caster.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * 15.0,
            caster.m_20186_() + caster.m_20206_() * 0.5,
            caster.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * 15.0
        );
    }

    /**
     * Runs once, at count 1. It applies the cooldown effect, sets the ANIMATION_1 attribute before
     * calling PlayAnimationProcedure, plays the activation sounds, and, in normal mode, opens a
     * fresh chain set with its deadline.
     */
    private static void initializeAbility(LevelAccessor world, Entity entity, boolean isShiftMode, double entitySize, double power) {
        String abilityName = isShiftMode ? "§e§lHOLY LIGHT PRISON" : "§e§lHOLY CHAIN BIND";
        String subtitle = isShiftMode ? "§7Divine Imprisonment" : "§7Celestial Restraint";

        System.out.println("[" + abilityName + "] Activating...");

        if (entity instanceof LivingEntity living && !living.m_9236_().m_5776_()) {
            // The cooldown length is the stored COOLDOWN_TICKS value, truncated to an int. The
            // effect is added only when the caster's level reports m_5776_() as false.
            int cooldownTicks = (int) entity.getPersistentData().m_128459_("COOLDOWN_TICKS");
            living.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), cooldownTicks, 0, false, false));
        }

        if (entity instanceof LivingEntity living && living.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get())) {
            // The attribute is set to −5 in shift mode and −4 in normal mode, and only if the
            // caster has it. cleanupAbility sets it back to 0.
            living.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(isShiftMode ? -5 : -4);
        }

        PlayAnimationProcedure.execute(world, entity);

        // Main activation sounds
        playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "block.chain.place", 2f, isShiftMode ? 0.7f : 1.0f);
        playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "block.amethyst_block.chime", 1.8f,
                isShiftMode ? 1.7f : 1.5f);

        if (isShiftMode) {
            // Sonido épico para la jaula de luz
            playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "block.beacon.activate", 1.5f,
                    1.3f);
        }

        // Only the normal mode places chains, so only it opens a set and a deadline. put replaces
        // any set already stored under this id, and the deadline is CHAIN_TIMEOUT past the current
        // m_6106_().m_6793_() value.
        if (!isShiftMode) {
            CHAIN_STORAGE.put(entity.m_19879_(), new HashSet<>());
            CHAIN_TIMEOUTS.put(entity.m_19879_(), world.m_6106_().m_6793_() + CHAIN_TIMEOUT);
        }

        if (world instanceof ServerLevel serverLevel) {
            // This draws 36 points at 10-degree steps on a circle twice the caster's size, one
            // block above its feet. A size of 1 gives a ring of radius 2.
            for (int i = 0; i < 36; i++) {
                double angle = Math.toRadians(i * 10);
                double radius = entitySize * 2;
                serverLevel.m_8767_(ParticleTypes.f_123810_, entity.m_20185_() + Math.cos(angle) * radius,
                        entity.m_20186_() + 1, entity.m_20189_() + Math.sin(angle) * radius, 2, 0.2, 0.2, 0.2, 0.02);
            }

            if (isShiftMode) {
                // Partículas épicas para la jaula
                serverLevel.m_8767_(ParticleTypes.f_123747_, entity.m_20185_(),
                        entity.m_20186_() + 1, entity.m_20189_(), 2, 0.5, 0.5, 0.5, 0.0);
            }
        }
    }

    /**
     * Draws the wind-up from count 1 to 20: an orbit of particles around the caster, a growing
     * burst at the wind-up centre, and a rising sound. The caster's m_21011_ call with MAIN_HAND
     * happens only at count 1.
     */
    private static void executePreparation(LevelAccessor world, Entity entity, double tick, double x_center,
                                           double y_center, double z_center, double yaw, double pitch,
                                           double entitySize, double power, boolean isShiftMode) {
        if (tick == 1 && entity instanceof LivingEntity) {
            ((LivingEntity) entity).m_21011_(InteractionHand.MAIN_HAND, true);
        }

        if (world instanceof ServerLevel serverLevel) {
            // Intensity rises linearly from 0.05 at count 1 to 1.0 at count 20, and it grows the
            // orbit radius, the particle counts and the sound.
            double intensity = tick / 20.0;

            int particleCount = isShiftMode ? 6 : 4;
            for (int i = 0; i < particleCount; i++) {
                // The points are spread evenly and turn 12 degrees per count in shift mode or 8 in
                // normal mode. For example, shift mode at count 10 places six points at i × 60 +
                // 120 degrees on a radius of 2.5 + 0.5 × 0.5 = 2.75.
                double angle = Math.toRadians(i * (360.0 / particleCount) + (tick * (isShiftMode ? 12 : 8)));
                double radius = (isShiftMode ? 2.5 : 1.5) + (intensity * 0.5);
                double heightOffset = Math.sin(tick * 0.3 + i * 0.7) * 1.0;

                double px = entity.m_20185_() + Math.cos(angle) * radius;
                double py = entity.m_20186_() + entity.m_20206_() * 0.6 + heightOffset;
                double pz = entity.m_20189_() + Math.sin(angle) * radius;

                serverLevel.m_8767_(ParticleTypes.f_123810_, px, py, pz, 2, 0.1, 0.1, 0.1, 0.02);
                serverLevel.m_8767_(ParticleTypes.f_175827_, px, py, pz, 1, 0.05, 0.05, 0.05, 0.01);

                if (isShiftMode && i % 2 == 0) {
                    serverLevel.m_8767_(ParticleTypes.f_123747_, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }

            // Chakra concentration
            serverLevel.m_8767_(ParticleTypes.f_123810_, x_center, y_center, z_center, (int) (5 * intensity), 0.3, 0.3,
                    0.3, 0.05);

            // Counts are truncated to int, so the burst at the centre is empty at first. 5 ×
            // intensity first reaches 1 at count 4, and 3 × intensity first reaches 1 at count 7.
            if (isShiftMode) {
                serverLevel.m_8767_(ParticleTypes.f_175826_, x_center, y_center, z_center,
                        (int) (3 * intensity), 0.2, 0.2, 0.2, 0.03);
            }
        }

        // Plays at counts 7 and 14. At count 14, the volume is 0.6 + 0.7 × 0.5 = 0.95 and the
        // pitch is 1.0 + 0.7 × 0.3 = 1.21.
        if ((int) tick % 7 == 0) {
            playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "block.beacon.ambient",
                    0.6f + (float) (tick / 20.0) * 0.5f, 1.0f + (float) (tick / 20.0) * 0.3f);
        }
    }

    /**
     * Normal-mode body for counts 21 to 90. It picks a target once at 21, then, while the target
     * stays resolvable and m_6084_() is true, holds it with short effects, places chains, deals
     * periodic RangeAttackProcedure damage, and draws binding visuals.
     */
    private static void executeSingleTargetBinding(LevelAccessor world, Entity entity, double tick, double animTick,
                                                   double x_center, double y_center, double z_center, double yaw,
                                                   double pitch, double entitySize, double power, LivingEntity mobTarget) {
        if (tick == 21) {
            // The search runs only at count 21, so the bind stays on one target for the rest of
            // the cast.
            Entity target = findTarget(world, entity, x_center, y_center, z_center, yaw, pitch, mobTarget);

            if (target != null) {
                // The id is stored as a double in persistent data. Each later call resolves it
                // through m_9236_().m_6815_, so a target that can no longer be resolved ends the
                // bind.
                entity.getPersistentData().m_128347_("target_id", target.m_19879_());

                playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                        "entity.iron_golem.attack", 1.5f, 1.5f);
                playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                        "block.beacon.activate", 0.8f, 1.2f);

            } else {
                // With no target found, the counter is pushed past the normal limit. The same call
                // still reaches the check below, but target_id has not been set by this cast, so
                // it writes 91 again; the next call then ends the cast.
                entity.getPersistentData().m_128347_("cnt1", 91);
            }
        }

        if (tick >= 21 && tick <= 90) {
            Entity target = null;
            // A value of 0 means no target. cleanupAbility writes 0 here at the end of every cast,
            // so a new cast never inherits a target from an earlier one.
            if (entity.getPersistentData().m_128459_("target_id") != 0) {
                int targetId = (int) entity.getPersistentData().m_128459_("target_id");
                target = entity.m_9236_().m_6815_(targetId);
            }

            if (target != null && target.m_6084_()) {
                double targetX = target.m_20185_();
                double targetY = target.m_20186_() + target.m_20206_() * 0.5;
                double targetZ = target.m_20189_();

                if (target instanceof LivingEntity living && !living.m_9236_().m_5776_()) {
                    // Each effect lasts 10 and is reapplied on every call, so the hold persists
                    // only while the bind continues. The f_19613_ amplifier is (int)(3 + power),
                    // which gives 4 for any power from 1.0 to 1.5.
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 10, false, false));
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 10, (int) (3.0 + power), false, false));
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 10, 0, false, false));
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 10, 5, false, false));
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 10, 128, false, false));
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 10, 0, false, false));

                    // Horizontal velocity is cut to 1% and vertical velocity to 30% on every call.
                    // This keeps the target almost still without freezing its fall entirely.
                    target.m_20256_(target.m_20184_().m_82542_(0.01, 0.3, 0.01));
                }

                if ((int) tick % 6 == 0) {
                    // Chains are placed on counts that are multiples of 6 (24, 30, and so on up to
                    // 90), which makes at most 12 placement passes per cast.
                    createMinimalChainsAroundTarget(world, entity.m_19879_(), target, power);
                }

                // Damage, Range and knockback are written into the caster's persistent data just
                // before the RangeAttackProcedure call at the target's mid-height, and
                // cleanupAbility removes them. Damage is 3.5 × power, so 3.5 at power 1.0 and 5.25
                // at 1.5.
                if (entity.getPersistentData().m_128459_("cnt2") % 10 == 0) {
                    entity.getPersistentData().m_128347_("Damage", 3.5 * power);
                    entity.getPersistentData().m_128347_("Range", 2.0);
                    entity.getPersistentData().m_128347_("knockback", 0.05);
                    RangeAttackProcedure.execute(world, targetX, targetY, targetZ, entity);

                    playSound(world, targetX, targetY, targetZ, "block.chain.break", 0.5f, 2f);
                }

                // Visuals are drawn on even counts only, which halves the particle load of
                // createBindingVisuals.
                if (world instanceof ServerLevel && (int) tick % 2 == 0) {
                    createBindingVisuals((ServerLevel) world, entity, target, targetX, targetY, targetZ, tick, power);
                }

            } else {
                // Once the target is lost or m_6084_() is false, the cast is pushed to its end in
                // the same way as a failed search.
                entity.getPersistentData().m_128347_("cnt1", 91);
            }
        }
    }

    /**
     * Shift-mode body for counts 21 to 130, in four ranges: 21–40 forms the walls and pulls
     * entities in, 41–90 crushes, 91–110 implodes, and 111–130 detonates. Every range centres on
     * the stored prison point.
     */
    private static void executeHolyLightPrison(LevelAccessor world, Entity entity, double tick, double animTick,
                                               double x, double y, double z, double x_center, double y_center,
                                               double z_center, double yaw, double pitch, double entitySize, double power) {
        // Get the stored prison position
        Vec3 prisonCenter = PRISON_CENTER.get(entity.m_19879_());
        // The fallback is built from the caster position passed in, 15 blocks ahead along the
        // stored angles, and is used when PRISON_CENTER holds nothing for this caster.
        if (prisonCenter == null) {
            // Fallback to forward position if not found
            prisonCenter = new Vec3(
                x + Math.cos(yaw) * Math.cos(pitch) * 15.0,
                y + entity.m_20206_() * 0.5,
                z + Math.sin(yaw) * Math.cos(pitch) * 15.0
            );
        }

        double prisonX = prisonCenter.f_82479_;
        double prisonY = prisonCenter.f_82480_;
        double prisonZ = prisonCenter.f_82481_;
        
        if (tick == 21) {
            System.out.println("[HOLY LIGHT PRISON] Executing at position: " + prisonX + ", " + prisonY + ", " + prisonZ);
        }

        // FASE 1: CREACIÓN DE LA PRISIÓN (21-40)
        if (tick >= 21 && tick <= 40) {
            // Progress runs from 0 at count 21 to 1 at count 40, so the walls grow from nothing to
            // full size over the twenty formation calls.
            double formationProgress = (tick - 21) / 19.0;
            
            if (tick == 21) {
                System.out.println("[HOLY LIGHT PRISON] Creating divine prison at target location!");
                playSound(world, prisonX, prisonY, prisonZ, "entity.iron_golem.attack", 2f, 0.8f);
                playSound(world, prisonX, prisonY, prisonZ, "block.beacon.activate", 1.5f, 1.5f);
                playSound(world, prisonX, prisonY, prisonZ, "block.anvil.land", 1.2f, 1.8f);

                if (world instanceof ServerLevel serverLevel) {
                    // Fifty calls of 3 particles each give a burst of 150 at one block above the
                    // centre.
                    for (int i = 0; i < 50; i++) {
                        serverLevel.m_8767_(ParticleTypes.f_123810_, prisonX, prisonY + 1, prisonZ, 3, 1.0, 0.5, 1.0, 0.1);
                    }
                    serverLevel.m_8767_(ParticleTypes.f_123747_, prisonX, prisonY + 1, prisonZ, 2, 0.5, 0.5, 0.5, 0.0);
                }
            }

            if (world instanceof ServerLevel serverLevel) {
                // Partículas de la prisión celestial
                createParticlePrisonWalls(serverLevel, prisonX, prisonY, prisonZ, entitySize, formationProgress, tick, power);
            }

            // Efecto de succión a la prisión
            if ((int) tick % 2 == 0) {
                // The pull reaches 12 times the caster's size, 12 blocks for size 1. It runs on
                // even counts only, and its strength grows with formation progress.
                pullEnemiesToPrison(world, entity, prisonX, prisonY, prisonZ, entitySize * 12.0, power, formationProgress);
            }

            if ((int) tick % 8 == 0) {
                // Plays at counts 24, 32 and 40. At count 32, progress is 11/19 ≈ 0.58, which
                // gives a pitch of about 0.9 + 0.17 = 1.07.
                playSound(world, prisonX, prisonY, prisonZ, "block.chain.place", 1.5f, 0.9f + (float)formationProgress * 0.3f);
            }
        }

        // FASE 2: COMPRESIÓN DE LA PRISIÓN (40-90)
        if (tick > 40 && tick <= 90) {
            // Crush progress runs from 0 at count 41 to 1 at count 90, and it raises both the
            // crush factor and the central particle count.
            double crushProgress = (tick - 41) / 49.0;

            if (world instanceof ServerLevel serverLevel) {
                // Paredes completas de la prisión
                createParticlePrisonWalls(serverLevel, prisonX, prisonY, prisonZ, entitySize, 1.0, tick, power);
            }

            if ((int) tick % 3 == 0) {
                // Every third count, entities within 7 times the size are crushed. For size 1 this
                // radius equals the full wall radius of 6 + size = 7.
                crushPrisonedEnemies(world, entity, prisonX, prisonY, prisonZ, entitySize * 7.0, crushProgress, power);
            }

            // Efectos visuales de compresión
            if (world instanceof ServerLevel serverLevel && (int) tick % 2 == 0) {
                createPrisonCrushVisuals(serverLevel, prisonX, prisonY, prisonZ, entitySize, crushProgress, tick, power);
            }

            // Plays at counts 45, 60, 75 and 90, and gets louder and higher in pitch as the crush
            // progresses.
            if ((int) tick % 15 == 0) {
                playSound(world, prisonX, prisonY, prisonZ, "block.chain.step", 1.2f, 0.7f);
                playSound(world, prisonX, prisonY, prisonZ, "entity.warden.heartbeat", 1.0f + (float)crushProgress * 0.5f, 0.4f + (float)crushProgress * 0.2f);
            }
        }

        // FASE 3: IMPLOSIÓN DE LUZ (90-110)
        if (tick > 90 && tick <= 110) {
            // The implosion and its single RangeAttackProcedure hit happen once, at count 91.
            if ((int) tick == 91) {
                prisonLightImplosion(world, entity, prisonX, prisonY, prisonZ, entitySize, power);
            }

            // Bursts fire on even counts from 92 to 104, seven calls with four bursts each.
            if ((int) tick % 2 == 0 && tick < 105) {
                executeLightBursts(world, entity, prisonX, prisonY, prisonZ, entitySize, tick, power);
            }

            if (world instanceof ServerLevel serverLevel) {
                // The visuals receive count − 91 as their progress, from 0 to 19 across this
                // range.
                createImplosionVisuals(serverLevel, prisonX, prisonY, prisonZ, entitySize, tick - 91, tick);
            }
        }

        // FASE 4: DETONACIÓN FINAL (110-130)
        if (tick > 110 && tick <= 130) {
            if ((int) tick == 111) {
                // The detonation effects fire once, at count 111. Its damage comes from the
                // periodic hits below.
                finalLightDetonation(world, entity, prisonX, prisonY, prisonZ, entitySize, power);
            }

            if (world instanceof ServerLevel serverLevel && (int) tick % 3 == 0) {
                // The wave radius grows from 0 at count 111 to 12 × size at count 130. For size 1
                // at count 120, it is 12 × 9/19 ≈ 5.68; at count 111 it is 0, so nothing is drawn.
                double waveRadius = entitySize * 12.0 * ((tick - 111) / 19.0);
                createHolyShockwave(serverLevel, prisonX, prisonY, prisonZ, waveRadius, tick);
            }

            // Hits land on counts 112, 119 and 126, each for 35 × power over 12 times the size,
            // with the knockback and y_knockback values written just before.
            if ((int) tick % 7 == 0) {
                entity.getPersistentData().m_128347_("Damage", 35.0 * power);
                entity.getPersistentData().m_128347_("Range", entitySize * 12.0);
                entity.getPersistentData().m_128347_("knockback", 3.0);
                entity.getPersistentData().m_128347_("y_knockback", 2.0);
                RangeAttackProcedure.execute(world, prisonX, prisonY, prisonZ, entity);
            }
        }
    }

    // MÉTODOS AUXILIARES PARA LA JAULA DE LUZ
    private static void createParticlePrisonWalls(ServerLevel serverLevel, double x, double y, double z,
                                              double entitySize, double progress, double tick, double power) {
        // Radius and height scale with progress. At progress 1 with size 1, the walls have radius
        // 7 and height 7, while at progress 0 every column collapses onto the centre at a single
        // level.
        double radius = (6.0 + entitySize) * progress;
        int height = (int)(7 * progress);
        
        // Paredes verticales con partículas
        for (int i = 0; i < 12; i++) {
            // Twelve columns sit 30 degrees apart and turn 2 degrees per count. Each column gets
            // one pair of particles per block of height, plus a third particle on even levels.
            double angle = Math.toRadians(i * 30 + tick * 2);
            double px = x + Math.cos(angle) * radius;
            double pz = z + Math.sin(angle) * radius;
            
            for (int h = 0; h <= height; h++) {
                double py = y + h;
                
                // Partículas principales
                serverLevel.m_8767_(ParticleTypes.f_123810_, px, py, pz, 2, 0.05, 0.05, 0.05, 0.0);
                serverLevel.m_8767_(ParticleTypes.f_175827_, px, py, pz, 1, 0.03, 0.03, 0.03, 0.0);
                
                // Partículas extra cada 2 niveles
                if (h % 2 == 0) {
                    serverLevel.m_8767_(ParticleTypes.f_175830_, px, py, pz, 1, 0.02, 0.02, 0.02, 0.0);
                }
            }
        }
        
        // Anillos horizontales
        for (int h = 0; h <= height; h += 2) {
            // Rings on every second level narrow with height by up to 40%, and each ring has at
            // least 16 points. With radius 7 and height 7, level 0 gets radius 7 with 28 points,
            // and level 6 gets 7 × (1 − 6/8 × 0.4) = 4.9 with 19 points.
            double ringRadius = radius * (1.0 - (h / (double)(height + 1)) * 0.4);
            int points = Math.max(16, (int)(ringRadius * 4));
            
            for (int i = 0; i < points; i++) {
                double angle = Math.toRadians(i * (360.0 / points));
                double px = x + Math.cos(angle) * ringRadius;
                double py = y + h;
                double pz = z + Math.sin(angle) * ringRadius;
                
                serverLevel.m_8767_(ParticleTypes.f_123810_, px, py, pz, 1, 0.02, 0.02, 0.02, 0.0);
            }
        }
        
        // Domo superior
        if (progress > 0.5) {
            // The dome is drawn only once progress passes 0.5. It has 20 meridians of six points
            // each, rising another 30% of the height above the walls while the radius shrinks to
            // 40%.
            int domePoints = 20;
            for (int i = 0; i < domePoints; i++) {
                double angle1 = Math.toRadians(i * (360.0 / domePoints));
                double domeHeight = height * 0.3;
                
                for (int j = 0; j <= 5; j++) {
                    double heightFactor = j / 5.0;
                    double domeRadius = radius * (1.0 - heightFactor * 0.6);
                    
                    double py = y + height + (domeHeight * heightFactor);
                    double px = x + Math.cos(angle1) * domeRadius;
                    double pz = z + Math.sin(angle1) * domeRadius;
                    
                    serverLevel.m_8767_(ParticleTypes.f_123810_, px, py, pz, 1, 0.02, 0.02, 0.02, 0.0);
                }
            }
        }
    }

    /**
     * Places up to four chain columns around the target and tracks them under the caster's id.
     * Before placing, it destroys tracked chains that lie more than 6 blocks from the target's
     * m_20183_() block.
     */
    private static void createMinimalChainsAroundTarget(LevelAccessor world, int casterId, Entity target, double power) {
        if (!(world instanceof ServerLevel) || target == null)
            return;

        double targetX = target.m_20185_();
        double targetY = target.m_20186_() + target.m_20206_() * 0.5;
        double targetZ = target.m_20189_();

        // computeIfAbsent creates a set even if initializeAbility did not, so positions placed
        // here are always tracked for later removal.
        Set<BlockPos> chainPositions = CHAIN_STORAGE.computeIfAbsent(casterId, k -> new HashSet<>());

        // Chains left behind as the target moves are destroyed and untracked, so the tracked set
        // stays near the target.
        cleanupDistantChains(world, chainPositions, target.m_20183_(), 6.0);

        int chainCount = 4;
        double radius = 1.2;
        // Layers are (int) of the height, then times 2, capped at 3. A height of 1.8 gives
        // (int)1.8 = 1, then 2 layers, for at most 8 positions, starting one block below the
        // target's mid-height.
        int height = Math.min(3, (int) target.m_20206_() * 2);

        for (int h = 0; h < height; h++) {
            for (int i = 0; i < chainCount; i++) {
                // The four positions sit 90 degrees apart and turn 4 degrees per unit of
                // target.f_19797_, so successive passes can land on new blocks.
                double angle = Math.toRadians(i * 90 + target.f_19797_ * 4);

                int chainX = (int) Math.floor(targetX + Math.cos(angle) * radius);
                int chainY = (int) Math.floor(targetY - 1 + h);
                int chainZ = (int) Math.floor(targetZ + Math.sin(angle) * radius);

                BlockPos chainPos = new BlockPos(chainX, chainY, chainZ);

                // A position already tracked is skipped, so the same block is never placed or
                // recorded twice.
                if (canPlaceChain(world, chainPos) && !chainPositions.contains(chainPos)) {
                    placeGlowingChain(world, chainPos, Direction.Axis.Y);
                    chainPositions.add(chainPos);
                }
            }
        }
    }

    /**
     * Pulls every living entity other than the caster toward a point 2 blocks above the prison
     * centre, and adds short effects and a trail particle.
     */
    private static void pullEnemiesToPrison(LevelAccessor world, Entity caster, double x, double y, double z,
                                            double range, double power, double progress) {
        AABB pullBox = new AABB(x - range, y - range, z - range, x + range, y + range, z + range);

        // The pull per call is 1.5 × power × progress × 0.15. At power 1 and progress 0.5, this
        // gives a step of 0.1125 along the unit vector toward the centre.
        double pullStrength = 1.5 * power * progress;

        for (Entity target : world.m_45976_(Entity.class, pullBox)) {
            if (target == caster || !(target instanceof LivingEntity))
                continue;

            double distance = Math.sqrt(target.m_20275_(x, y, z));

            // The box is a cube, so its corners reach beyond range and are filtered out here.
            // Entities within 1 block are left alone.
            if (distance < range && distance > 1.0) {
                Vec3 toCenter = new Vec3(
                        x - target.m_20185_(),
                        y + 2 - target.m_20186_(),
                        z - target.m_20189_()
                ).m_82541_();

                Vec3 pullForce = toCenter.m_82490_(pullStrength * 0.15);

                Vec3 currentVel = target.m_20184_();
                // Existing velocity is damped by half horizontally and to 40% vertically before
                // the pull is added. Repeated calls therefore settle toward the pull direction
                // instead of accumulating speed.
                target.m_20334_(
                        currentVel.f_82479_ * 0.5 + pullForce.f_82479_,
                        currentVel.f_82480_ * 0.4 + pullForce.f_82480_,
                        currentVel.f_82481_ * 0.5 + pullForce.f_82481_
                );

                target.f_19864_ = true;

                LivingEntity living = (LivingEntity) target;
                living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 3, false, false));
                living.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 20, 0, false, false));

                if (world instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123810_, target.m_20185_(),
                            target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 2, 0.1, 0.1, 0.1, 0.02);
                }
            }
        }
    }

    /**
     * Deals falloff damage to living entities inside the crush radius, other than the caster, and
     * adds effects whose amplifiers scale with the crush factor.
     */
    private static void crushPrisonedEnemies(LevelAccessor world, Entity caster, double x, double y, double z,
                                             double radius, double progress, double power) {
        AABB crushBox = new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);

        for (Entity target : world.m_45976_(Entity.class, crushBox)) {
            if (target == caster || !(target instanceof LivingEntity living))
                continue;

            double distance = Math.sqrt(target.m_20275_(x, y, z));

            // The factor falls off linearly with distance and rises by up to double as the crush
            // progresses. With a radius of 7, a distance of 3.5 and progress 0.5, it is 0.5 × 1.5
            // = 0.75, so damage is 7.5 at power 1.
            double crushFactor = (1.0 - distance / radius) * (1.0 + progress);

            // Entities near the edge, or beyond the radius in the box corners where the factor
            // turns negative, fall under 0.1 and are skipped.
            if (crushFactor > 0.1) {
                target.m_6469_(target.m_269291_().m_269425_(), (float) (10.0 * crushFactor * power));

                // For a factor of 0.75, the amplifier is (int)3.0 = 3, which the three caps turn
                // into 3, 3 and 2.
                int amplifier = (int) (4 * crushFactor);
                living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, Math.min(10, amplifier), false, false));
                living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, Math.min(5, amplifier), false, false));
                living.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 40, Math.min(2, amplifier), false, false));
                living.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0, false, false));

                target.m_20256_(target.m_20184_().m_82542_(0.1, 0.2, 0.1));

                if (world instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123798_, target.m_20185_(),
                            target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), (int) (5 * crushFactor), 0.3,
                            0.3, 0.3, 0.1);
                }
            }
        }
    }

    /**
     * Runs once at count 91. It sends 150 particles from an ellipsoid shell inward toward the
     * centre, then makes one RangeAttackProcedure hit of 25 × power over 8 times the size.
     */
    private static void prisonLightImplosion(LevelAccessor world, Entity entity, double x, double y, double z,
                                             double entitySize, double power) {
        System.out.println("[HOLY LIGHT PRISON] DIVINE IMPLOSION!");

        // Sonidos épicos de implosión
        playSound(world, x, y, z, "entity.generic.explode", 3f, 0.3f);
        playSound(world, x, y, z, "block.beacon.activate", 2.5f, 1.8f);
        playSound(world, x, y, z, "block.anvil.land", 2f, 0.5f);

        if (world instanceof ServerLevel serverLevel) {
            for (int i = 0; i < 150; i++) {
                double angle1 = Math.random() * Math.PI * 2;
                double angle2 = Math.random() * Math.PI;
                double startRadius = entitySize * 8.0;

                // Start points lie on a shell of radius 8 × size, flattened to 70% vertically.
                double startX = x + Math.sin(angle2) * Math.cos(angle1) * startRadius;
                double startY = y + Math.cos(angle2) * startRadius * 0.7;
                double startZ = z + Math.sin(angle2) * Math.sin(angle1) * startRadius;

                // These particles are sent with a count of 0 and offsets of 0.12 times the vector
                // from the start point back to the centre; every third point, 50 in all, adds a
                // second particle at 0.1.
                serverLevel.m_8767_(ParticleTypes.f_123810_, startX, startY, startZ, 0, (x - startX) * 0.12,
                        (y - startY) * 0.12, (z - startZ) * 0.12, 0.4);

                if (i % 3 == 0) {
                    serverLevel.m_8767_(ParticleTypes.f_175827_, startX, startY, startZ, 0, (x - startX) * 0.1,
                            (y - startY) * 0.1, (z - startZ) * 0.1, 0.3);
                }
            }

            serverLevel.m_8767_(ParticleTypes.f_123747_, x, y, z, 3, 0.5, 0.5, 0.5, 0.0);
        }

        entity.getPersistentData().m_128347_("Damage", 25.0 * power);
        entity.getPersistentData().m_128347_("Range", entitySize * 8.0);
        entity.getPersistentData().m_128347_("knockback", 0.5);
        RangeAttackProcedure.execute(world, x, y, z, entity);
    }

    /**
     * Places four bursts at random points within 6 × size horizontally and ±2 × size vertically,
     * each with its own RangeAttackProcedure hit. Both the bursts and the hits run only on a
     * ServerLevel.
     */
    private static void executeLightBursts(LevelAccessor world, Entity caster, double x, double y, double z,
                                           double entitySize, double tick, double power) {
        if (world instanceof ServerLevel serverLevel) {
            for (int i = 0; i < 4; i++) {
                double angle = Math.random() * Math.PI * 2;
                double burstRadius = Math.random() * entitySize * 6.0;

                double bx = x + Math.cos(angle) * burstRadius;
                double bz = z + Math.sin(angle) * burstRadius;
                double by = y + (Math.random() - 0.5) * entitySize * 4.0;

                serverLevel.m_8767_(ParticleTypes.f_123810_, bx, by, bz, 8, 0.3, 0.3, 0.3, 0.15);
                serverLevel.m_8767_(ParticleTypes.f_123747_, bx, by, bz, 1, 0.0, 0.0, 0.0, 0.0);

                // Only Damage and Range are rewritten here. knockback keeps its last written
                // value, which within this range is 0.5 from prisonLightImplosion.
                caster.getPersistentData().m_128347_("Damage", 5.0 * power);
                caster.getPersistentData().m_128347_("Range", 2.0);
                RangeAttackProcedure.execute(world, bx, by, bz, caster);
            }
        }
    }

    /**
     * Draws the count-111 detonation: sounds, 300 random outward particles plus 150 slower ones,
     * ten ground rings, and a final burst. The damage for this range comes from the periodic hits
     * in executeHolyLightPrison.
     */
    private static void finalLightDetonation(LevelAccessor world, Entity entity, double x, double y, double z,
                                             double entitySize, double power) {
        System.out.println("[HOLY LIGHT PRISON] FINAL DETONATION!");

        // Explosión MASIVA final
        playSound(world, x, y, z, "entity.generic.explode", 4.5f, 0.2f);
        playSound(world, x, y, z, "entity.warden.sonic_boom", 3.5f, 0.7f);
        playSound(world, x, y, z, "block.beacon.activate", 3f, 2f);

        if (world instanceof ServerLevel serverLevel) {
            // Each particle gets a random direction on the sphere and a speed from 2 to 5. These
            // particles are sent with a count of 0 and use the direction times that speed as their
            // offsets.
            for (int i = 0; i < 300; i++) {
                double angle1 = Math.random() * Math.PI * 2;
                double angle2 = Math.random() * Math.PI;
                double speed = 2.0 + Math.random() * 3.0;

                serverLevel.m_8767_(ParticleTypes.f_123810_, x, y, z, 0, Math.sin(angle2) * Math.cos(angle1) * speed,
                        Math.cos(angle2) * speed, Math.sin(angle2) * Math.sin(angle1) * speed, 0.8);

                if (i % 2 == 0) {
                    serverLevel.m_8767_(ParticleTypes.f_175827_, x, y, z, 0,
                            Math.sin(angle2) * Math.cos(angle1) * speed * 0.7,
                            Math.cos(angle2) * speed * 0.7,
                            Math.sin(angle2) * Math.sin(angle1) * speed * 0.7, 0.6);
                }
            }

            // Ten rings of 20 points at 18-degree steps sit at radii of 1 to 10 times the size,
            // all at the centre's height.
            for (int ring = 1; ring <= 10; ring++) {
                for (int i = 0; i < 20; i++) {
                    double angle = i * (Math.PI / 10);
                    serverLevel.m_8767_(ParticleTypes.f_123747_, x + Math.cos(angle) * ring * entitySize, y,
                            z + Math.sin(angle) * ring * entitySize, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }

            serverLevel.m_8767_(ParticleTypes.f_123812_, x, y, z, 3, 1.0, 1.0, 1.0, 0.0);
        }
    }

    // Visual helper methods
    private static void createPrisonCrushVisuals(ServerLevel serverLevel, double x, double y, double z,
                                                 double entitySize, double progress, double tick, double power) {
        // Draws the crush range on even counts. Its radius is the full wall radius of 6 + size,
        // which matches createParticlePrisonWalls at progress 1.
        double radius = 6.0 + entitySize;
        
        // Paredes colapsando con energía
        for (int i = 0; i < 24; i++) {
            double angle = Math.toRadians(i * 15 + tick * 5);
            // The pulse factor swings between 0.8 and 1.0 of the radius. Heights are random from 0
            // to 7, which matches the full wall height.
            double pulseRadius = radius * (0.9 + Math.sin(tick * 0.3) * 0.1);
            
            serverLevel.m_8767_(ParticleTypes.f_175827_, 
                x + Math.cos(angle) * pulseRadius, 
                y + Math.random() * 7, 
                z + Math.sin(angle) * pulseRadius, 2, 0.1, 0.3, 0.1, 0.02);
        }
        
        // Energía comprimida en el centro
        serverLevel.m_8767_(ParticleTypes.f_123810_, x, y + 3.0, z, (int)(20 * progress), radius * 0.5, 2.0, radius * 0.5, 0.05);
        
        // Fragmentos de luz
        if ((int)tick % 5 == 0) {
            // Only called on even counts, so this branch runs on multiples of 10 (50, 60, 70, 80,
            // 90).
            for (int i = 0; i < 6; i++) {
                double angle = Math.random() * Math.PI * 2;
                serverLevel.m_8767_(ParticleTypes.f_175830_, 
                    x + Math.cos(angle) * radius, 
                    y + Math.random() * 7, 
                    z + Math.sin(angle) * radius, 4, 0.3, 0.3, 0.3, 0.05);
            }
        }
    }

    /**
     * Draws thirty streams turning 10 degrees per count, with offsets pointing inward, and a core
     * at the prison centre.
     */
    private static void createImplosionVisuals(ServerLevel serverLevel, double x, double y, double z,
                                               double entitySize, double progress, double tick) {
        // Corrientes de energía hacia el centro
        for (int i = 0; i < 30; i++) {
            double angle = Math.toRadians(i * 12 + tick * 10);
            // The stream radius shrinks from 7 × size at progress 0 to 0 at progress 15. For
            // progress 16 to 19 the factor is negative, so those points land on the opposite side
            // of the centre.
            double streamRadius = entitySize * 7.0 * (1.0 - progress / 15.0);

            serverLevel.m_8767_(ParticleTypes.f_123810_,
                    x + Math.cos(angle) * streamRadius,
                    y + Math.sin(tick * 0.4 + i) * 2.0,
                    z + Math.sin(angle) * streamRadius,
                    2, -Math.cos(angle) * 0.2, 0, -Math.sin(angle) * 0.2, 0.1);
        }

        // Núcleo de implosión
        serverLevel.m_8767_(ParticleTypes.f_123747_, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        serverLevel.m_8767_(ParticleTypes.f_175827_, x, y, z, 15, 0.5, 0.5, 0.5, 0.2);
    }

    /**
     * Draws four concentric rings at 25%, 50%, 75% and 100% of the radius, each raised 0.3 above
     * the one before.
     */
    private static void createHolyShockwave(ServerLevel serverLevel, double x, double y, double z,
                                            double radius, double tick) {
        // Anillos concéntricos de luz sagrada
        for (int ring = 0; ring < 4; ring++) {
            double ringRadius = radius * (0.25 + ring * 0.25);
            // The number of points is three per block of radius, truncated. For a radius of 5.68,
            // the inner ring of 1.42 gets 4 points and the outer ring gets 17; a radius of 0 draws
            // nothing.
            int points = (int) (ringRadius * 3);

            for (int i = 0; i < points; i++) {
                double angle = i * (2 * Math.PI / points);

                serverLevel.m_8767_(ParticleTypes.f_123810_,
                        x + Math.cos(angle) * ringRadius,
                        y + 0.1 + ring * 0.3,
                        z + Math.sin(angle) * ringRadius,
                        1, 0.2, 0.2, 0.2, 0.05);

                if (i % 3 == 0) {
                    serverLevel.m_8767_(ParticleTypes.f_175827_,
                            x + Math.cos(angle) * ringRadius,
                            y + 0.2 + ring * 0.3,
                            z + Math.sin(angle) * ringRadius,
                            1, 0.1, 0.1, 0.1, 0.03);
                }
            }
        }
    }

    // Helper methods
    private static Entity findTarget(LevelAccessor world, Entity caster, double x_center, double y_center,
                                     double z_center, double yaw, double pitch, LivingEntity mobTarget) {
        // Searches a cube 60 blocks wide around a point 30 blocks ahead along the stored angles,
        // from the caster's half height.
        double searchDist = 30.0;

        double x_pos = caster.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * searchDist;
        double y_pos = caster.m_20186_() + caster.m_20206_() * 0.5 + Math.sin(pitch) * -1 * searchDist;
        double z_pos = caster.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * searchDist;

        Vec3 _center = new Vec3(x_pos, y_pos, z_pos);
        // Entities are sorted by squared distance to the far point, not to the caster. An entity
        // close to that point therefore wins over one standing next to the caster.
        for (Entity entityiterator : world
                .m_6443_(Entity.class, new AABB(_center, _center).m_82400_(30), e -> true).stream()
                .sorted(Comparator.comparingDouble(_entcnd -> _entcnd.m_20238_(_center))).toList()) {
            // The first entity that is not the caster and that LogicAttackProcedure accepts is
            // returned. When none passes, the result is null and the bind ends.
            if (caster != entityiterator && LogicAttackProcedure.execute(world, caster, entityiterator)) {
                return entityiterator;
            }
        }
        return null;
    }

    /**
     * Draws an orbit of eight points around the target and, on some calls, a particle line from
     * the caster to the target.
     */
    private static void createBindingVisuals(ServerLevel serverLevel, Entity caster, Entity target,
                                             double x, double y, double z, double tick, double power) {
        for (int i = 0; i < 8; i++) {
            double angle = Math.toRadians(tick * 15 + i * 45);
            // The orbit turns 15 degrees per count, with radius 1.8 × power, from 1.8 to 2.7, and
            // bobs by up to 0.3 at twice the angular rate.
            double radius = 1.8 * power;

            double px = x + Math.cos(angle) * radius;
            double py = y + Math.sin(angle * 2) * 0.3;
            double pz = z + Math.sin(angle) * radius;

            serverLevel.m_8767_(ParticleTypes.f_175827_, px, py, pz, 1, 0.1, 0.1, 0.1, 0.02);
            serverLevel.m_8767_(ParticleTypes.f_123810_, px, py, pz, 1, 0.05, 0.05, 0.05, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_175830_, px, py, pz, 1, 0.0, 0.0, 0.0, 0.01);
        }

        // Called only on even counts, so the line is drawn on multiples of 6, and only while the
        // caster's m_6084_() is true.
        if (caster.m_6084_() && (int) tick % 3 == 0) {
            Vec3 start = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.7, 0);
            Vec3 end = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);

            Vec3 direction = end.m_82546_(start).m_82541_();
            double distance = start.m_82554_(end);

            // Points are spaced one block apart from the caster's point: a 4.5-block span gives
            // points at 0, 1, 2, 3 and 4.
            for (double d = 0; d < distance; d += 1.0) {
                Vec3 point = start.m_82549_(direction.m_82490_(d));
                serverLevel.m_8767_(ParticleTypes.f_175830_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.05,
                        0.05, 0.05, 0.0);
            }
        }
    }

    /**
     * Sets the Blocks.f_50184_ default state, with ChainBlock.f_55923_ set to the given axis, at
     * the position using flag 3, then draws a small particle puff at the block centre.
     */
    private static void placeGlowingChain(LevelAccessor world, BlockPos pos, Direction.Axis axis) {
        if (world == null || pos == null)
            return;

        BlockState chainState = Blocks.f_50184_.m_49966_().m_61124_(ChainBlock.f_55923_, axis);
        world.m_7731_(pos, chainState, 3);

        if (world instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_175827_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5, 3, 0.2, 0.2, 0.2, 0.01);
        }
    }

    /**
     * Placement is allowed when any one of three checks passes; the third is negated, so it passes
     * when m_76178_() on the block's m_60819_() is false.
     */
    private static boolean canPlaceChain(LevelAccessor world, BlockPos pos) {
        if (world == null || pos == null)
            return false;

        BlockState state = world.m_8055_(pos);
        return world.m_46859_(pos) || state.m_60795_() || !state.m_60819_().m_76178_();
    }

    /**
     * Expires or prunes one caster's chains. Callers do not need to check whether an entry exists.
     */
    private static void cleanupAllChains(LevelAccessor world, int entityId) {
        Set<BlockPos> chainPositions = CHAIN_STORAGE.get(entityId);
        // A caster with no chain set, which includes every shift-mode cast, returns here, so its
        // PRISON_CENTER entry is left for cleanupAbility.
        if (chainPositions == null)
            return;

        Long timeout = CHAIN_TIMEOUTS.get(entityId);
        // Once the deadline has passed, the chains are destroyed and all three map entries for the
        // id are dropped. removeAllChains runs before the removal because it looks the set up by
        // id.
        if (timeout != null && world.m_6106_().m_6793_() > timeout) {
            removeAllChains(world, entityId);
            CHAIN_STORAGE.remove(entityId);
            CHAIN_TIMEOUTS.remove(entityId);
            PRISON_CENTER.remove(entityId);
        } else {
            // Before the deadline, positions whose block is no longer Blocks.f_50184_ are only
            // untracked, so later cleanup never destroys whatever replaced them.
            chainPositions.removeIf(pos -> {
                return world.m_8055_(pos).m_60734_() != Blocks.f_50184_;
            });
        }
    }

    /**
     * Untracks every position farther than maxDistance from the centre, and destroys it with
     * m_46961_ only if it still holds Blocks.f_50184_.
     */
    private static void cleanupDistantChains(LevelAccessor world, Set<BlockPos> chainPositions,
                                             BlockPos center, double maxDistance) {
        if (chainPositions == null || center == null || world == null)
            return;

        double maxDistSq = maxDistance * maxDistance;
        chainPositions.removeIf(pos -> {
            // The comparison uses squared distance: 6.0 becomes 36. A chain 5 blocks off in x and
            // 4 in y gives 25 + 16 = 41, so it is removed.
            if (pos.m_123331_(center) > maxDistSq) {
                if (world.m_8055_(pos).m_60734_() == Blocks.f_50184_) {
                    world.m_46961_(pos, false);

                    if (world instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(ParticleTypes.f_123796_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                                pos.m_123343_() + 0.5, 3, 0.2, 0.2, 0.2, 0.02);
                    }
                }
                return true;
            }
            return false;
        });
    }

    /**
     * Destroys every tracked position that still holds Blocks.f_50184_, with particles, then
     * empties the set. The map entry itself is left for the caller to remove.
     */
    private static void removeAllChains(LevelAccessor world, int entityId) {
        Set<BlockPos> chainPositions = CHAIN_STORAGE.get(entityId);
        if (chainPositions == null || world == null)
            return;

        System.out.println("[CHAIN CLEANUP] Removing " + chainPositions.size() + " chains for entity " + entityId);

        // The loop iterates over a copy of the set, so removing blocks while looping cannot
        // disturb the set being walked.
        for (BlockPos pos : new HashSet<>(chainPositions)) {
            BlockState state = world.m_8055_(pos);
            if (state.m_60734_() == Blocks.f_50184_) {
                world.m_46961_(pos, false);

                if (world instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123796_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                            pos.m_123343_() + 0.5, 5, 0.2, 0.2, 0.2, 0.02);
                    serverLevel.m_8767_(ParticleTypes.f_175827_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                            pos.m_123343_() + 0.5, 3, 0.1, 0.1, 0.1, 0.01);
                }
            }
        }
        chainPositions.clear();
    }

    /**
     * Ends a cast of either mode: it plays the closing effects, clears the caster's static entries
     * and persistent keys, and restores the ANIMATION_1 attribute.
     */
    private static void cleanupAbility(LevelAccessor world, Entity entity, boolean isShiftMode) {
        String abilityName = isShiftMode ? "HOLY LIGHT PRISON" : "HOLY CHAIN BIND";
        System.out.println("[" + abilityName + "] Complete!");

        if (world instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123747_, entity.m_20185_(),
                    entity.m_20186_() + 1, entity.m_20189_(), 2, 1.0, 0.5, 1.0, 0.0);
        }

        playSound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                "block.beacon.deactivate", 1.5f, 0.6f);

        // Chains are removed before the map entries are dropped, because removeAllChains finds the
        // positions through CHAIN_STORAGE.
        removeAllChains(world, entity.m_19879_());
        CHAIN_STORAGE.remove(entity.m_19879_());
        CHAIN_TIMEOUTS.remove(entity.m_19879_());
        PRISON_CENTER.remove(entity.m_19879_());

        // The counters go through ResetCounterProcedure, and target_id is set to 0 so the next
        // cast starts without a target. The attack keys written during the cast are then removed.
        ResetCounterProcedure.execute(entity);
        entity.getPersistentData().m_128347_("skill", 0.0);
        entity.getPersistentData().m_128347_("target_id", 0.0);
        entity.getPersistentData().m_128473_("holy_chain_shift");
        entity.getPersistentData().m_128473_("initial_yaw");
        entity.getPersistentData().m_128473_("initial_pitch");
        entity.getPersistentData().m_128473_("knockback");
        entity.getPersistentData().m_128473_("y_knockback");
        entity.getPersistentData().m_128473_("effect");
        entity.getPersistentData().m_128473_("Damage");
        entity.getPersistentData().m_128473_("Range");

        // This returns ANIMATION_1 to 0 after initializeAbility set it to −4 or −5, but only when
        // the caster has that attribute.
        if (entity instanceof LivingEntity living
                && living.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get())) {
            living.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(0);
        }
    }

    /**
     * Plays a named sound at a point, and only when the world is a Level whose m_5776_() is false.
     */
    private static void playSound(LevelAccessor world, double x, double y, double z, String soundName, float volume,
                                  float pitch) {
        if (world instanceof Level level && !level.m_5776_()) {
            // A name with no namespace, such as block.chain.place, resolves in the minecraft
            // namespace, and the sound is then looked up in ForgeRegistries.SOUND_EVENTS.
            level.m_5594_(null, BlockPos.m_274561_(x, y, z),
                    ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(soundName)), SoundSource.NEUTRAL, volume,
                    pitch);
        }
    }
}
