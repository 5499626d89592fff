/*
 * Runs one tick of an enhanced hollow-purple cast for a caster entity, counting ticks in the
 * caster's persistent data so that repeated calls advance the cast through fixed phases. The first
 * tick spawns a red and a blue orb beside the caster, and the next seventeen ticks swing them
 * inward toward the look direction. After that, each tick either pins the orbs and raises a charge
 * level while PRESS_Z is true, or fuses them once into a PURPLE entity sized by that charge. Orb
 * UUIDs stored on the caster let the helpers find the orbs again on later ticks, and a cleanup
 * tick resets all counters so the next cast starts from tick one.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.UUID;
import java.util.function.Consumer;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Enhanced Hollow Purple ("purple_enh").
 *
 * Tick 1      : a RED orb and a BLUE orb are spawned on the caster's sides.
 * Ticks 2–18  : the orbs are drawn toward each other in front of the caster.
 * Tick 19+    : while PRESS_Z is held the orbs stay in place and the charge
 *               level (cnt6) rises; otherwise red + blue are fused and a
 *               PURPLE entity is spawned at their midpoint.
 * Tick 41     : leftover orbs are discarded and all counters are reset.
 */
public class HollowPurpleEnhancedProcedure {

    /**
     * Starting angle in degrees between each orb and the caster's forward direction; red sits at
     * plus this angle, blue at minus it.
     */
    private static final double ANGLE_START = 40.0;
    /**
     * Final angle each orb reaches at the end of the approach and keeps while charging; at 4
     * degrees and pitch 0 the orbs stand about 4·sin(4°) ≈ 0.28 blocks apart, against about 2.57
     * at the start.
     */
    private static final double ANGLE_MIN = 4.0;
    /**
     * Horizontal distance of each orb from the caster before scaling by cos(pitch); moveOrbPair
     * repeats the same 2.0 as a literal.
     */
    private static final double ORB_DIST = 2.0;
    /**
     * Divisor turning cnt1 into approach progress: cnt1 = 2 gives 1/17 and cnt1 = 18 gives exactly
     * 1.
     */
    private static final int APPROACH_TICKS = 17;
    /**
     * Orb health is BASE_HP plus HP_PER_STR per amplifier level of the effect checked in
     * spawnOrbPair; amplifier 1 gives 40 + 20 = 60.
     */
    private static final double BASE_HP = 40.0;
    private static final double HP_PER_STR = 20.0;

    //  MAIN HANDLER
    // ══════════════════════════════════════════════════════════════════
    //
    //  Variable map (all in entity.getPersistentData()):
    //    cnt1                     – hold tick counter  (1 = just started)
    //    cnt2                     – 0 : still charging red/blue
    //                               1 : orbs merged, PURPLE spawned
    //    cnt5                     – sub-counter within the current charge level
    //    cnt6                     – PURPLE charge level
    //    purple_enh_merged        – boolean : orbs have been fused into PURPLE
    //    purple_enh_purple        – boolean : this entity IS an enhanced PURPLE
    //    purple_enh_red           – UUID string of the RED orb entity
    //    purple_enh_blue          – UUID string of the BLUE orb entity
    //    purple_enh_role          – "purple_enh_orb_red" | "purple_enh_orb_blue"  (on orb entities)

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        // A null caster gets no cooldown, no counter increment and no orbs.
        if (entity == null)
            return;
 
