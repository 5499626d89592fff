/*
 * Injects at the start of the jujutsucraft key-press procedure's execute method and, for a player,
 * picks a skill from the capability's active technique id and selected slot. For most matching
 * technique and slot pairs it writes a "skill" number and zeroed counters into the player's
 * persistent data, plays a sound, and lets the original procedure continue, so that procedure and
 * anything reading those keys see the preset values. Some slots are gated by advancement checks, a
 * time-of-day rule or cooldown timestamps kept in the same persistent data. A failed gate either
 * sends a message or cancels the original call. The private helpers only run the advancement
 * checks or look up and play sounds.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyStartTechniqueOnKeyPressedProcedure;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * remap = false on both the mixin and the injection means the target class and method names are
 * used exactly as written.
 */
@Mixin(value = KeyStartTechniqueOnKeyPressedProcedure.class, remap = false)
public class KeyStartTechniqueMixin {
    
    /**
     * Returns true when m_7500_ holds for a Player. Otherwise, for a ServerPlayer, it checks that
     * the jujutsucraft:sorcerer_grade_special advancement exists and that its progress passes
     * m_8193_; any exception during the lookup yields false. Entities that are not a ServerPlayer
     * fall through to true, so the slot 14 gate only refuses on ServerPlayer instances.
     */
    private static boolean hasSpecialGrade(Entity entity) {
        if (entity instanceof Player && ((Player) entity).m_7500_())
            return true;
        if (entity instanceof ServerPlayer player) {
            try {
                Advancement advancement = player.f_8924_.m_129889_()
                    .m_136041_(new ResourceLocation("jujutsucraft", "sorcerer_grade_special"));
                // A missing advancement gives false here, unlike hasReverseCursedTechnique, which
                // allows use when its advancement is absent.
                return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Runs at HEAD, before the original procedure body. Most branches only preset persistent data
     * and let the original procedure continue; only the locked Waffle Dismantle path and a Naoya
     * skill still on cooldown cancel it.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void activateCustomTechniques(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // Non-player entities skip all custom handling, and the original procedure runs unchanged.
        if (!(entity instanceof Player))
            return;
        Player player = (Player) entity;
        // With ifPresent, nothing is preset if the capability is absent. The lambda's return
        // statements only leave the lambda, so only the explicit ci.cancel() calls stop the
        // original procedure.
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, (Direction) null)
            .ifPresent(playerVars -> {
                
                // When SecondTechnique is set, the second technique id is used, so a player with
                // two techniques gets whichever one is toggled. Ids and slots are doubles compared
                // against whole numbers.
                double techniqueId = playerVars.SecondTechnique ? playerVars.PlayerCurseTechnique2 : playerVars.PlayerCurseTechnique;
                double selectedSlot = playerVars.PlayerSelectCurseTechnique;
                // Slots 11 to 13 map to skills 111 to 113, the technique id followed by the slot.
                // Each resets cnt1 to cnt3 so no counter value from an earlier skill carries over.
                // Other slots for this technique write nothing.
                if (techniqueId == 1) { // Sukuna Custom
                    if (selectedSlot == 11) {
                        player.getPersistentData().m_128347_("skill", 111.0);
                        player.getPersistentData().m_128347_("cnt1", 0.0);
                        player.getPersistentData().m_128347_("cnt2", 0.0);
                        player.getPersistentData().m_128347_("cnt3", 0.0);
                        playSukunaSound(world, player, "combo1");
                    }
                    else if (selectedSlot == 12) {
                        player.getPersistentData().m_128347_("skill", 112.0);
                        player.getPersistentData().m_128347_("cnt1", 0.0);
                        player.getPersistentData().m_128347_("cnt2", 0.0);
                        player.getPersistentData().m_128347_("cnt3", 0.0);
                        playSukunaSound(world, player, "combo2");
                    }
                    else if (selectedSlot == 13) {
                        player.getPersistentData().m_128347_("skill", 113.0);
                        player.getPersistentData().m_128347_("cnt1", 0.0);
                        player.getPersistentData().m_128347_("cnt2", 0.0);
                        player.getPersistentData().m_128347_("cnt3", 0.0);
                        playSukunaSound(world, player, "combo3");
                    }
                    else if (selectedSlot == 14) { // Waffle Dismantle - Special Grade only
                        // Without Special Grade: show warning and block use
                        if (!hasSpecialGrade(entity)) {
                            // The message is sent only when m_5776_ is false on the player's
                            // level, but the cancel below happens either way.
                            if (!player.m_9236_().m_5776_()) {
                                player.m_5661_(Component.m_237113_("§c§lWaffle Dismantle locked - become a Special Grade sorcerer first!"), true);
                            }
                            // Cancelling here stops the original procedure, so the locked skill is
                            // started neither by this mixin nor by the stock handling.
                            ci.cancel();
                            return;
                        }
                        
                        // 114 is an int literal widened to double, so the stored value has the
                        // same type as in the other slots. Unlike slots 11 to 13, this path also
                        // clears cnt5 and cnt6.
                        player.getPersistentData().m_128347_("skill", 114);
                        player.getPersistentData().m_128347_("cnt1", 0.0);
                        player.getPersistentData().m_128347_("cnt2", 0.0);
                        player.getPersistentData().m_128347_("cnt3", 0.0);
                        player.getPersistentData().m_128347_("cnt5", 0.0);
                        player.getPersistentData().m_128347_("cnt6", 0.0);
                        playSukunaSound(world, player, "waffle");
                    }
                }
                // Dabura / Angel skills
                else if (techniqueId == 28) {
                   // Holding the seal means either the has_dabura_seal flag or a positive
                   // dabura_seal_time. Each slot below picks its Dabura or Angel variant from
                   // this. Both variants store the same skill number and are told apart only by
                   // is_dabura_skill.
                   boolean hasDaburaSeal = player.getPersistentData().m_128471_("has_dabura_seal") ||
                                           player.getPersistentData().m_128459_("dabura_seal_time") > 0;
                   
                   // Slots 16 to 18 have both variants, and each variant resets a different set of
                   // counters. Slots 19, 22 and 23 do nothing without the seal.
                   if (selectedSlot == 16) { // Light Convergence
                       if (hasDaburaSeal) {
                           // Has Dabura Seal - Use Dabura Light Convergence
                           System.out.println("[ANGEL/DABURA] Activating Light Convergence (skill=2816)");
                           player.getPersistentData().m_128347_("skill", 2816.0);
                           player.getPersistentData().m_128347_("cnt1", 0.0);
                           player.getPersistentData().m_128347_("cnt2", 0.0);
                           player.getPersistentData().m_128347_("cnt3", 0.0);
                           player.getPersistentData().m_128347_("lightball_count", 0.0);
                           player.getPersistentData().m_128347_("angel_custom_skill", 16.0);
                           player.getPersistentData().m_128379_("is_dabura_skill", true);
                           playDaburaSound(world, player, "convergence");
                       } else {
                           // No Dabura Seal - Use Angel skill
                           player.getPersistentData().m_128347_("skill", 2816.0);
                           player.getPersistentData().m_128347_("cnt1", 0.0);
                           player.getPersistentData().m_128347_("cnt2", 0.0);
                           player.getPersistentData().m_128347_("cnt6", 0.0);
                           player.getPersistentData().m_128347_("angel_custom_skill", 16.0);
                           player.getPersistentData().m_128379_("is_dabura_skill", false);
                           playAngelSound(world, player);
                       }
                   } else if (selectedSlot == 17) { // Radiant Burst
                       if (hasDaburaSeal) {
                           System.out.println("[ANGEL/DABURA] Activating Radiant Burst (skill=2817)");
                           player.getPersistentData().m_128347_("skill", 2817.0);
                           player.getPersistentData().m_128347_("cnt1", 0.0);
                           player.getPersistentData().m_128347_("burst_charge", 0.0);
                           player.getPersistentData().m_128347_("burst_power", 1.0);
                           player.getPersistentData().m_128347_("angel_custom_skill", 17.0);
                           player.getPersistentData().m_128379_("is_dabura_skill", true);
                           playDaburaSound(world, player, "burst");
                       } else {
                           player.getPersistentData().m_128347_("skill", 2817.0);
                           player.getPersistentData().m_128347_("cnt1", 0.0);
                           player.getPersistentData().m_128347_("cnt2", 0.0);
                           player.getPersistentData().m_128347_("cnt6", 0.0);
                           // The Angel Radiant Burst also clears target_id along with its
                           // counters.
                           player.getPersistentData().m_128347_("target_id", 0.0);
                           player.getPersistentData().m_128347_("angel_custom_skill", 17.0);
                           player.getPersistentData().m_128379_("is_dabura_skill", false);
                           playAngelSound(world, player);
                       }
                   } else if (selectedSlot == 18) { // Heavenly Beam
                       if (hasDaburaSeal) {
                           System.out.println("[ANGEL/DABURA] Activating Heavenly Beam (skill=2818)");
                           player.getPersistentData().m_128347_("skill", 2818.0);
                           player.getPersistentData().m_128347_("cnt1", 0.0);
                           player.getPersistentData().m_128347_("beam_charge", 0.0);
                           player.getPersistentData().m_128347_("beam_length", 0.0);
                           player.getPersistentData().m_128347_("angel_custom_skill", 18.0);
                           player.getPersistentData().m_128379_("is_dabura_skill", true);
                           playDaburaSound(world, player, "beam");
                       } else {
                           player.getPersistentData().m_128347_("skill", 2818.0);
                           player.getPersistentData().m_128347_("cnt1", 0.0);
                           player.getPersistentData().m_128347_("cnt2", 0.0);
                           player.getPersistentData().m_128347_("cnt3", 0.0);
                           player.getPersistentData().m_128347_("cnt6", 0.0);
                           player.getPersistentData().m_128347_("rain_count", 0.0);
                           player.getPersistentData().m_128347_("angel_custom_skill", 18.0);
                           player.getPersistentData().m_128379_("is_dabura_skill", false);
                           playAngelSound(world, player);
                       }
                   } else if (selectedSlot == 19) { // Solar Flare - Dabura only
                       // Without the seal this slot writes nothing, and the original procedure
                       // still runs with whatever skill value was already stored.
                       if (hasDaburaSeal) {
                           System.out.println("[ANGEL/DABURA] Activating Solar Flare (skill=2819)");
                           player.getPersistentData().m_128347_("skill", 2819.0);
                           player.getPersistentData().m_128347_("cnt1", 0.0);
                           player.getPersistentData().m_128347_("flare_charge", 0.0);
                           player.getPersistentData().m_128347_("flare_radius", 0.0);
                           player.getPersistentData().m_128347_("angel_custom_skill", 19.0);
                           player.getPersistentData().m_128379_("is_dabura_skill", true);
                           playDaburaSound(world, player, "flare");
                       }
                   } else if (selectedSlot == 22) { // Divine Shield toggle - Dabura only
                       if (hasDaburaSeal) {
                           // The cooldown is kept as an absolute m_46467_ value, so a comparison
                           // with the current value is enough and no per-tick countdown is needed.
                           long currentTime = player.m_9236_().m_46467_();
                           long cooldownUntil = player.getPersistentData().m_128454_("dabura_shield_cooldown_until");
                           boolean shieldActive = player.getPersistentData().m_128471_("dabura_shield_active");
                           
                           if (!shieldActive) {
                               // Activate shield
                               if (currentTime < cooldownUntil) {
                                   // Dividing by 20 turns ticks into whole seconds, truncated. For
                                   // example, 450 ticks left reports 22s.
                                   long remainingSeconds = (cooldownUntil - currentTime) / 20;
                                   player.m_5661_(Component.m_237113_("§cDivine Shield on cooldown: " + remainingSeconds + "s"), true);
                                   // This return leaves the lambda without cancelling, so the
                                   // original procedure still runs with the stored skill
                                   // unchanged.
                                   return;
                               }
                               
                               System.out.println("[ANGEL/DABURA] Toggling Divine Shield ON (skill=2822)");
                               player.getPersistentData().m_128379_("dabura_shield_active", true);
                               player.getPersistentData().m_128347_("skill", 2822.0);
                               player.getPersistentData().m_128347_("angel_custom_skill", 22.0);
                               player.getPersistentData().m_128379_("is_dabura_skill", true);
                               // Along with the shield flag, dabura_active and is_dabura_skill are
                               // set, so anything reading those keys sees a Dabura skill in
                               // effect.
                               player.getPersistentData().m_128379_("dabura_active", true);
                               player.m_5661_(Component.m_237113_("§dDivine Shield Activated!"), true);
                               playDaburaSound(world, player, "shield_on");
                           } else {
                               // Deactivate shield and start the cooldown (in ticks)
                               System.out.println("[ANGEL/DABURA] Toggling Divine Shield OFF");
                               player.getPersistentData().m_128379_("dabura_shield_active", false);
                               // Writing skill 0 clears the shield's skill number instead of
                               // leaving 2822 stored.
                               player.getPersistentData().m_128347_("skill", 0.0);
                               player.m_5661_(Component.m_237113_("§dDivine Shield Deactivated"), true);
                               playDaburaSound(world, player, "shield_off");
                               
                               // The cooldown is 900 ticks, or 45 seconds at the 20 per second
                               // used above, counted from switching off. Pressing again before
                               // then takes the cooldown branch.
                               player.getPersistentData().m_128356_("dabura_shield_cooldown_until", currentTime + 900);
                           }
                       }
                   } else if (selectedSlot == 23) { // Purification Wave - Dabura only
                       if (hasDaburaSeal) {
                           System.out.println("[ANGEL/DABURA] Activating Purification Wave (skill=2823)");
                           player.getPersistentData().m_128347_("skill", 2823.0);
                           player.getPersistentData().m_128347_("cnt1", 0.0);
                           player.getPersistentData().m_128347_("wave_charge", 0.0);
                           player.getPersistentData().m_128347_("wave_radius", 0.0);
                           player.getPersistentData().m_128347_("angel_custom_skill", 23.0);
                           player.getPersistentData().m_128379_("is_dabura_skill", true);
                           playDaburaSound(world, player, "purification");
                       }
                   }
                }
                // Naoya Zenin Custom (ID 19)
                else if (techniqueId == 19) {
                   // Slot 8 only sends a message. Its return exits the lambda without ci.cancel(),
                   // so the original procedure still runs.
                   if (selectedSlot == 8) { // 24 FPS Vision - passive, not activatable
                       // This is a passive ability, cannot be activated manually
                       player.m_5661_(Component.m_237113_("§724 FPS Vision is passive (Special Grade 20%)"), true);
                       return; // Don't launch
                   }
                   else if (selectedSlot == 11) { // Time Dilation Fist - 9 second cooldown
                       // Naoya cooldowns use wall-clock milliseconds from
                       // System.currentTimeMillis, not game time, so they keep elapsing while the
                       // game is not running.
                       long currentTime = System.currentTimeMillis();
                       long lastUse = player.getPersistentData().m_128454_("naoya_time_dilation_last_use");
                       long cooldownMs = 9000; // 9 seconds in milliseconds
                       
                       // Use is blocked while the elapsed time is below the cooldown. For example,
                       // 2500 ms after the last use gives (9000 - 2500) / 1000 = 6. The division
                       // truncates, so the message shows 0s during the last second.
                       if (currentTime - lastUse < cooldownMs) {
                           long remaining = (cooldownMs - (currentTime - lastUse)) / 1000;
                           player.m_5661_(Component.m_237113_("§cTime Dilation Fist on cooldown: " + remaining + "s"), true);
                           // Cancelling stops the original procedure, so the skill is not started
                           // by it either.
                           ci.cancel();
                           return; // Don't launch
                       }
                       
                       player.getPersistentData().m_128347_("skill", 1911.0);
                       player.getPersistentData().m_128347_("cnt1", 0.0);
                       // The timestamp is recorded only on a successful start, so blocked presses
                       // do not extend the cooldown.
                       player.getPersistentData().m_128356_("naoya_time_dilation_last_use", currentTime);
                       // Thunder sound
                       if (world instanceof Level level) {
                           // A ResourceLocation without a namespace resolves in the minecraft
                           // namespace.
                           SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder"));
                           // If the registry has no such entry, no sound plays and activation
                           // still goes ahead.
                           if (sound != null)
                               level.m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS, 0.3f, 1.5f);
                       }
                   }
                   else if (selectedSlot == 12) { // Crush - 7 second cooldown
                       long currentTime = System.currentTimeMillis();
                       long lastUse = player.getPersistentData().m_128454_("naoya_crush_last_use");
                       long cooldownMs = 7000; // 7 seconds in milliseconds
                       
                       if (currentTime - lastUse < cooldownMs) {
                           long remaining = (cooldownMs - (currentTime - lastUse)) / 1000;
                           player.m_5661_(Component.m_237113_("§cCrush on cooldown: " + remaining + "s"), true);
                           ci.cancel();
                           return; // Don't launch
                       }
                       
                       player.getPersistentData().m_128347_("skill", 1912.0);
                       player.getPersistentData().m_128347_("cnt1", 0.0);
                       player.getPersistentData().m_128356_("naoya_crush_last_use", currentTime);
                       playNaoyaSound(world, player, "activate");
                   }
                   else if (selectedSlot == 13) { // Beatdown - 6 second cooldown
                       long currentTime = System.currentTimeMillis();
                       long lastUse = player.getPersistentData().m_128454_("naoya_beatdown_last_use");
                       long cooldownMs = 6000; // 6 seconds in milliseconds
                       
                       if (currentTime - lastUse < cooldownMs) {
                           long remaining = (cooldownMs - (currentTime - lastUse)) / 1000;
                           player.m_5661_(Component.m_237113_("§cBeatdown on cooldown: " + remaining + "s"), true);
                           ci.cancel();
                           return; // Don't launch
                       }
                       
                       // Store shift state for the skill handler
                       player.getPersistentData().m_128379_("naoya_shift_held", player.m_6144_());
                       
                       player.getPersistentData().m_128347_("skill", 1913.0);
                       player.getPersistentData().m_128347_("cnt1", 0.0);
                       player.getPersistentData().m_128356_("naoya_beatdown_last_use", currentTime);
                       playNaoyaSound(world, player, "activate");
                   }
                   else if (selectedSlot == 14) {
                       // Slot 14 has no cooldown check and records no timestamp, unlike slots 11
                       // to 13.
                       player.getPersistentData().m_128347_("skill", 1914.0);
                       player.getPersistentData().m_128347_("cnt1", 0.0);
                       playNaoyaSound(world, player, "activate");
                   }
                }
                else if (techniqueId == 2) {
                    // Technique 2 only sets the skill number for slots 9 to 11 and resets no
                    // counters.
                    if (selectedSlot == 9) {
                        player.getPersistentData().m_128347_("skill", 209.0);
                    } else if (selectedSlot == 10) {
                        player.getPersistentData().m_128347_("skill", 210.0);
                    } else if (selectedSlot == 11) {
                        player.getPersistentData().m_128347_("skill", 211.0);
                    }
                }
                // NANAMI
                else if (techniqueId == 13) { // Nanami Kento
                    if (selectedSlot == 11) { // Overtime - night only, once per night (creative bypasses)
                        // m_6792_ modulo 24000 gives the position within one 24000 span, and
                        // values from 13000 to 23000 inclusive count as night. For example, 37000
                        // becomes 13000, which is night.
                        long time = world.m_6106_().m_6792_() % 24000;
                        boolean isNight = time >= 13000 && time <= 23000;
                        boolean isActive = player.getPersistentData().m_128471_("NanamiOvertime");
                        // The night window lies inside one 24000 span, so every moment of one
                        // night yields the same number. For example, 37000 / 24000 gives night 1.
                        long currentNight = world.m_6106_().m_6792_() / 24000; 
                        // The key-presence check keeps a player who has never stored
                        // LastOvertimeUseNight from being treated as having used Overtime tonight.
                        boolean usedTonight = player.getPersistentData().m_128441_("LastOvertimeUseNight") && 
                                            player.getPersistentData().m_128454_("LastOvertimeUseNight") == currentNight;

                        // The m_7500_ check overrides all three conditions. This branch only sets
                        // skill 1311 and cnt1; it writes neither NanamiOvertime nor
                        // LastOvertimeUseNight.
                        if (player.m_7500_() || (isNight && !isActive && !usedTonight)) {
                            player.getPersistentData().m_128347_("skill", 1311.0);
                            player.getPersistentData().m_128347_("cnt1", 0.0);
                        } else {
                            // Only the first failing reason is reported, checked in the order
                            // night, active, used. No cancel happens, so the original procedure
                            // still runs.
                            if (!isNight) player.m_5661_(Component.m_237113_("§cNight only!"), true);
                            else if (isActive) player.m_5661_(Component.m_237113_("§cAlready active!"), true);
                            else if (usedTonight) player.m_5661_(Component.m_237113_("§cUsed tonight!"), true);
                        }
                    } else if (selectedSlot == 12) {
                        // Slot 12 has no gate and clears five counters, skipping cnt5.
                        player.getPersistentData().m_128347_("skill", 1312.0);
                        // Reset counters
                        player.getPersistentData().m_128347_("cnt1", 0.0);
                        player.getPersistentData().m_128347_("cnt2", 0.0);
                        player.getPersistentData().m_128347_("cnt3", 0.0);
                        player.getPersistentData().m_128347_("cnt4", 0.0);
                        player.getPersistentData().m_128347_("cnt6", 0.0);
                    } else if (selectedSlot == 13) { // Requires Overtime (creative enables it)
                        boolean overtimeActive = player.getPersistentData().m_128471_("NanamiOvertime");
                        if (player.m_7500_() || overtimeActive) {
                            // When the m_7500_ check passes without Overtime, Overtime is switched
                            // on and its activation time is stored as the current value minus
                            // 1200. For example, 50000 is stored as 48800.
                            if (player.m_7500_() && !overtimeActive) {
                                player.getPersistentData().m_128379_("NanamiOvertime", true);
                                player.getPersistentData().m_128356_("OvertimeActivationTime", world.m_6106_().m_6792_() - 1200);
                            }
                            player.getPersistentData().m_128347_("skill", 1313.0);
                            player.getPersistentData().m_128347_("cnt1", 0.0);
                        } else {
                            // Without Overtime only a message is sent, and no skill value is
                            // written.
                            player.m_5661_(Component.m_237113_("§cRequires Overtime!"), true);
                        }
                    }
                }
                else if (techniqueId == 38) {
                    // Slots 15, 16, 17 only
                    if (selectedSlot == 15) {
                        // Each of slots 15 to 17 maps to a 38xx skill and resets a different set
                        // of counters.
                        player.getPersistentData().m_128347_("skill", 3815.0);
                        player.getPersistentData().m_128347_("cnt1", 0.0);
                        player.getPersistentData().m_128347_("cnt5", 0.0);
                    }
                    else if (selectedSlot == 16) {
                        player.getPersistentData().m_128347_("skill", 3816.0);
                        player.getPersistentData().m_128347_("cnt1", 0.0);
                        player.getPersistentData().m_128347_("cnt2", 0.0);
                        player.getPersistentData().m_128347_("cnt3", 0.0);
                    }
                    else if (selectedSlot == 17) {
                        player.getPersistentData().m_128347_("skill", 3817.0);
                        player.getPersistentData().m_128347_("cnt1", 0.0);
                        player.getPersistentData().m_128347_("cnt5", 0.0);
                        player.getPersistentData().m_128347_("cnt6", 0.0);
                    }
                }
                // Gravity technique (41) - Handles 4105, 4110, 4111, 4112, 4113, 4115
                else if (techniqueId == 41) {
                    // Slot 6 maps to 4110, so the skill number does not follow the slot here.
                    // Slots 5, 11, 12, 13 and 15 do follow it.
                    if (selectedSlot == 5) {
                        player.getPersistentData().m_128347_("skill", 4105.0);
                    }
                    else if (selectedSlot == 6) {
                        player.getPersistentData().m_128347_("skill", 4110.0);
                    }
                    else if (selectedSlot == 11) {
                        player.getPersistentData().m_128347_("skill", 4111.0);
                    }
                    else if (selectedSlot == 12) { // Requires Reverse Cursed Technique
                        // Slots 12, 13 and 15 share the same gate. On failure only a message is
                        // sent, and the original procedure still runs.
                        if (hasReverseCursedTechnique(player)) {
                            player.getPersistentData().m_128347_("skill", 4112.0);
                        } else {
                            player.m_5661_(Component.m_237113_("§cRequires Reverse Cursed Technique!"), true);
                        }
                    }
                    else if (selectedSlot == 13) { // Requires Reverse Cursed Technique
                        if (hasReverseCursedTechnique(player)) {
                            player.getPersistentData().m_128347_("skill", 4113.0);
                        } else {
                            player.m_5661_(Component.m_237113_("§cRequires Reverse Cursed Technique!"), true);
                        }
                    }
                    else if (selectedSlot == 15) { // Requires Reverse Cursed Technique
                        if (hasReverseCursedTechnique(player)) {
                            player.getPersistentData().m_128347_("skill", 4115.0);
                            player.getPersistentData().m_128347_("cnt1", 0.0);
                            player.getPersistentData().m_128347_("cnt2", 0.0);
                            player.getPersistentData().m_128347_("cnt6", 0.0);
                            player.getPersistentData().m_128347_("spear_count", 0.0); // Start with 0 spears
                            // Clear shift tracking
                            player.getPersistentData().m_128379_("gravity_shift_mode", false);
                        } else {
                            player.m_5661_(Component.m_237113_("§cRequires Reverse Cursed Technique!"), true);
                        }
                    }
                }
            });
    }
    
    /**
     * Maps a named combo stage to a minecraft attack sound and pitch, and unknown names fall back
     * to crit at pitch 1.0. A sound plays only when world is a Level; a missing registry entry is
     * skipped silently.
     */
    private static void playSukunaSound(LevelAccessor world, Player player, String soundType) {
        if (!(world instanceof Level)) return;
        
        String soundName;
        float pitch = 1.0f;
        
        switch (soundType) {
            case "combo1":
                soundName = "entity.player.attack.crit";
                pitch = 0.9f;
                break;
            case "combo2":
                soundName = "entity.player.attack.sweep";
                pitch = 1.1f;
                break;
            case "combo3":
                soundName = "entity.player.attack.strong";
                pitch = 1.3f;
                break;
            case "waffle":
                soundName = "entity.player.attack.sweep";
                pitch = 0.8f;
                break;
            default:
                soundName = "entity.player.attack.crit";
                break;
        }
        
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(soundName));
        if (sound != null) {
            ((Level) world).m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS, 1.0f, pitch);
        }
    }

    /**
     * Gate for gravity slots 12, 13 and 15. A server player needs the
     * jujutsucraft:reverse_cursed_technique_1 advancement passing m_8193_, while any other
     * non-bypassed player gets false, the opposite of hasSpecialGrade's fallback.
     */
    private static boolean hasReverseCursedTechnique(Player player) {
        if (player.m_7500_()) return true; // Creative bypass
        // Check if player has the reverse cursed technique advancement
        if (player instanceof ServerPlayer serverPlayer) {
            // A ServerPlayer whose level is not a ServerLevel is refused before the advancement
            // list is touched.
            if (!(player.m_9236_() instanceof ServerLevel)) return false;
            // The single-string ResourceLocation form splits the namespace and path at the colon.
            Advancement advancement = serverPlayer.f_8924_.m_129889_().m_136041_(new ResourceLocation("jujutsucraft:reverse_cursed_technique_1"));
            if (advancement == null) return true; // If advancement doesn't exist, allow use
            AdvancementProgress progress = serverPlayer.m_8960_().m_135996_(advancement);
            return progress.m_8193_();
        }
        return false;
    }
    
    // Combo hit sound (uses jujutsucraft:frame_set)
    private static void playComboSound(LevelAccessor world, Player player, int hitNumber) {
        // Hit numbers 1 to 4 lower the pitch from 1.2 to 0.8, and numbers 3 and 4 raise the volume
        // to 1.0 and 1.2. Any other number keeps pitch 1.0 and volume 0.8.
        if (!(world instanceof Level)) return;
        
        // Same sound for every hit with varying pitch and volume
        float pitch = 1.0f;
        float volume = 0.8f;
        
        switch (hitNumber) {
            case 1: pitch = 1.2f; break; // Higher pitch for first hit
            case 2: pitch = 1.1f; break; // Slightly lower for second
            case 3: pitch = 1.0f; volume = 1.0f; break; // Normal for third
            case 4: pitch = 0.8f; volume = 1.2f; break; // Lower and louder for finisher
            default: break;
        }
        
        // If the registry has no frame_set entry, nothing plays and nothing is reported.
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsucraft:frame_set"));
        if (sound != null) {
            ((Level) world).m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS, volume, pitch);
        }
    }
    
    // ============================================
    // DABURA SOUNDS
    // ============================================
    private static void playDaburaSound(LevelAccessor world, Player player, String soundType) {
        // Plays at the player's block position in the PLAYERS source. Unlike the other helpers, a
        // missing sound is printed to standard output rather than skipped silently.
        if (!(world instanceof Level)) return;
        
        String soundName;
        float pitch = 1.0f;
        float volume = 1.0f;
        
        switch (soundType) {
            case "convergence":
                // The concatenation yields the same id as the literal block.beacon.activate used
                // in the default case.
                soundName = "block.beacon." + "activate";
                pitch = 1.2f;
                volume = 0.8f;
                break;
            case "burst":
                soundName = "block.beacon." + "ambient";
                pitch = 1.5f;
                volume = 1.0f;
                break;
            case "beam":
                soundName = "entity.evoker.prepare_attack";
                pitch = 0.8f;
                volume = 1.2f;
                break;
            case "flare":
                soundName = "entity.firework_rocket.blast";
                pitch = 0.7f;
                volume = 1.5f;
                break;
            case "shield_on":
                soundName = "block.beacon." + "power_select";
                pitch = 1.0f;
                volume = 1.0f;
                break;
            case "shield_off":
                soundName = "block.beacon." + "deactivate";
                pitch = 1.0f;
                volume = 0.8f;
                break;
            case "purification":
                soundName = "entity.evoker.cast_spell";
                pitch = 0.9f;
                volume = 1.0f;
                break;
            default:
                soundName = "block.beacon.activate";
                break;
        }
        
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(soundName));
        if (sound != null) {
            ((Level) world).m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS, volume, pitch);
        } else {
            System.out.println("[DABURA] Sound not found: " + soundName);
        }
    }
    
    /**
     * Every Angel variant uses this one fixed beacon sound at volume 1.0 and pitch 1.5, whatever
     * the slot.
     */
    private static void playAngelSound(LevelAccessor world, Player player) {
        if (!(world instanceof Level)) return;
        
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.activate"));
        if (sound != null) {
            ((Level) world).m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS, 1.0f, 1.5f);
        }
    }
    
    // ============================================
    // NAOYA ZENIN SOUNDS
    // ============================================
    private static void playNaoyaSound(LevelAccessor world, Player player, String soundType) {
        if (!(world instanceof Level)) return;
        
        // Every Naoya sound is in the jujutsucraft namespace, and the switch appends the path.
        // Both "activate" and unknown types give frame_set, with "activate" at the higher pitch
        // 1.2.
        String soundName = "jujutsucraft:";
        float pitch = 1.0f;
        float volume = 1.0f;
        
        switch (soundType) {
            case "activate":
                soundName += "frame_set";
                pitch = 1.2f;
                break;
            case "combo":
                soundName += "whoosh";
                pitch = 1.0f;
                break;
            default:
                soundName += "frame_set";
                break;
        }
        
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(soundName));
        if (sound != null) {
            ((Level) world).m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS, volume, pitch);
        }
    }
}
