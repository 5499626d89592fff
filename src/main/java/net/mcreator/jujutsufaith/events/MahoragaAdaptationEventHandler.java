/*
 * Runs an adaptation system for the Mahoraga entity through Forge events. It only acts while the
 * adaptation gamerule is on and the vanilla-NPC gamerule is off, and only when the entity wears
 * one of the two Mahoraga helmets. Hurt events record a fight per attacker, scale the damage by
 * several resistances, and add the result to the helmet's "skill205" tag. Crossing a multiple of
 * the wheel-turn interval fires a wheel turn; hits also feed per-technique adaptation and can
 * trigger clutch healing. Every 20th value of f_19797_, a tick pass handles growth tiers, water
 * adaptation, fight aging, combat buffs, domain timers, World Slash unlocking and cleanup. The
 * static concurrent maps share state between these handlers, mostly keyed
 * "mahoragaUUID_otherUUID", and a Mahoraga death wipes its entries, tags and attribute modifiers.
 */
package net.mcreator.jujutsufaith.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.jujutsucraft.entity.EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsufaith.init.ModGameRules;
import net.mcreator.jujutsufaith.util.MahoragaCore;
import net.mcreator.jujutsufaith.util.MahoragaTechRegistry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the static handlers below on the Forge event bus for mod id "jujutsufaith"; no
 * instance of this class is needed.
 */
@Mod.EventBusSubscriber(modid = "jujutsufaith")
public class MahoragaAdaptationEventHandler {
   /**
    * One fight per Mahoraga/attacker pair, keyed "mahoragaUUID_attackerUUID". It is created by
    * trackNpcOpponent and removed after 60 s without a hit, when the opponent dies, or when the
    * Mahoraga dies.
    */
   private static final Map<String, NpcActiveFight> NPC_ACTIVE_FIGHTS = new ConcurrentHashMap<>();
   /**
    * Keyed by technique name alone, so all Mahoragas share it. Each entry expires 3 s after it is
    * written and is pruned by cleanupOldNpcData or cleared on any Mahoraga death.
    */
   private static final Map<String, NpcUIAdaptationDisplay> NPC_UI_DISPLAY_CACHE = new ConcurrentHashMap<>();
   /**
    * Maps the same fight key to the wall-clock ms of the pair's latest hit; entries older than 5
    * min are pruned.
    */
   private static final Map<String, Long> NPC_TARGET_COMBAT_TIMES = new ConcurrentHashMap<>();
   /**
    * Domain resistance timers keyed "defenderUUID_attackerUUID_sourceName". One is created on the
    * first domain hit for each such key, so each source name ramps separately.
    */
   private static final Map<String, NpcDomainTimer> NPC_DOMAIN_TIMERS = new ConcurrentHashMap<>();
   /**
    * Ascending thresholds on the "skill205" value; reaching entry i means size tier i+1, and the
    * last one, 6000, is tier 15.
    */
   private static final int[] NPC_SIZE_MILESTONES = new int[]{50, 150, 300, 500, 750, 1050, 1400, 1800, 2250, 2750, 3300, 3900, 4550, 5250, 6000};
   /**
    * Parallel to the milestones: tier n uses index n-1. Stored on the entity as "AdaptationScale"
    * and used to size particle effects.
    */
   private static final float[] NPC_SIZE_SCALES = new float[]{1.2F, 1.4F, 1.6F, 1.8F, 2.0F, 2.3F, 2.6F, 2.9F, 3.2F, 3.5F, 3.8F, 4.1F, 4.4F, 4.7F, 5.0F};
   /**
    * Per-tier base bonus that growNpcToSizeTier multiplies per attribute, for example tier 3 gives
    * 6.
    */
   private static final int[] NPC_SIZE_ATTRIBUTE_BONUS = new int[]{2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30};
   /**
    * Key "mahoragaUUID_otherUUID" mapped to the ms time of the latest infinity contact, written by
    * hits, proximity scans and fight creation.
    */
   private static final Map<String, Long> NPC_INFINITY_CONTACT_TIMES = new ConcurrentHashMap<>();
   /**
    * Ids of every entity seen with the "infinity" persistent flag; an id leaves only when that
    * entity dies.
    */
   private static final Set<String> NPC_GOJO_PLAYERS_AND_NPCS = ConcurrentHashMap.newKeySet();
   /**
    * Fifteen lines, one per wheel turn: turn n shows index n-1, and turns past 15 show nothing.
    */
   private static final String[] NPC_INFINITY_WHEEL_MESSAGES = new String[]{
      "§9🌀 MAHORAGA'S WHEEL DETECTS INFINITY...",
      "§9🌀 Analyzing Gojo's limitless barrier...",
      "§9🌀 Spatial compression patterns mapped...",
      "§9🌀 Unlimited Void domain data compiling...",
      "§9🌀 Six Eyes barrier mechanics deciphered...",
      "§9🌀 50% of Infinity comprehended...",
      "§9🌀 Red/Blue vector algorithms processed...",
      "§9🌀 Hollow Purple annihilation understood...",
      "§9🌀 80% adaptation achieved...",
      "§9🌀 NEAR-FULL COMPREHENSION...",
      "§9🌀 INFINITY BARRIER NEUTRALIZED...",
      "§9🌀 DOMAIN EXPANSION COUNTERMEASURES READY...",
      "§9🌀 95%... Limitless barrier crumbling...",
      "§9🌀 99%... The Wheel sees everything...",
      "§9🌀 ⚡⚡ INFINITY FULLY ADAPTED! WORLD SLASH IMMINENT! ⚡⚡"
   };
   /**
    * onNpcWheelTurn never uses these; checkNpcClutchRegeneration picks one at random and
    * broadcasts it only on a full heal.
    */
   private static final String[] NPC_CLUTCH_MESSAGES = new String[]{
      "§c☠ MAHORAGA REFUSES TO FALL! §6⚡ DIVINE REGENERATION!",
      "§c☠ THE WHEEL DEFIES DEATH! §6⚡ DEMONIC RECOVERY!",
      "§c☠ ADAPTATION TRANSCENDS MORTALITY! §6⚡ IMMORTAL REBIRTH!",
      "§c☠ MAHORAGA'S WILL IS ETERNAL! §6⚡ CURSED REGENERATION!",
      "§c☠ THE DIVINE GENERAL RISES AGAIN! §6⚡ DIVINE RESTORATION!",
      "§c☠ EIGHT-HANDLED SWORD DEFIES FATE! §6⚡ SWORD OF REBIRTH!"
   };
   /**
    * Fixed modifier ids for the five attributes. Growth replaces and death removes a modifier by
    * id, so each attribute carries at most one modifier from this code.
    */
   private static final UUID NPC_MAHORAGA_HEALTH_UUID = UUID.fromString("f8a37462-8319-4b68-8025-056233e5ff99");
   private static final UUID NPC_MAHORAGA_DAMAGE_UUID = UUID.fromString("d0d38148-5c4d-4936-a148-0d1234e5ff88");
   private static final UUID NPC_MAHORAGA_SPEED_UUID = UUID.fromString("e9f38148-5c4d-4936-a148-0d5678e5ff77");
   private static final UUID NPC_MAHORAGA_ARMOR_UUID = UUID.fromString("a7c49214-8d3f-4e2a-b145-3f9e8d2c6b12");
   private static final UUID NPC_MAHORAGA_TOUGHNESS_UUID = UUID.fromString("b8d5a319-7f4e-4c6b-a832-1e9f7c3a4d25");

   /**
    * Resets a dying Mahoraga's adaptation state and purges its entries from the shared maps. It
    * returns early when the gamerules disable this system.
    */
   @SubscribeEvent
   public static void onMahoragaDeath(LivingDeathEvent event) {
      if (event.getEntity() instanceof EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga) {
         if (isNpcAdaptationEnabled(mahoraga) && !isVanillaMahoragaNpcEnabled(mahoraga)) {
            completeNpcResetOnDeath(mahoraga);
            String mahoragaUUID = mahoraga.m_20149_();
            // Fight, combat-time and domain-timer keys all embed the Mahoraga id, so contains()
            // catches every pair it belongs to.
            NPC_ACTIVE_FIGHTS.keySet().removeIf(key -> key.contains(mahoragaUUID));
            NPC_TARGET_COMBAT_TIMES.keySet().removeIf(key -> key.contains(mahoragaUUID));
            NPC_DOMAIN_TIMERS.keySet().removeIf(key -> key.contains(mahoragaUUID));
            // Clears the whole UI cache, because its keys are technique names with no Mahoraga id
            // to filter by.
            NPC_UI_DISPLAY_CACHE.clear();
            // Only keys that start with this id are removed, because in contact keys the Mahoraga
            // id is the prefix.
            NPC_INFINITY_CONTACT_TIMES.keySet().removeIf(key -> key.startsWith(mahoragaUUID + "_"));
            // Plays the death sound only when m_5776_ on the level is false.
            if (!mahoraga.m_9236_().m_5776_()) {
               mahoraga.m_9236_().m_5594_(null, mahoraga.m_20183_(), SoundEvents.f_12556_, SoundSource.HOSTILE, 2.0F, 0.5F);
            }
         } else {
            return;
         }
      }
   }

   /**
    * Runs for every living death, Mahoraga included, and drops any state in which the dead entity
    * is the opponent, for all Mahoragas at once.
    */
   @SubscribeEvent
   public static void onOpponentDeathVsMahoraga(LivingDeathEvent event) {
      LivingEntity deadEntity = event.getEntity();
      String deadUUID = deadEntity.m_20149_();
      // Matches on the stored opponentUUID rather than the key, so a dead Mahoraga's own fights
      // stay until onMahoragaDeath removes them.
      NPC_ACTIVE_FIGHTS.entrySet().removeIf(entry -> entry.getValue().opponentUUID.equals(deadUUID));
      NPC_TARGET_COMBAT_TIMES.entrySet().removeIf(entry -> entry.getKey().contains(deadUUID));
      // In contact keys the other entity's id is the suffix, hence endsWith with the separator.
      NPC_INFINITY_CONTACT_TIMES.entrySet().removeIf(entry -> entry.getKey().endsWith("_" + deadUUID));
      NPC_GOJO_PLAYERS_AND_NPCS.remove(deadUUID);
   }

