/*
 * Replaces the Zenin Naoya/Naobito AI procedure: a Mixin hook at the head of its execute method
 * cancels the original body and runs this logic on every call instead. All state lives in the
 * entity's persistent data tag, including the awakening, domain and knife flags, the knife timer
 * and counters such as cnt_special, cnt_x, cnt_target and skill, some of which the called
 * jujutsucraft procedures also use. Each call tops up permanent effects, may trigger the one-time
 * awakening, runs AIActiveProcedure, updates the domain and knife state, and then either fights a
 * live target or falls back to idle. The order matters because later steps read flags and counters
 * written earlier in the same call.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.entity.ZeninNaobitoEntity;
import net.mcreator.jujutsucraft.entity.ZeninNaoyaEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AIActiveProcedure;
import net.mcreator.jujutsucraft.procedures.AIZeninNaoyaProcedure;
import net.mcreator.jujutsucraft.procedures.AnimationResetProcedure;
import net.mcreator.jujutsucraft.procedures.CalculateAttackProcedure;
import net.mcreator.jujutsucraft.procedures.EntityUseProjectionSorceryProcedure;
import net.mcreator.jujutsucraft.procedures.GetDistanceProcedure;
import net.mcreator.jujutsucraft.procedures.LogicConfilmDomainProcedure;
import net.mcreator.jujutsucraft.procedures.LogicStartProcedure;
import net.mcreator.jujutsucraft.procedures.ResetCounterProcedure;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 나오야/나오비토 AI 대체:
 * 1. 상시 버프 부여
 * 2. 체력 15% 미만 시 1회 각성
 * 3. 각성 상태에서 도메인 전개
 * 4. 도메인 활성 여부 기록
 * 5. AIActiveProcedure 호출로 원본 공통 AI 로직 유지
 * 6. 전투 상황에 따른 나이프 장착/해제
 */
@Mixin(value = AIZeninNaoyaProcedure.class, remap = false)
public class AdvancedNaoyaAI {

    /**
     * Persistent-data keys used by this class; the two awakening flags are only ever set together,
     * and no code here clears them, so the awakening happens at most once per entity.
     */
    private static final String AWAKENED = "naoya_awakened";
    private static final String AWAKENING_TRIGGERED = "naoya_awakening_triggered";
    /**
     * Only written here, never read for a decision: it is set while the domain effect is present
     * and removed on the first call after it ends.
     */
    private static final String DOMAIN_ACTIVE_KEY = "NaoyaDomainActive";
    private static final String KNIFE_EQUIPPED = "naoya_knife_equipped";
    /**
     * Counts calls made while a live target exists; it resets to 0 when the knife is equipped but
     * not when it is removed.
     */
    private static final String KNIFE_TIMER = "naoya_knife_timer";

