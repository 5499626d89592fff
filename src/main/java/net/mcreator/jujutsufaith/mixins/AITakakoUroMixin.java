/*
 * Replaces the AI routine that AITakakoUroProcedure.execute runs for its entity each time it is
 * called. The replacement keeps standing buffs on the entity, bends nearby projectiles, and tracks
 * whether its domain effect is active. It then either runs a combat routine against the mob's
 * current target or an idle hovering routine. Its state between calls lives in the entity's
 * persistent data: the attack counter "cnt_x", the "skill" id, the combo keys, the stored domain
 * centre and "platform_" timestamps. An attack is chosen by writing a numeric id into "skill" and
 * adding cooldown effects. Free movement runs only while "skill" reads 0.
 */
package net.mcreator.jujutsufaith.mixins;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AIActiveFlyingProcedure;
import net.mcreator.jujutsucraft.procedures.AIActiveProcedure;
import net.mcreator.jujutsucraft.procedures.AITakakoUroProcedure;
import net.mcreator.jujutsucraft.procedures.CalculateAttackProcedure;
import net.mcreator.jujutsucraft.procedures.GetHeightFromGroundProcedure;
import net.mcreator.jujutsucraft.procedures.LogicConfilmDomainProcedure;
import net.mcreator.jujutsucraft.procedures.LogicStartPassiveProcedure;
import net.mcreator.jujutsucraft.procedures.ResetCounterProcedure;
import net.mcreator.jujutsufaith.entity.BlockPhysicsEntity;
import net.mcreator.jujutsufaith.init.ModEffects;
import net.mcreator.jujutsufaith.procedures.GravityTerrainTearHelper;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The mixin keeps no instance or per-entity fields. Everything that must persist for one entity is
 * stored in that entity's persistent data tag, while the single RANDOM generator at the bottom is
 * shared by every entity this code runs for.
 */
@Mixin(value = AITakakoUroProcedure.class, remap = false)
public abstract class AITakakoUroMixin {