   /**
    * Per-tick driver. After the gamerule, level and helmet checks, the body runs once every 20
    * values of f_19797_, and each step below runs on some multiple of that pass.
    */
   @SubscribeEvent
   public static void onMahoragaTick(LivingEvent.LivingTickEvent event) {
      if (event.getEntity() instanceof EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga) {
         if (isNpcAdaptationEnabled(mahoraga) && !isVanillaMahoragaNpcEnabled(mahoraga)) {
            if (mahoraga.m_9236_().m_5776_()) {
               return;
            } else {
               // Without a Mahoraga helmet nothing runs, because every adaptation value lives in
               // the helmet's tag.
               ItemStack helmet = mahoraga.m_6844_(EquipmentSlot.HEAD);
               if (!isMahoragaHelmet(helmet)) {
                  return;
               } else if (mahoraga.f_19797_ % 20 != 0) {
                  return;
               } else {
                  // A missing "skill205" tag reads as 0.0, which means size tier 0 and no aura.
                  double adaptationLevel = helmet.m_41784_().m_128459_("skill205");
                  // Every second pass, it scans nearby entities for the infinity flag.
                  if (mahoraga.f_19797_ % 40 == 0) {
                     checkForInfinityContact(mahoraga);
                  }

                  // Growth is under its own gamerule; the other per-pass steps ignore it.
                  if (isGrowthEnabled(mahoraga)) {
                     handleNpcSizeGrowth(mahoraga, adaptationLevel);
                  }

                  handleNpcWaterAdaptation(mahoraga);
                  updateNpcFights(mahoraga);
                  applyNpcCombatBonuses(mahoraga, adaptationLevel);
                  updateNpcDomainTimers(mahoraga);
                  // Every fifth pass, with the World Slash gamerule on.
                  if (mahoraga.f_19797_ % 100 == 0 && isWorldSlashEnabled(mahoraga)) {
                     checkWorldSlashUnlock(mahoraga, adaptationLevel);
                  }

                  // Every 30th pass it prunes stale shared data.
                  if (mahoraga.f_19797_ % 600 == 0) {
                     cleanupOldNpcData(mahoraga);
                  }

                  // Since every pass is a multiple of 20, the modulo 5 always holds here, so the
                  // aura plays on every pass once the level is above 1000.
                  if (adaptationLevel > 1000.0 && mahoraga.f_19797_ % 5 == 0) {
                     playNpcAdaptationAura(mahoraga, adaptationLevel);
                  }
               }
            }
         } else {
            return;
         }
      }
   }

   /**
    * Scales incoming damage and turns it into adaptation. The order matters: the opponent is
    * tracked before resistance is read, the reduced damage feeds the gain, and the wheel check
    * compares the level before and after that gain.
    */
   @SubscribeEvent
   public static void onMahoragaHurt(LivingHurtEvent event) {
      if (event.getEntity() instanceof EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga) {
         if (isNpcAdaptationEnabled(mahoraga) && !isVanillaMahoragaNpcEnabled(mahoraga)) {
            if (mahoraga.m_9236_().m_5776_()) {
               return;
            } else {
               ItemStack helmet = mahoraga.m_6844_(EquipmentSlot.HEAD);
               if (!isMahoragaHelmet(helmet)) {
                  return;
               } else {
                  DamageSource source = event.getSource();
                  float originalDamage = event.getAmount();
                  Entity attacker = source.m_7639_();
                  // Tracking needs a non-null attacker that passes m_6084_; otherwise the fight
                  // map is left unchanged.
                  if (attacker != null && attacker.m_6084_()) {
                     trackNpcOpponent(mahoraga, attacker, originalDamage);
                     // An attacker with the "infinity" flag marks this Mahoraga for World Slash
                     // checks and records the contact time for the pair.
                     if (attacker.getPersistentData().m_128471_("infinity")) {
                        mahoraga.getPersistentData().m_128379_("HasContactedInfinity", true);
                        String mahoragaUUID = mahoraga.m_20149_();
                        String attackerUUID = attacker.m_20149_();
                        NPC_INFINITY_CONTACT_TIMES.put(mahoragaUUID + "_" + attackerUUID, System.currentTimeMillis());
                        NPC_GOJO_PLAYERS_AND_NPCS.add(attackerUUID);
                     }
                  }

                  // With the fight just created or refreshed above, a tracked attacker's
                  // resistance is read from its fight.
                  float resistanceMultiplier = calculateNpcTotalResistance(mahoraga, source, attacker);
                  float effectiveDamage = originalDamage * resistanceMultiplier;
                  event.setAmount(effectiveDamage);
                  // The gain is based on the already reduced damage, so growing resistance also
                  // slows further adaptation.
                  double adaptationGain = calculateNpcAdaptationGain(effectiveDamage, source, mahoraga);
                  double currentAdaptation = helmet.m_41784_().m_128459_("skill205");
                  double newAdaptation = currentAdaptation + adaptationGain;
                  helmet.m_41784_().m_128347_("skill205", newAdaptation);
                  // "domain2" mirrors the level capped at 100, for example 250 becomes 100.
                  helmet.m_41784_().m_128347_("domain2", Math.min(newAdaptation, 100.0));
                  // Environmental hits also add 1.5 times the effective damage to the
                  // "Environmental" counter, for example 4 damage adds 6.
                  if (MahoragaCore.isEnvironmentalDamage(source)) {
                     MahoragaCore.add(helmet, "Environmental", effectiveDamage * 1.5);
                  }

                  // The integer number of turns before and after the gain. With an interval of
                  // 100, 180 rising to 210 goes from 1 to 2 turns and fires onNpcWheelTurn(2); a
                  // gain that spans several turns fires once with the final count.
                  int turnInterval = ModGameRules.getMahoragaWheelTurnInterval(mahoraga.m_9236_());
                  int oldTurns = (int)(currentAdaptation / turnInterval);
                  int newTurns = (int)(newAdaptation / turnInterval);
                  if (newTurns > oldTurns) {
                     onNpcWheelTurn(mahoraga, newTurns, source, attacker);
                  }

                  // Technique and per-fight adaptation need an attacker but, unlike tracking, not
                  // the m_6084_ check.
                  if (attacker != null) {
                     adaptNpcToAttacker(mahoraga, attacker, source, effectiveDamage);
                     updateNpcTargetAdaptation(mahoraga, attacker, effectiveDamage);
                  }

                  // Runs last, with the reduced damage, so the low-health test sees what the hit
                  // will actually deal.
                  checkNpcClutchRegeneration(mahoraga, effectiveDamage);
               }
            }
         } else {
            return;
         }
      }
   }

   /**
    * Removes every adaptation tag from both the entity's persistent data and its helmet, then
    * strips the five growth modifiers. After that the entity has no stored adaptation.
    */
   private static void completeNpcResetOnDeath(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga) {
      ItemStack helmet = mahoraga.m_6844_(EquipmentSlot.HEAD);

      // Exact keys are removed from both places. Removing an absent key does nothing, so order and
      // duplicates don't matter.
      for (String key : NPC_RESET_ON_DEATH) {
         mahoraga.getPersistentData().m_128473_(key);
         if (helmet != null) {
            helmet.m_41784_().m_128473_(key);
         }
      }

      // Iterates over a copy of the key set so that removing keys doesn't disturb the loop; the
      // first matching prefix is enough.
      for (String key : new ArrayList<>(mahoraga.getPersistentData().m_128431_())) {
         for (String prefix : NPC_RESET_PREFIXES) {
            if (key.startsWith(prefix)) {
               mahoraga.getPersistentData().m_128473_(key);
               break;
            }
         }
      }

      if (helmet != null) {
         // In the helmet, a key is removed if it is an exact reset key or has any reset prefix.
         for (String key : new ArrayList<>(helmet.m_41784_().m_128431_())) {
            boolean isMahoragaKey = NPC_RESET_ON_DEATH.contains(key);
            if (!isMahoragaKey) {
               for (String prefix : NPC_RESET_PREFIXES) {
                  if (key.startsWith(prefix)) {
                     isMahoragaKey = true;
                     break;
                  }
               }
            }

            if (isMahoragaKey) {
               helmet.m_41784_().m_128473_(key);
            }
         }

         // The helmet then gets the numeric zero values back explicitly, so later reads find 0.0
         // rather than a missing tag.
         helmet.m_41784_().m_128473_("MahoragaAdaptations");
         helmet.m_41784_().m_128347_("skill205", 0.0);
         helmet.m_41784_().m_128347_("domain2", 0.0);
      }

      // Rewritten as 0 after the removal above, so handleNpcSizeGrowth starts again from tier 0.
      mahoraga.getPersistentData().m_128405_("LastSizeLevel", 0);
      // Each attribute is looked up on its own and skipped when null, so a missing attribute
      // doesn't stop the rest of the reset.
      AttributeInstance health = mahoraga.m_21051_(Attributes.f_22276_);
      AttributeInstance damage = mahoraga.m_21051_(Attributes.f_22281_);
      AttributeInstance speed = mahoraga.m_21051_(Attributes.f_22279_);
      AttributeInstance armor = mahoraga.m_21051_(Attributes.f_22284_);
      AttributeInstance toughness = mahoraga.m_21051_(Attributes.f_22285_);
      if (health != null) {
         health.m_22120_(NPC_MAHORAGA_HEALTH_UUID);
      }

      if (damage != null) {
         damage.m_22120_(NPC_MAHORAGA_DAMAGE_UUID);
      }

      if (speed != null) {
         speed.m_22120_(NPC_MAHORAGA_SPEED_UUID);
      }

      if (armor != null) {
         armor.m_22120_(NPC_MAHORAGA_ARMOR_UUID);
      }

      if (toughness != null) {
         toughness.m_22120_(NPC_MAHORAGA_TOUGHNESS_UUID);
      }

      // Removing the health bonus can leave current health above the new maximum, so it is clamped
      // down.
      if (mahoraga.m_21223_() > mahoraga.m_21233_()) {
         mahoraga.m_21153_(mahoraga.m_21233_());
      }
   }

   /**
    * Every second pass, any living entity other than the Mahoraga that has the "infinity" flag and
    * passes m_6084_ inside the box from m_82400_(20.0) counts as an infinity contact. This works
    * without a hit.
    */
   private static void checkForInfinityContact(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga) {
      mahoraga.m_9236_()
         .m_6443_(LivingEntity.class, mahoraga.m_20191_().m_82400_(20.0), entity -> entity.getPersistentData().m_128471_("infinity"))
         .forEach(entity -> {
            if (entity.m_6084_() && !entity.equals(mahoraga)) {
               mahoraga.getPersistentData().m_128379_("HasContactedInfinity", true);
               String mahoragaUUID = mahoraga.m_20149_();
               String entityUUID = entity.m_20149_();
               NPC_INFINITY_CONTACT_TIMES.put(mahoragaUUID + "_" + entityUUID, System.currentTimeMillis());
               NPC_GOJO_PLAYERS_AND_NPCS.add(entityUUID);
               String fightKey = mahoragaUUID + "_" + entityUUID;
               NpcActiveFight fight = NPC_ACTIVE_FIGHTS.get(fightKey);
               // A fight exists only if that entity has already hit this Mahoraga; otherwise only
               // the entity flag and the shared maps are updated.
               if (fight != null) {
                  fight.hasInfinityContact = true;
               }
            }
         });
   }