        // ── Cooldown status effect ──────────────────────────────────────
        if (entity instanceof LivingEntity _lv && !_lv.m_9236_().m_5776_()) {
            // Reapplied on every tick of the cast, server side only, with the duration read from
            // COOLDOWN_TICKS, which is 0 when that key was never written.
            _lv.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(),
                    (int) entity.getPersistentData().m_128459_("COOLDOWN_TICKS"), 0, false, false));
        }
 
        // ── NPC look-at ───────────────────────────────────────────────
        if (entity instanceof Mob _entity) {
            // Only mobs with a target are turned; players keep their own view.
            LivingEntity _ent = _entity.m_5448_();
            if (_ent != null) {
                // Offsets from the caster's feet to the target's mid-height, so the caster aims at
                // the target's body rather than its feet.
                double l0 = _ent.m_20185_() - entity.m_20185_();
                double l2 = _ent.m_20186_() + _ent.m_20206_() * 0.5 - entity.m_20186_();
                double l1 = _ent.m_20189_() - entity.m_20189_();
                double l3 = Math.sqrt(l0 * l0 + l1 * l1);
                // Subtracting 90 converts the atan2 angle to the entity yaw convention: a target
                // straight ahead at dx = 0, dz = 5 gives atan2(5, 0) = 90°, so yaw 0.
                float yawDeg = (float) Math.toDegrees(Math.atan2(l1, l0)) - 90.0F;
                // Negated so a target above gives a negative pitch; with l2 = 1 and l3 = 5 the
                // pitch is about −11.3°.
                float pitchDeg = (float) -Math.toDegrees(Math.atan2(l2, l3));
                entity.m_146922_(yawDeg);
                entity.m_146926_(pitchDeg);
            }
        }
 
        // ── Sync look direction into persistent vectors ───────────────
        entity.getPersistentData().m_128347_("x_power", entity.m_20154_().f_82479_ * 3.0);
        entity.getPersistentData().m_128347_("y_power", entity.m_20154_().f_82480_ * 3.0);
        entity.getPersistentData().m_128347_("z_power", entity.m_20154_().f_82481_ * 3.0);
 
        // cnt1 is incremented first, so a fresh cast, whose cnt1 reads 0, sees 1 on its first
        // call.
        entity.getPersistentData().m_128347_("cnt1", entity.getPersistentData().m_128459_("cnt1") + 1.0);
        // This local copy keeps the value from the start of the tick even when the hold branch
        // later rewrites the stored cnt1 to 19.
        double cnt1 = entity.getPersistentData().m_128459_("cnt1");
 
        // ══ Tick 1 : spawn both orbs ═════════════════════════════════
        if (cnt1 == 1.0) {
            // Spawning happens only on this tick; later ticks find the orbs through the stored
            // UUID strings.
            spawnOrbPair(world, entity);
 
            // Non-players get a short effect with amplifier 9 while the orbs appear.
            if (!(entity instanceof Player)) {
                if (entity instanceof LivingEntity _lv2 && !_lv2.m_9236_().m_5776_())
                    _lv2.m_7292_(new MobEffectInstance(
                            MobEffects.f_19597_, 15, 9, false, false));
            }
            // Returning here skips the approach, hold and cleanup blocks for this tick.
            return;
        }
 
        // ══ Tick 2–18 : orbit animation + position lerp ═════════════
        if (cnt1 <= 18.0) {
            // Animation value 20 is set only when the caster has the ANIMATION_1 attribute;
            // PlayAnimationProcedure is called either way.
            if (entity instanceof LivingEntity _lv && _lv.m_21204_().m_22146_(
                    JujutsucraftModAttributes.ANIMATION_1.get()) != null)
                _lv.m_21204_().m_22146_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(20.0);
            PlayAnimationProcedure.execute(world, entity);
 
            // With cnt1 = 10, progress = 9/17 ≈ 0.53, easeOut gives about 0.78, and the angle is
            // 40 − 36·0.78 ≈ 12°.
            double progress = (cnt1 - 1.0) / APPROACH_TICKS;
            // easeOut makes the orbs close fast at first and slow near the end; by cnt1 = 18
            // progress is 1 and the angle is exactly ANGLE_MIN.
            double angle = lerp(ANGLE_START, ANGLE_MIN, easeOut(progress));
            // cnt6 is normally 0 during the approach, so the orbs keep size 1.0 here.
            double cnt6Now = entity.getPersistentData().m_128459_("cnt6");
            moveOrbPair(world, entity, angle, cnt6Now);
            sparksBetweenOrbs(world, entity);
 
            // Sounds only on ticks 5, 10 and 15 of this range, with pitch rising as progress does:
            // at cnt1 = 10 the pitch is 0.8 + 0.53·0.8 ≈ 1.22.
            if ((int) cnt1 % 5 == 0 && world instanceof Level _level && !_level.m_5776_())
                _level.m_5594_(null, BlockPos.m_274561_(x, y, z),
                        SoundEvents.f_11737_, SoundSource.NEUTRAL, 0.6f, 0.8f + (float) progress * 0.8f);
            // Returning keeps the hold and cleanup blocks from running during the approach.
            return;
        }
 
        // ══ Tick 19+ : hold / merge / charge ════════════════════════
        if (cnt1 >= 19.0 && entity.getPersistentData().m_128459_("cnt2") == 0.0) {
 
            // ── AI press-Z trigger ────────────────────────────────────
            if (entity instanceof Mob _entity) {
                // Only mobs with a target decide PRESS_Z here; for players the stored PRESS_Z
                // value is used as it stands.
                LivingEntity _ent = _entity.m_5448_();
                if (_ent != null) {
                    // Cleared first, so the mob holds only if every following check allows it this
                    // tick.
                    entity.getPersistentData().m_128379_("PRESS_Z", false);
                    // The mob holds the charge only when its target is more than 12 blocks away.
                    if (getDistanceToNearestEnemy(world, entity) > 12.0) {
                        boolean enemyCharging = _ent.getPersistentData().m_128459_("skill") != 0.0;
                        boolean enemyAttacking = _ent.getPersistentData().m_128471_("attack");
                        boolean enemyHit = _ent.getPersistentData().m_128459_("Damage") != 0.0;
                        // Holding is skipped when the target has a nonzero skill value and is
                        // attacking or has a nonzero Damage value, and also when the target is the
                        // caster itself.
                        if (!(enemyCharging && (enemyAttacking || enemyHit)) && _ent != entity) {
                            entity.getPersistentData().m_128379_("PRESS_Z", true);
                        }
                    }
                    // A caster with the NEUTRALIZATION effect cannot hold the charge.
                    if (entity instanceof LivingEntity _lvEnt
                            && _lvEnt.m_21023_(JujutsucraftModMobEffects.NEUTRALIZATION.get()))
                        entity.getPersistentData().m_128379_("PRESS_Z", false);
                    // Once charge level 6 is reached a mob stops holding, which leads to the merge
                    // on this same tick.
                    if (entity.getPersistentData().m_128459_("cnt6") >= 6.0)
                        entity.getPersistentData().m_128379_("PRESS_Z", false);
                }
            }
 
            // Despite its name, true here means keep holding; false leads to triggerMerge.
            boolean fuse = entity.getPersistentData().m_128471_("PRESS_Z");
 
            // While held, the stored cnt1 is set to 19 so the next call reads 20, which keeps the
            // cast in this branch and never lets it reach the cleanup at 41.
            if (fuse) {
                // ── Pin orbs to the keep positions ────────────────────
                entity.getPersistentData().m_128347_("cnt1", 19.0);
                // The current charge level sets orb size: 1.0 + cnt6·0.6, so level 4 gives 3.4.
                double cnt6Now = entity.getPersistentData().m_128459_("cnt6");
                moveOrbPair(world, entity, ANGLE_MIN, cnt6Now);
 
                // ── Slow non-player casters while charging ────────────
                if (!(entity instanceof Player)) {
                    // Held non-player casters get a short effect with amplifier 5, renewed each
                    // tick while they hold.
                    if (entity instanceof LivingEntity _lv2 && !_lv2.m_9236_().m_5776_())
                        _lv2.m_7292_(new MobEffectInstance(
                                MobEffects.f_19597_, 9, 5, false, false));
                }
 
                sparksBetweenOrbs(world, entity);
                chargingVFX(world, entity);
 
                // ── Charge progression (cnt5 / cnt6) ──────────────────
                if (entity.getPersistentData().m_128459_("cnt6") < 4.0) {
                    // cnt5 counts held ticks within a level; it passes 20 on its 21st increment,
                    // so each level takes 21 ticks and level 4 arrives after 84 held ticks.
                    entity.getPersistentData().m_128347_("cnt5",
                            entity.getPersistentData().m_128459_("cnt5") + 1.0);
                    if (entity.getPersistentData().m_128459_("cnt5") > 20.0) {
                        entity.getPersistentData().m_128347_("cnt5", 0.0);
                        entity.getPersistentData().m_128347_("cnt6",
                                entity.getPersistentData().m_128459_("cnt6") + 1.0);
 
                        // Players are shown a chant line built from translation key
                        // chant.jujutsucraft.purple plus the rounded level, so level 2 reads key
                        // purple2.
                        if (entity instanceof Player _player && !_player.m_9236_().m_5776_()) {
                            double c6 = entity.getPersistentData().m_128459_("cnt6");
                            _player.m_5661_(
                                    Component.m_237113_("\u00a7l\"" + Component.m_237115_(
                                            "chant.jujutsucraft.purple" + Math.round(c6)).getString() + "\""), false);
                        }
 
                        if (entity instanceof Player _player) {
                            // The current PlayerCursePowerChange is read, with defaults when the
                            // capability is absent, and 50 is subtracted per level gained.
                            double newPower = _player.getCapability(
                                    JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                                    .orElse(new JujutsucraftModVariables.PlayerVariables()).PlayerCursePowerChange
                                    - 50.0;
                            _player
                                    .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                                    .ifPresent(capability -> {
                                        // Written and synced only when the capability is present;
                                        // if it is absent the computed value is dropped.
                                        capability.PlayerCursePowerChange = newPower;
                                        capability.syncPlayerVariables(entity);
                                    });
                        }
                    }
                }
 
                // ── Charge level 4 reached → explosion burst ──────────
                if (entity.getPersistentData().m_128459_("cnt6") >= 4.0
                        && entity.getPersistentData().m_128459_("cnt6") < 6.0) {
                    // Jumping straight from 4 to 6 fires this burst once, because the range 4 to
                    // below 6 no longer matches, and stops level gains, since they need cnt6 below
                    // 4.
                    entity.getPersistentData().m_128347_("cnt6", 6.0);
                    // Strength 0 with interaction NONE gives the explosion effect at the caster's
                    // feet without breaking blocks.
                    if (world instanceof Level _level && !_level.m_5776_())
                        _level.m_254849_(null, x, y, z, 0.0F, Level.ExplosionInteraction.NONE);
                    if (world instanceof ServerLevel _level)
                        _level.m_8767_(ParticleTypes.f_123797_, x, y, z, 20, 0.5, 0.5, 0.5, 1.5);
                    if (world instanceof Level _level && !_level.m_5776_())
                        _level.m_5594_(null, BlockPos.m_274561_(x, y, z),
                                SoundEvents.f_11739_, SoundSource.NEUTRAL, 1.5f, 0.8f);
                }
 
            } else {
                // Reached on the first tick of this phase where PRESS_Z is false; triggerMerge
                // sets cnt2 to 1 so this phase is not entered again in the same cast.
                triggerMerge(world, x, y, z, entity);
            }
        }
 
        // ══ After merge: preparation animation ════════════════════════
        if (cnt1 > 20.0 && entity.getPersistentData().m_128459_("cnt2") != 0.0) {
            // Runs only once cnt2 is nonzero and the tick's cnt1 is above 20; a merge at cnt1 = 19
            // leaves tick 20 without this animation, then ticks 21 to 40 play value 107.
            if (entity instanceof LivingEntity _lv && _lv.m_21204_().m_22146_(
                    JujutsucraftModAttributes.ANIMATION_1.get()) != null)
                _lv.m_21204_().m_22146_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(107.0);
            PlayAnimationProcedure.execute(world, entity);
            // Non-player casters get amplifier 20 of the same effect during the post-merge ticks.
            if (!(entity instanceof Player)) {
                if (entity instanceof LivingEntity _lv2 && !_lv2.m_9236_().m_5776_())
                    _lv2.m_7292_(new MobEffectInstance(
                            MobEffects.f_19597_, 9, 20, false, false));
            }
        }

        // Fires at cnt1 = 41; while held, cnt1 never gets here because it is reset to 19 each
        // tick.
        if (cnt1 > 40.0) {
            // ── Cleanup: orbs gone, reset all counters ────────────────
            discardOrb(world, entity.getPersistentData().m_128461_("purple_enh_red"));
            discardOrb(world, entity.getPersistentData().m_128461_("purple_enh_blue"));
 
            // Zeroing the counters lets the next call start again at tick 1 with a fresh orb pair.
            entity.getPersistentData().m_128347_("cnt1", 0.0);
            entity.getPersistentData().m_128347_("cnt2", 0.0);
            entity.getPersistentData().m_128347_("cnt5", 0.0);
            entity.getPersistentData().m_128347_("cnt6", 0.0);
 
            // Clearing the merged flag lets triggerMerge run again on the next cast.
            entity.getPersistentData().m_128379_("purple_enh_merged", false);
            // Empty UUID strings make getOrb return null without attempting a parse.
            entity.getPersistentData().m_128359_("purple_enh_red", "");
            entity.getPersistentData().m_128359_("purple_enh_blue", "");
            // skill is cleared as the cast finishes.
            entity.getPersistentData().m_128347_("skill", 0.0);
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  SPAWN ORB PAIR
    //  Spawn RED + BLUE orb entities on the player's right/left sides.
    //  Each orb is marked with purple_enh_* NBT tags.
    // ══════════════════════════════════════════════════════════════════

    private static void spawnOrbPair(LevelAccessor world, Entity caster) {
        // Orbs are spawned only on a server level; elsewhere the caster stores no UUIDs and the
        // later orb helpers find nothing.
        if (!(world instanceof ServerLevel _level))
            return;
 
        // _lvl is the effect's amplifier, so amplifier 0 adds nothing and amplifier 2 gives 40 +
        // 2·20 = 80 health.
        int _lvl = 0;
        if (caster instanceof LivingEntity _lE && _lE.m_21023_(MobEffects.f_19600_))
            _lvl = _lE.m_21124_(MobEffects.f_19600_).m_19564_();
        double HP = BASE_HP + _lvl * HP_PER_STR;
 
        // ── Direction vectors ─────────────────────────────────────────
        double yaw = Math.toRadians(caster.m_146908_() + 90.0);
        double pitch = Math.toRadians(caster.m_146909_());
        double yOff = -1;
        // Both orbs share this height, three quarters of the caster's height shifted by
        // −2·sin(pitch); a pitch of 30° lowers them by 1 block.
        double orbY = caster.m_20186_() + caster.m_20206_() * 0.75 + Math.sin(pitch) * yOff * ORB_DIST;
 
        // ── RED orb (right) ───────────────────────────────────────────
        double ang = Math.toRadians(ANGLE_START);
        // With yaw 0 and pitch 0 the red orb lands at forward angle 130°: x offset 2·cos130° ≈
        // −1.29 and z offset 2·sin130° ≈ 1.53.
        double rX = caster.m_20185_() + Math.cos(yaw + ang) * Math.cos(pitch) * ORB_DIST;
        double rZ = caster.m_20189_() + Math.sin(yaw + ang) * Math.cos(pitch) * ORB_DIST;
        Entity red = spawnOrb(_level, (EntityType<?>) JujutsucraftModEntities.RED.get(), caster, rX, orbY, rZ, HP);
        // If spawning fails, no UUID is stored and the later red-side helpers find nothing.
        if (red != null) {
            markEnhancedOrb(red, caster, "purple_enh_orb_red");
            // The UUID string stored here is how every later tick finds this orb.
            caster.getPersistentData().m_128359_("purple_enh_red", red.m_20149_());
        }
 
        // ── BLUE orb (left) ───────────────────────────────────────────
        double bX = caster.m_20185_() + Math.cos(yaw - ang) * Math.cos(pitch) * ORB_DIST;
        double bZ = caster.m_20189_() + Math.sin(yaw - ang) * Math.cos(pitch) * ORB_DIST;
        Entity blue = spawnOrb(_level, (EntityType<?>) JujutsucraftModEntities.BLUE.get(), caster, bX, orbY, bZ, HP);
        if (blue != null) {
            markEnhancedOrb(blue, caster, "purple_enh_orb_blue");
            caster.getPersistentData().m_128359_("purple_enh_blue", blue.m_20149_());
        }
 
        // Same server check as the start of the method, which has already returned on any
        // non-server level.
        if (world instanceof ServerLevel _lv7)
            _lv7.m_8767_(ParticleTypes.f_123747_,
                    caster.m_20185_(), caster.m_20186_() + caster.m_20206_() * 0.75, caster.m_20189_(),
                    2, 0.5, 0.2, 0.5, 0.0);
 
        if (world instanceof Level _level2 && !_level2.m_5776_())
            _level2.m_5594_(null,
                    BlockPos.m_274561_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_()),
                    SoundEvents.f_11736_, SoundSource.NEUTRAL, 1.5f, 1.8f);
    }
 
    /** Spawns one orb entity facing along the caster's rotation. */
    private static Entity spawnOrb(ServerLevel level, EntityType<?> type, Entity caster,
            double ox, double oy, double oz, double HP) {
        // The orb is created at the rounded block position, and the call's result is checked for
        // null before anything is set on it.
        Entity orb = ((EntityType) type).m_262451_(
                level, null, (Consumer) null, BlockPos.m_274561_(ox, oy, oz), MobSpawnType.MOB_SUMMONED, false, false);
        if (orb == null)
            return null;
        // Body, head and old-rotation fields are all copied from the caster's rotation so every
        // rotation field of the orb agrees.
        orb.m_146922_(caster.m_146908_());
        orb.m_146926_(caster.m_146909_());
        orb.m_5618_(orb.m_146908_());
        orb.m_5616_(orb.m_146908_());
        orb.f_19859_ = orb.m_146908_();
        orb.f_19860_ = orb.m_146909_();
        if (orb instanceof LivingEntity _ent) {
            _ent.f_20884_ = _ent.m_146908_();
            _ent.f_20886_ = _ent.m_146908_();
            // The attribute is set to HP only when the orb has it; current health is set to HP
            // either way.
            if (_ent.m_21204_().m_22171_(Attributes.f_22276_))
                _ent.m_21051_(Attributes.f_22276_).m_22100_(HP);
            _ent.m_21153_((float) HP);
        }
        // No gravity and zero velocity keep the orb where it was placed until moveOrbPair
        // repositions it.
        orb.m_20242_(true);
        orb.m_20256_(Vec3.f_82478_);
        SetRangedAmmoProcedure.execute(
                caster,
                orb
        );
        // Written after SetRangedAmmoProcedure has run, so 0 is the value the orb keeps.
        orb.getPersistentData().m_128347_("NameRanged_ranged", 0.0);
        // The orb is handed to the level only after its rotation, health and tags are set.
        level.m_7967_(orb);
        return orb;
    }
 
    /** Writes the purple_enh_* NBT tags onto a freshly spawned orb. */
    private static void markEnhancedOrb(Entity orb, Entity caster, String role) {
        // role is one of the two purple_enh_orb_* strings, and purple_enh_owner holds the caster's
        // UUID string.
        CompoundTag nbt = orb.getPersistentData();
        nbt.m_128379_("purple_enh_orb", true);
        nbt.m_128359_("purple_enh_role", role);
        nbt.m_128359_("purple_enh_owner", caster.m_20149_());
        nbt.m_128347_("NameRanged_ranged", 0.0);
        nbt.m_128379_("flag_purple", false);
        nbt.m_128379_("flag_start", false);
    }
 
    // ══════════════════════════════════════════════════════════════════
    //  MOVE ORB PAIR
    //  Reposition both orbs around the caster during the orbit phase.
    // ══════════════════════════════════════════════════════════════════

    private static void moveOrbPair(LevelAccessor world, Entity caster, double angleDeg, double cnt6) {
        // Does nothing off the server, so orb positions change only where the orbs were spawned.
        if (!(world instanceof ServerLevel _level))
            return;
 
        double yaw = Math.toRadians(caster.m_146908_() + 90.0);
        double pitch = Math.toRadians(caster.m_146909_());
        // Same height formula as spawnOrbPair, with the literals −1.0 and 2.0 standing where yOff
        // and ORB_DIST are used there.
        double orbY = caster.m_20186_() + caster.m_20206_() * 0.75 + Math.sin(pitch) * -1.0 * 2.0;
 
        double ang = Math.toRadians(angleDeg);
        // With cnt6 = 6, reached after the charge burst, the orbs grow to 1.0 + 6·0.6 = 4.6.
        double orbSize = 1.0 + cnt6 * 0.6;
 
        // RED side
        Entity red = getOrb(_level, caster.getPersistentData().m_128461_("purple_enh_red"));
        if (red != null) {
            double rX = caster.m_20185_() + Math.cos(yaw + ang) * Math.cos(pitch) * 2.0;
            double rZ = caster.m_20189_() + Math.sin(yaw + ang) * Math.cos(pitch) * 2.0;
            // Placed each tick from the caster's current position, yaw and pitch, so the orbs
            // follow the caster's turning.
            red.m_6021_(rX, orbY, rZ);
            // Velocity, gravity and the three tags are rewritten each tick to the values
            // markEnhancedOrb set at spawn.
            red.m_20256_(Vec3.f_82478_);
            red.m_20242_(true);
            red.getPersistentData().m_128347_("NameRanged_ranged", 0.0);
            red.getPersistentData().m_128379_("flag_purple", false);
            red.getPersistentData().m_128379_("flag_start", false);
            setSize(red, orbSize);
        }
 
        // BLUE side
        Entity blue = getOrb(_level, caster.getPersistentData().m_128461_("purple_enh_blue"));
        if (blue != null) {
            double bX = caster.m_20185_() + Math.cos(yaw - ang) * Math.cos(pitch) * 2.0;
            double bZ = caster.m_20189_() + Math.sin(yaw - ang) * Math.cos(pitch) * 2.0;
            blue.m_6021_(bX, orbY, bZ);
            blue.m_20256_(Vec3.f_82478_);
            blue.m_20242_(true);
            blue.getPersistentData().m_128347_("NameRanged_ranged", 0.0);
            blue.getPersistentData().m_128379_("flag_purple", false);
            blue.getPersistentData().m_128379_("flag_start", false);
            setSize(blue, orbSize);
        }
    }
 
    // ══════════════════════════════════════════════════════════════════
    //  TRIGGER MERGE
    //  Fuse red + blue: burst effects at their midpoint, discard both
    //  orbs and spawn PURPLE there (only once per cast).
    // ══════════════════════════════════════════════════════════════════
 
    private static void triggerMerge(LevelAccessor world, double cx, double cy, double cz, Entity caster) {
        // The merged flag limits PURPLE to one spawn per cast; it is cleared only by the cleanup
        // in execute.
        if (caster.getPersistentData().m_128471_("purple_enh_merged"))
            return;
        // Off the server neither the flag nor cnt2 is set, so later calls try to merge again.
        if (!(world instanceof ServerLevel _level))
            return;
 
        caster.getPersistentData().m_128379_("purple_enh_merged", true);
        // Setting cnt2 ends the hold phase and starts the post-merge animation block in execute.
        caster.getPersistentData().m_128347_("cnt2", 1.0);
 
        // ── Midpoint of both orbs for the burst ───────────────────────
        Entity red = getOrb(_level, caster.getPersistentData().m_128461_("purple_enh_red"));
        Entity blue = getOrb(_level, caster.getPersistentData().m_128461_("purple_enh_blue"));
 
        // Fallback burst point when either orb is missing: the x, y, z passed to execute, raised
        // by three quarters of the caster's height.
        double mx = cx;
        double my = cy + caster.m_20206_() * 0.75;
        double mz = cz;
        if (red != null && blue != null) {
            // With red at x = −0.14 and blue at x = 0.14 the midpoint x is 0.
            mx = (red.m_20185_() + blue.m_20185_()) / 2.0;
            my = (red.m_20186_() + blue.m_20186_()) / 2.0;
            mz = (red.m_20189_() + blue.m_20189_()) / 2.0;
        }
 
        // ── Burst VFX + SFX ───────────────────────────────────────────
        _level.m_8767_(ParticleTypes.f_123747_, mx, my, mz, 5, 0, 0, 0, 0);
        _level.m_8767_(ParticleTypes.f_123812_, mx, my, mz, 1, 0, 0, 0, 0);
        _level.m_8767_(ParticleTypes.f_123808_, mx, my, mz, 60, 1.5, 1.5, 1.5, 1.0);
        _level.m_8767_(ParticleTypes.f_123797_, mx, my, mz, 40, 1.0, 1.0, 1.0, 0.8);
        _level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(),
                mx, my, mz, 30, 1.0, 1.0, 1.0, 2.0);
 
        // Always true here, since only a ServerLevel reaches this point.
        if (!_level.m_5776_()) {
            _level.m_5594_(null, BlockPos.m_274561_(mx, my, mz),
                    SoundEvents.f_12090_, SoundSource.HOSTILE, 3.0f, 0.8f);
            _level.m_5594_(null, BlockPos.m_274561_(mx, my, mz),
                    SoundEvents.f_11913_, SoundSource.HOSTILE, 2.0f, 1.5f);
        }
 
        // ── Discard raw orb entities ───────────────────────────────────
        if (red != null)
            red.m_146870_();
        if (blue != null)
            blue.m_146870_();
 
        // ── Spawn PURPLE at midpoint ───────────────────────────────────
        int _lvl = 0;
        if (caster instanceof LivingEntity _lE && _lE.m_21023_(MobEffects.f_19600_))
            _lvl = _lE.m_21124_(MobEffects.f_19600_).m_19564_();
 
        // At this point cnt6 is 0 to 3 or 6, because level 4 is raised to 6 on the tick it is
        // reached.
        double cnt6 = caster.getPersistentData().m_128459_("cnt6");
        // PURPLE's health is 400 plus 40 per amplifier level: amplifier 1 gives 440.
        double HP = 400.0 + _lvl * 40.0;
        Entity purple = ((EntityType) JujutsucraftModEntities.PURPLE.get()).m_262451_(
                _level, null, (Consumer) null,
                BlockPos.m_274561_(mx, my, mz), MobSpawnType.MOB_SUMMONED, false, false);
 
        if (purple != null) {
            purple.m_146922_(caster.m_146908_());
            purple.m_146926_(caster.m_146909_());
            purple.m_5618_(purple.m_146908_());
            purple.m_5616_(purple.m_146908_());
            purple.f_19859_ = purple.m_146908_();
            purple.f_19860_ = purple.m_146909_();
            if (purple instanceof LivingEntity _ent) {
                _ent.f_20884_ = _ent.m_146908_();
                _ent.f_20886_ = _ent.m_146908_();
                if (_ent.m_21204_().m_22171_(Attributes.f_22276_))
                    _ent.m_21051_(Attributes.f_22276_).m_22100_(HP);
                _ent.m_21153_((float) HP);
            }
            SetRangedAmmoProcedure.execute(
                    caster,
                    purple
            );
            // Passing on the caster's stored look vector, scaled by three, sets the direction and
            // strength PURPLE receives.
            purple.getPersistentData().m_128347_("x_power", caster.getPersistentData().m_128459_("x_power"));
            purple.getPersistentData().m_128347_("y_power", caster.getPersistentData().m_128459_("y_power"));
            purple.getPersistentData().m_128347_("z_power", caster.getPersistentData().m_128459_("z_power"));
            purple.getPersistentData().m_128347_("cnt6", cnt6);
            // Charge level 6 gives 8·(0.5 + 3) = 28; below 4 the gentler slope applies, so level 0
            // gives 4 and level 3 gives 8.8.
            if (cnt6 >= 4) {
                setSize(purple, 8.0 * (0.5 + cnt6 * 0.5));
            } else {
                setSize(purple, 8.0 * (0.5 + cnt6 * 0.2));
            }
            // This tag marks the spawned PURPLE as enhanced.
            purple.getPersistentData().m_128379_("purple_enh_purple", true);
            _level.m_7967_(purple);
        }
    }
 
    // ══════════════════════════════════════════════════════════════════
    //  SPARKS BETWEEN ORBS
    //  Draw a line of particles between the two orb positions, and
    //  sprinkle thunder particles at the midpoint every third tick.
    // ══════════════════════════════════════════════════════════════════

    private static void sparksBetweenOrbs(LevelAccessor world, Entity caster) {
        // Only runs on a server level, where the orbs can be looked up.
        if (!(world instanceof ServerLevel _level))
            return;
 
        Entity red = getOrb(_level, caster.getPersistentData().m_128461_("purple_enh_red"));
        Entity blue = getOrb(_level, caster.getPersistentData().m_128461_("purple_enh_blue"));
 
        // With either orb missing, neither the line nor the midpoint particles appear.
        if (red == null || blue == null)
            return;
 
        Vec3 rPos = red.m_20182_();
        Vec3 bPos = blue.m_20182_();
        int steps = 7;
 
        // i runs from 1 to 6, so the particles sit at sevenths between the orbs and leave out both
        // endpoints.
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            // Each point is shifted by up to ±0.1 on each axis so the line flickers.
            double px = lerp(rPos.f_82479_, bPos.f_82479_, t) + (Math.random() - 0.5) * 0.2;
            double py = lerp(rPos.f_82480_, bPos.f_82480_, t) + (Math.random() - 0.5) * 0.2;
            double pz = lerp(rPos.f_82481_, bPos.f_82481_, t) + (Math.random() - 0.5) * 0.2;
            _level.m_8767_(ParticleTypes.f_123808_, px, py, pz, 1, 0, 0, 0, 0);
        }
 
        // Reads the stored cnt1, so the midpoint thunder appears on ticks 3, 6, 9 and so on.
        if ((int) caster.getPersistentData().m_128459_("cnt1") % 3 == 0) {
            double cx = (rPos.f_82479_ + bPos.f_82479_) / 2.0;
            double cy = (rPos.f_82480_ + bPos.f_82480_) / 2.0;
            double cz = (rPos.f_82481_ + bPos.f_82481_) / 2.0;
            _level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(),
                    cx, cy, cz, 3, 0.15, 0.15, 0.15, 1.0);
        }
    }
 
    // ══════════════════════════════════════════════════════════════════
    //  CHARGING VFX
    // ══════════════════════════════════════════════════════════════════

    private static void chargingVFX(LevelAccessor world, Entity caster) {
        if (!(world instanceof ServerLevel _level))
            return;
        // Particle counts grow with the charge level.
        double cnt6 = caster.getPersistentData().m_128459_("cnt6");
 
        Entity red = getOrb(_level, caster.getPersistentData().m_128461_("purple_enh_red"));
        Entity blue = getOrb(_level, caster.getPersistentData().m_128461_("purple_enh_blue"));
 
        // Each orb is handled the same way, and a missing one is skipped.
        for (Entity orb : new Entity[] { red, blue }) {
            if (orb == null)
                continue;
            double ox = orb.m_20185_(), oy = orb.m_20186_(), oz = orb.m_20189_();
            // Level 0 gives 2 thunder and 4 of the second type; level 6 gives 8 and 16.
            _level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(),
                    ox, oy, oz, (int) (2 + cnt6), 0.3, 0.3, 0.3, 1.5);
            _level.m_8767_(ParticleTypes.f_123797_, ox, oy, oz, (int) (4 + cnt6 * 2), 0.25, 0.25, 0.25,
                    0.0);
            // From level 4 up, each orb has a 15% chance per tick of getting one of this particle;
            // otherwise the count is 0.
            _level.m_8767_(ParticleTypes.f_123747_, ox, oy, oz, cnt6 >= 4 && Math.random() < 0.15 ? 1 : 0,
                    0, 0, 0, 0);
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  HELPERS
    // ══════════════════════════════════════════════════════════════════

    private static Entity getOrb(ServerLevel world, String uuidStr) {
        // Null or empty strings, such as the ones written by the cleanup, return null without
        // parsing.
        if (uuidStr == null || uuidStr.isEmpty())
            return null;
        try {
            // UUID.fromString throws on a malformed string; the catch turns that, or any other
            // exception from the lookup, into null.
            return world.m_8791_(UUID.fromString(uuidStr));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing or unparsable UUID leaves nothing to remove.
     */
    private static void discardOrb(LevelAccessor world, String uuidStr) {
        if (!(world instanceof ServerLevel _level))
            return;
        Entity orb = getOrb(_level, uuidStr);
        if (orb != null)
            orb.m_146870_();
    }
 
    /**
     * Non-living entities are left unchanged; for living ones SIZE is set only when present, and
     * m_6210_ is called either way.
     */
    private static void setSize(Entity ent, double size) {
        if (ent instanceof LivingEntity _ent) {
            if (_ent.m_21204_().m_22171_(JujutsucraftModAttributes.SIZE.get()))
                _ent.m_21051_(JujutsucraftModAttributes.SIZE.get()).m_22100_(size);
            _ent.m_6210_();
        }
    }

    /**
     * Measures distance to the mob's current target, with Double.MAX_VALUE when the entity is not
     * a mob or has no target.
     */
    private static double getDistanceToNearestEnemy(LevelAccessor world, Entity entity) {
        if (entity instanceof Mob _mob && _mob.m_5448_() != null)
            return _mob.m_20270_(_mob.m_5448_());
        return Double.MAX_VALUE;
    }

    /**
     * t is clamped to [0, 1], so lerp(40, 4, 1.2) still returns 4.
     */
    private static double lerp(double a, double b, double t) {
        return a + (b - a) * Math.max(0, Math.min(1, t));
    }
 
    /**
     * Quadratic ease-out: t = 0.5 gives 0.75 and t = 1 gives 1.
     */
    private static double easeOut(double t) {
        return 1.0 - Math.pow(1.0 - t, 2);
    }
 
}
