/*
 * Runs before AIOkkotsuProcedure.execute and, for a mob with a target, either commits to an action
 * and cancels the original call or returns so the original AI runs unchanged. All state sits in
 * the entity's persistent NBT: it reads skill, COOLDOWN_TICKS and cnt_target, and writes the combo
 * and flag_domain flags. The checks run in a fixed order: guards, a one-time domain flag, then
 * random skill picks by distance. forceSkill writes the chosen skill id back into that NBT, so
 * later calls stop at the cooldown guard.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AIOkkotsuProcedure;
import net.mcreator.jujutsucraft.procedures.LocateRikaProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 1. Fights whatever the mob is currently targeting, not just players.
 * 2. Detects Boss fights (High HP) and uses Boss Strategy.
 * 3. Flags a Domain cast when needed.
 */
@Mixin(value = AIOkkotsuProcedure.class, remap = false)
public abstract class YutaBrainMixin {

    /**
     * The injection point is the head of execute and it is cancellable. ci.cancel() skips the
     * whole original execute for this call, while a plain return lets it run.
     */
    @Inject(
            method = "execute",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void JujutsuFaith$smartAI(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // On a null entity, or when m_6084_ is false, this returns without cancelling, so the
        // original procedure handles the call.
        if (entity == null || !entity.m_6084_()) return;

        if (entity instanceof LivingEntity yuta) {

            // 1. GET TARGET (Players AND Mobs)
            LivingEntity target = null;
            // Only a Mob supplies a target here. Any other LivingEntity keeps target null and
            // exits on the next line.
            if (entity instanceof Mob mob) {
                target = mob.m_5448_();
            }
            if (target == null) return; // No target? Let the original AI handle it

            // 2. COOLDOWN CHECK
            CompoundTag nbt = entity.getPersistentData();
            // This guard runs before the combo check, so while skill or COOLDOWN_TICKS is above
            // zero the original AI runs even if the combo flag is set.
            if (nbt.m_128459_("skill") > 0 || nbt.m_128459_("COOLDOWN_TICKS") > 0) return;

            // While the combo flag stays set, every call that passes the guard above cancels the
            // original AI and does nothing else.
            if (nbt.m_128471_("jujutsufaith:trigger_combo")) {
                ci.cancel();
                return;
            }

            // =========================================================
            // INTELLIGENCE UPGRADE 1: BOSS DETECTION
            // =========================================================
            // Detect strong entities by their max health
            boolean isRikaSummoned = LocateRikaProcedure.execute(world, entity);
            double distance = entity.m_20270_(target);
            boolean isFightingBoss = target.m_21233_() >= 100.0F;
            // For example, with an m_21233_ of 200, desperate means m_21223_ is below 70.
            boolean desperate = yuta.m_21223_() < (yuta.m_21233_() * 0.35F);
            boolean domainActive = yuta.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());

            // =========================================================
            // INTELLIGENCE UPGRADE 2: DOMAIN EXPANSION
            // =========================================================
            // Conditions: Desperate (Low HP) OR Fighting Boss while near full health
            if (!domainActive && (desperate || (isFightingBoss && yuta.m_21223_() > yuta.m_21233_() * 0.9f))) {
                // The flag is set only once; when it is already set, the code falls through to
                // skill selection. The return below does not cancel, so the original AI still runs
                // that call.
                if (!nbt.m_128471_("flag_domain")) {
                    // Flag the domain cast
                    nbt.m_128379_("flag_domain", true);
                    return;
                }
            }

            // =========================================================
            // INTELLIGENCE UPGRADE 3: SKILL SELECTION
            // =========================================================

            if (nbt.m_128459_("cnt_target") > 20 && isRikaSummoned) {
                // A distance of exactly 12 fails both this test and the > 12 test below, so it
                // lands in normal mode, as does any far distance against a non-boss.
                if (distance < 12.0) {
                    // --- BURST DPS MODE ---
                    if (Math.random() < 0.35) { // 35% Chance per tick
                        nbt.m_128379_("jujutsufaith:trigger_combo", true);
                        nbt.m_128347_("COOLDOWN_TICKS", 60);
                        ci.cancel();
                        return;
                    }

                    // 2. RUSH if target is closer than 5 blocks
                    if (distance < 5.0 && Math.random() < 0.3) {
                        forceSkill(yuta, 106.0, 50.0); // 'Rush' Skill
                        ci.cancel();
                        return;
                    }
                } else if (distance > 12.0 && isFightingBoss) {
                    if (Math.random() < 0.05) {
                        forceSkill(yuta, 15.0, 500.0);

                        // Hold still with heavy slowness
                        yuta.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 19, false, false));

                        nbt.m_128347_("cnt_x", 5.0);
                        ci.cancel();
                        return;
                    }
                }
                else {
                    // --- NORMAL MODE ---
                    // Low chance to use skills, otherwise just hit
                    if (Math.random() < 0.1) {
                        // Use the first skill found in the armor slots
                        double abilityId = 0;
                        double cooldown = 0;
                        // Scans the four armor slots in index order and keeps the first stack
                        // whose tag holds a skill above zero, together with that tag's
                        // COOLDOWN_TICKS.
                        for (int i = 0; i < 4; i++) {
                            ItemStack armorItem = yuta.m_6844_(EquipmentSlot.m_20744_(EquipmentSlot.Type.ARMOR, i));
                            if (armorItem.m_41782_() && armorItem.m_41783_().m_128459_("skill") > 0) {
                                abilityId = armorItem.m_41783_().m_128459_("skill");
                                cooldown = armorItem.m_41783_().m_128459_("COOLDOWN_TICKS");
                                break;
                            }
                        }
                        // With no such stack, abilityId stays 0, nothing is forced and the
                        // original AI runs.
                        if (abilityId > 0) {
                            forceSkill(yuta, abilityId, cooldown);
                            ci.cancel();
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the skill id on either side, which trips the skill > 0 guard in execute on later
     * calls. Only when m_5776_ is false does it add CURSED_TECHNIQUE for Integer.MAX_VALUE ticks
     * and COOLDOWN_TIME for (int) cd ticks; 50.0 becomes 50 and any fraction is dropped.
     */
    @Unique
    private static void forceSkill(LivingEntity yuta, double id, double cd) {
        CompoundTag nbt = yuta.getPersistentData();
        nbt.m_128347_("skill", id);

        if (!yuta.m_9236_().m_5776_()) {
            yuta.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false, false));
            yuta.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), (int)cd, 0, false, false));
        }
    }
}