    /**
     * The injection sits at the head of execute and is cancellable, so this method runs in place
     * of the original body on every call and receives the same arguments.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void enhancedUroAI(LevelAccessor world, double x, double y, double z, Entity entity,
                                      CallbackInfo ci) {
        // The cancel is called before any guard, so the original body is skipped even when the
        // entity is null, dead or not living and this method returns with nothing done.
        ci.cancel();
        
        if (entity == null)
            return;
        if (!entity.m_6084_())
            return;
        if (!(entity instanceof LivingEntity uro))
            return;

        // This shared active-AI procedure runs first on every call. The buffs, deflection, domain
        // tracking and combat or idle logic below all run after it in the same tick.
        AIActiveProcedure.execute(world, x, y, z, entity);

        // 1. Apply resistance / strength buffs
        applyOriginalTankinessBuffs(uro);

        // Periodic regeneration & speed refresh
        if (uro.f_19797_ % 200 == 0) {
            // tickCount is a multiple of 200 once every 200 ticks, which is every 10 seconds at
            // the normal 20 ticks per second.
            applyEliteSorcererBuffs(uro);
        }

        // Spatial Deflection Field (bends incoming projectiles away), every 5 ticks
        if (uro.f_19797_ % 5 == 0) {
            // Deflection is checked every 5 ticks, so a projectile that stays inside the field can
            // be bent again on a later check.
            handleSpatialDeflectionField(world, uro);
        }

        // 2. Check Domain/Mode State
        boolean isDomainActive = uro.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
        // The stored flag remembers the previous call's domain state. Comparing it with the live
        // effect detects when the domain starts and when it ends.
        boolean wasDomainActive = uro.getPersistentData().m_128471_("UroDomainActive");

        if (isDomainActive) {
            if (!wasDomainActive) {
                // On the first tick the domain effect is seen, the flag is set and the current
                // feet position is stored as the domain centre. For example, standing at (10, 80,
                // -4) stores that as the centre. Movement, teleports and containment later measure
                // against it until the effect ends.
                uro.getPersistentData().m_128379_("UroDomainActive", true);
                uro.getPersistentData().m_128347_("DomainCenterX", uro.m_20185_());
                uro.getPersistentData().m_128347_("DomainCenterY", uro.m_20186_());
                uro.getPersistentData().m_128347_("DomainCenterZ", uro.m_20189_());
            }
            // Containment runs on every tick the domain is active, before any movement this tick
            // adds its own velocity.
            enforceDomainContainment(uro);
        } else if (wasDomainActive) {
            // Clearing runs once, when the effect has gone but the flag is still set. After that,
            // code that needs the centre sees it missing and skips its domain logic.
            clearDomainData(uro);
        }

        // 3. Handle Movement & Combat
        LivingEntity target = (uro instanceof Mob mob) ? mob.m_5448_() : null;

        if (target != null && target.m_6084_()) {
            // Combat needs the mob's current target to be alive. A non-mob living entity always
            // has a null target here and so always takes the idle path.
            executeCombatMode(world, uro, target, isDomainActive);
        } else {
            executeIdleMode(world, uro, isDomainActive);
        }

        // Platform Cleanup
        if (uro.f_19797_ % 200 == 0 && !isDomainActive) {
            // Expired platform blocks are cleaned up every 200 ticks, and only on those checks
            // where no domain is active.
            cleanupSkyPlatforms(world, uro);
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // TANKINESS & BUFFS
    // ═══════════════════════════════════════════════════════════════════════════
    private static void applyOriginalTankinessBuffs(LivingEntity uro) {
        // On the client side this returns at once, so every effect below is added only on the
        // server.
        if (uro.m_9236_().m_5776_())
            return;

        if (!uro.m_21023_(MobEffects.f_19606_)) {
            // The duration of Integer.MAX_VALUE makes the effect last indefinitely. Amplifier 3 is
            // level IV. The effect is added only when missing, so an existing one is never reset.
            uro.m_7292_(new MobEffectInstance(MobEffects.f_19606_, Integer.MAX_VALUE, 3, false, false));
        }
        if (!uro.m_21023_(MobEffects.f_19600_)) {
            // Amplifier 17 is level XVIII. The same add-only-when-missing rule applies.
            uro.m_7292_(new MobEffectInstance(MobEffects.f_19600_, Integer.MAX_VALUE, 17, false, false));
        }

        // Slow falling outside the Domain
        if (!uro.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            // This is called on every tick. The 5-tick effect is added again soon after each one
            // expires, so slow falling is almost always present while no domain effect is on.
            if (!uro.m_21023_(MobEffects.f_19591_)) {
                uro.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 5, 0, false, false));
            }
        }

        // Levitation only when flying, low height
        if (LogicStartPassiveProcedure.execute(uro) && GetHeightFromGroundProcedure.execute(uro.m_9236_(), uro) < 12) {
            // Levitation is added only when the passive check passes and the height above ground
            // reads under 12. It lasts 5 ticks and is added again after it expires.
            if (!uro.m_21023_(MobEffects.f_19620_)) {
                uro.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 5, 0, false, false));
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // COMBAT MODE
    // ═══════════════════════════════════════════════════════════════════════════
    private static void executeCombatMode(LevelAccessor world, LivingEntity uro, LivingEntity target,
            boolean isDomainActive) {
        // The distance is measured once at the start, and that same value feeds both the stealth
        // movement and the attack choice below.
        double dist = uro.m_20270_(target);
        // The counter is read before this tick's increment, so the attack check below compares
        // against the previous value.
        double cntX = uro.getPersistentData().m_128459_("cnt_x");
        // A nonzero "skill" blocks both free movement and the attack decision below. Evasion is
        // not gated by it.
        double skill = uro.getPersistentData().m_128459_("skill");
        boolean inCombo = uro.getPersistentData().m_128471_("uro_combo_active");

        // INVISIBILITY Management (Only outside domain, while high up, and not in combo)
        boolean shouldBeInvisible = !isDomainActive && !inCombo && uro.m_20186_() > target.m_20186_() + 5.0;
        // Example: with the target's feet at y 64, the entity must be above y 69 to qualify, so at
        // y 72 it gets invisibility for 100 ticks when it has none.
        if (shouldBeInvisible) {
            // Ensure invisibility is active if condition met (Stealth/Sniper Position)
            if (!uro.m_21023_(MobEffects.f_19609_)) {
                uro.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 100, 0, false, false));
            }
        }
        // Note: We do NOT remove invisibility here if condition fails, 
        // to avoid fighting with the Drop Combo or Emergency Teleport logic which also use invisibility.

        if (inCombo) {
            // While a combo runs, each tick goes only to the combo step. Movement, evasion, cnt_x
            // counting and the "skill" check are all skipped, so combo steps proceed even while
            // "skill" is nonzero.
            executeComboUpdate(world, uro, target, isDomainActive);
            return;
        }

        // The counter climbs by one on each non-combo combat tick and is reset by an attack, by
        // finishing a combo or by idle mode.
        uro.getPersistentData().m_128347_("cnt_x", cntX + 1);

        // --- MOVEMENT ---
        if (skill == 0) {
            // Both movement helpers add velocity rather than set it, so their pushes build up over
            // ticks.
            if (isDomainActive) {
                // Stay inside Domain Center
                performDomainMovement(uro, target);
            } else {
                // Maintain High Altitude / Outside Range
                performStealthMovement(uro, target, dist);
            }
        }

        // --- EVASION & RECOVERY ---
        if (uro.f_20916_ > 0 && RANDOM.nextDouble() < 0.5D) {
            // hurtTime is above zero for a short time after taking damage. While it lasts, each
            // tick has a 50% chance to teleport, and a teleport tick returns before the attack
            // decision.
            if (isDomainActive) {
                executeDomainConstrainedTeleport(world, uro, target);
            } else {
                // Uro likes to teleport out of combat to maintain range
                executeEmergencyTeleport(world, uro, target);
                // Apply invisibility after teleporting to snipe
                uro.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 60, 0, false, false));
            }
            // Returning here means a tick that teleported can neither count toward nor launch an
            // attack.
            return;
        }

        // --- ATTACK DECISION ---
        boolean canAttack = cntX >= 6 && skill == 0;
        // Example outside the domain: if "skill" stays 0 from the start of combat, the counter
        // reads 0 to 6 on the first seven ticks, so the earliest attack is on the seventh tick.
        // Inside the domain the threshold of 3 makes it the fourth tick.
        if (isDomainActive)
            canAttack = cntX >= 3 && skill == 0;

        // COOLDOWN_TIME is the effect applyTechniqueCooldown adds. While it lasts, attacks stay
        // blocked and the counter keeps climbing.
        boolean hasCooldown = uro.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());

        if (canAttack && !hasCooldown) {
            // The counter is zeroed before the attack runs, so the next attack needs a full count
            // again whichever branch is taken.
            uro.getPersistentData().m_128347_("cnt_x", 0.0);
            ResetCounterProcedure.execute(uro);

            // Always De-Stealth when attacking!
            if (uro.m_21023_(MobEffects.f_19609_)) {
                // Invisibility is removed and a puff of particles marks where the entity shows
                // itself.
                uro.m_21195_(MobEffects.f_19609_);
                spawnCloudParticles(world, uro);
            }

            // The distance passed on was measured at the start of this tick, before this tick's
            // movement.
            executeAttackSequence(world, uro, target, dist, isDomainActive);
        }
    }

    private static void executeAttackSequence(LevelAccessor world, LivingEntity uro, LivingEntity target,
            double dist, boolean isDomainActive) {
        // The health fraction drives two thresholds. For example, 30 of 100 health gives 0.3,
        // which is low enough for the domain rule below 0.40 but not the desperate rule below
        // 0.25.
        float healthPercent = uro.m_21223_() / uro.m_21233_();

        // --- DOMAIN ACTIVATION LOGIC ---
        if (!isDomainActive && canUseDomain(world, uro)) {
            // The domain can only be opened when no domain is already active and the shared domain
            // check passes.
            boolean enemyHasDomain = target
                    .m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
            boolean isLowHealth = healthPercent < 0.40f;

            // A low-health entity, or one facing a target with its own domain, always opens the
            // domain when allowed. Otherwise there is a 40% chance. Opening the domain ends this
            // attack with no other technique.
            if (isLowHealth || enemyHasDomain) {
                activateDomainExpansion(world, uro);
                return;
            } else if (RANDOM.nextDouble() < 0.4) {
                activateDomainExpansion(world, uro);
                return;
            }
        }

        // --- TECHNIQUE PRIORITY SYSTEM ---

        if (isDomainActive) {
            // In Domain: Use Sky Superiority & Thin Ice Breaker
            double rand = RANDOM.nextDouble();

            // One roll is split into fixed bands. Below 0.22 gives 3819 (22%), 0.22 up to 0.42
            // gives 3810 (20%), and 0.42 up to 0.62 gives 3817 (20%). The remaining 38% is split
            // evenly between 3815 and 3816 by a coin flip.
            if (rand < 0.22) {
                // Great Sky Pull (Strike)
                uro.getPersistentData().m_128347_("skill", 3819);
                applyTechniqueCooldown(uro, 38);
            } else if (rand < 0.42) {
                // Thin Ice Breaker (Projectile/Line)
                uro.getPersistentData().m_128347_("skill", 3810);
                applyTechniqueCooldown(uro, 28);
            } else if (rand < 0.62) {
                // Ice Breaker Combo
                uro.getPersistentData().m_128347_("skill", 3817);
                applyTechniqueCooldown(uro, 15);
            } else {
                // Ice Speed/Jump Breaker (Movement Techniques)
                if (RANDOM.nextBoolean()) {
                    uro.getPersistentData().m_128347_("skill", 3815);
                } else {
                    uro.getPersistentData().m_128347_("skill", 3816);
                }
                applyTechniqueCooldown(uro, 15);
            }
        } else {
            // Outside Domain

            // --- INITIATE COMBO ATTEMPT ---
            boolean shouldCombo = false;

            // Ice Speed Breaker Sequence if close (< 8) or very close (< 3)
            if (dist < 8 && dist > 3 && RANDOM.nextDouble() < 0.3) {
                // The combo chance is 30% when the distance is strictly between 3 and 8 and 50%
                // when it is under 3. At exactly 3, or at 8 or more, there is no combo roll at
                // all.
                shouldCombo = true;
            } else if (dist < 3 && RANDOM.nextDouble() < 0.5) {
                shouldCombo = true;
            }

            if (shouldCombo) {
                // Starting a combo returns at once, so this attack neither reaches the standard
                // choice below nor shows the closing particles.
                initiateComboSequence(world, uro, target);
                return;
            }

            // Standard Attack Logic
            if (healthPercent < 0.25f) {
                // Below 25% health, the desperate attack replaces the distance-based choice below.
                executeDesperateAttack(world, uro, target, dist);
            } else if (dist < 6.0) {
                // Up close, 60% of attacks set 3817 with a 25-tick cooldown. The other 40% hand
                // off to the shared attack calculation and add no cooldown here.
                if (RANDOM.nextDouble() < 0.6) {
                    uro.getPersistentData().m_128347_("skill", 3817);
                    applyTechniqueCooldown(uro, 25);
                } else {
                    CalculateAttackProcedure.execute(world, uro);
                }
            } else if (dist < 12.0) {
                // At mid range the bands give 3819 at 28%, 3816 at 34%, 3817 at 20% and 3810 at
                // 18%. All four share the same 30-tick cooldown.
                double rand = RANDOM.nextDouble();
                if (rand < 0.28) {
                    uro.getPersistentData().m_128347_("skill", 3819);
                } else if (rand < 0.62) {
                    // Ice Jump Breaker
                    uro.getPersistentData().m_128347_("skill", 3816);
                } else if (rand < 0.82) {
                    uro.getPersistentData().m_128347_("skill", 3817);
                } else {
                    uro.getPersistentData().m_128347_("skill", 3810);
                }
                applyTechniqueCooldown(uro, 30);
            } else {
                // At 12 blocks or more, the split is 55% for 3819 and 45% for 3810, with a 26-tick
                // cooldown.
                if (RANDOM.nextDouble() < 0.55) {
                    uro.getPersistentData().m_128347_("skill", 3819);
                } else {
                    uro.getPersistentData().m_128347_("skill", 3810);
                }
                applyTechniqueCooldown(uro, 26);
            }
        }

        // Particles are sent only by the branches that fall through to here: the in-domain choice,
        // the desperate attack and the standard choices. Branches that returned above send none.
        if (world instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123810_, uro.m_20185_(), uro.m_20186_() + 1,
                    uro.m_20189_(), 10, 0.3, 0.3, 0.3, 0.05);
        }
    }

    private static void executeDesperateAttack(LevelAccessor world, LivingEntity uro, LivingEntity target,
            double dist) {
        // The jump is tried only when the target is more than 8 blocks away. At 8 or closer, the
        // entity stays put and only the attack below is set.
        if (dist > 8.0) {
            // Attempt to teleport behind target
            Vec3 behindTarget = target.m_20182_()
                    .m_82546_(target.m_20154_().m_82490_(3.0))
                    .m_82520_(0, 2.0, 0);

            // Example: a target at (0, 64, 0) looking along +Z gives a point 3 blocks behind its
            // facing and 2 up, at (0, 66, -3). The move happens only if both blocks there are air.
            if (isSafeTeleportLocation(world, behindTarget.f_82479_, behindTarget.f_82480_,
                    behindTarget.f_82481_)) {
                uro.m_6034_(behindTarget.f_82479_, behindTarget.f_82480_, behindTarget.f_82481_);
                spawnCloudParticles(world, uro);
            }
        }

        // Ice Breaker Combo
        uro.getPersistentData().m_128347_("skill", 3817);
        // A 20-tick cooldown goes with 3817 here, shorter than the 25 ticks the close-range branch
        // gives the same technique.
        applyTechniqueCooldown(uro, 20);
        // A 40-tick Strength III is added on top, with no check for the long-lasting Strength
        // already present.
        uro.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 40, 2, false, false));
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // COMBO LOGIC
    // ═══════════════════════════════════════════════════════════════════════════

    private static void initiateComboSequence(LevelAccessor world, LivingEntity uro, LivingEntity target) {
        // Setting the active flag makes every later combat tick go to executeComboUpdate until the
        // combo is cancelled or finished.
        uro.getPersistentData().m_128379_("uro_combo_active", true);
        uro.getPersistentData().m_128405_("uro_combo_step", 0);
        uro.getPersistentData().m_128405_("uro_combo_timer", 0);

        // Save target UUID
        uro.getPersistentData().m_128359_("uro_combo_target_uuid", target.m_20149_());

        // The combo opens with technique 3815 and a 10-tick cooldown. The string UUID stored just
        // above lets later ticks notice if the mob has switched targets.
        uro.getPersistentData().m_128347_("skill", 3815);
        applyTechniqueCooldown(uro, 10);

        if (world instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123797_, uro.m_20185_(), uro.m_20186_() + 1.0,
                    uro.m_20189_(), 20, 0.5, 0.5, 0.5, 0.1);
        }
        // The sound is played with a null player, so it is heard by all nearby players.
        world.m_5594_(null, uro.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0f, 1.5f);
    }

    private static void executeComboUpdate(LevelAccessor world, LivingEntity uro, LivingEntity target,
            boolean isDomainActive) {
        // The combo keys are cleared only by cancel or finish. Ticks without a target take the
        // idle path and leave the combo in place, so it resumes when the same target returns.
        if (!uro.getPersistentData().m_128471_("uro_combo_active"))
            return;

        // Abort if the target is gone
        if (target == null || !target.m_6084_()) {
            cancelCombo(uro);
            return;
        }

        // If the mob's target is no longer the one whose UUID was stored, the combo is dropped
        // rather than carried over to the new target.
        String storedTargetUUID = uro.getPersistentData().m_128461_("uro_combo_target_uuid");
        if (!storedTargetUUID.equals(target.m_20149_())) {
            cancelCombo(uro);
            return;
        }

        int step = uro.getPersistentData().m_128451_("uro_combo_step");
        int timer = uro.getPersistentData().m_128451_("uro_combo_timer");
        // The distance is measured before this tick's step acts. Step 3 uses this value for its
        // range check.
        double dist = uro.m_20270_(target);

        // The timer goes up before the step runs and each step resets it to 0 when it advances, so
        // every step first sees timer 1. The full combo then takes 5 + 3 + 5 + 10 = 23 ticks when
        // every teleport succeeds.
        timer++;
        uro.getPersistentData().m_128405_("uro_combo_timer", timer);

        switch (step) {
            case 0: // SETUP: Close in (Run towards target)
                // Step 0 pushes toward the target while its timer reads 1 to 4 and moves to step 1
                // on timer 5.
                executeComboStep0(world, uro, target, timer);
                break;

            case 1: // AIR DASH: High Altitude Strike
                executeComboStep1(world, uro, target, timer);
                break;

            case 2: // DROP: High Speed Descent
                executeComboStep2(world, uro, target, timer);
                break;

            case 3: // BRACE: Impact
                executeComboStep3(world, uro, target, timer, dist);
                break;

            // Any step outside 0 to 3 cancels the combo.
            default:
                cancelCombo(uro); // Safety break
                break;
        }
    }

    /**
     * The target direction is worked out again each tick, so the four pushes of 0.3 follow a
     * moving target. Together they can add up to 1.2 to the velocity.
     */
    private static void executeComboStep0(LevelAccessor world, LivingEntity uro, LivingEntity target, int timer) {
        // Accelerate rapidly towards target for 5 ticks
        if (timer < 5) {
            Vec3 direction = target.m_20182_().m_82546_(uro.m_20182_()).m_82541_();
            // Strong initial boost
            uro.m_20256_(uro.m_20184_().m_82549_(direction.m_82490_(0.3))); 
        } else {
            // Move to next step
            uro.getPersistentData().m_128405_("uro_combo_step", 1);
            // Zeroing the timer with the step change is what gives the next step its own count
            // starting at 1.
            uro.getPersistentData().m_128405_("uro_combo_timer", 0);
        }
    }