   /**
    * Grows only upward: the stored tier is compared with the tier from the current level, so
    * losing level never shrinks the entity. Example: 320 gives tier 3 against a stored 1, so it
    * grows to 3.
    */
   private static void handleNpcSizeGrowth(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, double adaptationLevel) {
      int currentSizeTier = getCurrentNpcSizeTier(adaptationLevel);
      int previousSizeTier = mahoraga.getPersistentData().m_128451_("LastSizeLevel");
      if (currentSizeTier > previousSizeTier) {
         growNpcToSizeTier(mahoraga, currentSizeTier);
         mahoraga.getPersistentData().m_128405_("LastSizeLevel", currentSizeTier);
         // Always true here, because the only caller runs inside the multiple-of-20 gate, so the
         // effect plays on every tier gain.
         if (mahoraga.f_19797_ % 20 == 0) {
            playNpcGrowthEffect(mahoraga, currentSizeTier);
         }
      }
   }

   /**
    * Replaces the five attribute modifiers with tier-based values and saves the scale. Tiers
    * outside 1..15 do nothing.
    */
   private static void growNpcToSizeTier(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, int tier) {
      if (tier >= 1 && tier <= NPC_SIZE_SCALES.length) {
         // The 5.0 cap matches the largest entry in the scale table.
         float sizeScale = Math.min(NPC_SIZE_SCALES[tier - 1], 5.0F);
         mahoraga.getPersistentData().m_128350_("AdaptationScale", sizeScale);
         mahoraga.getPersistentData().m_128356_("NPC_LastGrowth", System.currentTimeMillis());
         int attributeBonus = NPC_SIZE_ATTRIBUTE_BONUS[tier - 1];
         AttributeInstance health = mahoraga.m_21051_(Attributes.f_22276_);
         AttributeInstance damage = mahoraga.m_21051_(Attributes.f_22281_);
         AttributeInstance speed = mahoraga.m_21051_(Attributes.f_22279_);
         AttributeInstance armor = mahoraga.m_21051_(Attributes.f_22284_);
         AttributeInstance toughness = mahoraga.m_21051_(Attributes.f_22285_);
         if (health != null) {
            health.m_22120_(NPC_MAHORAGA_HEALTH_UUID);
            // Tier 3, with a bonus of 6, gives +30 health, +12 damage, +0.12 speed, +9 armor and
            // +6 toughness. Each old modifier is removed first, so tiers replace each other
            // instead of stacking.
            health.m_22118_(
               new AttributeModifier(NPC_MAHORAGA_HEALTH_UUID, "NPC Mahoraga Health", attributeBonus * 5.0, AttributeModifier.Operation.ADDITION)
            );
         }

         if (damage != null) {
            damage.m_22120_(NPC_MAHORAGA_DAMAGE_UUID);
            damage.m_22118_(
               new AttributeModifier(NPC_MAHORAGA_DAMAGE_UUID, "NPC Mahoraga Damage", attributeBonus * 2.0, AttributeModifier.Operation.ADDITION)
            );
         }

         if (speed != null) {
            speed.m_22120_(NPC_MAHORAGA_SPEED_UUID);
            // Speed is capped at 0.3, which a bonus of 15 (tier 7) already reaches; from tier 8 on
            // it stays at 0.3.
            speed.m_22118_(
               new AttributeModifier(
                  NPC_MAHORAGA_SPEED_UUID, "NPC Mahoraga Speed", Math.min(attributeBonus * 0.02, 0.3), AttributeModifier.Operation.ADDITION
               )
            );
         }

         if (armor != null) {
            armor.m_22120_(NPC_MAHORAGA_ARMOR_UUID);
            armor.m_22118_(
               new AttributeModifier(NPC_MAHORAGA_ARMOR_UUID, "NPC Mahoraga Armor", attributeBonus * 1.5, AttributeModifier.Operation.ADDITION)
            );
         }

         if (toughness != null) {
            toughness.m_22120_(NPC_MAHORAGA_TOUGHNESS_UUID);
            toughness.m_22118_(
               new AttributeModifier(NPC_MAHORAGA_TOUGHNESS_UUID, "NPC Mahoraga Toughness", attributeBonus * 1.0, AttributeModifier.Operation.ADDITION)
            );
         }

         // Keeps current health within the maximum after the modifiers change.
         if (mahoraga.m_21223_() > mahoraga.m_21233_()) {
            mahoraga.m_21153_(mahoraga.m_21233_());
         }

         // Particles need a ServerLevel; the two sounds that follow play on any level.
         if (mahoraga.m_9236_() instanceof ServerLevel serverLevel) {
            playNpcGrowthParticles(serverLevel, mahoraga, tier);
         }

         mahoraga.m_9236_().m_5594_(null, mahoraga.m_20183_(), SoundEvents.f_11894_, SoundSource.HOSTILE, 3.0F, 0.3F);
         mahoraga.m_9236_().m_5594_(null, mahoraga.m_20183_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 2.0F, 0.5F);
      }
   }

   /**
    * Scans from the highest milestone down and returns the first one reached plus one. Example:
    * 320 passes 300 at index 2 and returns 3; anything below 50 returns 0.
    */
   private static int getCurrentNpcSizeTier(double adaptationLevel) {
      for (int i = NPC_SIZE_MILESTONES.length - 1; i >= 0; i--) {
         if (adaptationLevel >= NPC_SIZE_MILESTONES[i]) {
            return i + 1;
         }
      }

      return 0;
   }

   /**
    * Adds 1 per pass while m_20069_ or m_20072_ holds. The crossing checks grant each effect once:
    * the first at the 150th such pass, the second at amplifier 2 at the 450th.
    */
   private static void handleNpcWaterAdaptation(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga) {
      if (mahoraga.m_20069_() || mahoraga.m_20072_()) {
         double waterAdaptation = mahoraga.getPersistentData().m_128459_("WaterAdaptation");
         double newAdaptation = waterAdaptation + 1.0;
         mahoraga.getPersistentData().m_128347_("WaterAdaptation", newAdaptation);
         // Both the old and new values are tested, so only the pass that crosses the threshold
         // applies the effect, not every pass after it.
         if (newAdaptation >= 150.0 && waterAdaptation < 150.0) {
            mahoraga.m_7292_(new MobEffectInstance(MobEffects.f_19608_, Integer.MAX_VALUE, 0, false, false));
         }

         if (newAdaptation >= 450.0 && waterAdaptation < 450.0) {
            mahoraga.m_7292_(new MobEffectInstance(MobEffects.f_19593_, Integer.MAX_VALUE, 2, false, false));
         }
      }
   }

   /**
    * Creates the pair's fight on its first hit, or updates damage, resistance and infinity state
    * on later hits, and stamps the combat time either way.
    */
   private static void trackNpcOpponent(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, Entity attacker, float damage) {
      String mahoragaUUID = mahoraga.m_20149_();
      String attackerUUID = attacker.m_20149_();
      String fightKey = mahoragaUUID + "_" + attackerUUID;
      NpcActiveFight fight = NPC_ACTIVE_FIGHTS.get(fightKey);
      // A new fight starts with 0.1 resistance and does not count this first hit's damage toward
      // physicalDamageTaken.
      if (fight == null) {
         fight = new NpcActiveFight(attacker, mahoraga);
         NPC_ACTIVE_FIGHTS.put(fightKey, fight);
         // "CurrentOpponent" changes only when a new fight starts, so it names the most recent new
         // attacker, not the most recent hitter.
         mahoraga.getPersistentData().m_128359_("CurrentOpponent", attackerUUID);
         if (mahoraga.m_9236_() instanceof ServerLevel serverLevel) {
            playNpcEngagementEffect(serverLevel, mahoraga, attacker);
         }
      } else {
         // Refreshing lastDamageTime keeps the fight past updateNpcFights' 60 s idle limit;
         // physical damage uses the raw amount from before resistance.
         fight.lastDamageTime = System.currentTimeMillis();
         fight.addPhysicalDamage(damage);
         // The flag check guards the map writes so they happen only on the first infinity hit of
         // an existing fight.
         if (attacker.getPersistentData().m_128471_("infinity") && !fight.hasInfinityContact) {
            fight.hasInfinityContact = true;
            mahoraga.getPersistentData().m_128379_("HasContactedInfinity", true);
            NPC_INFINITY_CONTACT_TIMES.put(fightKey, System.currentTimeMillis());
            NPC_GOJO_PLAYERS_AND_NPCS.add(attackerUUID);
         }
      }

      NPC_TARGET_COMBAT_TIMES.put(fightKey, System.currentTimeMillis());
   }

   /**
    * Builds a damage multiplier as a product of factors of the form (1 - resistance). Each factor
    * lies in [0, 1] only if its resistance does, and the result is floored at 0.01.
    */
   private static float calculateNpcTotalResistance(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, DamageSource source, Entity attacker) {
      float resistance = 1.0F;
      ItemStack helmet = mahoraga.m_6844_(EquipmentSlot.HEAD);
      // A tracked attacker uses its fight's resistance, from 0.1 up to 0.55. An untracked hit, or
      // one without an attacker, gets a flat 0.9.
      if (attacker != null) {
         String fightKey = mahoraga.m_20149_() + "_" + attacker.m_20149_();
         NpcActiveFight fight = NPC_ACTIVE_FIGHTS.get(fightKey);
         if (fight != null) {
            resistance = (float)(resistance * (1.0 - fight.physicalResistance));
         } else {
            resistance *= 0.9F;
         }
      } else {
         resistance *= 0.9F;
      }

      // Domain hits ramp through a timer per defender, attacker and source name. Example: at half
      // the timer, resistance is min(0.5×1.2, 1) = 0.6, leaving 0.4 of the damage.
      if (isDomainAttack(source)) {
         String domainKey = getNpcDomainKey(mahoraga, source, attacker);
         NpcDomainTimer timer = NPC_DOMAIN_TIMERS.get(domainKey);
         // The first domain hit creates the timer at zero progress, so that hit gets no domain
         // reduction.
         if (timer == null) {
            timer = new NpcDomainTimer(domainKey, mahoraga.m_9236_().m_46467_(), getNpcDomainTotalTicks(mahoraga));
            NPC_DOMAIN_TIMERS.put(domainKey, timer);
            if (mahoraga.m_9236_() instanceof ServerLevel serverLevel) {
               playNpcDomainDetectionEffect(serverLevel, mahoraga);
            }
         }

         // Timers are advanced only by the per-pass update, not by hits, so several hits within
         // one pass share the same resistance.
         float domainResistance = timer.getResistance();
         resistance *= 1.0F - domainResistance;
         // The effect plays only for hits that land on a tick where f_19797_ is a multiple of 20.
         if (timer.getSecondsRemaining() > 0 && mahoraga.f_19797_ % 20 == 0) {
            playNpcDomainAdaptationEffect(mahoraga, timer.getSecondsRemaining());
         }
      }

      // Technique resistance comes from MahoragaCore, keyed by the name of the attacker's
      // registered technique. Attackers with no registered technique skip this factor.
      if (attacker != null) {
         MahoragaTechRegistry.TechniqueData techData = MahoragaTechRegistry.forEntity(attacker);
         if (techData != null) {
            double techResistance = MahoragaCore.techniqueResistance(helmet, techData.name);
            resistance = (float)(resistance * (1.0 - techResistance));
         }
      }

      // "Adapt_Infinity" is capped at 1000 in adaptNpcToAttacker, so this factor falls to 0 at
      // full adaptation. Example: 400 gives 0.6.
      if (isInfinityAttack(source, attacker)) {
         double infinityResistance = MahoragaCore.get(helmet, "Adapt_Infinity") / 1000.0;
         resistance = (float)(resistance * (1.0 - infinityResistance));
      }

      if (MahoragaCore.isEnvironmentalDamage(source)) {
         double envResistance = MahoragaCore.environmentalResistance(helmet);
         resistance = (float)(resistance * (1.0 - envResistance));
      }

      // The floor guarantees at least 1% damage, even when a factor has reached zero.
      return Math.max(resistance, 0.01F);
   }

