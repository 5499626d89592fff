/*
 * Adds a waffle dismantle chain and health-based buffs to the three Sukuna entity types by hooking
 * both ends of AISukunaProcedure.execute without cancelling it. The head hook counts down a
 * per-entity cooldown and keeps an active chain running through WaffleDismantleProcedure until
 * 'skill' reads 0 afterwards. Otherwise it may start a new chain at mid range. The return hook
 * heals and strengthens the entity in tiers set by the ratio of m_21223_ to m_21233_.
 */
package net.mcreator.jujutsufaith.mixins;

import java.util.Random;

import net.mcreator.jujutsucraft.entity.SukunaEntity;
import net.mcreator.jujutsucraft.entity.SukunaFushiguroEntity;
import net.mcreator.jujutsucraft.entity.SukunaPerfectEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AISukunaProcedure;
import net.mcreator.jujutsufaith.procedures.WaffleDismantleProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AISukunaProcedure.class, remap = false)
public class AISukunaMixin {

    @Inject(method = "execute", at = @At("HEAD"))
    private static void aiWaffleAttack(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (!(entity instanceof Mob mob)) {
            return;
        }
        if (!(entity instanceof SukunaEntity) && !(entity instanceof SukunaFushiguroEntity) && !(entity instanceof SukunaPerfectEntity)) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        double timer = data.m_128459_("jjf_waffle_cooldown");
        if (timer > 0) {
            // The stored cooldown drops by one per call, and timer mirrors the new value so the
            // start check below sees it in this same call.
            data.m_128347_("jjf_waffle_cooldown", timer - 1.0);
            timer -= 1.0;
        }
        boolean chainActive = data.m_128471_("jjf_waffle_active");
        if (chainActive) {
            // skill is forced to 999 before each step, so the chain ends only when
            // WaffleDismantleProcedure itself leaves 0 in skill.
            data.m_128347_("skill", 999.0);
            WaffleDismantleProcedure.execute(world, x, y, z, entity);
            if (data.m_128459_("skill") == 0.0) {
                data.m_128379_("jjf_waffle_active", false);
                data.m_128347_("cnt1", 0.0);
                data.m_128347_("cnt_x", 0.0);
                // The cooldown and technique effects are added only when m_5776_ is false for the
                // entity's level.
                if (entity instanceof LivingEntity le && !le.m_9236_().m_5776_()) {
                    le.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 80, 0, false, false));
                    le.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), 50, 0, false, false));
                    le.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false, false));
                }
            }
            // Returning here keeps a running chain from being re-rolled in the same call.
            return;
        }
        LivingEntity target = mob.m_5448_();
        if (target == null) {
            return;
        }
        double skill = data.m_128459_("skill");
        // A new chain needs skill 0, an expired cooldown and a target distance from 5 to 22, both
        // ends inclusive.
        if (skill == 0.0 && !(timer > 0)) {
            double distance = entity.m_20270_(target);
            if (distance < 5.0 || distance > 22.0) {
                return;
            }
            Random rng = new Random();
            // 1 in 40 chance per eligible call; on success the cooldown is set to 800 to 1499
            // calls and the first step runs at once.
            if (rng.nextInt(40) == 0) {
                data.m_128347_("jjf_waffle_cooldown", 800 + rng.nextInt(700));
                data.m_128379_("jjf_waffle_active", true);
                data.m_128347_("skill", 999.0);
                WaffleDismantleProcedure.execute(world, x, y, z, entity);
            }
        }
    }

    @Inject(method = "execute", at = @At("RETURN"))
    private static void buffSukuna(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (!(entity instanceof LivingEntity sukuna)) {
            return;
        }
        if (!(entity instanceof SukunaEntity) && !(entity instanceof SukunaFushiguroEntity) && !(entity instanceof SukunaPerfectEntity)) {
            return;
        }
        float hpPercent = sukuna.m_21223_() / sukuna.m_21233_();
        if (hpPercent <= 0.3f) {
            // At or below 0.3, m_5634_(2.0f) runs when f_19797_ is a multiple of 20 and
            // DEEP_CONCENTRATION is added when missing; above 0.3 m_5634_(1.0f) runs on multiples
            // of 40.
            if (sukuna.f_19797_ % 20 == 0) {
                sukuna.m_5634_(2.0f);
            }
            if (!sukuna.m_21023_(JujutsucraftModMobEffects.DEEP_CONCENTRATION.get())) {
                sukuna.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.DEEP_CONCENTRATION.get(), 200, 1, false, false));
            }
        } else if (sukuna.f_19797_ % 40 == 0) {
            sukuna.m_5634_(1.0f);
        }
        // Later thresholds overwrite earlier ones, so the lowest matching tier wins: 0.4 gives
        // amplifier 2, 0.2 gives 4, and above 0.75 it stays -1 and adds nothing. The 40 tick
        // effect is reapplied on each call.
        int bonusStrength = -1;
        if (hpPercent <= 0.75f) bonusStrength = 1;
        if (hpPercent <= 0.5f) bonusStrength = 2;
        if (hpPercent <= 0.25f) bonusStrength = 4;
        if (hpPercent <= 0.1f) bonusStrength = 6;
        if (bonusStrength >= 0) {
            sukuna.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 40, bonusStrength, false, false));
        }
    }
}
