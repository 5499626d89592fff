/*
 * Runs before the schoolday Gojo AI procedure and drives a three-step technique sequence for
 * living GojoSatoruEntity instances, keeping all of its state in the entity's persistent data.
 * From idle, when shouldStartCombo allows it, the sequence sets skill 206. After 100 more calls it
 * sets skill 207, and after another 100 calls it sets skill 215 and starts a 600-call cooldown.
 * The call that starts the sequence and every call while it runs cancel the original procedure.
 * Otherwise, and when a lost target resets the state to idle, the original AI runs as usual.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.entity.GojoSatoruEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AIGojoSchoolDaysProcedure;
import net.mcreator.jujutsucraft.procedures.LogicStartProcedure;
import net.mcreator.jujutsucraft.procedures.ResetCounterProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * GOJO AI ENHANCEMENT MIXIN
 * 
 * Injects into the NPC AI procedure to add:
 * 1. Blue-then-Red-then-Hollow-Purple combo (100 tick interval between steps)
 */
@Mixin(value = AIGojoSchoolDaysProcedure.class, remap = false)
public class GojoAIEnhancementMixin {

    // Combo state constants
    @Unique
    private static final String COMBO_STATE_KEY = "gojo_combo_state";
    /**
     * The timer counts calls since the last step. The cooldown drops by one per call and blocks a
     * new sequence while it is above 0.
     */
    @Unique
    private static final String COMBO_TIMER_KEY = "gojo_combo_timer";
    @Unique
    private static final String COMBO_COOLDOWN_KEY = "gojo_combo_cooldown";

    /**
     * Stored states are 0 for idle, 1 for waiting after Blue and 2 for waiting after Red. The
     * switch's default case treats any other stored value as idle.
     */
    @Unique
    private static final int COMBO_IDLE = 0;
    @Unique
    private static final int COMBO_BLUE_USED = 1;
    @Unique
    private static final int COMBO_RED_USED = 2;

