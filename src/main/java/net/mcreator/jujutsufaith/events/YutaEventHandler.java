/*
 * Adds server-side combat behaviour to OkkotsuYutaCullingGameEntity through two Forge event
 * handlers, each switched off by ModConfig.YUTA_AI_ENABLED. The hurt handler may cancel incoming
 * damage as a parry; the tick handler runs survival checks, then the combo state machine, then
 * movement, in that order. State between ticks lives in the entity's persistent CompoundTag under
 * se_* keys (timers, combo stage, saved weapon, strafe direction), which every helper reads and
 * writes. A combo begins only when the jujutsufaith:trigger_combo flag is found set in that tag,
 * and while its timer runs the movement step is skipped.
 */
package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsucraft.entity.OkkotsuYutaCullingGameEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsufaith.config.ModConfig;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class YutaEventHandler {

    // --- 1. 反击逻辑 (Parry) ---
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!ModConfig.YUTA_AI_ENABLED) return;
        if (!(event.getEntity() instanceof OkkotsuYutaCullingGameEntity yuta)) return;
        // Zero or negative damage never triggers a parry, and nothing runs when the level flag
        // f_46443_ is set.
        if (event.getAmount() <= 0 || yuta.m_9236_().f_46443_) return;

        if (event.getSource().m_7639_() instanceof LivingEntity attacker) {
            Vec3 viewVec = yuta.m_20252_(1.0F).m_82541_();
            Vec3 attackVec = attacker.m_20182_().m_82546_(yuta.m_20182_()).m_82541_();

            // Facing vector and direction to the attacker are compared; a product above 0.5 is
            // required, so hits from behind or the side are never parried.
            if (viewVec.m_82526_(attackVec) > 0.5) {
                if (!yuta.m_21205_().m_41619_()) {
                    float parryChance = ModConfig.YUTA_PARRY_CHANCE;
                    // A random float below the configured chance parries, so a chance of 0.3
                    // parries about 30% of frontal hits while a weapon is held.
                    if (yuta.m_217043_().m_188501_() < parryChance) {
                        yuta.m_9236_().m_6263_(null, yuta.m_20185_(), yuta.m_20186_(), yuta.m_20189_(),
                                SoundEvents.f_11669_, SoundSource.HOSTILE, 0.5F, 1.5F + yuta.m_217043_().m_188501_() * 0.5F);
                        if (yuta.m_9236_() instanceof ServerLevel serverLevel) {
                            serverLevel.m_8767_(ParticleTypes.f_123797_, yuta.m_20185_() + viewVec.f_82479_, yuta.m_20186_() + 1.5, yuta.m_20189_() + viewVec.f_82481_, 5, 0.2, 0.2, 0.2, 0.1);
                        }
                        attacker.m_5997_(viewVec.f_82479_ * 0.5, 0.1, viewVec.f_82481_ * 0.5);
                        // Canceling the hurt event drops the damage entirely; the sound, particles
                        // and push-back on the attacker are the only effects of the hit.
                        event.setCanceled(true);
                    }
                }
            }
        }
    }

    // --- 2. Tick 逻辑 ---
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!ModConfig.YUTA_AI_ENABLED) return;
        if (!(event.getEntity() instanceof OkkotsuYutaCullingGameEntity yuta)) return;
        if (yuta.m_9236_().f_46443_ || !yuta.m_6084_()) return;

        CompoundTag nbt = yuta.getPersistentData();

        // 1. 读取当前状态 (但不要立即把 timer 减到 0)
        int comboTimer = nbt.m_128451_("se_combo_timer");

        // 2. 生存逻辑
        handleSurvivalInstincts(yuta, nbt);

        // 3. 连招逻辑
        handleComboLogic(yuta, nbt);

        // 4. 移动与冷却
        if (comboTimer <= 0) {
            handleSmartMovement(yuta, nbt);
        } else {
            // 只有在无法移动的状态下才手动递减 jump_cd (否则 handleSmartMovement 会处理)
            // 实际上 handleComboLogic 会递减 combo_timer，这里不需要动
            int jumpCd = nbt.m_128451_("se_jump_cd");
            // handleSmartMovement is the other place that counts this cooldown down, so without
            // this branch the jump cooldown would freeze for the whole combo.
            if (jumpCd > 0) nbt.m_128405_("se_jump_cd", jumpCd - 1);
        }
    }

    private static void handleSurvivalInstincts(LivingEntity yuta, CompoundTag nbt) {
        if (!ModConfig.YUTA_SURVIVAL_INSTINCTS) return;

        // Health as a fraction of maximum, e.g. 5 of 20 gives 0.25, which is not below 0.25 and so
        // does not reach the totem branch.
        float healthPercent = yuta.m_21223_() / yuta.m_21233_();
        int totemCd = nbt.m_128451_("se_totem_cd");
        if (totemCd > 0) nbt.m_128405_("se_totem_cd", totemCd - 1);

        // 1. 图腾逻辑
        if (healthPercent < 0.25F && totemCd <= 0) {
            ItemStack offhand = yuta.m_6844_(EquipmentSlot.OFFHAND);
            if (offhand.m_41720_() != Items.f_42747_) {
                yuta.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42747_));
                yuta.m_9236_().m_6263_(null, yuta.m_20185_(), yuta.m_20186_(), yuta.m_20189_(),
                        SoundEvents.f_11676_, SoundSource.HOSTILE, 1.0F, 1.0F);
                // The 600-tick cooldown is set only when an item is actually given; if the off
                // hand already holds it, the check repeats every tick.
                nbt.m_128405_("se_totem_cd", 600);
            }
        }

        // 2. 急救术式
        if (healthPercent < 0.6F && yuta.f_19797_ % 60 == 0) {
            if (!yuta.m_21023_(MobEffects.f_19605_) && yuta.m_217043_().m_188501_() < 0.3F) {
                yuta.m_9236_().m_6263_(null, yuta.m_20185_(), yuta.m_20186_(), yuta.m_20189_(),
                        SoundEvents.f_11911_, SoundSource.HOSTILE, 1.0F, 1.0F);
                yuta.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 2));
                yuta.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1));
            }
        }
    }

    private static void handleComboLogic(LivingEntity yuta, CompoundTag nbt) {
        // 触发逻辑：检测 flag
        if (nbt.m_128471_("jujutsufaith:trigger_combo")) {
            // The flag is removed before the combo starts so one set flag starts exactly one
            // combo.
            nbt.m_128473_("jujutsufaith:trigger_combo");
            startSpeechCombo(yuta, nbt);
        }

        // 提取当前 Timer 值
        int timer = nbt.m_128451_("se_combo_timer");

        if (timer > 0) {
            // 先减去 NBT 里的值，然后用减之前的值处理逻辑
            nbt.m_128405_("se_combo_timer", timer - 1);
            // Passes the pre-decrement value, so a fresh combo is executed with 60, 59, … 1, and
            // the stage checks below match those values.
            executeComboStage(yuta, nbt, timer);
        }
    }

    private static void startSpeechCombo(LivingEntity yuta, CompoundTag nbt) {
        nbt.m_128405_("se_combo_timer", 60);
        nbt.m_128405_("se_combo_stage", 1);

        ItemStack weapon = yuta.m_21205_();
        if (!weapon.m_41619_()) {
            // Only a non-empty hand is saved; with an empty hand restoreWeapon later falls back to
            // the SWORD_OKKOTSU_YUTA item.
            nbt.m_128365_("se_saved_weapon", weapon.m_41739_(new CompoundTag()));
        }

        yuta.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(JujutsucraftModItems.LOUDSPEAKER.get()));
        yuta.m_9236_().m_6263_(null, yuta.m_20185_(), yuta.m_20186_(), yuta.m_20189_(), SoundEvents.f_11677_, SoundSource.HOSTILE, 1.0F, 1.2F);
    }

    private static void executeComboStage(LivingEntity yuta, CompoundTag nbt, int timer) {
        // The cast requires the entity to be a Monster; a ClassCastException would follow
        // otherwise.
        LivingEntity target = ((Monster) yuta).m_5448_();
        if (target == null) {
            // Losing the target ends the combo at once and gives the weapon back; the stage value
            // is left as it was.
            nbt.m_128405_("se_combo_timer", 0);
            restoreWeapon(yuta, nbt);
            return;
        }

        int stage = nbt.m_128451_("se_combo_stage");

        // Stage 1: 预热 (剩余 timer = 55)
        if (stage == 1 && timer == 55) {
            yuta.m_9236_().m_6263_(null, yuta.m_20185_(), yuta.m_20186_(), yuta.m_20189_(), SoundEvents.f_215771_, SoundSource.HOSTILE, 2.0F, 0.5F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 255));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 60, 128));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 255));
            if (yuta.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_235902_, target.m_20185_(), target.m_20188_(), target.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
            }
            nbt.m_128405_("se_combo_stage", 2);
        }
        // Stage 2: 瞬移 (剩余 timer = 35)
        if (stage == 2 && timer == 35) {
            Vec3 view = target.m_20252_(1.0F);
            // Two blocks back along the target's view, e.g. a target at x 10 facing +x puts Yuta
            // at x 8.
            double behindX = target.m_20185_() - view.f_82479_ * 2.0;
            double behindZ = target.m_20189_() - view.f_82481_ * 2.0;
            yuta.m_9236_().m_6263_(null, yuta.m_20185_(), yuta.m_20186_(), yuta.m_20189_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0F, 1.0F);
            yuta.m_6021_(behindX, target.m_20186_(), behindZ);
            yuta.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
            yuta.m_9236_().m_6263_(null, yuta.m_20185_(), yuta.m_20186_(), yuta.m_20189_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0F, 2.0F);
            nbt.m_128405_("se_combo_stage", 3);
        }
        // Stage 3: 释放术式 (剩余 timer = 25)
        if (stage == 3 && timer == 25) {
            // This call removes se_saved_weapon, so the timer-1 call below finds no saved weapon
            // and equips the SWORD_OKKOTSU_YUTA item.
            restoreWeapon(yuta, nbt);
            nbt.m_128347_("skill", 106);
            nbt.m_128347_("COOLDOWN_TICKS", 20);
            yuta.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), 40, 0));
            nbt.m_128405_("se_combo_stage", 4);
        }
        // Stage 4: 结束 (剩余 timer = 1)
        if (timer == 1) {
            restoreWeapon(yuta, nbt);
            nbt.m_128405_("se_combo_stage", 0);
        }
    }

    private static void restoreWeapon(LivingEntity yuta, CompoundTag nbt) {
        if (nbt.m_128441_("se_saved_weapon")) {
            ItemStack weapon = ItemStack.m_41712_(nbt.m_128469_("se_saved_weapon"));
            yuta.m_8061_(EquipmentSlot.MAINHAND, weapon);
            nbt.m_128473_("se_saved_weapon");
        } else {
            yuta.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(JujutsucraftModItems.SWORD_OKKOTSU_YUTA.get()));
        }
    }

    // ★★★ 智能移动系统 (微操版) ★★★
    private static void handleSmartMovement(LivingEntity yuta, CompoundTag nbt) {
        LivingEntity target = ((Monster) yuta).m_5448_();
        if (target == null) return;

        // Squared distance, so the thresholds below are squares: 36 is 6 blocks, 9 is 3, 64 is 8,
        // 25 is 5 and 4 is 2.
        double distanceSq = yuta.m_20280_(target);
        double yDiff = target.m_20186_() - yuta.m_20186_();
        int jumpCooldown = nbt.m_128451_("se_jump_cd");

        // ==================== 1. 冲刺状态管理 ====================
        // 远距离(>6) 或 高差(>2) 开始冲刺
        if (distanceSq > 36.0 || yDiff > 2.0) {
            yuta.m_6858_(true);
        } else if (distanceSq < 9.0) {
            // 贴脸(<3) 停止冲刺
            yuta.m_6858_(false);
        }

        // ==================== 2. 跳跃管理 ====================
        if (yDiff > 3.0 && distanceSq < 64.0 && yuta.m_20096_() && jumpCooldown <= 0) {
            Vec3 motion = yuta.m_20184_();
            // Upward speed grows with the height gap, e.g. a 4-block gap gives 0.6 + 0.4 = 1.0.
            yuta.m_20334_(motion.f_82479_, 0.6 + (yDiff*0.1), motion.f_82481_);
            yuta.f_19812_ = true;
            nbt.m_128405_("se_jump_cd", 20);
            if (yuta.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123796_, yuta.m_20185_(), yuta.m_20186_(), yuta.m_20189_(), 5, 0.2, 0.1, 0.2, 0.1);
            }
        }

        // 减少冷却
        if (jumpCooldown > 0) nbt.m_128405_("se_jump_cd", jumpCooldown - 1);

        // ==================== 3. 左右微操 (手动平移) ====================

        // 获取当前平移计时器
        int strafeTimer = nbt.m_128451_("se_strafe_timer");
        boolean strafeDir = nbt.m_128471_("se_strafe_dir");

        // 微操条件: 距离够近(<5格) 且 在地面
        if (distanceSq < 25.0 && yuta.m_20096_()) {

            // 计时器归零时，切换方向
            if (strafeTimer <= 0) {
                // 重置为 20 ~ 39 tick 保持这个方向
                strafeTimer = 20 + yuta.m_217043_().m_188503_(20);
                // 随机选定新方向 (true = 右, false = 左)
                strafeDir = yuta.m_217043_().m_188499_();
                nbt.m_128379_("se_strafe_dir", strafeDir);
            } else {
                // The timer only counts while close and on the ground; otherwise the stored value
                // stays as it was.
                strafeTimer--;
            }
            // After a reset the timer is 20 to 39, so strafing always follows a direction change
            // unless within 2 blocks.
            nbt.m_128405_("se_strafe_timer", strafeTimer);

            // 如果当前在平移状态 (计时器 > 0) 且不太贴脸 (>2格)
            if (strafeTimer > 0 && distanceSq > 4.0) {
                // 速度：很慢 (0.15)
                // 如果觉得太慢，改成 0.2F；觉得太快，改成 0.1F
                float speed = 0.15F;

                Vec3 view = yuta.m_20252_(1.0F);
                // 计算纯水平的侧向向量
                Vec3 strafe = new Vec3(-view.f_82481_, 0, view.f_82479_).m_82541_().m_82490_(strafeDir ? speed : -speed);

                // 只叠加水平速度，保持垂直速度(为了重力)
                yuta.m_20256_(yuta.m_20184_().m_82549_(strafe));
            }
        }
    }
}