   /**
    * Sets the domain ramp length from the adaptation-speed gamerule: 600 ticks at speed 1 or below
    * 0.05, 300 at speed 2, and never under 60.
    */
   private static int getNpcDomainTotalTicks(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga) {
      float speed = ModGameRules.getMahoragaAdaptationSpeed(mahoraga.m_9236_());
      int base = 600;
      // Speeds at or below 0.05 keep the 600-tick base, which keeps the division by speed away
      // from zero.
      if (speed > 0.05F) {
         base = (int)(600.0 / speed);
      }

      return Math.max(60, base);
   }

   /**
    * Adaptation gain is delegated to MahoragaCore, using the reduced damage and the gamerule
    * speed.
    */
   private static double calculateNpcAdaptationGain(float damage, DamageSource source, EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga) {
      double adaptationSpeed = getAdaptationSpeed(mahoraga);
      return MahoragaCore.calculateAdaptationGain(damage, source, adaptationSpeed);
   }

   /**
    * Fires once per hit that raises the turn count. It shows particles, an infinity message, short
    * buffs, and on breakthrough turns a stronger effect plus nearby technique adaptation.
    */
   private static void onNpcWheelTurn(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, int turns, DamageSource source, Entity attacker) {
      if (mahoraga.m_9236_() instanceof ServerLevel serverLevel) {
         playNpcWheelTurnEffect(serverLevel, mahoraga, turns);
      }

      boolean hasInfinityContact = mahoraga.getPersistentData().m_128471_("HasContactedInfinity");
      boolean isInfinityAttack = isInfinityAttack(source, attacker);
      // The message needs infinity contact, either remembered or from this hit, and a turn count
      // of 15 or less. It goes to players whose m_20280_ to the Mahoraga is under 10000.
      if ((hasInfinityContact || isInfinityAttack) && turns <= NPC_INFINITY_WHEEL_MESSAGES.length) {
         mahoraga.m_9236_()
            .m_6907_()
            .stream()
            .filter(player -> player.m_20280_(mahoraga) < 10000.0)
            .forEach(
               player -> player.m_5661_(Component.m_237113_(NPC_INFINITY_WHEEL_MESSAGES[turns - 1]), false)
            );
      }

      // Short buffs of 150, 100 and 120 ticks, reapplied on each turn.
      mahoraga.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 150, 1, false, true));
      mahoraga.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1, false, true));
      mahoraga.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 120, 0, false, true));
      if (MahoragaCore.isBreakthrough(turns)) {
         // The amplifier grows with turns/4 up to 3, for example 8 turns give 2 and 20 turns give
         // 3.
         mahoraga.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 200, Math.min(turns / 4, 3), false, true));
         onNpcWheelBreakthrough(mahoraga);
      }
   }

   /**
    * On a breakthrough, adapts to the registered technique of every other living entity passing
    * m_6084_ inside the box from m_82400_(12.0), whether or not it has attacked.
    */
   private static void onNpcWheelBreakthrough(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga) {
      ItemStack helmet = mahoraga.m_6844_(EquipmentSlot.HEAD);
      mahoraga.m_9236_()
         .m_6443_(LivingEntity.class, mahoraga.m_20191_().m_82400_(12.0), entity -> entity.m_6084_() && !entity.equals(mahoraga))
         .forEach(
            entity -> {
               MahoragaTechRegistry.TechniqueData nearby = MahoragaTechRegistry.forEntity(entity);
               if (nearby != null) {
                  double current = MahoragaCore.get(helmet, "Adapt_" + nearby.name);
                  // The gain is 10% of what remains up to 1000, but at least 50. From 0 it adds
                  // 100; from 600 it adds 50, since 40 is below the floor.
                  double gain = Math.max(50.0, (1000.0 - current) * 0.1);
                  MahoragaCore.add(helmet, "Adapt_" + nearby.name, gain);
               }
            }
         );
   }

   /**
    * Raises the per-technique adaptation for the attacker's registered technique, and infinity
    * adaptation for infinity hits. Both are capped at 1000, which reads as 100%.
    */
   private static void adaptNpcToAttacker(
      EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, Entity attacker, DamageSource source, float damage
   ) {
      ItemStack helmet = mahoraga.m_6844_(EquipmentSlot.HEAD);
      MahoragaTechRegistry.TechniqueData techData = MahoragaTechRegistry.forEntity(attacker);
      if (techData != null) {
         String adaptKey = "Adapt_" + techData.name;
         double currentAdapt = MahoragaCore.get(helmet, adaptKey);
         // Domain hits count 5× their damage and others 2×, so 10 non-domain damage adds 20.
         double adaptGain = damage * (MahoragaCore.isDomainAttack(source) ? 5.0 : 2.0);
         double newAdapt = Math.min(currentAdapt + adaptGain, 1000.0);
         MahoragaCore.set(helmet, adaptKey, newAdapt);
         // The UI cache stores the percent, that is the adaptation value divided by 10 and
         // truncated, under the technique name only.
         NPC_UI_DISPLAY_CACHE.put(techData.name, new NpcUIAdaptationDisplay(techData.name, (int)(newAdapt / 10.0)));
         int oldPercent = (int)(currentAdapt / 10.0);
         int newPercent = (int)(newAdapt / 10.0);
         // The effect fires only when a hit lands exactly on a multiple of 25. From 230 (23%), a
         // 10-damage hit reaches 250 (25%) and fires; a jump from 23% to 27% does not.
         if (newPercent > oldPercent && newPercent % 25 == 0) {
            if (mahoraga.m_9236_() instanceof ServerLevel serverLevel) {
               playNpcTechniqueAdaptationEffect(serverLevel, mahoraga, techData.name, newPercent);
            }

            // The extra sound plays on the hit that reaches 100%.
            if (newPercent >= 100) {
               mahoraga.m_9236_().m_5594_(null, mahoraga.m_20183_(), SoundEvents.f_12513_, SoundSource.HOSTILE, 1.5F, 0.7F);
            }
         }
      }

      // Infinity hits add 2.5× the damage to "Adapt_Infinity", on top of any technique adaptation
      // above.
      if (MahoragaCore.isInfinityAttack(source, attacker)) {
         double currentInfinity = MahoragaCore.get(helmet, "Adapt_Infinity");
         double infinityGain = damage * 2.5;
         double newInfinity = Math.min(currentInfinity + infinityGain, 1000.0);
         MahoragaCore.set(helmet, "Adapt_Infinity", newInfinity);
         int percent = (int)(newInfinity / 10.0);
         // Unlike the check above, there is no test for crossing, so the effect fires on every
         // infinity hit whose percent is 0, 30, 60 or 90.
         if (percent % 30 == 0 && mahoraga.m_9236_() instanceof ServerLevel serverLevel) {
            playNpcInfinityAdaptationEffect(serverLevel, mahoraga, percent);
         }
      }
   }

   /**
    * Counts a hit on the pair's fight and publishes its bonus as "NextAttackBonus"; hits without a
    * fight change nothing.
    */
   private static void updateNpcTargetAdaptation(
      EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, Entity attacker, float damage
   ) {
      String fightKey = mahoraga.m_20149_() + "_" + attacker.m_20149_();
      NpcActiveFight fight = NPC_ACTIVE_FIGHTS.get(fightKey);
      if (fight != null) {
         // The bonus is rebuilt from the hit count before decay, so decay never compounds across
         // hits.
         fight.addAdaptationHit();
         // If trackNpcOpponent ran for this hit, lastDamageTime was just refreshed and no decay
         // applies; decay only has effect when the attacker failed the m_6084_ check.
         fight.applyTemporalDecay();
         mahoraga.getPersistentData().m_128347_("NextAttackBonus", fight.adaptationBonus);
         // Effects fire at hits 5, 10, 15 and 20, showing 12, 25, 37 and 50 percent; after that
         // the bonus is capped at 0.5.
         if (fight.adaptationHits % 5 == 0 && fight.adaptationHits <= 20) {
            int bonusPercent = (int)(fight.adaptationBonus * 100.0);
            if (mahoraga.m_9236_() instanceof ServerLevel serverLevel) {
               playNpcAdaptationBonusEffect(serverLevel, mahoraga, bonusPercent);
            }
         }
      }
   }

   /**
    * Unlocks World Slash at most once per life, and only after infinity contact, when MahoragaCore
    * approves the current turn count.
    */
   private static void checkWorldSlashUnlock(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, double adaptationLevel) {
      // The gamerule is checked again here, so the method is safe to call from any path.
      if (!isWorldSlashEnabled(mahoraga)) {
         return;
      } else {
         boolean hasInfinityContact = mahoraga.getPersistentData().m_128471_("HasContactedInfinity");
         if (!hasInfinityContact) {
            return;
         } else {
            int turnInterval = ModGameRules.getMahoragaWheelTurnInterval(mahoraga.m_9236_());
            int wheelTurns = (int)(adaptationLevel / turnInterval);
            ItemStack helmet = mahoraga.m_6844_(EquipmentSlot.HEAD);
            // "WorldSlashUnlocked" is cleared on death, so a respawned Mahoraga has to earn the
            // unlock again.
            if (MahoragaCore.shouldUnlockWorldSlash(helmet, wheelTurns) && !mahoraga.getPersistentData().m_128471_("WorldSlashUnlocked")) {
               unlockNpcWorldSlash(mahoraga);
            }
         }
      }
   }

   /**
    * Sets the three flags that the unlock stands for, then plays the effect, messages and sounds.
    * The players who get the messages are chosen by the same m_20280_ filter used for wheel
    * messages.
    */
   private static void unlockNpcWorldSlash(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga) {
      mahoraga.getPersistentData().m_128379_("WorldSlashUnlocked", true);
      mahoraga.getPersistentData().m_128379_("WorldSlashReady", true);
      mahoraga.getPersistentData().m_128379_("AdaptedToInfinity", true);
      if (mahoraga.m_9236_() instanceof ServerLevel serverLevel) {
         playNpcWorldSlashUnlockEffect(serverLevel, mahoraga);
      }

      mahoraga.m_9236_()
         .m_6907_()
         .stream()
         .filter(player -> player.m_20280_(mahoraga) < 10000.0)
         .forEach(
            player -> {
               player.m_5661_(Component.m_237113_("§d⚡⚡⚡ MAHORAGA HAS COMPREHENDED INFINITY! ⚡⚡⚡"), false);
               player.m_5661_(Component.m_237113_("§7The Divine General can now cut through reality itself"), false);
               player.m_5661_(Component.m_237113_("§c⚠ WORLD SLASH IS NOW POSSIBLE! ⚠"), false);
            }
         );
      mahoraga.m_9236_().m_5594_(null, mahoraga.m_20183_(), SoundEvents.f_11891_, SoundSource.HOSTILE, 4.0F, 0.3F);
      mahoraga.m_9236_().m_5594_(null, mahoraga.m_20183_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 3.0F, 0.5F);
   }

   /**
    * Heals the Mahoraga when a hit would leave it at or below 20% of maximum health, at most once
    * per 60 s of wall-clock time.
    */
   private static void checkNpcClutchRegeneration(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, float damage) {
      // Uses the damage after resistance. Example: max 400, health 90, damage 20 gives 70, which
      // is at or below 80, so the heal triggers.
      float healthAfter = mahoraga.m_21223_() - damage;
      if (healthAfter <= mahoraga.m_21233_() * 0.2F) {
         long lastRegen = mahoraga.getPersistentData().m_128454_("LastClutchRegen");
         long currentTime = System.currentTimeMillis();
         // A missing "LastClutchRegen" reads as 0, so the first qualifying hit always passes the
         // cooldown.
         if (currentTime - lastRegen < 60000L) {
            return;
         }

         mahoraga.getPersistentData().m_128356_("LastClutchRegen", currentTime);
         Random random = new Random();
         // A 25% chance of a full heal; otherwise 25% of maximum health is added, capped at the
         // maximum.
         boolean fullHeal = random.nextDouble() < 0.25;
         String clutchMessage = NPC_CLUTCH_MESSAGES[random.nextInt(NPC_CLUTCH_MESSAGES.length)];
         // The heal runs inside LivingHurtEvent, so the hit's damage is still taken afterwards. In
         // the example, 90 rises to 190 and then drops to 170.
         if (fullHeal) {
            mahoraga.m_21153_(mahoraga.m_21233_());
            if (mahoraga.m_9236_() instanceof ServerLevel serverLevel) {
               playNpcClutchRegenerationEffect(serverLevel, mahoraga, true);
            }

            mahoraga.m_9236_()
               .m_6907_()
               .stream()
               .filter(player -> player.m_20280_(mahoraga) < 10000.0)
               .forEach(player -> player.m_5661_(Component.m_237113_(clutchMessage), false));
            mahoraga.m_9236_().m_5594_(null, mahoraga.m_20183_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 2.5F, 0.4F);
            mahoraga.m_9236_().m_5594_(null, mahoraga.m_20183_(), SoundEvents.f_11891_, SoundSource.HOSTILE, 2.0F, 0.6F);
         } else {
            // With a maximum of 400 this adds 100, but never goes past the maximum.
            float healAmount = mahoraga.m_21233_() * 0.25F;
            mahoraga.m_21153_(Math.min(mahoraga.m_21223_() + healAmount, mahoraga.m_21233_()));
            if (mahoraga.m_9236_() instanceof ServerLevel serverLevel) {
               playNpcClutchRegenerationEffect(serverLevel, mahoraga, false);
            }

            mahoraga.m_9236_().m_5594_(null, mahoraga.m_20183_(), SoundEvents.f_11736_, SoundSource.HOSTILE, 1.5F, 0.8F);
         }

         // The clutch buffs apply on both branches.
         mahoraga.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 150, 2, false, true));
         mahoraga.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 120, 1, false, true));
         mahoraga.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 200, 1, false, true));
      }
   }

   /**
    * First drops this Mahoraga's fights that have gone 60 s of wall-clock time without a hit, then
    * advances the rest. A fight is matched when the Mahoraga id appears in its key.
    */
   private static void updateNpcFights(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga) {
      String mahoragaUUID = mahoraga.m_20149_();
      long currentTime = System.currentTimeMillis();
      // Expiry runs before update() so that fights about to be dropped aren't advanced.
      NPC_ACTIVE_FIGHTS.entrySet().removeIf(entry -> {
         if (entry.getKey().contains(mahoragaUUID)) {
            NpcActiveFight fight = entry.getValue();
            return currentTime - fight.lastDamageTime > 60000L;
         } else {
            return false;
         }
      });
      NPC_ACTIVE_FIGHTS.entrySet().stream().filter(entry -> entry.getKey().contains(mahoragaUUID)).forEach(entry -> entry.getValue().update());
   }

   /**
    * Applies buffs from one of this Mahoraga's fights. findFirst on a ConcurrentHashMap gives no
    * order, and without a fight even the level-based buffs below are skipped.
    */
   private static void applyNpcCombatBonuses(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, double adaptationLevel) {
      String mahoragaUUID = mahoraga.m_20149_();
      NPC_ACTIVE_FIGHTS.entrySet().stream().filter(entry -> entry.getKey().contains(mahoragaUUID)).findFirst().ifPresent(entry -> {
         NpcActiveFight fight = entry.getValue();
         // Strength tiers are capped at 12 here, and the amplifier is tier minus one: tier 3 gives
         // amplifier 2.
         int strengthLevel = Math.min(fight.strengthTiers, 12);
         if (strengthLevel > 0) {
            mahoraga.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, strengthLevel - 1, false, false));
         }

         if (adaptationLevel >= 400.0) {
            // Amplifier is the level divided by 400, truncated, minus one: 400 gives 0 and 1200
            // gives 2. Durations of 40 to 80 ticks outlast the 20-tick pass, so the buffs stay on.
            mahoraga.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 40, (int)(adaptationLevel / 400.0) - 1, false, true));
         }

         if (adaptationLevel >= 1000.0) {
            mahoraga.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 0, false, true));
         }
      });
   }

   /**
    * Advances each of this Mahoraga's domain timers once per pass, using the world tick from
    * m_46467_.
    */
   private static void updateNpcDomainTimers(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga) {
      String mahoragaUUID = mahoraga.m_20149_();
      long currentTick = mahoraga.m_9236_().m_46467_();
      NPC_DOMAIN_TIMERS.entrySet().removeIf(entry -> {
         if (entry.getKey().contains(mahoragaUUID)) {
            NpcDomainTimer timer = entry.getValue();
            // Expired timers are kept, so full domain resistance persists until Mahoraga dies.
            timer.tick(currentTick);
            return false;
         } else {
            return false;
         }
      });
   }

   /**
    * Every 30th pass, it prunes UI entries past their display time and infinity contacts older
    * than 5 min for this Mahoraga. It also removes combat times older than 5 min or whose key
    * lacks this Mahoraga's id.
    */
   private static void cleanupOldNpcData(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga) {
      String mahoragaUUID = mahoraga.m_20149_();
      long currentTime = System.currentTimeMillis();
      NPC_UI_DISPLAY_CACHE.entrySet().removeIf(entry -> currentTime > entry.getValue().displayUntil);
      NPC_TARGET_COMBAT_TIMES.entrySet().removeIf(entry -> currentTime - entry.getValue() > 300000L || !entry.getKey().contains(mahoragaUUID));
      NPC_INFINITY_CONTACT_TIMES.entrySet()
         .removeIf(entry -> entry.getKey().startsWith(mahoragaUUID + "_") && currentTime - entry.getValue() > 300000L);
   }

   /**
    * Shows particles for a rise in physical resistance; called from
    * NpcActiveFight.addPhysicalDamage.
    */
   private static void playPhysicalResistanceIncreaseEffect(
      ServerLevel level, EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, double resistance
   ) {
      int resistancePercent = (int)(resistance * 100.0);
      // Example: a resistance of 0.15 is 15 percent, which gives 20 + 7 = 27 particles.
      int particleCount = 20 + resistancePercent / 2;

      for (int i = 0; i < particleCount; i++) {
         double angle = Math.random() * Math.PI * 2;
         double radius = mahoraga.m_20205_() * (0.5 + Math.random() * 0.5);
         double offsetX = Math.cos(angle) * radius;
         double offsetZ = Math.sin(angle) * radius;
         double offsetY = Math.random() * mahoraga.m_20206_();
         level.m_8767_(
            ParticleTypes.f_123748_,
            mahoraga.m_20185_() + offsetX,
            mahoraga.m_20186_() + offsetY,
            mahoraga.m_20189_() + offsetZ,
            1,
            0.1,
            0.1,
            0.1,
            0.05
         );
      }

      // The sound plays only when the percent is a whole multiple of 10, for example at 20.
      if (resistancePercent % 10 == 0) {
         level.m_5594_(null, mahoraga.m_20183_(), SoundEvents.f_12346_, SoundSource.HOSTILE, 0.5F, 0.8F);
      }
   }

   /**
    * Particle burst for reaching a new tier. There are 100 + 50×tier particles, for example 250 at
    * tier 3, spread over the Mahoraga's size scaled by the tier.
    */
   private static void playNpcGrowthEffect(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, int tier) {
      if (mahoraga.m_9236_() instanceof ServerLevel serverLevel) {
         float sizeScale = NPC_SIZE_SCALES[tier - 1];
         int particleCount = 100 + tier * 50;

         for (int i = 0; i < particleCount; i++) {
            double angle = Math.random() * Math.PI * 2;
            double radius = mahoraga.m_20205_() * sizeScale * (0.5 + Math.random() * 1.5);
            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            double offsetY = Math.random() * mahoraga.m_20206_() * sizeScale;
            SimpleParticleType particleType;
            // Each branch draws a new random number, so the split is 30%, then 0.7×0.6 = 42%, then
            // 28%.
            if (Math.random() < 0.3) {
               particleType = ParticleTypes.f_123799_;
            } else if (Math.random() < 0.6) {
               particleType = ParticleTypes.f_123745_;
            } else {
               particleType = ParticleTypes.f_123808_;
            }

            serverLevel.m_8767_(
               particleType,
               mahoraga.m_20185_() + offsetX,
               mahoraga.m_20186_() + offsetY,
               mahoraga.m_20189_() + offsetZ,
               1,
               0.1,
               0.1,
               0.1,
               0.05
            );
         }
      }
   }

   /**
    * Three effects scaled by the tier: 24 angles times 3 heights on a ring of width×scale×2.5, a
    * 500-particle burst from mid-height, and three ground rings of 2, 4 and 6 blocks.
    */
   private static void playNpcGrowthParticles(ServerLevel level, EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, int tier) {
      float sizeScale = NPC_SIZE_SCALES[tier - 1];

      for (int i = 0; i < 360; i += 15) {
         double angle = Math.toRadians(i);
         double radius = mahoraga.m_20205_() * sizeScale * 2.5;

         for (int j = 0; j < 3; j++) {
            double height = j * 0.5;
            level.m_8767_(
               ParticleTypes.f_123777_,
               mahoraga.m_20185_() + Math.cos(angle) * radius,
               mahoraga.m_20186_() + height,
               mahoraga.m_20189_() + Math.sin(angle) * radius,
               2,
               0.3,
               0.5,
               0.3,
               0.1
            );
         }
      }

      // With a count of 0, the three offset slots carry direction components from two random
      // angles times a speed of 0.5 to 1.5.
      for (int i = 0; i < 500; i++) {
         double speed = 0.5 + Math.random() * 1.0;
         double angle = Math.random() * Math.PI * 2;
         double verticalAngle = Math.random() * Math.PI;
         level.m_8767_(
            ParticleTypes.f_123799_,
            mahoraga.m_20185_(),
            mahoraga.m_20186_() + mahoraga.m_20206_() * sizeScale / 2.0F,
            mahoraga.m_20189_(),
            0,
            Math.cos(angle) * Math.sin(verticalAngle) * speed,
            Math.cos(verticalAngle) * speed,
            Math.sin(angle) * Math.sin(verticalAngle) * speed,
            1.0
         );
      }

      for (int ring = 0; ring < 3; ring++) {
         double ringRadius = (ring + 1) * 2.0;

         for (int i = 0; i < 72; i++) {
            double angle = Math.toRadians(i * 5);
            level.m_8767_(
               ParticleTypes.f_123745_,
               mahoraga.m_20185_() + Math.cos(angle) * ringRadius,
               mahoraga.m_20186_(),
               mahoraga.m_20189_() + Math.sin(angle) * ringRadius,
               1,
               0.1,
               0.2,
               0.1,
               0.02
            );
         }
      }
   }

   /**
    * Draws a line of 21 points from the Mahoraga's mid-height to the opponent's, then a random
    * ring of 100 particles at twice its width.
    */
   private static void playNpcEngagementEffect(ServerLevel level, EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, Entity opponent) {
      int steps = 20;
      double dx = (opponent.m_20185_() - mahoraga.m_20185_()) / steps;
      double dy = (opponent.m_20186_() + opponent.m_20206_() / 2.0F - (mahoraga.m_20186_() + mahoraga.m_20206_() / 2.0F)) / steps;
      double dz = (opponent.m_20189_() - mahoraga.m_20189_()) / steps;

      // `<=` includes both ends, so the line covers steps+1 = 21 points.
      for (int i = 0; i <= steps; i++) {
         double x = mahoraga.m_20185_() + dx * i;
         double y = mahoraga.m_20186_() + mahoraga.m_20206_() / 2.0F + dy * i;
         double z = mahoraga.m_20189_() + dz * i;
         level.m_8767_(ParticleTypes.f_175830_, x, y, z, 2, 0.1, 0.1, 0.1, 0.05);
      }

      for (int i = 0; i < 100; i++) {
         double angle = Math.random() * Math.PI * 2;
         double radius = mahoraga.m_20205_() * 2.0F;
         level.m_8767_(
            ParticleTypes.f_123746_,
            mahoraga.m_20185_() + Math.cos(angle) * radius,
            mahoraga.m_20186_() + Math.random() * mahoraga.m_20206_(),
            mahoraga.m_20189_() + Math.sin(angle) * radius,
            1,
            0.1,
            0.1,
            0.1,
            0.05
         );
      }
   }

   /**
    * A 36-point ring at three times the width at mid-height, plus 200 particles scattered within
    * ±2 blocks.
    */
   private static void playNpcDomainDetectionEffect(ServerLevel level, EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga) {
      for (int i = 0; i < 360; i += 10) {
         double angle = Math.toRadians(i);
         double radius = mahoraga.m_20205_() * 3.0F;
         level.m_8767_(
            ParticleTypes.f_123809_,
            mahoraga.m_20185_() + Math.cos(angle) * radius,
            mahoraga.m_20186_() + mahoraga.m_20206_() / 2.0F,
            mahoraga.m_20189_() + Math.sin(angle) * radius,
            2,
            0.2,
            0.5,
            0.2,
            0.1
         );
      }

      for (int i = 0; i < 200; i++) {
         level.m_8767_(
            ParticleTypes.f_123785_,
            mahoraga.m_20185_() + (Math.random() - 0.5) * 4.0,
            mahoraga.m_20186_() + Math.random() * mahoraga.m_20206_(),
            mahoraga.m_20189_() + (Math.random() - 0.5) * 4.0,
            1,
            0.0,
            0.2,
            0.0,
            0.1
         );
      }
   }

   /**
    * The particle count is 100 × (1 − secondsRemaining/22.5). With a 600-tick timer, 30 s remain
    * at the start, so the count is negative and no particles appear until fewer than 22.5 s
    * remain.
    */
   private static void playNpcDomainAdaptationEffect(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, int secondsRemaining) {
      if (mahoraga.m_9236_() instanceof ServerLevel serverLevel) {
         float progress = 1.0F - secondsRemaining / 22.5F;
         int particleCount = (int)(100.0F * progress);

         for (int i = 0; i < particleCount; i++) {
            serverLevel.m_8767_(
               ParticleTypes.f_123789_,
               mahoraga.m_20185_() + (Math.random() - 0.5) * 3.0,
               mahoraga.m_20186_() + Math.random() * mahoraga.m_20206_(),
               mahoraga.m_20189_() + (Math.random() - 0.5) * 3.0,
               1,
               0.1,
               0.1,
               0.1,
               0.02
            );
         }
      }
   }

   /**
    * Draws a rotating double ring whose size grows with turns, plus a 100-particle burst and two
    * sounds.
    */
   private static void playNpcWheelTurnEffect(ServerLevel level, EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, int turns) {
      // 25 particles per turn, capped at 300 from turn 12 on.
      int particleCount = Math.min(turns * 25, 300);

      for (int i = 0; i < particleCount; i++) {
         // Spreads the particles over 720 degrees, two loops, and turns the ring by 2 degrees per
         // value of f_19797_.
         double angle = Math.toRadians(i * (720.0 / particleCount) + mahoraga.f_19797_ * 2);
         // The radius grows by 0.2 widths per turn, for example 2.5 widths at turn 5.
         double radius = mahoraga.m_20205_() * (1.5 + turns * 0.2);
         double verticalOffset = Math.sin(mahoraga.f_19797_ * 0.1 + i * 0.1) * 0.5;
         level.m_8767_(
            ParticleTypes.f_123809_,
            mahoraga.m_20185_() + Math.cos(angle) * radius,
            mahoraga.m_20186_() + mahoraga.m_20206_() / 2.0F + verticalOffset,
            mahoraga.m_20189_() + Math.sin(angle) * radius,
            2,
            0.15,
            0.15,
            0.15,
            0.03
         );
      }

      for (int i = 0; i < 100; i++) {
         double angle = Math.random() * Math.PI * 2;
         double verticalAngle = Math.random() * Math.PI;
         double speed = 0.5 + Math.random() * 1.0;
         level.m_8767_(
            ParticleTypes.f_123799_,
            mahoraga.m_20185_(),
            mahoraga.m_20186_() + mahoraga.m_20206_() / 2.0F,
            mahoraga.m_20189_(),
            0,
            Math.cos(angle) * Math.sin(verticalAngle) * speed,
            Math.cos(verticalAngle) * speed,
            Math.sin(angle) * Math.sin(verticalAngle) * speed,
            1.0
         );
      }

      level.m_5594_(null, mahoraga.m_20183_(), SoundEvents.f_11736_, SoundSource.HOSTILE, 2.0F, 0.6F);
      level.m_5594_(null, mahoraga.m_20183_(), SoundEvents.f_11860_, SoundSource.HOSTILE, 1.5F, 0.8F);
   }

   /**
    * Draws percent×2 particles, for example 50 at 25%, with the type chosen from the technique
    * name. At 100% it adds five rings.
    */
   private static void playNpcTechniqueAdaptationEffect(
      ServerLevel level, EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, String techniqueName, int percent
   ) {
      int color = techniqueName.hashCode() & 16777215;
      int r = color >> 16 & 0xFF;
      int g = color >> 8 & 0xFF;
      int b = color & 0xFF;

      for (int i = 0; i < percent * 2; i++) {
         double offsetX = (Math.random() - 0.5) * mahoraga.m_20205_() * 2.0;
         double offsetY = Math.random() * mahoraga.m_20206_();
         double offsetZ = (Math.random() - 0.5) * mahoraga.m_20205_() * 2.0;
         SimpleParticleType particle;
         // The name tests run in order, so a name containing both "RED" and "BLUE" takes the fire
         // branch.
         if (!techniqueName.contains("INFINITY") && !techniqueName.contains("LIMITLESS")) {
            if (!techniqueName.contains("FIRE") && !techniqueName.contains("RED")) {
               if (!techniqueName.contains("WATER") && !techniqueName.contains("BLUE")) {
                  if (!techniqueName.contains("ELECTRIC") && !techniqueName.contains("PURPLE")) {
                     particle = ParticleTypes.f_123748_;
                  } else {
                     particle = ParticleTypes.f_175830_;
                  }
               } else {
                  particle = ParticleTypes.f_123795_;
               }
            } else {
               particle = ParticleTypes.f_123744_;
            }
         } else {
            particle = ParticleTypes.f_123810_;
         }

         level.m_8767_(
            particle,
            mahoraga.m_20185_() + offsetX,
            mahoraga.m_20186_() + offsetY,
            mahoraga.m_20189_() + offsetZ,
            1,
            0.1,
            0.1,
            0.1,
            0.05
         );
      }

      // Five rings of 72 points each, widening by half a width per ring.
      if (percent >= 100) {
         for (int ring = 0; ring < 5; ring++) {
            double ringRadius = mahoraga.m_20205_() * (1.0 + ring * 0.5);

            for (int i = 0; i < 72; i++) {
               double angle = Math.toRadians(i * 5);
               level.m_8767_(
                  ParticleTypes.f_123815_,
                  mahoraga.m_20185_() + Math.cos(angle) * ringRadius,
                  mahoraga.m_20186_() + mahoraga.m_20206_() / 2.0F,
                  mahoraga.m_20189_() + Math.sin(angle) * ringRadius,
                  1,
                  0.1,
                  0.2,
                  0.1,
                  0.05
               );
            }
         }
      }
   }

   /**
    * A 200-particle swirl whose radius grows with the percent, plus 100 more particles at 50% or
    * above.
    */
   private static void playNpcInfinityAdaptationEffect(ServerLevel level, EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, int percent) {
      for (int i = 0; i < 200; i++) {
         double angle = Math.random() * Math.PI * 2;
         // Example: 60% gives a radius of 2.2 widths.
         double radius = mahoraga.m_20205_() * (1.0 + percent / 50.0);
         double height = Math.random() * mahoraga.m_20206_();
         // The swirl pushes each point sideways by up to 0.5, perpendicular to its angle, varying
         // with f_19797_.
         double swirl = Math.sin(mahoraga.f_19797_ * 0.05 + angle * 3.0) * 0.5;
         level.m_8767_(
            ParticleTypes.f_123810_,
            mahoraga.m_20185_() + Math.cos(angle) * radius + swirl * Math.cos(angle + Math.PI / 2),
            mahoraga.m_20186_() + height,
            mahoraga.m_20189_() + Math.sin(angle) * radius + swirl * Math.sin(angle + Math.PI / 2),
            1,
            0.05,
            0.05,
            0.05,
            0.03
         );
      }

      if (percent >= 50) {
         for (int i = 0; i < 100; i++) {
            level.m_8767_(
               ParticleTypes.f_123760_,
               mahoraga.m_20185_() + (Math.random() - 0.5) * 3.0,
               mahoraga.m_20186_() + Math.random() * mahoraga.m_20206_(),
               mahoraga.m_20189_() + (Math.random() - 0.5) * 3.0,
               1,
               0.1,
               0.1,
               0.1,
               0.02
            );
         }
      }
   }

   /**
    * A 50-particle column rising 0.1 per step, then bonusPercent×2 particles on a ring at 1.5
    * widths, for example 50 at 25%.
    */
   private static void playNpcAdaptationBonusEffect(ServerLevel level, EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, int bonusPercent) {
      for (int i = 0; i < 50; i++) {
         level.m_8767_(
            ParticleTypes.f_123797_, mahoraga.m_20185_(), mahoraga.m_20186_() + i * 0.1, mahoraga.m_20189_(), 1, 0.2, 0.5, 0.2, 0.1
         );
      }

      for (int i = 0; i < bonusPercent * 2; i++) {
         double angle = Math.random() * Math.PI * 2;
         double radius = mahoraga.m_20205_() * 1.5;
         level.m_8767_(
            ParticleTypes.f_175827_,
            mahoraga.m_20185_() + Math.cos(angle) * radius,
            mahoraga.m_20186_() + Math.random() * mahoraga.m_20206_(),
            mahoraga.m_20189_() + Math.sin(angle) * radius,
            1,
            0.1,
            0.1,
            0.1,
            0.05
         );
      }
   }

   /**
    * Particles from a sphere of twice the width drift inward, followed by 8 rising rings and a
    * ground disc; a full heal doubles the sphere from 500 to 1000 particles.
    */
   private static void playNpcClutchRegenerationEffect(
      ServerLevel level, EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, boolean fullHeal
   ) {
      int particleCount = fullHeal ? 1000 : 500;

      // With a count of 0, the offsets act as velocity: 0.1 of each particle's vector back to the
      // centre, which pulls particles inward.
      for (int i = 0; i < particleCount; i++) {
         double angle = Math.random() * Math.PI * 2;
         double verticalAngle = Math.random() * Math.PI;
         double speed = 0.3 + Math.random() * 0.7;
         double radius = mahoraga.m_20205_() * 2.0F;
         double startX = mahoraga.m_20185_() + Math.cos(angle) * Math.sin(verticalAngle) * radius;
         double startY = mahoraga.m_20186_() + mahoraga.m_20206_() / 2.0F + Math.cos(verticalAngle) * radius;
         double startZ = mahoraga.m_20189_() + Math.sin(angle) * Math.sin(verticalAngle) * radius;
         level.m_8767_(
            ParticleTypes.f_123767_,
            startX,
            startY,
            startZ,
            0,
            (mahoraga.m_20185_() - startX) * 0.1,
            (mahoraga.m_20186_() + mahoraga.m_20206_() / 2.0F - startY) * 0.1,
            (mahoraga.m_20189_() - startZ) * 0.1,
            1.0
         );
      }

      // Each ring rises by 0.3, widens by 0.3 widths and is turned 10 degrees from the previous
      // one.
      for (int ring = 0; ring < 8; ring++) {
         double ringRadius = mahoraga.m_20205_() * (0.5 + ring * 0.3);

         for (int i = 0; i < 72; i++) {
            double angle = Math.toRadians(i * 5 + ring * 10);
            level.m_8767_(
               ParticleTypes.f_123750_,
               mahoraga.m_20185_() + Math.cos(angle) * ringRadius,
               mahoraga.m_20186_() + ring * 0.3,
               mahoraga.m_20189_() + Math.sin(angle) * ringRadius,
               1,
               0.1,
               0.2,
               0.1,
               0.05
            );
         }
      }

      // Grid points with x²+z² ≤ 9 in −3..3 form a disc of 29 spots.
      for (int x = -3; x <= 3; x++) {
         for (int z = -3; z <= 3; z++) {
            if (x * x + z * z <= 9) {
               level.m_8767_(
                  ParticleTypes.f_123748_, mahoraga.m_20185_() + x, mahoraga.m_20186_(), mahoraga.m_20189_() + z, 3, 0.5, 0.1, 0.5, 0.1
               );
            }
         }
      }
   }

   /**
    * Three waves of 300 particles pulled inward from 10 to 20 blocks out, a two-turn spiral, a
    * 1000-particle burst and a 360-point ring at 15 blocks.
    */
   private static void playNpcWorldSlashUnlockEffect(ServerLevel level, EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga) {
      for (int phase = 0; phase < 3; phase++) {
         for (int i = 0; i < 300; i++) {
            double angle = Math.random() * Math.PI * 2;
            double distance = 10.0 + Math.random() * 10.0;
            double speed = 0.5 + Math.random() * 0.5;
            level.m_8767_(
               ParticleTypes.f_123799_,
               mahoraga.m_20185_() + Math.cos(angle) * distance,
               mahoraga.m_20186_() + Math.random() * mahoraga.m_20206_(),
               mahoraga.m_20189_() + Math.sin(angle) * distance,
               0,
               -Math.cos(angle) * speed,
               0.0,
               -Math.sin(angle) * speed,
               1.0
            );
         }
      }

      // 144 points over 720 degrees; the radius grows to 5 and the height to the full height of
      // the Mahoraga.
      for (int i = 0; i < 720; i += 5) {
         double angle = Math.toRadians(i);
         double radius = 5.0 * (i / 720.0);
         double height = mahoraga.m_20206_() * (i / 720.0);
         level.m_8767_(
            ParticleTypes.f_123745_,
            mahoraga.m_20185_() + Math.cos(angle) * radius,
            mahoraga.m_20186_() + height,
            mahoraga.m_20189_() + Math.sin(angle) * radius,
            2,
            0.2,
            0.0,
            0.2,
            0.1
         );
      }

      for (int i = 0; i < 1000; i++) {
         double angle = Math.random() * Math.PI * 2;
         double verticalAngle = Math.random() * Math.PI;
         double speed = 2.0 + Math.random() * 3.0;
         level.m_8767_(
            ParticleTypes.f_123747_,
            mahoraga.m_20185_(),
            mahoraga.m_20186_() + mahoraga.m_20206_() / 2.0F,
            mahoraga.m_20189_(),
            0,
            Math.cos(angle) * Math.sin(verticalAngle) * speed,
            Math.cos(verticalAngle) * speed,
            Math.sin(angle) * Math.sin(verticalAngle) * speed,
            1.0
         );
      }

      for (int i = 0; i < 360; i++) {
         double angle = Math.toRadians(i);
         double radius = 15.0;
         level.m_8767_(
            ParticleTypes.f_175830_,
            mahoraga.m_20185_() + Math.cos(angle) * radius,
            mahoraga.m_20186_() + mahoraga.m_20206_() / 2.0F,
            mahoraga.m_20189_() + Math.sin(angle) * radius,
            5,
            1.0,
            1.0,
            1.0,
            0.2
         );
      }
   }

   /**
    * The particle count grows linearly with the level: 50 × level/6000, so 1200 gives 10 and 12000
    * gives 100. The type changes above 1500 and above 3000.
    */
   private static void playNpcAdaptationAura(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga, double adaptationLevel) {
      if (mahoraga.m_9236_() instanceof ServerLevel serverLevel) {
         float intensity = (float)(adaptationLevel / 6000.0);
         int particleCount = (int)(50.0F * intensity);

         for (int i = 0; i < particleCount; i++) {
            double angle = Math.random() * Math.PI * 2;
            double radius = mahoraga.m_20205_() * (0.8 + Math.random() * 0.4);
            double height = Math.random() * mahoraga.m_20206_();
            SimpleParticleType particle;
            if (adaptationLevel > 3000.0) {
               particle = ParticleTypes.f_123799_;
            } else if (adaptationLevel > 1500.0) {
               particle = ParticleTypes.f_123745_;
            } else {
               particle = ParticleTypes.f_123808_;
            }

            serverLevel.m_8767_(
               particle,
               mahoraga.m_20185_() + Math.cos(angle) * radius,
               mahoraga.m_20186_() + height,
               mahoraga.m_20189_() + Math.sin(angle) * radius,
               1,
               0.05,
               0.05,
               0.05,
               0.02
            );
         }
      }
   }

   /**
    * Either of the two Mahoraga helmet items enables the system.
    */
   private static boolean isMahoragaHelmet(ItemStack helmet) {
      return helmet.m_41720_() == JujutsucraftModItems.MAHORAGA_WHEEL_HELMET.get() || helmet.m_41720_() == JujutsucraftModItems.MAHORAGA_BODY_HELMET.get();
   }

   /**
    * Turning this gamerule on makes every handler in this class return early.
    */
   private static boolean isVanillaMahoragaNpcEnabled(LivingEntity entity) {
      return ModGameRules.isVanillaMahoragaNPCEnabled(entity.m_9236_());
   }

   /**
    * Master gamerule for this whole handler.
    */
   private static boolean isNpcAdaptationEnabled(LivingEntity entity) {
      return ModGameRules.isMahoragaAdaptationEnabled(entity.m_9236_());
   }

   /**
    * Controls only the size-tier growth step.
    */
   private static boolean isGrowthEnabled(LivingEntity entity) {
      return ModGameRules.isMahoragaGrowthEnabled(entity.m_9236_());
   }

   /**
    * Checked both by the tick gate and inside checkWorldSlashUnlock.
    */
   private static boolean isWorldSlashEnabled(LivingEntity entity) {
      return ModGameRules.isMahoragaWorldSlashEnabled(entity.m_9236_());
   }

   /**
    * Shared by the adaptation-gain math; getNpcDomainTotalTicks reads the same gamerule directly.
    */
   private static double getAdaptationSpeed(LivingEntity entity) {
      return ModGameRules.getMahoragaAdaptationSpeed(entity.m_9236_());
   }

   /**
    * Both wrappers delegate to MahoragaCore, so the rules for infinity and domain hits live there.
    */
   private static boolean isInfinityAttack(DamageSource source, Entity attacker) {
      return MahoragaCore.isInfinityAttack(source, attacker);
   }

   private static boolean isDomainAttack(DamageSource source) {
      return MahoragaCore.isDomainAttack(source);
   }

   /**
    * Without an attacker the id becomes "unknown", so all attacker-less hits from one source name
    * share a timer per Mahoraga.
    */
   private static String getNpcDomainKey(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity defender, DamageSource source, Entity attacker) {
      String attackerUUID = attacker != null ? attacker.m_20149_() : "unknown";
      String defenderUUID = defender.m_20149_();
      String sourceName = source.m_19385_();
      return defenderUUID + "_" + attackerUUID + "_" + sourceName;
   }

   /**
    * Per-pair fight state. Resistance grows from 0.1 to 0.55 with damage taken and with time,
    * strength tiers grow with duration, and a hit-count bonus rises to 0.5.
    */
   static class NpcActiveFight {
      final String opponentUUID;
      final String opponentName;
      final long startTime;
      long lastDamageTime;
      double physicalDamageTaken;
      /**
       * The fraction of damage removed, applied as (1 − value) in calculateNpcTotalResistance.
       */
      double physicalResistance;
      int strengthTiers;
      int adaptationHits;
      double adaptationBonus;
      final int mahoragaId;
      final EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoragaEntity;
      boolean hasInfinityContact;
      /**
       * Counts resistance steps from both update() and addPhysicalDamage; it also moves the next
       * damage threshold.
       */
      int physicalResistanceLevel;

      /**
       * Starts at 0.1 resistance with both timestamps at now. An opponent that already has the
       * infinity flag registers contact at once.
       */
      NpcActiveFight(Entity opponent, EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga) {
         this.opponentUUID = opponent.m_20149_();
         this.opponentName = opponent.m_7755_().getString();
         this.startTime = System.currentTimeMillis();
         this.lastDamageTime = this.startTime;
         this.physicalDamageTaken = 0.0;
         this.physicalResistance = 0.1;
         this.strengthTiers = 0;
         this.adaptationHits = 0;
         this.adaptationBonus = 0.0;
         this.mahoragaId = mahoraga.m_19879_();
         this.mahoragaEntity = mahoraga;
         this.hasInfinityContact = false;
         this.physicalResistanceLevel = 0;
         if (opponent.getPersistentData().m_128471_("infinity")) {
            this.hasInfinityContact = true;
            String mahoragaUUID = mahoraga.m_20149_();
            MahoragaAdaptationEventHandler.NPC_INFINITY_CONTACT_TIMES.put(mahoragaUUID + "_" + this.opponentUUID, System.currentTimeMillis());
            MahoragaAdaptationEventHandler.NPC_GOJO_PLAYERS_AND_NPCS.add(this.opponentUUID);
         }
      }

      /**
       * Called once per pass. The duration is whole wall-clock seconds since the fight started.
       */
      void update() {
         long fightDuration = (System.currentTimeMillis() - this.startTime) / 1000L;
         // One tier per 90 s, up to 15; applyNpcCombatBonuses caps it further at 12.
         this.strengthTiers = Math.min((int)(fightDuration / 90L), 15);
         // Adds 0.01 only on a pass whose whole-second duration is exactly a multiple of 60,
         // second 0 included. A second skipped or repeated between passes shifts when this
         // happens.
         if (fightDuration % 60L == 0L && this.physicalResistance < 0.55) {
            this.physicalResistance = Math.min(0.55, this.physicalResistance + 0.01);
            this.physicalResistanceLevel++;
         }
      }

      /**
       * Adds 0.05 resistance each time the accumulated damage reaches (level+1)×100. At level 0
       * the first 100 damage raises 0.1 to 0.15 and level to 1, so the next step needs 200.
       */
      void addPhysicalDamage(float damage) {
         this.physicalDamageTaken += damage;
         if (this.physicalDamageTaken >= (this.physicalResistanceLevel + 1) * 100 && this.physicalResistance < 0.55) {
            this.physicalResistance = Math.min(0.55, this.physicalResistance + 0.05);
            this.physicalResistanceLevel++;
            // The effect needs this fight's Mahoraga on a ServerLevel.
            if (this.mahoragaId != -1) {
               Entity entity = this.getMahoragaEntity();
               if (entity instanceof EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga && mahoraga.m_9236_() instanceof ServerLevel serverLevel) {
                  MahoragaAdaptationEventHandler.playPhysicalResistanceIncreaseEffect(serverLevel, mahoraga, this.physicalResistance);
               }
            }
         }
      }

      // The Mahoraga this fight belongs to, so the resistance effect above plays on it.
      private Entity getMahoragaEntity() {
         return this.mahoragaEntity;
      }

      void addAdaptationHit() {
         this.adaptationHits++;
         // 0.025 per hit, capped at 0.5 from the 20th hit on.
         this.adaptationBonus = Math.min(this.adaptationHits * 0.025, 0.5);
      }

      /**
       * Only after more than 30 s without a hit. The factor is 1 − elapsed/120 s, floored at 0.5:
       * 45 s gives 0.625, and 60 s or more gives 0.5.
       */
      void applyTemporalDecay() {
         long timeSinceLastHit = System.currentTimeMillis() - this.lastDamageTime;
         if (timeSinceLastHit > 30000L) {
            double decayFactor = Math.max(0.5, 1.0 - timeSinceLastHit / 120000.0);
            this.adaptationBonus *= decayFactor;
         }
      }

      /**
       * A step function of fight age: below 60 s it is 1.0, below 180 s 1.5, below 300 s 2.0,
       * below 450 s 2.5, and 3.0 after that.
       */
      double getTimeMultiplier() {
         long seconds = (System.currentTimeMillis() - this.startTime) / 1000L;
         if (seconds < 60L) {
            return 1.0;
         } else if (seconds < 180L) {
            return 1.5;
         } else if (seconds < 300L) {
            return 2.0;
         } else {
            return seconds < 450L ? 2.5 : 3.0;
         }
      }

      /**
       * Labels matching getTimeMultiplier's steps, for the same age ranges.
       */
      String getMultiplierText() {
         long seconds = (System.currentTimeMillis() - this.startTime) / 1000L;
         if (seconds < 60L) {
            return "Normal";
         } else if (seconds < 180L) {
            return "+50%";
         } else if (seconds < 300L) {
            return "+100%";
         } else {
            return seconds < 450L ? "+150%" : "+200%";
         }
      }
   }

   /**
    * A domain ramp measured in ticks: resistance grows linearly and is full once 5/6 of totalTicks
    * has passed.
    */
   static class NpcDomainTimer {
      final String domainId;
      final long startTick;
      final int totalTicks;
      int currentTicks;
      long lastTickUpdate;

      NpcDomainTimer(String domainId, long currentWorldTick, int totalTicks) {
         this.domainId = domainId;
         this.startTick = currentWorldTick;
         // Also floored at 60, like getNpcDomainTotalTicks, so the shortest ramp is 3 passes.
         this.totalTicks = Math.max(60, totalTicks);
         this.currentTicks = 0;
         this.lastTickUpdate = currentWorldTick;
      }

      /**
       * Called once per handled tick pass, which runs every 20 game ticks, so each call adds 20
       * ticks. A repeat call in the same world tick adds nothing. Returns true once the timer is
       * used up.
       */
      boolean tick(long worldTick) {
         if (worldTick > this.lastTickUpdate) {
            this.currentTicks += 20;
            this.lastTickUpdate = worldTick;
         }

         return this.currentTicks >= this.totalTicks;
      }

      /**
       * Example with 600 ticks: at 300 ticks, 0.5×1.2 gives 0.6; from 500 ticks on it is 1.0.
       */
      float getResistance() {
         float progress = (float)this.currentTicks / this.totalTicks;
         return Math.min(progress * 1.2F, 1.0F);
      }

      /**
       * Whole seconds left at 20 ticks each, never negative.
       */
      int getSecondsRemaining() {
         return Math.max(0, (this.totalTicks - this.currentTicks) / 20);
      }
   }

   /**
    * A cache entry for a technique's adaptation percent, valid for 3 s.
    */
   static class NpcUIAdaptationDisplay {
      final String techniqueName;
      final int progressPercent;
      final long displayUntil;

      NpcUIAdaptationDisplay(String techniqueName, int progressPercent) {
         this.techniqueName = techniqueName;
         this.progressPercent = progressPercent;
         this.displayUntil = System.currentTimeMillis() + 3000L;
      }
   }

   /**
    * Exact tag names removed from both the entity data and the helmet on death.
    */
   private static final List<String> NPC_RESET_ON_DEATH = Arrays.asList(
      "skill205",
      "WaterAdaptation",
      "LastSizeLevel",
      "WorldSlashUnlocked",
      "WorldSlashActivated",
      "AdaptedToInfinity",
      "Infinity_Progress",
      "LastClutchRegen",
      "CurrentOpponent",
      "FightMultiplier",
      "NextAttackBonus",
      "AdaptationScale",
      "NPC_LastGrowth",
      "HasContactedInfinity",
      "InfinityAdaptationLevel",
      "WorldSlashReady",
      "PhysicalResistanceLevel"
   );
   /**
    * Any tag starting with one of these is removed on death; "NPC_" also covers "NPC_LastGrowth".
    */
   private static final List<String> NPC_RESET_PREFIXES = Arrays.asList(
      "Adapt_",
      "Resist_",
      "Tech_",
      "Ability_",
      "Domain_",
      "Target_",
      "Infinity_",
      "DomainTimer_",
      "Adaptation_",
      "Adapted_",
      "TechAdapt_",
      "TechResist_",
      "AbilityAdapt_",
      "AbilityResist_",
      "TargetAdaptation_",
      "TargetDamageBonus_",
      "DomainAdaptation_",
      "DomainResist_",
      "NPC_"
   );
}