    /**
     * Timers 1 and 2 return at once. On timer 3 a single teleport is tried, and it either advances
     * the combo or cancels it.
     */
    private static void executeComboStep1(LevelAccessor world, LivingEntity uro, LivingEntity target, int timer) {
        // Teleport to a random spot within 1 block horizontally, 10 blocks above the target
        // Wait a few ticks after arrival in Step 0 to ensure we are close before teleporting
        if (timer < 3) return;

        // Each offset is in the range -1 up to 1. For example, a roll of 0.75 gives +0.5.
        double offsetX = (RANDOM.nextDouble() - 0.5) * 2.0;
        double offsetZ = (RANDOM.nextDouble() - 0.5) * 2.0;
        double newX = target.m_20185_() + offsetX;
        double newY = target.m_20186_() + 10.0;
        double newZ = target.m_20189_() + offsetZ;

        // If either block at the chosen spot or the one above it is not air, the whole combo is
        // dropped instead of trying again.
        if (isSafeTeleportLocation(world, newX, newY, newZ)) {
            uro.m_6034_(newX, newY, newZ);
            // The 40-tick invisibility and Speed III cover the drop in step 2, which removes the
            // invisibility early when it ends.
            uro.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 40, 0, false, false)); // Stealth 2s
            uro.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 2, false, false)); // Speed III
            spawnCloudParticles(world, uro);
            
            // Face target
            uro.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
            
            // Turning to face the target is done after the teleport, so it uses the new position.
            uro.getPersistentData().m_128405_("uro_combo_step", 2);
            uro.getPersistentData().m_128405_("uro_combo_timer", 0);
        } else {
            cancelCombo(uro); // Teleport failed (wall?)
        }
    }

    private static void executeComboStep2(LevelAccessor world, LivingEntity uro, LivingEntity target, int timer) {
        // Drop Downwards
        if (timer < 5) {
            // For timers 1 to 4, vertical speed is fixed at -0.2 and horizontal speed is kept as
            // it is, giving a steady downward drift.
            uro.m_20334_(uro.m_20184_().f_82479_, -0.2, uro.m_20184_().f_82481_); // Frame 1-5: Drop
        } else {
            // End of setup.
            if (uro.m_21023_(MobEffects.f_19609_)) uro.m_21195_(MobEffects.f_19609_);
            
            // Trigger Ice Jump Breaker (Targeted Dive)
            uro.getPersistentData().m_128347_("skill", 3816);
            // The dive sets 3816 with a 15-tick cooldown. The particle and sound mark the moment
            // the step changes.
            applyTechniqueCooldown(uro, 15);
            
            if (world instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123813_, uro.m_20185_(), uro.m_20186_(), uro.m_20189_(), 1, 0, 0, 0, 0);
            }
            world.m_5594_(null, uro.m_20183_(), SoundEvents.f_12313_, SoundSource.HOSTILE, 1.5f, 1.2f);

            uro.getPersistentData().m_128405_("uro_combo_step", 3);
            uro.getPersistentData().m_128405_("uro_combo_timer", 0);
        }
    }

    /**
     * Timers 1 to 9 wait. On timer 10 the finisher fires once, and the combo then ends in the same
     * call.
     */
    private static void executeComboStep3(LevelAccessor world, LivingEntity uro, LivingEntity target, int timer, double dist) {
        // Wait 10 ticks before the finishing hit
        if (timer < 10) return;

        // Within 5 blocks, the finisher sets 3817 with a 30-tick cooldown. Farther away it calls
        // the shared attack calculation.
        if (dist < 5.0) {
             // Smash 'em if they are still here
             uro.getPersistentData().m_128347_("skill", 3817);
             applyTechniqueCooldown(uro, 30);
        } else {
             // Basic Ice Breaker Attack
             CalculateAttackProcedure.execute(world, uro);
        }

        world.m_5594_(null, uro.m_20183_(), SoundEvents.f_12316_, SoundSource.HOSTILE, 1.5f, 0.8f);
        // Finishing clears the combo keys and zeroes the attack counter. Normal combat then
        // resumes and needs a full count before the next attack.
        finishCombo(uro);
    }

    /**
     * All four combo keys are removed, so the flag check in executeComboUpdate fails from then on.
     * Invisibility is removed whatever gave it. The attack counter is not touched here.
     */
    private static void cancelCombo(LivingEntity uro) {
        uro.getPersistentData().m_128473_("uro_combo_active");
        uro.getPersistentData().m_128473_("uro_combo_step");
        uro.getPersistentData().m_128473_("uro_combo_timer");
        uro.getPersistentData().m_128473_("uro_combo_target_uuid");
        
        if (uro.m_21023_(MobEffects.f_19609_)) uro.m_21195_(MobEffects.f_19609_);
    }

    private static void finishCombo(LivingEntity uro) {
        // finishCombo differs from cancelCombo only by zeroing cnt_x. A cancelled combo keeps
        // whatever count was reached before it began.
        cancelCombo(uro);
        uro.getPersistentData().m_128347_("cnt_x", 0.0);
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // SNIPER / IDLE MODE (REPOSITIONING)
    // ═══════════════════════════════════════════════════════════════════════════
    private static void executeIdleMode(LevelAccessor world, LivingEntity uro, boolean isDomainActive) {
        // Zeroing the counter here means each new target starts the attack count from nothing.
        uro.getPersistentData().m_128347_("cnt_x", 0.0);

        // Idle mode removes invisibility on every tick, including invisibility left from a combo
        // that was cut short by losing the target.
        if (uro.m_21023_(MobEffects.f_19609_))
            uro.m_21195_(MobEffects.f_19609_);

        if (isDomainActive) {
            // INSIDE DOMAIN: Stay near center
            if (uro.getPersistentData().m_128441_("DomainCenterX")) {
                double centerX = uro.getPersistentData().m_128459_("DomainCenterX");
                double centerY = uro.getPersistentData().m_128459_("DomainCenterY");
                double centerZ = uro.getPersistentData().m_128459_("DomainCenterZ");

                // The bob uses sin(tick × 0.035), which repeats about every 180 ticks and swings
                // the aim point 2 blocks above and below the centre.
                double time = uro.f_19797_ * 0.05;
                double desiredY = centerY + Math.sin(time * 0.7) * 2.0;

                // The vector to the aim point is normalised before scaling, so the push is 0.1 per
                // tick whatever the distance.
                Vec3 moveVec = new Vec3(centerX, desiredY, centerZ)
                        .m_82546_(uro.m_20182_()).m_82541_().m_82490_(0.1);
                uro.m_20256_(uro.m_20184_().m_82549_(moveVec));
            }
        } else {
            // OUTSIDE DOMAIN: Idle movement (Hovering)
            if (LogicStartPassiveProcedure.execute(uro)) {
                AIActiveFlyingProcedure.execute(world, uro);
                // Slow falling is added afresh on every idle tick that passes the passive check.
                // Under 20 blocks above ground, levitation is added too, so low hovering rises.
                uro.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 20, 0, false, false));
                if (GetHeightFromGroundProcedure.execute(world, uro) < 20) {
                    uro.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 15, 0, false, false));
                }

                // Random idle drift
                if (uro.f_19797_ % 80 == 0) {
                    // Every 80 ticks a random horizontal nudge of up to 0.1 on each axis is added
                    // to the velocity.
                    double driftX = (RANDOM.nextDouble() - 0.5) * 0.2;
                    double driftZ = (RANDOM.nextDouble() - 0.5) * 0.2;
                    uro.m_20256_(uro.m_20184_().m_82520_(driftX, 0, driftZ));
                }
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // MOVEMENT HELPERS
    // ═══════════════════════════════════════════════════════════════════════════

    private static void performStealthMovement(LivingEntity uro, LivingEntity target, double dist) {
        // Optimal Altitude: 8 blocks above the target's feet.
        // This ensures LOS but keeps ground melee out.
        double optimalHeight = target.m_20186_() + 8.0;
        // The aim height is 8 blocks above the target's feet. Heights within 2 blocks of that aim
        // at it directly.
        double currentHeight = uro.m_20186_();

        // Circular orbit around target with altitude adjustment
        double time = uro.f_19797_ * 0.1;
        // At tick × 0.1 the orbit angle completes a circle about every 63 ticks, on an 8-block
        // ring around the target.
        double radius = 8.0; // Keep a decent sniping distance

        double desiredX = target.m_20185_() + Math.cos(time) * radius;
        double desiredZ = target.m_20189_() + Math.sin(time) * radius;

        // Adjust height instantly if too low
        double desiredY = optimalHeight;
        // Outside the ±2 band, the aim point is set just 0.5 above or below the current height, so
        // the normalised push tilts only slightly up or down. Example: target feet at y 64 gives
        // an aim of 72, so an entity at y 68 (below 70) aims at y 68.5.
        if (currentHeight < optimalHeight - 2) {
            desiredY = currentHeight + 0.5; // Force rise
        } else if (currentHeight > optimalHeight + 2) {
            desiredY = currentHeight - 0.5; // Force drop
        }

        // If trailing too far, move in
        if (dist > 15.0) {
            // When farther than 15 blocks, the aim moves from the ring point to straight over the
            // target so the gap closes first.
            desiredX = target.m_20185_();
            desiredZ = target.m_20189_();
        }

        Vec3 desiredPos = new Vec3(desiredX, desiredY, desiredZ);
        // The push is a fixed 0.2 along the normalised direction, added to the current velocity
        // each tick.
        Vec3 moveVec = desiredPos.m_82546_(uro.m_20182_()).m_82541_().m_82490_(0.2);
        uro.m_20256_(uro.m_20184_().m_82549_(moveVec));

        uro.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
    }

    /**
     * Without a stored centre this does nothing, leaving the entity with no movement on domain
     * combat ticks.
     */
    private static void performDomainMovement(LivingEntity uro, LivingEntity target) {
        if (!uro.getPersistentData().m_128441_("DomainCenterX"))
            return;

        double centerX = uro.getPersistentData().m_128459_("DomainCenterX");
        double centerY = uro.getPersistentData().m_128459_("DomainCenterY");
        double centerZ = uro.getPersistentData().m_128459_("DomainCenterZ");

        // The ring radius swings between 3.5 and 6.5, and the height between 1.5 and 4.5 above the
        // target's feet, on slower sine waves than the orbit angle.
        double time = uro.f_19797_ * 0.12;
        double radius = 5.0 + Math.sin(time * 0.5) * 1.5;

        // Orbital strafing behind/around the target instead of stacking under them.
        double offsetX = Math.cos(time) * radius;
        double offsetZ = Math.sin(time) * radius;
        double height = 3.0 + Math.sin(time * 0.7) * 1.5;

        double targetX = target.m_20185_() + offsetX;
        double targetY = target.m_20186_() + height;
        double targetZ = target.m_20189_() + offsetZ;

        // If drifting out of domain bounds, force pull to the desired position.
        double dx = targetX - centerX;
        double dy = targetY - centerY;
        double dz = targetZ - centerZ;
        // 169 is 13 squared. Example: centre (0, 70, 0) and an aim point of (12, 66, 8) give 144 +
        // 16 + 64 = 224, which is more than 169. The same ring offsets are then used around the
        // centre instead of around the target.
        double distSq = dx * dx + dy * dy + dz * dz;
        // Domain spherical radius is 15, so allow up to 13 blocks from center.
        if (distSq > 169.0) {
            targetX = centerX + offsetX;
            targetY = centerY + height;
            targetZ = centerZ + offsetZ;
        }

        Vec3 desiredPos = new Vec3(targetX, targetY, targetZ);
        // The push here is 0.18 per tick, slightly weaker than the 0.2 used outside the domain.
        Vec3 moveVec = desiredPos.m_82546_(uro.m_20182_()).m_82541_().m_82490_(0.18);
        uro.m_20256_(uro.m_20184_().m_82549_(moveVec));

        uro.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
    }

    private static void executeDomainConstrainedTeleport(LevelAccessor world, LivingEntity uro, LivingEntity target) {
        // With no stored centre, this falls back to the unconstrained teleport away from the
        // target.
        if (!uro.getPersistentData().m_128441_("DomainCenterX")) {
            executeEmergencyTeleport(world, uro, target);
            return;
        }

        double centerX = uro.getPersistentData().m_128459_("DomainCenterX");
        double centerY = uro.getPersistentData().m_128459_("DomainCenterY");
        double centerZ = uro.getPersistentData().m_128459_("DomainCenterZ");

        // The radius is drawn evenly from 0 up to 10, so spots near the centre are picked as often
        // as spots near the edge. The vertical offset lies within ±2.
        double maxRadius = 10.0;
        double angle = RANDOM.nextDouble() * Math.PI * 2;
        double radius = RANDOM.nextDouble() * maxRadius;
        double heightOffset = (RANDOM.nextDouble() - 0.5) * 4.0;

        double newX = centerX + Math.cos(angle) * radius;
        // Never more than 2 blocks below the domain center.
        double newY = Math.max(centerY + heightOffset, centerY - 2.0);
        double newZ = centerZ + Math.sin(angle) * radius;

        // If the spot is blocked, the entity simply stays where it is this tick, with no retry.
        if (isSafeTeleportLocation(world, newX, newY, newZ)) {
            uro.m_6034_(newX, newY, newZ);
            spawnCloudParticles(world, uro);
        }
    }

    private static void executeEmergencyTeleport(LevelAccessor world, LivingEntity uro, LivingEntity target) {
        // The particles are sent before the move, so they mark the spot being left.
        spawnCloudParticles(world, uro);
        double newX, newY, newZ;

        if (target != null) {
            // The entity lands on the far side of the target, away from where it now stands.
            // Example: entity at (4, 64, 0), target at (0, 64, 0), a range roll of 10 and a height
            // roll of 7 give (10, 71, 0).
            Vec3 awayFromTarget = uro.m_20182_().m_82546_(target.m_20182_()).m_82541_();
            double teleportDistance = 8.0 + RANDOM.nextDouble() * 4.0;
            Vec3 newPos = target.m_20182_()
                    .m_82549_(awayFromTarget.m_82490_(teleportDistance))
                    .m_82520_(0, 6.0 + RANDOM.nextDouble() * 3.0, 0);
            newX = newPos.f_82479_;
            newY = newPos.f_82480_;
            newZ = newPos.f_82481_;
        } else {
            newX = uro.m_20185_() + (RANDOM.nextDouble() - 0.5) * 10;
            newY = uro.m_20186_() + 6.0;
            newZ = uro.m_20189_() + (RANDOM.nextDouble() - 0.5) * 10;
        }

        // Only when both blocks are air is the entity moved and given an upward velocity of 0.3.
        // Otherwise nothing changes apart from the particles already sent.
        if (isSafeTeleportLocation(world, newX, newY, newZ)) {
            uro.m_6034_(newX, newY, newZ);
            uro.m_20334_(0, 0.3, 0);
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // DOMAIN MANAGEMENT
    // ═══════════════════════════════════════════════════════════════════════════

    private static boolean canUseDomain(LevelAccessor world, LivingEntity uro) {
        // This returns false while the domain effect is on. Otherwise the answer comes from the
        // shared domain check at the entity's position.
        if (uro.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()))
            return false;
        // Use mod's standard domain check
        return LogicConfilmDomainProcedure.execute(world, uro.m_20185_(), uro.m_20186_(), uro.m_20189_(), uro);
    }

    private static void activateDomainExpansion(LevelAccessor world, LivingEntity uro) {
        // Skill ID 3820 for Domain Expansion (Sky Domain)
        uro.getPersistentData().m_128347_("skill", 3820);
        // Opening the domain sets "skill" 3820 and a 30-tick cooldown. The domain effect itself is
        // not added here.
        applyTechniqueCooldown(uro, 30);

        world.m_5594_(null, uro.m_20183_(), SoundEvents.f_11871_, SoundSource.HOSTILE, 2.0f,
                0.7f);

        // Reveal Uro
        if (uro.m_21023_(MobEffects.f_19609_))
            uro.m_21195_(MobEffects.f_19609_);

        if (world instanceof ServerLevel serverLevel) {
            // Large sky expansion
            for (int i = 0; i < 40; i++) {
                // Forty particles are placed 9 degrees apart on a 12-block ring around the entity,
                // one block above its feet.
                double angle = (i / 40.0) * Math.PI * 2;
                double radius = 12.0;
                double x = uro.m_20185_() + Math.cos(angle) * radius;
                double z = uro.m_20189_() + Math.sin(angle) * radius;
                serverLevel.m_8767_(ParticleTypes.f_123810_, x, uro.m_20186_() + 1, z, 1, 0, 0.5, 0, 0.08);
            }
        }
    }

    /**
     * The flag and all three centre keys are removed together. Every centre reader checks
     * DomainCenterX first and then bails out.
     */
    private static void clearDomainData(LivingEntity uro) {
        uro.getPersistentData().m_128473_("UroDomainActive");
        uro.getPersistentData().m_128473_("DomainCenterX");
        uro.getPersistentData().m_128473_("DomainCenterY");
        uro.getPersistentData().m_128473_("DomainCenterZ");
    }

    private static void enforceDomainContainment(LivingEntity uro) {
        if (!uro.getPersistentData().m_128441_("DomainCenterX"))
            return;

        double centerX = uro.getPersistentData().m_128459_("DomainCenterX");
        double centerY = uro.getPersistentData().m_128459_("DomainCenterY");
        double centerZ = uro.getPersistentData().m_128459_("DomainCenterZ");

        double dx = uro.m_20185_() - centerX;
        double dy = uro.m_20186_() - centerY;
        double dz = uro.m_20189_() - centerZ;
        // Squared distances are compared to spare a square root. 289 is 17 squared and 225 is 15
        // squared.
        double distSq = dx * dx + dy * dy + dz * dz;

        // Teleport back if > 17 blocks
        if (distSq > 289) { 
            // Beyond 17 blocks the entity is snapped to 2 blocks above the centre and its velocity
            // is zeroed, and the soft push is skipped.
            uro.m_6034_(centerX, centerY + 2.0, centerZ);
            uro.m_20334_(0.0D, 0.0D, 0.0D);
            return;
        }

        // Soft boundary push ~15 blocks
        if (distSq > 225) { 
            Vec3 toCenter = new Vec3(centerX - uro.m_20185_(), centerY - uro.m_20186_(),
                    centerZ - uro.m_20189_()).m_82541_();
            // Between 15 and 17 blocks, 1.5 along the unit vector toward the centre is added to
            // the velocity every tick. Example: at 16 blocks the squared distance is 256, so the
            // push applies.
            uro.m_20334_(uro.m_20184_().f_82479_ + toCenter.f_82479_ * 1.5,
                    uro.m_20184_().f_82480_ + toCenter.f_82480_ * 1.5,
                    uro.m_20184_().f_82481_ + toCenter.f_82481_ * 1.5);

            // Boundary particles are sent only on every fifth tick, to mark the push without
            // spamming.
            if (uro.f_19797_ % 5 == 0 && uro.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123810_, uro.m_20185_(),
                        uro.m_20186_() + 1, uro.m_20189_(), 3, 0.3, 0.3, 0.3, 0.02);
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // ELITE BUFFS & SPATIAL DEFLECTION
    // ═══════════════════════════════════════════════════════════════════════════

    private static void applyEliteSorcererBuffs(LivingEntity uro) {
        // Each effect is added only when absent, with amplifier 1 giving Regeneration II and
        // amplifier 2 giving Speed III, each for 220 ticks.
        int duration = 220;
        if (!uro.m_21023_(MobEffects.f_19605_)) {
            uro.m_7292_(new MobEffectInstance(MobEffects.f_19605_, duration, 1, false, false));
        }
        if (!uro.m_21023_(MobEffects.f_19596_)) {
            uro.m_7292_(new MobEffectInstance(MobEffects.f_19596_, duration, 2, false, false));
        }
    }

    private static void handleSpatialDeflectionField(LevelAccessor world, LivingEntity uro) {
        // The box is the entity's bounding box grown by 6.5 blocks on every side. It is searched
        // for projectiles of any kind.
        AABB defenseZone = uro.m_20191_().m_82400_(6.5);
        List<Projectile> projectiles = world.m_45976_(Projectile.class, defenseZone);
        for (Projectile p : projectiles) {
            // Only projectiles fired by other living entities
            if (p.m_19749_() != uro && p.m_19749_() instanceof LivingEntity) {
                // Swing the projectile sideways and upwards around Uro
                Vec3 toUro = uro.m_20182_().m_82546_(p.m_20182_()).m_82541_();
                Vec3 motion = p.m_20184_();
                // The tangent (-z, 0, x) of the horizontal direction to the entity is
                // perpendicular to it. A projectile due west of the entity, with a direction of
                // (1, 0, 0), gets the tangent (0, 0, 1).
                Vec3 tangent = new Vec3(-toUro.f_82481_, 0.0, toUro.f_82479_).m_82541_();
                double bend = 0.6 + RANDOM.nextDouble() * 0.4;
                // Example: speed 1 along (1, 0, 0), a bend of 0.8 and the tangent above give (0,
                // 0, 0.8) + (-0.45, 0.6, 0), which is (-0.45, 0.6, 0.8). Normalising that and
                // scaling by 1.18 gives about (-0.48, 0.65, 0.86), and the lift below raises y to
                // about 0.83. The projectile leaves 18% faster and turned sideways and up.
                Vec3 newMotion = tangent.m_82490_(motion.m_82553_() * bend)
                        .m_82549_(new Vec3(motion.f_82479_ * -0.45, 0.6, motion.f_82481_ * -0.45)).m_82541_()
                        .m_82490_(motion.m_82553_() * 1.18);
                newMotion = newMotion.m_82520_(0.0, 0.18, 0.0);
                p.m_20256_(newMotion);

                if (world instanceof ServerLevel serverLevel) {
                    // The midpoint between the projectile and the entity is where the extra
                    // particles, the terrain shards and the sound are placed.
                    Vec3 mid = p.m_20182_().m_82549_(uro.m_20182_()).m_82490_(0.5);
                    serverLevel.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_(), p.m_20189_(), 3, 0.18,
                            0.18, 0.18, 0.04);
                    serverLevel.m_8767_(ParticleTypes.f_123810_, mid.f_82479_, mid.f_82480_ + 0.4, mid.f_82481_, 4, 0.3,
                            0.3, 0.3, 0.025);
                    serverLevel.m_8767_(ParticleTypes.f_123760_, p.m_20185_(), p.m_20186_(), p.m_20189_(), 2, 0.12,
                            0.12, 0.12, 0.06);
                    // Any exception from gathering shards, playing the sound or adding the warp
                    // effect is caught here. The projectile's new motion and the particles already
                    // sent still stand.
                    try {
                        // Tear up terrain shards that orbit the deflection point
                        Vec3 lensPos = mid;
                        // Terrain is gathered within 2.2 blocks of the midpoint, and each shard
                        // returned is set to orbit that same point.
                        List<BlockPhysicsEntity> shards = GravityTerrainTearHelper.gatherTerrainClusters(serverLevel,
                                lensPos, 2.2, lensPos, 1, 3);
                        for (BlockPhysicsEntity shard : shards) {
                            // Each shard gets an orbit radius from 0.7 to 1.6 and a spin from -6
                            // to 6 on each axis.
                            shard.setTightOrbit(lensPos, 0.7 + RANDOM.nextDouble() * 0.9, 0.09);
                            shard.setRotationSpeed((RANDOM.nextFloat() - 0.5F) * 12.0F,
                                    (RANDOM.nextFloat() - 0.5F) * 12.0F, (RANDOM.nextFloat() - 0.5F) * 12.0F);
                            shard.setDebrisMode(22, 0);
                            shard.setRestoreOnExpiry(true);
                        }
                        // One sound is played for each deflected projectile, at the block
                        // containing the midpoint.
                        serverLevel.m_5594_(null, BlockPos.m_274446_(mid), SoundEvents.f_144243_, SoundSource.PLAYERS,
                                0.7F, 1.6F);
                        try {
                            // Sky warp on Uro and nearby players
                            if (ModEffects.SKY_WARP.get() != null) {
                                // The entity and every player in a box 22 blocks around it get 22
                                // ticks of the warp effect. If the entity is itself a player, it
                                // is skipped in the loop after getting the effect above.
                                uro.m_7292_(new MobEffectInstance(ModEffects.SKY_WARP.get(), 22, 0, false,
                                        false));
                                AABB warpBox = uro.m_20191_().m_82400_(22.0);
                                for (Player pl : serverLevel.m_45976_(Player.class, warpBox)) {
                                    if (pl == uro) {
                                        continue;
                                    }
                                    pl.m_7292_(new MobEffectInstance(ModEffects.SKY_WARP.get(), 22, 0,
                                            false, false));
                                }
                            }
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // UTILITY METHODS
    // ═══════════════════════════════════════════════════════════════════════════

    private static void cleanupSkyPlatforms(LevelAccessor world, LivingEntity uro) {
        if (world instanceof ServerLevel serverLevel) {
            // The game time is the clock each "platform_" entry is compared against. Entries older
            // than 180 ticks expire.
            long currentTime = serverLevel.m_46467_();
            // Expired keys are collected and removed after the loop rather than inside it, because
            // the loop walks the tag's own key set.
            List<String> keysToRemove = new ArrayList<>();

            for (String key : uro.getPersistentData().m_128431_()) {
                if (key.startsWith("platform_")) {
                    long platformTime = uro.getPersistentData().m_128454_(key);
                    if (currentTime - platformTime > 180) { // 9 seconds
                        try {
                            // The substring from index 9 drops the 9-character "platform_" prefix.
                            // The rest is read as a packed block position.
                            long posLong = Long.parseLong(key.substring(9));
                            BlockPos pos = BlockPos.m_122022_(posLong);
                            // The block is cleared only if it is still Blocks.f_50126_, so a block
                            // that was replaced in the meantime is left alone. Flag 3 updates
                            // neighbours and sends the change to clients.
                            if (serverLevel.m_8055_(pos).m_60734_() == Blocks.f_50126_) {
                                serverLevel.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                                serverLevel.m_8767_(ParticleTypes.f_123796_, pos.m_123341_() + 0.5,
                                        pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 8, 0.25, 0.25, 0.25, 0.04);
                            }
                        } catch (NumberFormatException e) {
                        }
                        // The key is dropped even when parsing failed or the block no longer
                        // matched, so each expired entry is checked only once.
                        keysToRemove.add(key);
                    }
                }
            }

            for (String key : keysToRemove) {
                uro.getPersistentData().m_128473_(key);
            }
        }
    }

    /**
     * Example: 30 ticks gives COOLDOWN_TIME for 30 ticks and CURSED_TECHNIQUE for 45. Combat reads
     * only COOLDOWN_TIME, to hold back the next attack.
     */
    private static void applyTechniqueCooldown(LivingEntity uro, int ticks) {
        uro.m_7292_(
                new MobEffectInstance(
                        JujutsucraftModMobEffects.COOLDOWN_TIME.get(),
                        ticks, 0, false, false));
        uro.m_7292_(new MobEffectInstance(
                JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), ticks + 15, 0, false,
                false));
    }

    private static void spawnCloudParticles(LevelAccessor world, LivingEntity entity) {
        // Two bursts, of 12 and 8 particles, are sent one block above the entity's feet, and only
        // on a server level.
        if (world instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123759_, entity.m_20185_(),
                    entity.m_20186_() + 1, entity.m_20189_(), 12, 0.4, 0.4, 0.4, 0.08);
            serverLevel.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(),
                    entity.m_20186_() + 1, entity.m_20189_(), 8, 0.25, 0.25, 0.25, 0.04);
        }
    }

    private static boolean isSafeTeleportLocation(LevelAccessor world, double x, double y, double z) {
        // The coordinates are floored to a block, so y 70.4 checks the blocks at 70 and 71. Both
        // must be air, and the block underneath is not checked.
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockPos above = pos.m_7494_();
        return world.m_8055_(pos).m_60795_() && world.m_8055_(above).m_60795_();
    }

    // ══════════════════════════════════════════════════════════════════════
    // CONSTANTS
    // ══════════════════════════════════════════════════════════════════════

    // 技能编号
    private static final double SKILL_DOMAIN_EXPANSION = 3820.0;
    private static final double SKILL_THIN_ICE_BREAKER = 3810.0;
    private static final double SKILL_ICE_SPEED_BREAKER = 3815.0;
    private static final double SKILL_ICE_JUMP_BREAKER = 3816.0;
    private static final double SKILL_ICE_BREAKER_COMBO = 3817.0;
    private static final double SKILL_GREAT_SKY_PULL = 3819.0;

    // 连击管理
    private static final String COMBO_ACTIVE_KEY = "uro_combo_active";
    private static final String COMBO_STEP_KEY = "uro_combo_step";
    private static final String COMBO_TIMER_KEY = "uro_combo_timer";
    private static final String COMBO_TARGET_KEY = "uro_combo_target_uuid";

    // 领域管理
    private static final String DOMAIN_ACTIVE_KEY = "UroDomainActive";
    private static final String DOMAIN_CENTER_X = "DomainCenterX";
    private static final String DOMAIN_CENTER_Y = "DomainCenterY";
    private static final String DOMAIN_CENTER_Z = "DomainCenterZ";
    private static final double DOMAIN_RADIUS = 15.0;

    // 随机数生成器
    private static final Random RANDOM = new Random();
}
