/*
 * Intercepts the key-triggered technique change at the start of
 * KeyChangeTechniqueOnKeyPressedProcedure.execute for eight technique ids and replaces it with its
 * own selection cycle. For each handled id, getSlotRing supplies an ordered ring of slot numbers,
 * and the handler steps through it in one direction until isSlotValid accepts a slot. The chosen
 * slot is written to the player's capability and synced. getSkillName, getCost, isPassive and
 * isPhysical then derive what TechniqueDecideProcedure needs, and the original procedure is
 * cancelled. When no slot is accepted, or the id is not handled, the original procedure runs
 * unchanged.
 */
package net.mcreator.jujutsufaith.mixins;

import java.util.Arrays;
import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.ChangeTechniqueTestProcedure;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyChangeTechniqueOnKeyPressedProcedure.class, remap = false)
public class KeyChangeTechniqueMixin {
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void handleTechniqueSwitch(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // Only players carry the capability read below; any other entity falls through to the
        // original procedure.
        if (!(entity instanceof Player player)) return;

        // If the capability is absent, the lambda never runs, nothing is cancelled and the
        // original procedure handles the key.
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, (Direction) null).ifPresent(playerVars -> {
            // The SecondTechnique flag decides which of the two stored technique ids is being
            // cycled.
            double techId = playerVars.SecondTechnique ? playerVars.PlayerCurseTechnique2 : playerVars.PlayerCurseTechnique;

            // Returning here only leaves the lambda, so ids outside this set of eight keep the
            // original behaviour.
            if (techId != 1.0 && techId != 2.0 && techId != 13.0 && techId != 19.0 && techId != 28.0 && techId != 38.0 && techId != 41.0 && techId != 700.0) return;

            List<Double> potentialSlots = getSlotRing(techId);
            // getSlotRing returns an empty list for any id it does not know. This guard keeps
            // get() from running on an empty ring.
            if (potentialSlots.isEmpty()) return;

            double currentSlot = playerVars.PlayerSelectCurseTechnique;
            // indexOf compares boxed Doubles with equals. A selection that is not in the ring,
            // such as one left over from another technique, gets -1 and is treated as index 0.
            int currentIndex = potentialSlots.indexOf(currentSlot);
            if (currentIndex == -1) currentIndex = 0; 

            // The boolean from m_6144_ makes the step -1 (backwards), otherwise +1. With
            // noChangeTechnique set the step is 0, so the current index is tried first.
            int direction = (!playerVars.noChangeTechnique) ? (player.m_6144_() ? -1 : 1) : 0;

            if (direction != 0) {
                currentIndex += direction;
            }

            double finalSlot = currentSlot;
            boolean found = false;

            // The bound of size + 2 lets every slot be tried at least once after wrapping. For
            // example, techId 2 has a ring of 13 slots: from slot 21 at index 12 a step of +1
            // gives 13, which wraps to 0, and slot 0 is accepted at once.
            for (int attempts = 0; attempts < potentialSlots.size() + 2; attempts++) {
                // Wrapping happens before get(), so the index is always in range even after the
                // step applied above the loop.
                if (currentIndex >= potentialSlots.size()) currentIndex = 0;
                if (currentIndex < 0) currentIndex = potentialSlots.size() - 1;

                double candidate = potentialSlots.get(currentIndex);

                if (isSlotValid(world, entity, techId, candidate)) {
                    finalSlot = candidate;
                    found = true;
                    break;
                }

                if (direction != 0) {
                    currentIndex += direction;
                } else {
                    // When starting from a step of 0, a rejected current slot switches the search
                    // to forward, so the loop still moves on.
                    direction = 1; 
                    currentIndex += direction;
                }
            }

            // found stays false only if every attempt was rejected. In that case the selection is
            // left untouched and the original procedure is not cancelled.
            if (found) {
                // The new slot is stored and synced before TechniqueDecideProcedure is called with
                // the derived name, cost, passive and physical flags.
                playerVars.PlayerSelectCurseTechnique = finalSlot;
                playerVars.syncPlayerVariables(player);

                String name = getSkillName(techId, finalSlot, entity);
                double cost = getCost(techId, finalSlot, entity);
                boolean passive = isPassive(techId, finalSlot);
                boolean physical = isPhysical(techId, finalSlot, entity);

                TechniqueDecideProcedure.execute(entity, passive, physical, cost, techId, finalSlot, name);

                // Cancelling at HEAD means the original execute body does not run for this key
                // press.
                ci.cancel();
            }
        });
    }

    /**
     * Decides whether a slot can be selected right now. Domain slots and basic attacks are checked
     * first for every technique. Technique ids 1, 28 and 700 then return a definite answer. For
     * the other ids, slots not explicitly allowed are passed to ChangeTechniqueTestProcedure.
     */
    private static boolean isSlotValid(LevelAccessor world, Entity entity, double techId, double slot) {
        // The seal counts as present when the boolean key is set or the stored seal time is above
        // zero. getSkillName, getCost and isPhysical repeat the same test.
        boolean hasDaburaSeal = entity.getPersistentData().m_128471_("has_dabura_seal") || entity.getPersistentData().m_128459_("dabura_seal_time") > 0.0D;

        // Slot 20 requires either advancement. For living entities it also requires no active
        // DOMAIN_EXPANSION effect, a stored "select" other than 20, no positive "skill_domain",
        // and that any positive DomainCooldownTime has been reached by the level's m_46467_ value.
        if (slot == 20.0D) {
            if (!hasAdvancement(entity, "jujutsucraft:mastery_domain_expansion", "jujutsucraft:skill_domain_expansion")) return false;
            if (entity instanceof LivingEntity living) {
                if (living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) return false;
                if (entity.getPersistentData().m_128459_("select") == 20.0D || entity.getPersistentData().m_128459_("skill_domain") > 0.0D) return false;
                double domainCooldownTime = entity.getPersistentData().m_128459_("DomainCooldownTime");
                if (domainCooldownTime > 0.0D && entity.m_9236_().m_46467_() < domainCooldownTime) return false;
            }
            return true;
        }

        // Slots 0 to 2 are accepted for every technique before any technique-specific rule runs.
        if (slot >= 0.0D && slot <= 2.0D) return true;
        // Slot 21 is only selectable while the DOMAIN_EXPANSION effect is active, so it and slot
        // 20 exclude each other through that effect.
        if (slot == 21.0D) return (entity instanceof LivingEntity living) && living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());

        if (techId == 1.0D) {
            if (slot == 5.0D || slot == 6.0D || slot == 7.0D) return true;
            if (slot == 11.0D || slot == 12.0D || slot == 13.0D) return true;
            if (slot == 14.0D) return hasAdvancement(entity, "jujutsucraft:sorcerer_grade_special");
            return false;
        }

        if (techId == 28.0D) {
            if (hasDaburaSeal) {
                // With the seal, slot 15 is blocked and the seal-only slots 19, 22 and 23 open up.
                // Without it, only 15 to 18 pass, so 19, 22 and 23 are skipped in the ring.
                if (slot == 15.0D) return false; 
                if (slot == 16.0D || slot == 17.0D || slot == 18.0D) return true; 
                if (slot == 19.0D || slot == 22.0D || slot == 23.0D) return true; 
            } else {
                if (slot == 15.0D || slot == 16.0D || slot == 17.0D || slot == 18.0D) return true;
            }
            return false;
        }

        if (techId == 700.0D) {
            // Slots 0 to 2, 20 and 21 were already decided above, so for id 700 the seal only
            // gates slots 5 to 8.
            if (!hasDaburaSeal) return false;
            if (slot >= 0.0D && slot <= 2.0D) return true;
            if (slot == 5.0D) return true;
            if (slot == 6.0D) return true;
            if (slot == 7.0D) return true;
            if (slot == 8.0D) return true;
            return false;
        }

        if (techId == 19.0D) {
            if (slot == 5.0D || slot == 7.0D || slot == 8.0D || slot == 10.0D || slot == 12.0D || slot == 13.0D || slot == 14.0D) return true;
        }

        if (techId == 41.0D) {
            if (slot == 11.0D || slot == 15.0D) return true;
            if (slot == 12.0D || slot == 13.0D) return hasAdvancement(entity, "jujutsucraft:reverse_cursed_technique_1");
        }

        if (techId == 2.0D) {
            if (slot == 9.0D || slot == 10.0D) return true;
        }

        if (techId == 13.0D) {
            if (slot == 11.0D || slot == 12.0D || slot == 13.0D) return true;
        }

        if (techId == 38.0D) {
            if (slot == 10.0D || slot == 15.0D || slot == 16.0D || slot == 17.0D || slot == 19.0D) return true;
        }

        // A true result from ChangeTechniqueTestProcedure means the slot should be skipped, hence
        // the negation. For example, techId 2 slots 5 to 8, 11 and 15 reach this call.
        boolean shouldSkip = ChangeTechniqueTestProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity, techId, slot);
        return !shouldSkip;
    }

    /**
     * Returns true at once for a Player whose m_7500_ is true. For a ServerPlayer, it returns true
     * as soon as any listed advancement's progress reports m_8193_. Entities that are neither of
     * these also get true.
     */
    private static boolean hasAdvancement(Entity entity, String... advancementIds) {
        if (entity instanceof Player && ((Player) entity).m_7500_()) return true;
        if (entity instanceof ServerPlayer player) {
            // A ServerPlayer whose level is not a ServerLevel is treated as lacking every
            // advancement.
            if (!(player.m_9236_() instanceof ServerLevel)) return false;
            for (String id : advancementIds) {
                try {
                    Advancement advancement = player.f_8924_.m_129889_()
                            .m_136041_(new ResourceLocation(id));
                    // Unknown ids are skipped rather than failing, so the next id in the list is
                    // still checked.
                    if (advancement == null) continue;
                    AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
                    // Any exception during lookup is swallowed and the loop moves on to the next
                    // id.
                    if (progress.m_8193_()) return true;
                } catch (Exception e) {
                }
            }
            return false;
        }
        return true;
    }

    /**
     * List order is the cycling order. For example, id 41 visits 15 before 12 and 13, and id 28
     * places 22 and 23 before the domain slots 20 and 21. Any other id yields an empty list, which
     * makes the handler return.
     */
    private static List<Double> getSlotRing(double techId) {
        if (techId == 1.0D) {
            return Arrays.asList(
                    0.0D, 1.0D, 2.0D, 
                    5.0D, 6.0D, 7.0D,   
                    11.0D, 12.0D, 13.0D, 
                    14.0D, 
                    20.0D, 21.0D
            );
        }
        if (techId == 700.0D) {
            return Arrays.asList(
                    0.0D, 1.0D, 2.0D,
                    5.0D, 6.0D, 7.0D, 8.0D,
                    20.0D, 21.0D
            );
        }
        if (techId == 28.0D) {
            return Arrays.asList(0.0D, 1.0D, 2.0D, 15.0D, 16.0D, 17.0D, 18.0D, 19.0D, 22.0D, 23.0D, 20.0D, 21.0D);
        }
        if (techId == 2.0D) {
            return Arrays.asList(0.0D, 1.0D, 2.0D, 5.0D, 6.0D, 7.0D, 8.0D, 9.0D, 10.0D, 11.0D, 15.0D, 20.0D, 21.0D);
        }
        if (techId == 13.0D) {
            return Arrays.asList(0.0D, 1.0D, 2.0D, 5.0D, 6.0D, 10.0D, 11.0D, 12.0D, 13.0D, 20.0D, 21.0D);
        }
        if (techId == 19.0D) {
            return Arrays.asList(0.0D, 1.0D, 2.0D, 5.0D, 7.0D, 8.0D, 10.0D, 12.0D, 13.0D, 14.0D, 20.0D, 21.0D);
        }
        if (techId == 38.0D) { 
            return Arrays.asList(0.0D, 1.0D, 2.0D, 10.0D, 15.0D, 16.0D, 17.0D, 19.0D, 20.0D, 21.0D);
        }
        if (techId == 41.0D) {
            return Arrays.asList(0.0D, 1.0D, 2.0D, 5.0D, 10.0D, 11.0D, 15.0D, 12.0D, 13.0D, 20.0D, 21.0D);
        }
        return Arrays.asList();
    }

    /**
     * Technique-specific names are tried first. Unmatched slots fall through to the shared names
     * for basic attacks and domain slots, and anything else becomes "-----".
     */
    private static String getSkillName(double techId, double slot, Entity entity) {
        boolean hasDaburaSeal = entity.getPersistentData().m_128471_("has_dabura_seal") || entity.getPersistentData().m_128459_("dabura_seal_time") > 0.0D;

        if (techId == 1.0D) {
            if (slot == 5.0D) return Component.m_237115_("jujutsu.technique.dismantle").getString();
            if (slot == 6.0D) return Component.m_237115_("jujutsu.technique.cleave").getString();
            if (slot == 7.0D) return Component.m_237115_("jujutsu.technique.open").getString();
            if (slot == 11.0D) return "§c§lDismantle Combo 1";
            if (slot == 12.0D) return "§4§lDismantle Combo 2";
            if (slot == 13.0D) return "§c§lDismantle Combo 3";
            if (slot == 14.0D) return "§c§lWaffle Dismantle";
        }
        if (techId == 28.0D) {
            if (slot == 15.0D) return Component.m_237115_("entity.jujutsucraft.entity_jacobs_ladder_circle").getString();
            // Slots 16 to 23 of id 28 change name with the seal. Without it, 19, 22 and 23 show
            // "-----", matching isSlotValid rejecting them.
            if (slot == 16.0D) return hasDaburaSeal ? "§e§lLight Steps" : "§e§lDivine Smite";
            if (slot == 17.0D) return hasDaburaSeal ? "§4§lKilling intent Beam" : "§6§lHoly Chain Bind";
            if (slot == 18.0D) return hasDaburaSeal ? "§9§lKilling intent Beam" : "§d§lHeaven's Rain";
            if (slot == 19.0D) return hasDaburaSeal ? "§b§lKilling intent Beam" : "-----";
            if (slot == 22.0D) return hasDaburaSeal ? "sub_light speed kick" : "-----";
            if (slot == 23.0D) return hasDaburaSeal ? "Light Wave's" : "-----";
        }
        if (techId == 19.0D) {
            if (slot == 5.0D) return Component.m_237115_("effect.projection_sorcery").getString();
            if (slot == 7.0D) return Component.m_237115_("jujutsu.technique.top_speed").getString();
            if (slot == 8.0D) return "§f24 FPS Vision §7(Passive)";
            if (slot == 10.0D) return Component.m_237115_("jujutsu.technique.air_explode").getString();
            if (slot == 12.0D) return "§e§lWe'll Crush You With Speed";
            if (slot == 13.0D) return "§c§l24FPS Beatdown: §4Juggle Combo";
            if (slot == 14.0D) return "§6§l24FPS Speed Output: §eSpeed %";
        }
        if (techId == 2.0D) {
            if (slot == 9.0D) return "Teleport Red";
            if (slot == 10.0D) return "Blue V2";
            if (slot == 11.0D) return "Gravity Well";
            if (slot == 5.0D) return Component.m_237115_("jujutsu.technique.infinity").getString();
            if (slot == 6.0D) return Component.m_237115_("jujutsu.technique.blue").getString();
            if (slot == 7.0D) return Component.m_237115_("jujutsu.technique.red").getString();
            if (slot == 8.0D) return Component.m_237115_("jujutsu.technique.gojo1").getString();
            if (slot == 15.0D) return Component.m_237115_("jujutsu.technique.purple").getString();
        }
        if (techId == 13.0D) {
            if (slot == 11.0D) return "§6Binding Vow: Overtime"; 
            if (slot == 12.0D) return "§b§lRatio: §3Blitz Strike"; 
            if (slot == 13.0D) return "§6§lOvertime: §eDeadline Rush"; 
            if (slot == 5.0D)  return Component.m_237115_("jujutsu.technique.nanami1").getString();
            if (slot == 6.0D)  return Component.m_237115_("jujutsu.technique.attack9").getString();
            if (slot == 10.0D) return Component.m_237115_("jujutsu.technique.nanami2").getString();
        }
        if (techId == 38.0D) { 
            if (slot == 15.0D) return "§bIce Speed Dash";          
            if (slot == 16.0D) return "§3Ice Jump Slam";           
            if (slot == 17.0D) return "§b§lIce Breaker Combo";     
            if (slot == 19.0D) return "§c§lGreat Sky Pull";        
            if (slot == 10.0D) return Component.m_237115_("jujutsu.technique.uro10").getString();
        }
        if (techId == 41.0D) {
            if (slot == 5.0D)  return Component.m_237115_("jujutsu.technique.kaori2").getString();
            if (slot == 10.0D) return Component.m_237115_("jujutsu.technique.kaori1").getString();
            if (slot == 11.0D) return "§5Gravity Vortex"; 
            if (slot == 12.0D) return "§8§lGravity Hammer"; 
            if (slot == 13.0D) return "§5§lGravity Crush Fist"; 
            if (slot == 15.0D) return "§dGravity Spears"; 
        }
        // Basic attacks map to one-based translation keys. For example, slot 1 gives round(1 + 1)
        // = 2, producing "jujutsu.technique.attack2".
        if (slot >= 0.0D && slot <= 2.0D) return Component.m_237115_("jujutsu.technique.attack" + Math.round(slot + 1.0D)).getString();
        if (slot == 20.0D) return Component.m_237115_("effect.domain_expansion").getString();
        if (slot == 21.0D) return "Cancel Domain";

        return "-----";
    }

    /**
     * Ids 1, 28 and 700 switch on the slot truncated to int, with a default of 0, so they return
     * inside their block. The other ids fall through to the shared slot 20 cost of 1250 and 0 for
     * everything else.
     */
    private static double getCost(double techId, double slot, Entity entity) {
        boolean hasDaburaSeal = entity.getPersistentData().m_128471_("has_dabura_seal") || entity.getPersistentData().m_128459_("dabura_seal_time") > 0.0D;

        if (techId == 1.0D) {
            switch ((int) slot) {
                case 5: return 200.0D;
                case 6: return 250.0D;
                case 7: return 350.0D;
                case 11: return 300.0D;
                case 12: return 350.0D;
                case 13: return 400.0D;
                case 14: return 500.0D;
                case 20: return 1250.0D;
                default: return 0.0D;
            }
        }
        if (techId == 28.0D) {
            // With the seal, slots 16 to 18 cost less than without it (150, 200 and 250 against
            // 400, 300 and 450). Slot 15 costs 700 either way.
            if (hasDaburaSeal) {
                switch ((int) slot) {
                    case 15: return 700.0D;
                    case 16: return 150.0D; // Light Steps
                    case 17: return 200.0D; // Beam
                    case 18: return 250.0D; // Beam
                    case 19: return 300.0D; // Beam
                    case 20: return 1250.0D;
                    case 22: return 100.0D; // Light speed kick
                    case 23: return 350.0D; // Wave
                    default: return 0.0D;
                }
            } else {
                // Costs without the seal
                switch ((int) slot) {
                    case 15: return 700.0D;
                    case 16: return 400.0D;
                    case 17: return 300.0D;
                    case 18: return 450.0D;
                    case 20: return 1250.0D;
                    default: return 0.0D;
                }
            }
        }
        if (techId == 700.0D) {
            switch ((int) slot) {
                case 5: return 150.0D;
                case 6: return 200.0D;
                case 7: return 250.0D;
                case 8: return 300.0D;
                case 20: return 1250.0D; // Domain
                default: return 0.0D;
            }
        }
        if (techId == 19.0D) {
            if (slot == 5.0D) return 40.0D;
            if (slot == 7.0D) return 300.0D;
            if (slot == 8.0D) return 0.0D;
            if (slot == 10.0D) return 125.0D;
            if (slot == 12.0D) return 550.0D;
            if (slot == 13.0D) return 450.0D;
            if (slot == 14.0D) return 0.0D;
        }
        if (techId == 2.0D) {
            if (slot == 5.0D) return 0.0D;
            if (slot == 6.0D) return 200.0D;
            if (slot == 7.0D) return 500.0D;
            if (slot == 8.0D) return 200.0D;
            if (slot == 9.0D) return 400.0D;
            if (slot == 10.0D) return 350.0D;
            if (slot == 15.0D) return 1000.0D;
        }
        // Id 13 lists no cost for slot 20, so it reaches the shared 1250 below.
        if (techId == 13.0D) {
            if (slot == 5.0D) return 25.0D;
            if (slot == 6.0D) return 100.0D;
            if (slot == 10.0D) return 300.0D;
            if (slot == 11.0D) return 0.0D;
            if (slot == 12.0D) return 500.0D;
            if (slot == 13.0D) return 800.0D;
        }
        if (techId == 38.0D) { 
            if (slot == 10.0D) return 200.0D;
            if (slot == 15.0D) return 220.0D;
            if (slot == 16.0D) return 250.0D;
            if (slot == 17.0D) return 200.0D;
            if (slot == 19.0D) return 320.0D;
        }
        if (techId == 41.0D) {
            if (slot == 5.0D) return 75.0D;
            if (slot == 10.0D) return 150.0D;
            if (slot == 11.0D) return 250.0D; // Vortex
            if (slot == 12.0D) return 300.0D; // Hammer
            if (slot == 13.0D) return 350.0D; // Crush
            if (slot == 15.0D) return 500.0D; // Spears
        }
        if (slot == 20.0D) return 1250.0D;
        return 0.0D;
    }

    /**
     * Passive is true only for the listed technique and slot pairs, plus slot 21 for every
     * technique. The explicit false for id 19 slot 13 gives the same result as the default.
     */
    private static boolean isPassive(double techId, double slot) {
        if (techId == 2.0D && slot == 5.0D) return true;
        if (techId == 13.0D && slot == 5.0D) return true;
        if (techId == 19.0D && slot == 5.0D) return true;
        if (techId == 19.0D && slot == 8.0D) return true;
        if (techId == 19.0D && slot == 13.0D) return false;
        if (techId == 19.0D && slot == 14.0D) return true;
        if (slot == 21.0D) return true; 
        return false;
    }

    /**
     * Physical is true for basic attacks 0 to 2 and slot 21 on every technique, and for the listed
     * technique-specific slots. Everything else is false.
     */
    private static boolean isPhysical(double techId, double slot, Entity entity) {
        boolean hasDaburaSeal = entity.getPersistentData().m_128471_("has_dabura_seal") || entity.getPersistentData().m_128459_("dabura_seal_time") > 0.0D;

        if (slot >= 0.0D && slot <= 2.0D) return true;
        if (techId == 1.0D && (slot == 11.0D || slot == 12.0D || slot == 13.0D || slot == 14.0D)) return true;
        if (techId == 13.0D && slot == 6.0D) return true;
        if (techId == 28.0D) {
             if (slot == 22.0D) return true; 
             // For id 28, slot 17 counts as physical only without the seal, while slot 22 is
             // physical in both states.
             if (slot == 17.0D) return !hasDaburaSeal;
        }
        // Physical Kaori skills
        if (techId == 41.0D && slot == 13.0D) return true; 

        if (techId == 19.0D && slot == 13.0D) return false;
        if (slot == 21.0D) return true; 
        return false;
    }
}