    /**
     * HEAD에서 원본 AI를 취소하고 대체 AI 실행
     */
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"),
            remap = false,
            cancellable = true)
    private static void durableNaoyaAI(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // 원본 코드를 completely override
        ci.cancel();

        // The cancel above runs before these guards, so the original procedure is suppressed even
        // for entities that return early here.
        if (!(entity instanceof LivingEntity naoya)) return;
        if (!naoya.m_6084_()) return;

        // 대상 종류 확인 - 나오야/나오비토만
        boolean isNaoya = entity instanceof ZeninNaoyaEntity;
        boolean isNaobito = entity instanceof ZeninNaobitoEntity;
        // Any other entity type routed through this procedure gets no AI at all.
        if (!isNaoya && !isNaobito) return;

        // ===== 상시 버프 =====
        applyTankinessBuffs(naoya, isNaobito);

        // ===== 체력 15% 미만 시 각성 =====
        handleGojoStyleAwakening(world, naoya, isNaobito);

        // ===== 원본 공통 AI 로직 호출 =====
        AIActiveProcedure.execute(world, x, y, z, entity);

        // cnt_special rises by one per call; after a projection it is set to -40, so 41 more calls
        // are needed before it is positive and projection can fire again.
        naoya.getPersistentData().m_128347_("cnt_special",
                naoya.getPersistentData().m_128459_("cnt_special") + 1);

        // Only Mob instances have a target; any other LivingEntity gets null and always takes the
        // idle branch below.
        LivingEntity target = (naoya instanceof Mob _mb) ? _mb.m_5448_() : null;
        boolean awakened = naoya.getPersistentData().m_128471_(AWAKENED);
        boolean isDomainActive = naoya.m_21023_(
                JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());

        // ===== 도메인 상태 기록 =====
        if (isDomainActive) {
            naoya.getPersistentData().m_128379_(DOMAIN_ACTIVE_KEY, true);
        } else if (naoya.getPersistentData().m_128471_(DOMAIN_ACTIVE_KEY)) {
            // 도메인이 끝나면 기록 제거
            naoya.getPersistentData().m_128473_(DOMAIN_ACTIVE_KEY);
        }

        // ===== 나이프 관리 =====
        manageKnifeUsage(naoya, target, awakened, isDomainActive);

        // ===== AI 전투 시스템 =====
        if (target != null && target.m_6084_() &&
                naoya.getPersistentData().m_128459_("cnt_target") > 7) {

            // cnt_x counts engaged calls; it drives the projection at exactly 5 and the attack
            // decision above 10.
            naoya.getPersistentData().m_128347_("cnt_x",
                    naoya.getPersistentData().m_128459_("cnt_x") + 1);

            // 투사주법 사용
            if (naoya.getPersistentData().m_128459_("cnt_x") == 5 &&
                    naoya.getPersistentData().m_128459_("cnt_special") > 0) {
                // Because the check is cnt_x == 5, projection fires at most once per cnt_x cycle,
                // and only if cnt_special has recovered.
                naoya.getPersistentData().m_128347_("cnt_special", -40);
                EntityUseProjectionSorceryProcedure.execute(naoya);
            }

            // 메인 공격 시스템
            if (naoya.getPersistentData().m_128459_("cnt_x") > 10 &&
                    naoya.getPersistentData().m_128459_("skill") == 0) {
                // executeAttackDecision resets cnt_x to 0, so with skill at 0 a decision comes
                // every 11th engaged call; while a skill runs, cnt_x keeps growing and neither
                // check repeats.
                executeAttackDecision(world, naoya, target, isNaoya, awakened, isDomainActive);
            }

            // 이동 시스템
            if (isDomainActive) {
                // While the domain effect is active, the orbit replaces the distance-based
                // movement entirely.
                executeDomainMovement(naoya, target);
            } else {
                executeCombatMovement(naoya, target, awakened);
            }

        } else {
            // Losing the target, or cnt_target being 7 or less, restarts the count toward
            // projection and the next decision.
            naoya.getPersistentData().m_128347_("cnt_x", 0);
            executeIdleMode(naoya, isDomainActive);
        }
    }

    /**
     * 상시 버프 부여 - 효과가 없을 때만 무한 지속으로 추가
     */
    private static void applyTankinessBuffs(LivingEntity naoya, boolean isNaobito) {
        // Effects are only added on the server side; a client-side call returns before touching
        // anything.
        if (naoya.m_9236_().m_5776_()) return;

        boolean awakened = naoya.getPersistentData().m_128471_(AWAKENED);

        // 힘 - 각성 시 +6
        if (!naoya.m_21023_(MobEffects.f_19600_)) {
            // Amplifiers are zero-based. Naoya gets 11 and Naobito 12, and awakening adds 6 to
            // give 17 and 18, the same values the awakening applies directly. Since the effect is
            // only added when absent, these values matter only after it is gone.
            int strengthLevel = isNaobito ? 12 : 11;
            if (awakened) strengthLevel += 6;
            // Duration Integer.MAX_VALUE makes the effect practically permanent; the two false
            // flags make it non-ambient and hide its particles.
            naoya.m_7292_(new MobEffectInstance(MobEffects.f_19600_, Integer.MAX_VALUE, strengthLevel, false, false));
        }

        // 화염 저항
        if (!naoya.m_21023_(MobEffects.f_19607_)) {
            naoya.m_7292_(new MobEffectInstance(MobEffects.f_19607_, Integer.MAX_VALUE, 3, false, false));
        }

        // 저항 IV
        if (!naoya.m_21023_(MobEffects.f_19606_)) {
            naoya.m_7292_(new MobEffectInstance(MobEffects.f_19606_, Integer.MAX_VALUE, 3, false, false));
        }

        // 이동속도
        if (!naoya.m_21023_(MobEffects.f_19596_)) {
            // Awakened speed 5 matches the amplifier the awakening applies, so a later top-up does
            // not change the level.
            int speedLevel = awakened ? 5 : 3;
            naoya.m_7292_(new MobEffectInstance(MobEffects.f_19596_, Integer.MAX_VALUE, speedLevel, false, false));
        }
    }

    /**
     * 체력 15% 미만 시 1회 각성 - 버프 재부여, 체력 완전 회복, 쿨다운 제거
     */
    private static void handleGojoStyleAwakening(LevelAccessor world, LivingEntity naoya, boolean isNaobito) {
        // Example: 14 of 100 health gives 0.14, which triggers awakening below; 15 of 100 gives
        // 0.15, which does not.
        float healthPercent = naoya.m_21223_() / naoya.m_21233_();

        boolean awakened = naoya.getPersistentData().m_128471_(AWAKENED);
        boolean awakeningTriggered = naoya.getPersistentData().m_128471_(AWAKENING_TRIGGERED);

        // 체력 15% 미만에서 각성
        if (!awakened && !awakeningTriggered && healthPercent < 0.15f) {
            // Both flags are written first, so later calls cannot trigger awakening again even
            // though health is restored below.
            naoya.getPersistentData().m_128379_(AWAKENING_TRIGGERED, true);
            naoya.getPersistentData().m_128379_(AWAKENED, true);

            naoya.m_21219_();

            // 각성 버프
            int awakenedStrength = isNaobito ? 18 : 17;
            naoya.m_7292_(new MobEffectInstance(MobEffects.f_19600_, Integer.MAX_VALUE, awakenedStrength, false, false));
            naoya.m_7292_(new MobEffectInstance(MobEffects.f_19596_, Integer.MAX_VALUE, 5, false, false));
            naoya.m_7292_(new MobEffectInstance(MobEffects.f_19606_, Integer.MAX_VALUE, 3, false, false));
            naoya.m_7292_(new MobEffectInstance(MobEffects.f_19607_, Integer.MAX_VALUE, 3, false, false));

            // Zeroing cnt_target means the fight branch needs cnt_target above 7 again before
            // cnt_x starts counting; AIActiveProcedure runs after this in the same call.
            naoya.m_21153_(naoya.m_21233_());
            naoya.getPersistentData().m_128347_("cnt_x", 0);
            naoya.getPersistentData().m_128347_("cnt_target", 0);
            ResetCounterProcedure.execute(naoya);
            AnimationResetProcedure.execute(naoya);

            // 쿨다운 제거
            naoya.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
            // Removing both cooldown effects lets the next attack decision pick a skill without
            // waiting.
            naoya.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());

            // 각성 시 폭발 효과 (지형 파괴 없음)
            if (world instanceof Level) {
                ((Level) world).m_255391_(naoya, naoya.m_20185_(), naoya.m_20186_(), naoya.m_20189_(), 5f,
                        false, Level.ExplosionInteraction.NONE);
            }

            // 각성 직후 짧은 무적 시간
            naoya.f_19802_ = 20;
        }
    }

    /**
     * 공격 결정 로직
     */
    private static void executeAttackDecision(LevelAccessor world, LivingEntity naoya,
                                               LivingEntity target, boolean isNaoya, boolean awakened,
                                               boolean isDomainActive) {
        // cnt_x is reset at entry whatever the outcome, so the next decision is 11 engaged calls
        // away.
        naoya.getPersistentData().m_128347_("cnt_x", 0);

        // If LogicStartProcedure says no, the normal attack from CalculateAttackProcedure is used
        // instead of any skill.
        if (LogicStartProcedure.execute(naoya)) {
            double distance = GetDistanceProcedure.execute(naoya);
            double rnd = 0;
            double tick = 0;

            // 각성 상태에서 도메인 전개
            if (awakened && !isDomainActive && canUseDomain(world, naoya)) {
                boolean enemyHasDomain = target.m_21023_(
                        JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());

                // 적 도메인, 체력 30% 미만, 또는 25% 확률
                float healthPercent = naoya.m_21223_() / naoya.m_21233_();
                // Example: an awakened entity at 50% health facing a target without a domain opens
                // its domain with a 25% chance per decision; the return skips skill selection and
                // CalculateAttackProcedure.
                if (enemyHasDomain || healthPercent < 0.3f || Math.random() < 0.25) {
                    activateDomainExpansion(world, naoya);
                    return;
                }
            }

            // 나오야 전용 근접 스킬 (각성 상태)
            if (isNaoya && awakened && distance < 4 && Math.random() < 0.3) {
                // rnd becomes the value written to skill and tick the COOLDOWN_TIME duration.
                // Example for awakened Naoya within 4 blocks: 1909 with 30%, else 1913 with 30%
                // (21% overall), leaving 49% for the block below.
                rnd = 1909;
                tick = 100;
            }

            // 나오야 전용 근접 스킬
            if (isNaoya && rnd == 0 && distance < 4 && Math.random() < 0.3) {
                rnd = 1913;
                tick = 220;
            }

            // 그 밖의 스킬
            if (rnd == 0) {
                // Math.random() always returns less than 1.0, so 1915 is chosen whenever distance
                // is positive, with a 200-tick cooldown when awakened and 300 otherwise.
                if (distance > 0 && Math.random() < 1.0) {
                    rnd = 1915;
                    if (awakened) tick = 200;
                    else tick = 300;
                }

                // 나오야 전용 스킬 (거리 48 미만)
                if (isNaoya && distance < 48 && Math.random() < 0.25) {
                    // This can override 1915: Naoya within 48 blocks switches to 1907 with a 25%
                    // chance, e.g. 0.49 × 0.25 ≈ 12% overall in the close-range example above.
                    rnd = 1907;
                    if (awakened) tick = 100;
                    else tick = 150;
                }
            }

            // rnd stays 0 only when no roll picked a skill, for example when distance is not
            // positive and the 1907 roll failed or the entity is Naobito.
            if (rnd > 0) {
                ResetCounterProcedure.execute(naoya);
                naoya.getPersistentData().m_128347_("skill", rnd);
                // The cursed-technique effect is given practically endless duration, while the
                // cooldown uses the chosen tick value.
                naoya.m_7292_(new MobEffectInstance(
                        JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(),
                        Integer.MAX_VALUE, 0, false, false));
                naoya.m_7292_(new MobEffectInstance(
                        JujutsucraftModMobEffects.COOLDOWN_TIME.get(),
                        (int) tick, 0, false, false));
            } else {
                CalculateAttackProcedure.execute(world, naoya);
            }
        } else {
            CalculateAttackProcedure.execute(world, naoya);
        }
    }

    /**
     * 도메인 전개 가능 여부 확인
     */
    private static boolean canUseDomain(LevelAccessor world, LivingEntity naoya) {
        // This repeats the caller's domain check; otherwise the decision is left to
        // LogicConfilmDomainProcedure at the entity's own position.
        if (naoya.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            return false;
        }
        return LogicConfilmDomainProcedure.execute(world, naoya.m_20185_(), naoya.m_20186_(), naoya.m_20189_(), naoya);
    }

    /**
     * 도메인 전개 활성화
     */
    private static void activateDomainExpansion(LevelAccessor world, LivingEntity naoya) {
        // Unlike the other skills, the domain sets skill 1920 without ResetCounterProcedure, and
        // with short effects: 30 ticks of cooldown and 45 of cursed technique.
        naoya.getPersistentData().m_128347_("skill", 1920);
        naoya.m_7292_(new MobEffectInstance(
                JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 30, 0, false, false));
        naoya.m_7292_(new MobEffectInstance(
                JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), 45, 0, false, false));
    }

    /**
     * 전투 이동 - 거리에 따라 접근/후퇴/측면 이동, 주기적 방향 전환
     */
    private static void executeCombatMovement(LivingEntity naoya, LivingEntity target, boolean awakened) {
        if (target == null) return;

        // Three bands: farther than 6 approaches, closer than 2.5 retreats, anything between
        // strafes. Each branch adds to the current velocity instead of replacing it.
        double distance = naoya.m_20270_(target);
        boolean usingKnife = naoya.getPersistentData().m_128471_(KNIFE_EQUIPPED);

        if (distance > 6.0) {
            // 접근
            Vec3 direction = target.m_20182_().m_82546_(naoya.m_20182_()).m_82541_();
            double speed = awakened ? 0.25 : 0.15;
            // Example: awakened with the knife, approach adds 0.25 + 0.1 = 0.35 per call along the
            // unit vector to the target.
            if (usingKnife) speed += 0.1; // 나이프 사용 시 더 빠르게

            naoya.m_20256_(
                    naoya.m_20184_().m_82549_(direction.m_82490_(speed)));
        } else if (distance < 2.5) {
            // 후퇴
            Vec3 away = naoya.m_20182_().m_82546_(target.m_20182_()).m_82541_();
            double speed = awakened ? 0.18 : 0.10;

            naoya.m_20256_(
                    naoya.m_20184_().m_82549_(away.m_82490_(speed)));
        } else {
            // 측면 이동
            Vec3 toTarget = target.m_20182_().m_82546_(naoya.m_20182_()).m_82541_();
            // Rotates the unit vector to the target by 90 degrees in the horizontal plane: a
            // direction of (1, 0, 0) gives a strafe of (0, 0, 1).
            Vec3 strafe = new Vec3(-toTarget.f_82481_, 0, toTarget.f_82479_);

            // f_19797_ modulo 80 flips the strafe direction: 40 ticks one way, then 40 the other.
            if (naoya.f_19797_ % 80 < 40) {
                strafe = strafe.m_82490_(-1);
            }

            double speed = awakened ? 0.12 : 0.07;

            naoya.m_20256_(
                    naoya.m_20184_().m_82549_(strafe.m_82490_(speed)));
        }

        // 가끔 점프
        if (Math.random() < 0.01 && naoya.m_20096_()) {
            // Horizontal velocity is kept and only the vertical part is set to 0.35.
            naoya.m_20334_(naoya.m_20184_().f_82479_, 0.35, naoya.m_20184_().f_82481_);
        }
    }

    /**
     * 도메인 이동 - 대상 주위를 반경이 변하는 원 궤도로 이동
     */
    private static void executeDomainMovement(LivingEntity naoya, LivingEntity target) {
        if (target == null) return;

        // The angle advances 0.08 radians per unit of f_19797_, so one orbit takes about 78.5
        // units; the radius swings between 2.5 and 5.5 over about 262.
        double time = naoya.f_19797_ * 0.08;
        double radius = 4.0 + Math.sin(time * 0.3) * 1.5;

        double offsetX = Math.cos(time) * radius;
        double offsetZ = Math.sin(time) * radius;

        double targetX = target.m_20185_() + offsetX;
        double targetY = target.m_20186_() + 0.5;
        double targetZ = target.m_20189_() + offsetZ;

        Vec3 desiredPos = new Vec3(targetX, targetY, targetZ);
        // The step toward the orbit point is normalized to length 0.12 and added to velocity,
        // aiming 0.5 above the target's position.
        Vec3 moveVec = desiredPos.m_82546_(naoya.m_20182_()).m_82541_().m_82490_(0.12);

        naoya.m_20256_(
                naoya.m_20184_().m_82549_(moveVec));
    }

    /**
     * 유휴 상태
     */
    private static void executeIdleMode(LivingEntity naoya, boolean isDomainActive) {
        // 나이프 장착 해제
        if (naoya.getPersistentData().m_128471_(KNIFE_EQUIPPED)) {
            // This covers a live target with cnt_target at 7 or below, which manageKnifeUsage
            // leaves alone; the main hand is only cleared when the knife flag is set.
            naoya.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            naoya.getPersistentData().m_128379_(KNIFE_EQUIPPED, false);
        }
    }

    /**
     * 나이프 사용 로직 - 전투 상황에 따라 장착/해제
     */
    private static void manageKnifeUsage(LivingEntity naoya, LivingEntity target,
                                         boolean awakened, boolean isDomainActive) {
        // Without a live target the timer is not advanced, so it resumes from its old value when a
        // target appears.
        if (target == null || !target.m_6084_()) {
            // 타겟이 없으면 나이프 제거
            if (naoya.getPersistentData().m_128471_(KNIFE_EQUIPPED)) {
                naoya.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
                naoya.getPersistentData().m_128379_(KNIFE_EQUIPPED, false);
            }
            return;
        }

        // Trace: equipping resets the timer to 0; on the 61st call after that, with no roll
        // succeeding, the knife is removed. The timer keeps running, so the 35% roll becomes
        // possible again from 121.
        int knifeTimer = naoya.getPersistentData().m_128451_(KNIFE_TIMER);
        boolean hasKnifeEquipped = naoya.getPersistentData().m_128471_(KNIFE_EQUIPPED);

        knifeTimer++;
        naoya.getPersistentData().m_128405_(KNIFE_TIMER, knifeTimer);

        // 나이프 사용 결정
        boolean shouldUseKnife = false;

        // 적에게 스쿠나 효과나 무한 효과가 있으면 항상 사용
        if (target.m_21023_(JujutsucraftModMobEffects.SUKUNA_EFFECT.get()) ||
            target.m_21023_(JujutsucraftModMobEffects.INFINITY_EFFECT.get())) {
            // While the target has either effect, shouldUseKnife is true every call, so the knife
            // is never removed.
            shouldUseKnife = true;
        }

        // 타이머가 120틱을 넘으면 35% 확률로 사용
        if (Math.random() < 0.35 && knifeTimer > 120) {
            shouldUseKnife = true;
        }

        // 각성 상태에서 근접 전투 시 50% 확률로 사용
        if (awakened && naoya.m_20270_(target) < 4.0 && Math.random() < 0.5) {
            // Awakened within 4 blocks, a fresh 50% roll each call can keep the knife equipped
            // past the 60-call limit.
            shouldUseKnife = true;
        }

        // 나이프 장착
        if (shouldUseKnife && !hasKnifeEquipped) {
            ItemStack knife = new ItemStack((ItemLike) JujutsucraftModItems.KNIFE.get());
            naoya.m_8061_(EquipmentSlot.MAINHAND, knife);
            naoya.getPersistentData().m_128379_(KNIFE_EQUIPPED, true);
            naoya.getPersistentData().m_128405_(KNIFE_TIMER, 0);
        }
        // 60틱이 지나면 나이프 제거
        else if (!shouldUseKnife && hasKnifeEquipped && knifeTimer > 60) {
            naoya.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            naoya.getPersistentData().m_128379_(KNIFE_EQUIPPED, false);
        }
    }
}