    /**
     * Injects at HEAD of AIGojoSchoolDaysProcedure.execute
     * Handles the Blue, Red and Hollow Purple combo.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void enhancedGojoAI(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (!(entity instanceof GojoSatoruEntity)) {
            return;
        }

        // Binds the LivingEntity variable used below; the GojoSatoruEntity check above has already
        // filtered the type.
        if (!(entity instanceof LivingEntity gojo)) {
            return;
        }

        if (!gojo.m_6084_()) {
            return;
        }

        // Only Mob subclasses supply a target here. Otherwise target stays null, which ends any
        // running sequence at the check below.
        LivingEntity target = gojo instanceof Mob ? ((Mob) gojo).m_5448_() : null;

        // Missing keys read as 0, so a fresh entity starts idle with no timer and no cooldown.
        int comboState = gojo.getPersistentData().m_128451_(COMBO_STATE_KEY);
        int comboTimer = gojo.getPersistentData().m_128451_(COMBO_TIMER_KEY);
        int comboCooldown = gojo.getPersistentData().m_128451_(COMBO_COOLDOWN_KEY);

        // Decrement cooldown
        if (comboCooldown > 0) {
            // The local comboCooldown keeps the value from before the decrement, and the idle
            // branch tests that local value. For example, a stored 1 becomes 0, but this call
            // still sees 1 and does not start.
            gojo.getPersistentData().m_128405_(COMBO_COOLDOWN_KEY, comboCooldown - 1);
        }

        // Reset combo if target is gone
        if (comboState != COMBO_IDLE && (target == null || !target.m_6084_())) {
            // Returning without ci.cancel() lets the original AI run on this same call.
            gojo.getPersistentData().m_128405_(COMBO_STATE_KEY, COMBO_IDLE);
            gojo.getPersistentData().m_128405_(COMBO_TIMER_KEY, 0);
            return;
        }

        // State machine - Blue → Red → Hollow Purple
        switch (comboState) {
            case COMBO_BLUE_USED:
                comboTimer++;
                gojo.getPersistentData().m_128405_(COMBO_TIMER_KEY, comboTimer);
                // The timer reaches 100 on the 100th call after Blue, so Red fires then and the
                // timer restarts for the Purple wait.
                if (comboTimer >= 100) {
                    executeRed(world, x, y, z, gojo);
                    gojo.getPersistentData().m_128405_(COMBO_STATE_KEY, COMBO_RED_USED);
                    gojo.getPersistentData().m_128405_(COMBO_TIMER_KEY, 0);
                }
                // Skips the original AI on every waiting call, including the call that fires Red.
                ci.cancel();
                return;

            case COMBO_RED_USED:
                comboTimer++;
                gojo.getPersistentData().m_128405_(COMBO_TIMER_KEY, comboTimer);
                if (comboTimer >= 100) {
                    executeHollowPurple(world, x, y, z, gojo);
                    gojo.getPersistentData().m_128405_(COMBO_STATE_KEY, COMBO_IDLE);
                    gojo.getPersistentData().m_128405_(COMBO_TIMER_KEY, 0);
                    gojo.getPersistentData().m_128405_(COMBO_COOLDOWN_KEY, 600); // 30s cooldown
                }
                ci.cancel();
                return;

            case COMBO_IDLE:
            default:
                // When this test fails, control breaks out of the switch and the original AI runs
                // with nothing cancelled.
                if (comboCooldown <= 0 && shouldStartCombo(gojo)) {
                    executeBlue(world, x, y, z, gojo);
                    gojo.getPersistentData().m_128405_(COMBO_STATE_KEY, COMBO_BLUE_USED);
                    gojo.getPersistentData().m_128405_(COMBO_TIMER_KEY, 0);
                    ci.cancel();
                    return;
                }
                break;
        }
    }

    @Unique
    private static boolean shouldStartCombo(LivingEntity gojo) {
        // Both values are read as doubles. A start needs cnt_x above 10 and skill exactly 0: cnt_x
        // 11 with skill 0 passes, and cnt_x 10 does not.
        double cntX = gojo.getPersistentData().m_128459_("cnt_x");
        double currentSkill = gojo.getPersistentData().m_128459_("skill");

        if (cntX > 10 && currentSkill == 0) {
            // Either cooldown effect blocks a start, and LogicStartProcedure must also return
            // true.
            if (gojo.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME.get()))
                return false;
            if (gojo.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get()))
                return false;
            if (!LogicStartProcedure.execute(gojo))
                return false;
            return true;
        }
        return false;
    }

    @Unique
    private static void executeBlue(LevelAccessor world, double x, double y, double z, LivingEntity gojo) {
        // Each execute method writes its technique id to 'skill', zeroes cnt_x and applies effects
        // only on the server before resetting counters.
        gojo.getPersistentData().m_128347_("skill", 206);
        gojo.getPersistentData().m_128347_("cnt_x", 0);

        if (!gojo.m_9236_().m_5776_()) {
            // CURSED_TECHNIQUE gets Integer.MAX_VALUE ticks. COOLDOWN_TIME lasts 60 ticks here,
            // 150 for Red and 400 for Purple, and while it is active shouldStartCombo refuses to
            // start.
            gojo.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false,
                    false));
            gojo.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 60, 0, false, false));
        }

        ResetCounterProcedure.execute(gojo);
    }

    @Unique
    private static void executeRed(LevelAccessor world, double x, double y, double z, LivingEntity gojo) {
        gojo.getPersistentData().m_128347_("skill", 207);
        gojo.getPersistentData().m_128347_("cnt_x", 0);

        if (!gojo.m_9236_().m_5776_()) {
            gojo.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false,
                    false));
            gojo.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 150, 0, false, false));
        }

        ResetCounterProcedure.execute(gojo);
    }

    @Unique
    private static void executeHollowPurple(LevelAccessor world, double x, double y, double z, LivingEntity gojo) {
        gojo.getPersistentData().m_128347_("skill", 215);
        gojo.getPersistentData().m_128347_("cnt_x", 0);
        gojo.getPersistentData().m_128347_("cnt6", 5);

        if (!gojo.m_9236_().m_5776_()) {
            gojo.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false,
                    false));
            gojo.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 400, 0, false, false));
        }

        ResetCounterProcedure.execute(gojo);

        if (world instanceof ServerLevel sl) {
            // Plays at the AI call's x, y, z with volume 2 and pitch 0.5, and only when the world
            // is a ServerLevel.
            sl.m_6263_(null, x, y, z, SoundEvents.f_12090_, SoundSource.HOSTILE, 2, 0.5f);
        }
    }
}
