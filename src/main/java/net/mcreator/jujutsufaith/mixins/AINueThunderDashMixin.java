/*
 * Replaces or augments each call to AINueProcedure.execute for a Nue mob, running before the
 * original body. It first runs AIActiveProcedure and FollowEntityProcedure, then picks a path from
 * the stored 'skill' value and the 'Giant' flag: the thunder beam for non-giants, one of two
 * attack procedures, or a counter-driven chooser that writes the next 'skill'. The beam and attack
 * paths cancel the original body. The chooser path ends with a vertical motion adjustment and then
 * falls through, so the original still runs afterwards. Persistent NBT keys (skill, cnt_target,
 * cnt_x, cnt_x2, COOLDOWN_TICKS) carry state from one call to the next.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AIActiveProcedure;
import net.mcreator.jujutsucraft.procedures.AINueProcedure;
import net.mcreator.jujutsucraft.procedures.AttackNue2Procedure;
import net.mcreator.jujutsucraft.procedures.AttackNueProcedure;
import net.mcreator.jujutsucraft.procedures.FollowEntityProcedure;
import net.mcreator.jujutsucraft.procedures.GetHeightFromGroundProcedure;
import net.mcreator.jujutsucraft.procedures.ResetCounterProcedure;
import net.mcreator.jujutsufaith.procedures.NueThunderBeamProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AINueProcedure.class, remap = false)
public class AINueThunderDashMixin {
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void enhanceNue(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // Returning without ci.cancel() lets the original procedure run unchanged for a null
        // entity or one failing m_6084_.
        if (entity == null || !entity.m_6084_()) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        // skill is read before AIActiveProcedure and FollowEntityProcedure run, so the branches
        // below use the value from entry even if those calls write a new one.
        double skill = data.m_128459_("skill");
        AIActiveProcedure.execute(world, x, y, z, entity);
        FollowEntityProcedure.execute(world, entity);
        boolean isGiant = data.m_128471_("Giant");
        // Exactly 4.0, or any value from 4.1 up to but not including 5.0, counts as the thunder
        // beam state; a value such as 4.05 falls through. Giants never take this path.
        if (!isGiant && (skill == 4.0 || skill >= 4.1 && skill < 5.0)) {
            NueThunderBeamProcedure.execute(world, entity);
            ci.cancel();
            return;
        }
        // Example: a non-giant with Strength 4 gets round(5 + 2) = 7; a giant with Strength 0 gets
        // 9.
        double NUM1 = Math.round((double) (isGiant ? 9 : 5) + data.m_128459_("Strength") * 0.5);
        double attackDamage = 0.0;
        if (entity instanceof LivingEntity le && le.m_21051_(Attributes.f_22281_) != null) {
            attackDamage = le.m_21051_(Attributes.f_22281_).m_22115_();
        }
        // NUM2 is capped at 3. Example: NUM1 7 with attackDamage 0 gives floor(1.75) = 1; with
        // attackDamage 2 it gives (7 + 6) / 4 = 3.25, capped to 3.
        double NUM2 = Math.round(Math.floor(Math.min((NUM1 + attackDamage * 3.0) / 4.0, 3.0)));
        if (entity instanceof LivingEntity living) {
            // Applied with infinite duration only when missing, so a later change to Strength does
            // not update the amplifier while the effect is present.
            if (!living.m_21023_(MobEffects.f_19600_)) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19600_, Integer.MAX_VALUE, (int) NUM1, false, false));
            }
            int resistanceLevel = living.m_21023_(MobEffects.f_19606_) ? living.m_21124_(MobEffects.f_19606_).m_19564_() : 0;
            // A missing f_19606_ effect counts as level 0; an existing one at or above NUM2 is
            // left alone.
            if ((double) resistanceLevel < NUM2) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, Integer.MAX_VALUE, (int) NUM2, false, false));
            }
        }
        // Skills 1 and 2 run their attack procedure and cancel the original body on every call
        // while the value stays set.
        if (skill == 1.0) {
            AttackNueProcedure.execute(world, x, y, z, entity);
            ci.cancel();
            return;
        }
        if (skill == 2.0) {
            AttackNue2Procedure.execute(world, entity);
            ci.cancel();
            return;
        }
        LivingEntity currentTarget = entity instanceof Mob mob ? mob.m_5448_() : null;
        if (currentTarget != null && currentTarget.m_6084_()) {
            // cnt_target grows on every call with a live target; once it passes 6, each call also
            // increments cnt_x and clears cnt_x2.
            data.m_128347_("cnt_target", data.m_128459_("cnt_target") + 1.0);
            if (data.m_128459_("cnt_target") > 6.0) {
                data.m_128347_("cnt_x", data.m_128459_("cnt_x") + 1.0);
                data.m_128347_("cnt_x2", 0.0);
                // Because cnt_x is set to -60 after each choice, 71 more targeted calls pass
                // before it exceeds 10 again, and skill must also be back at 0.
                if (data.m_128459_("cnt_x") > 10.0 && skill == 0.0) {
                    boolean hasCombatCooldown = entity instanceof LivingEntity le1 && le1.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
                    if (!hasCombatCooldown) {
                        double rnd = Math.random();
                        if (!isGiant) {
                            // Non-giant split: 30% thunder beam (skill 4) with an 80 to 110 tick
                            // combat cooldown, also stored in COOLDOWN_TICKS; otherwise skill 1
                            // with 50 to 70 ticks. The (int) cast truncates, e.g. 80 + 0.5 * 30 =
                            // 95.
                            if (rnd < 0.3) {
                                double cooldown = 80.0 + Math.random() * 30.0;
                                data.m_128347_("COOLDOWN_TICKS", cooldown);
                                data.m_128347_("cnt_x", -60.0);
                                ResetCounterProcedure.execute(entity);
                                data.m_128347_("skill", 4.0);
                                if (entity instanceof LivingEntity le2) {
                                    le2.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), (int) cooldown, 0, false, false));
                                    le2.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false, false));
                                }
                            } else {
                                data.m_128347_("skill", 1.0);
                                data.m_128347_("cnt_x", -60.0);
                                ResetCounterProcedure.execute(entity);
                                double cooldown = 50.0 + Math.random() * 20.0;
                                if (entity instanceof LivingEntity le2) {
                                    le2.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), (int) cooldown, 0, false, false));
                                    le2.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false, false));
                                }
                            }
                        } else {
                            // Giants choose skill 1 or 2 with equal odds and get a fixed 150 tick
                            // combat cooldown.
                            if (rnd < 0.5) {
                                data.m_128347_("skill", 1.0);
                            } else {
                                data.m_128347_("skill", 2.0);
                            }
                            data.m_128347_("cnt_x", -60.0);
                            ResetCounterProcedure.execute(entity);
                            if (entity instanceof LivingEntity le2) {
                                le2.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), 150, 0, false, false));
                                le2.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false, false));
                            }
                        }
                    } else {
                        // While the combat cooldown effect is present, cnt_x restarts from 0, so
                        // the next attempt comes 11 targeted calls later.
                        data.m_128347_("cnt_x", 0.0);
                    }
                }
            }
        } else {
            // Without a live target, cnt_x is cleared and cnt_x2 counts idle calls; only giants
            // act on it, switching to skill 2 after more than 10 idle calls.
            data.m_128347_("cnt_x", 0.0);
            data.m_128347_("cnt_x2", data.m_128459_("cnt_x2") + 1.0);
            if (isGiant && data.m_128459_("cnt_x2") > 10.0 && skill == 0.0) {
                boolean hasCombatCooldown = entity instanceof LivingEntity le1 && le1.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
                if (!hasCombatCooldown) {
                    data.m_128347_("cnt_x", -60.0);
                    ResetCounterProcedure.execute(entity);
                    data.m_128347_("skill", 2.0);
                    if (entity instanceof LivingEntity le2) {
                        le2.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), 150, 0, false, false));
                        le2.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false, false));
                    }
                } else {
                    data.m_128347_("cnt_x2", 0.0);
                }
            }
        }
        // Keeps the mob between 4 and 8 of the value from GetHeightFromGroundProcedure: above 8
        // the Y component of the m_20184_ vector drops by 0.05 per call until it is at or below
        // -0.5; below 4 it rises by 0.025 per call until it reaches 0.25. X and Z are passed
        // through unchanged to m_20256_.
        double heightFromGround = GetHeightFromGroundProcedure.execute(world, entity);
        if (heightFromGround > 8.0) {
            if (entity.m_20184_().m_7098_() > -0.5) {
                entity.m_20256_(new Vec3(entity.m_20184_().m_7096_(), entity.m_20184_().m_7098_() - 0.05, entity.m_20184_().m_7094_()));
            }
        } else if (heightFromGround < 4.0 && entity.m_20184_().m_7098_() < 0.25) {
            entity.m_20256_(new Vec3(entity.m_20184_().m_7096_(), entity.m_20184_().m_7098_() + 0.025, entity.m_20184_().m_7094_()));
        }
    }
}
