package net.mcreator.jujutsufaith.events;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Kenjaku Smart AI Handler
 *
 * Comportements :
 * - RCT possible, mais fatiguant et limité
 * - Consommation CE (drain cursed energy - seulement si CE existe)
 * - Effet fatigue après utilisation prolongée (10 secondes)
 * - Limite : 4 utilisations consécutives max, puis cooldown forcé
 * - Domain Expansion / Uzumaki selon le rapport de puissance
 */
@Mod.EventBusSubscriber
public class KenjakuSmartAIHandler {

    // IDs des effets JJK
    private static final String ID_KENJAKU = "jujutsucraft:kenjaku";
    private static final String EFFECT_COOLDOWN_COMBAT = "jujutsucraft:cooldown_time_combat";
    private static final String EFFECT_COOLDOWN_GENERIC = "jujutsucraft:cooldown_time";
    private static final String EFFECT_TECHNIQUE = "jujutsucraft:cursed_technique";

    private static final String EFFECT_DOMAIN_EXPANSION = "jujutsucraft:domain_expansion";
    private static final String EFFECT_RCT = "jujutsucraft:reverse_cursed_technique";
    private static final String EFFECT_BRAIN_DAMAGE = "jujutsucraft:brain_damage";
    private static final String EFFECT_UNSTABLE = "jujutsucraft:unstable";

    // IDs des compétences JJK (pour executeSkill)
    private static final int SKILL_DOMAIN = 1820; // Domain Expansion generic
    private static final int SKILL_RCT = 1900; // Reverse Cursed Technique

    private static final int SKILL_UZUMAKI = 1815;

    // COOLDOWNS EN TICKS
    private static final int DOMAIN_COOLDOWN = 1200; // 60s entre chaque domaine
    private static final int UZUMAKI_COOLDOWN = 600; // 30s
    private static final int RCT_COOLDOWN_SHORT = 300; // 15s si HP 55-75% (et valeur par défaut)
    private static final int RCT_COOLDOWN_MEDIUM = 500; // 25s si HP 30-55%

    private static final int RCT_COOLDOWN_LONG = 800; // 40s si HP < 30%

    private static final int RCT_COOLDOWN_OOC = 600; // 30s si out-of-combat

    // Effet de fatigue après RCT prolongée
    private static final String EFFECT_FATIGUE = "jujutsucraft:fatigue";

    /**
     * Récupère un MobEffect JJK depuis son ID
     */
    private static MobEffect getJJKEffect(String name) {
        // Resolves an effect by its registry ID. It can return null or a fallback when the effect
        // mod is absent, so every caller checks the result before use.
        return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(name));
    }

    /**
     * Exécute une compétence JJK de manière sécurisée
     * 
     * @param entity  L'entité qui utilise la compétence
     * @param skillId L'ID de la compétence (ex: 1820 pour Domain)
     * @param duration Durée en ticks (20 ticks = 1 seconde)
     */
    private static void executeSkill(LivingEntity entity, int skillId, int duration) {
        // Sets the skill ID and then triggers it through the combat cooldown effect. Without the
        // technique effect nothing is written, so a missing effect mod makes every skill a no-op.
        if (entity == null) {
            return;
        }

        MobEffect technique = getJJKEffect(EFFECT_TECHNIQUE);
        MobEffect cdCombat = getJJKEffect(EFFECT_COOLDOWN_COMBAT);
        MobEffect cdGeneric = getJJKEffect(EFFECT_COOLDOWN_GENERIC);

        // Vérification critique
        if (technique == null) {
            return;
        }

        // 1. Définir la compétence à utiliser (persistentData)
        entity.getPersistentData().m_128347_("skill", skillId);

        // 2. Nettoyer les cooldowns existants pour éviter les blocages
        if (cdCombat != null && entity.m_21023_(cdCombat)) {
            entity.m_21195_(cdCombat);
        }
        if (cdGeneric != null && entity.m_21023_(cdGeneric)) {
            entity.m_21195_(cdGeneric);
        }

        // 3. Activer l'état "Technique Equipped" (durée infinie)
        entity.m_7292_(new MobEffectInstance(technique, Integer.MAX_VALUE, 0, false, false));

        // 4. Lancer le cooldown de combat pour "presser" le bouton
        if (cdCombat != null) {
            // The duration passed in becomes the cooldown length. Domain uses 20 ticks and Uzumaki
            // uses 150 ticks.
            entity.m_7292_(new MobEffectInstance(cdCombat, duration, 0, false, false));
        }
    }

    /**
     * Récupère le niveau de force (Strength level)
     */
    private static int getStrengthLevel(LivingEntity entity) {
        if (entity == null) {
            return 0;
        }

        // With no Strength effect the level is 0, so such an entity has power 0 whatever its HP.
        if (!entity.m_21023_(MobEffects.f_19600_)) {
            return 0;
        }

        // Strength II gives 1 here, not 2, because the level is zero-based.
        return entity.m_21124_(MobEffects.f_19600_).m_19564_();
    }

    /**
     * Calcule le niveau de puissance total d'une entité
     * (Version simplifiée utilisant seulement Strength)
     */
    private static double calculatePowerLevel(LivingEntity entity) {
        int strengthLevel = getStrengthLevel(entity);
        // The ratio is in 0..1. The code assumes max HP is nonzero.
        float hpPercent = entity.m_21223_() / entity.m_21233_();
        double basePower = strengthLevel;
        // HP can at most halve the power. For example, level 3 at 20% HP gives 3 * max(0.5, 0.2) =
        // 1.5, and at 80% HP it gives 2.4.
        double hpModifier = Math.max(0.5, hpPercent);
        return basePower * hpModifier;
    }

    /**
     * Vérifie si Kenjaku a des dégâts cérébraux
     */
    private static boolean hasBrainDamage(LivingEntity entity) {
        MobEffect brainDamage = getJJKEffect(EFFECT_BRAIN_DAMAGE);
        MobEffect unstable = getJJKEffect(EFFECT_UNSTABLE);

        boolean damaged = brainDamage != null && entity.m_21023_(brainDamage);
        boolean isUnstable = unstable != null && entity.m_21023_(unstable);

        // Either effect alone blocks RCT, the domain and passive regen.
        return damaged || isUnstable;
    }

    /**
     * Vérifie si le domaine est en cooldown
     */
    private static boolean isDomainOnCooldown(LivingEntity entity) {
        long lastDomain = entity.getPersistentData().m_128454_("last_domain_use");
        long currentTime = entity.m_9236_().m_46467_();
        // The domain is blocked for 1200 ticks (60 s) after the tick stored in last_domain_use.
        return (currentTime - lastDomain) < DOMAIN_COOLDOWN;
    }

    /**
     * Vérifie si Uzumaki est en cooldown
     */
    private static boolean isUzumakiOnCooldown(LivingEntity entity) {
        long lastUzumaki = entity.getPersistentData().m_128454_("last_uzumaki_use");
        long currentTime = entity.m_9236_().m_46467_();
        return (currentTime - lastUzumaki) < UZUMAKI_COOLDOWN;
    }

    /**
     * Vérifie si RCT est en cooldown
     */
    private static boolean isRCTOnCooldown(LivingEntity entity) {
        long lastRCT = entity.getPersistentData().m_128454_("last_rct_use");
        long currentTime = entity.m_9236_().m_46467_();
        // rct_cooldown holds the length chosen at the last RCT, which depends on HP. A value of 0
        // or less falls back to the 300-tick short cooldown.
        int cooldown = (int) entity.getPersistentData().m_128454_("rct_cooldown");
        if (cooldown <= 0)
            cooldown = RCT_COOLDOWN_SHORT; // défaut
        // With a stored 800-tick cooldown, RCT used at tick 5000 is blocked until tick 5800.
        return (currentTime - lastRCT) < cooldown;
    }

    /**
     * Vérifie si Kenjaku a l'effet de fatigue
     */
    private static boolean hasFatigue(LivingEntity entity) {
        MobEffect fatigue = getJJKEffect(EFFECT_FATIGUE);
        return fatigue != null && entity.m_21023_(fatigue);
    }

    /**
     * Retourne l'énergie maudite de l'entité, ou -1.0 si inconnue
     */
    private static double getCursedEnergy(LivingEntity entity) {
        // Source principale : BaseCursePower
        double basePower = entity.getPersistentData().m_128459_("BaseCursePower");
        // Keys are tried in a fixed order, and the first positive one wins. drainCursedEnergy uses
        // the same order, so the pool that is read is the pool that is drained.
        if (basePower > 0)
            return basePower;

        // Fallback : Vérifier d'autres variables possibles
        double ce = entity.getPersistentData().m_128459_("cursed_energy");
        if (ce > 0)
            return ce;

        ce = entity.getPersistentData().m_128459_("PlayerCursePower");
        if (ce > 0)
            return ce;

        // Une réserve connue mais vidée vaut 0, pas "inconnu"
        if (entity.getPersistentData().m_128441_("BaseCursePower") || entity.getPersistentData().m_128441_("cursed_energy")
                || entity.getPersistentData().m_128441_("PlayerCursePower"))
            return 0.0;

        // Si aucune donnée trouvée, on retourne -1.0 pour dire "inconnu"
        // Cela évite de bloquer l'utilisation de certaines compétences (comme RCT)
        // sur base de données manquantes ou erronées.
        return -1.0;
    }

    /**
     * Consomme de l'énergie maudite (pour RCT ou autres)
     */
    private static void drainCursedEnergy(LivingEntity entity, double amount) {
        // On incrémente aussi le compteur pour le système de fatigue
        double consumed = entity.getPersistentData().m_128459_("rct_energy_consumed");
        // This total is reset to 0 every 600 ticks by the tick handler and feeds the 8-second
        // fatigue check.
        entity.getPersistentData().m_128347_("rct_energy_consumed", consumed + amount);

        // Check BaseCursePower (Source principale)
        double basePower = entity.getPersistentData().m_128459_("BaseCursePower");
        // The result is clamped at 0, so the pool never goes negative. When this key or the next
        // one is positive the method returns early; rct_energy_consumed is incremented before.
        if (basePower > 0) {
            entity.getPersistentData().m_128347_("BaseCursePower", Math.max(0, basePower - amount));
            return;
        }

        // Fallback
        double ce = entity.getPersistentData().m_128459_("cursed_energy");
        if (ce > 0) {
            entity.getPersistentData().m_128347_("cursed_energy", Math.max(0, ce - amount));
            return;
        }

        double pcp = entity.getPersistentData().m_128459_("PlayerCursePower");
        if (pcp > 0) {
            entity.getPersistentData().m_128347_("PlayerCursePower", Math.max(0, pcp - amount));
        }
    }

    /**
     * Applique l'effet de fatigue après RCT prolongée
     */
    private static void applyRCTFatigue(LivingEntity entity) {
        MobEffect fatigue = getJJKEffect(EFFECT_FATIGUE);
        // An existing fatigue effect is never refreshed, so repeated calls do not extend the 200
        // ticks (10 s).
        if (fatigue != null && !entity.m_21023_(fatigue)) {
            // Vraie fatigue en jeu : 10 secondes
            entity.m_7292_(new MobEffectInstance(fatigue, 200, 0, false, false));
        }
        // Incrémenter compteur d'utilisations
        double uses = entity.getPersistentData().m_128459_("rct_consecutive_uses");
        // The use counter goes up even when fatigue was already active or unavailable.
        entity.getPersistentData().m_128347_("rct_consecutive_uses", uses + 1);
    }

    /**
     * Tick principal - IA de Kenjaku
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity rawEntity = event.getEntity();

        // Seulement côté serveur
        if (rawEntity.m_9236_().m_5776_()) {
            // All AI state lives in server-side persistent data. Running on the client would only
            // diverge from it.
            return;
        }

        // Vérifier toutes les 10 ticks (0.5s)
        if (rawEntity.f_19797_ % 10 != 0) {
            // Logic runs only on ticks that are multiples of 10. The 40-, 160- and 600-tick checks
            // below still fire because they are multiples of 10 too.
            return;
        }

        if (!(rawEntity instanceof Mob))
            return;
        Mob entity = (Mob) rawEntity;

        LivingEntity target = entity.m_5448_();

        // Vérifier qu'on a le bon ID
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // An unregistered type has no key and is ignored.
        if (key == null) {
            return;
        }
        String entityId = key.toString();
        if (!entityId.equals(ID_KENJAKU)) {
            return;
        }

        // ================================================================
        // A. GESTION DE L'AUTO-RÉGÉNÉRATION / RCT
        // ================================================================

        float currentHP = entity.m_21223_();
        float maxHP = entity.m_21233_();
        // This value is read once per pass, so heals applied below do not change which branches
        // are taken on this tick.
        float hpPercent = currentHP / maxHP;

        // Effet RCT
        MobEffect rctEffect = getJJKEffect(EFFECT_RCT);

        // ================================================================
        // PRIORITÉ 1 : RCT (OUT-OF-COMBAT OU IN-COMBAT)
        // ================================================================

        // On utilise RCT si :
        // - Pas déjà en cours de compétence (skill == 0)
        // - RCT pas déjà actif
        // - Pas de Brain Damage ni de fatigue
        // - Pas en cooldown
        if (entity.getPersistentData().m_128459_("skill") == 0 &&
                rctEffect != null &&
                !entity.m_21023_(rctEffect)) {

            boolean canUseRCT = !hasBrainDamage(entity) && !hasFatigue(entity) && !isRCTOnCooldown(entity);

            // Vérifier si Kenjaku est en "mode recovery prolongé"
            double consecutiveUses = entity.getPersistentData().m_128459_("rct_consecutive_uses");
            // This is measured in world game time, not entity age.
            long timeSinceLastRCT = entity.m_9236_().m_46467_() -
                    entity.getPersistentData().m_128454_("last_rct_use");

            // Reset compteur si plus de 1 minute sans RCT
            if (timeSinceLastRCT > 1200) {
                // After 1200 ticks (60 s) without RCT, the consecutive-use limit starts over.
                entity.getPersistentData().m_128347_("rct_consecutive_uses", 0);
                consecutiveUses = 0;
            }

            // Si Kenjaku a trop utilisé RCT récemment, force le cooldown
            if (consecutiveUses >= 4) {
                // 30% de chance d'appliquer la fatigue
                if (Math.random() < 0.30) {
                    applyRCTFatigue(entity);
                }
                canUseRCT = false;
            }

            if (canUseRCT) {
                double cursedEnergy = getCursedEnergy(entity);
                // -1.0 means unknown energy, which counts as enough so that missing data never
                // blocks RCT. Known energy must be above 10.
                boolean hasEnergy = (cursedEnergy == -1.0 || cursedEnergy > 10.0);

                if (hasEnergy) {
                    // HP critique (< 30%) : RCT fort mais avec consommation et fatigue
                    if (hpPercent < 0.30f) {
                        // The HP bands get stronger but slower: below 30% gives amplifier 1 for 80
                        // ticks with an 800-tick cooldown, 30-55% gives 60 ticks with 500, and
                        // 55-75% gives 40 ticks with 300.
                        if (Math.random() < 0.85) {
                            // RCT niveau 1
                            entity.m_7292_(new MobEffectInstance(rctEffect, 80, 1, false, false));

                            // CONSOMME de l'énergie
                            drainCursedEnergy(entity, 25.0);
                            entity.getPersistentData().m_128356_("last_rct_use", entity.m_9236_().m_46467_());
                            entity.getPersistentData().m_128356_("rct_cooldown", RCT_COOLDOWN_LONG);
                            entity.getPersistentData().m_128347_("rct_consecutive_uses", consecutiveUses + 1);
                        }
                    }
                    // HP moyen (30-55%) : RCT léger avec efficacité réduite
                    else if (hpPercent < 0.55f) {
                        if (Math.random() < 0.65) {
                            // RCT niveau 0 (efficacité réduite)
                            entity.m_7292_(new MobEffectInstance(rctEffect, 60, 0, false, false));

                            // CONSOMME aussi
                            drainCursedEnergy(entity, 15.0);
                            entity.getPersistentData().m_128356_("last_rct_use", entity.m_9236_().m_46467_());
                            entity.getPersistentData().m_128356_("rct_cooldown", RCT_COOLDOWN_MEDIUM);
                            entity.getPersistentData().m_128347_("rct_consecutive_uses", consecutiveUses + 1);
                        }
                    }
                    // HP légèrement blessé en combat (55-75%) : RCT seulement si en combat
                    else if (hpPercent < 0.75f) {
                        // Either the hurt timer or a current target counts as being in combat.
                        // Above 75% HP RCT is never cast here.
                        boolean recentlyDamaged = entity.f_20916_ > 0 || target != null;
                        if (recentlyDamaged && Math.random() < 0.35) {
                            // RCT niveau 0, courte durée
                            entity.m_7292_(new MobEffectInstance(rctEffect, 40, 0, false, false));

                            // Consommation minimale en combat
                            drainCursedEnergy(entity, 8.0);
                            entity.getPersistentData().m_128356_("last_rct_use", entity.m_9236_().m_46467_());
                            entity.getPersistentData().m_128356_("rct_cooldown", RCT_COOLDOWN_SHORT);
                            entity.getPersistentData().m_128347_("rct_consecutive_uses", consecutiveUses + 1);
                        }
                    }
                } else {
                    // PAS ASSEZ D'ÉNERGIE (CE <= 10)
                    // RCT rare (20%) si HP bas (< 25%), sans coût en énergie
                    // mais avec fatigue immédiate.
                    if (hpPercent < 0.25f && Math.random() < 0.20) {
                        // RCT fantôme
                        entity.m_7292_(new MobEffectInstance(rctEffect, 30, 0, false, false));

                        // FATIGUE IMMÉDIATE (Prix à payer pour vivre sans énergie)
                        applyRCTFatigue(entity);
                        entity.getPersistentData().m_128356_("last_rct_use", entity.m_9236_().m_46467_());
                        entity.getPersistentData().m_128356_("rct_cooldown", RCT_COOLDOWN_LONG);
                    }
                }
            }
        }

        // ================================================================
        // VÉRIFICATION FATIGUE RCT (si RCT actif depuis trop longtemps)
        // ================================================================

        if (entity.f_19797_ % 160 == 0) { // check each 8s
            if (rctEffect != null && entity.m_21023_(rctEffect)) {
                double ce = getCursedEnergy(entity);
                double consumed = entity.getPersistentData().m_128459_("rct_energy_consumed");
                // Critère : CE connue < 20 et consommé > 30
                if (ce != -1.0 && ce < 20.0 && consumed > 30.0) {
                    applyRCTFatigue(entity);
                    entity.m_21195_(rctEffect); // ARRÊT IMMÉDIAT quand plus de jus/fatigue déclenchée
                }
            }
        }

        // Reset compteur consommation RCT toutes les 600 ticks (30s)
        if (entity.f_19797_ % 600 == 0) {
            // Clearing the total every 30 s means the stop rule only reacts to more than 30 energy
            // spent inside one window.
            entity.getPersistentData().m_128347_("rct_energy_consumed", 0.0);
        }

        // ================================================================
        // B. GESTION DU COMBAT (DOMAIN / UZUMAKI)
        // ================================================================

        if (target != null) {
            // A skill already in progress, with skill not 0, blocks both the domain and Uzumaki.
            if (entity.getPersistentData().m_128459_("skill") == 0) {

                MobEffect domainEffect = getJJKEffect(EFFECT_DOMAIN_EXPANSION);

                // ÉTAPE 1 : Domain déjà actif ? → STOP
                if (domainEffect != null && entity.m_21023_(domainEffect)) {
                    // These early returns also skip the passive regeneration section. That has no
                    // effect here, because regeneration requires having no target.
                    return;
                }

                // ÉTAPE 2 : Brain damage ? → STOP
                if (hasBrainDamage(entity)) {
                    return;
                }

                // ÉTAPE 2.5 : Cooldown Active ? → pas de domaine
                boolean domainOnCooldown = isDomainOnCooldown(entity);

                // ÉTAPE 3 : Calcul puissances
                double kenjakuPower = calculatePowerLevel(entity);
                double enemyPower = calculatePowerLevel(target);
                double powerDifference = kenjakuPower - enemyPower;
                // The distance is in blocks and only matters for the aggressive branch.
                double distance = entity.m_20270_(target);

                // ÉTAPE 4 : LOGIQUE DE DOMAIN EXPANSION
                boolean shouldUseDomain = false;
                String domainReason = "";

                // 1. DÉFENSIVE - Ennemi beaucoup plus fort (Diff < -8)
                if (powerDifference < -8 && hpPercent < 0.7f) {
                    shouldUseDomain = true;
                    domainReason = "DEFENSIVE - Enemy too strong";
                }

                // 2. TACTIQUE AVANCÉE (ÉQUILIBRÉ) (Diff entre -8 et -3)
                else if (powerDifference >= -8 && powerDifference <= -3 && hpPercent < 0.5f) {
                    // 25% de chance si l'ennemi est juste un peu plus fort et on est blessé
                    if (Math.random() < 0.25) {
                        shouldUseDomain = true;
                        domainReason = "TACTICAL - Threatened";
                    }
                }

                // 3. URGENCE (LE SECOURS ABSOLU) (HP < 25% ET inférieur)
                else if (hpPercent < 0.25f && powerDifference < 0) {
                    shouldUseDomain = true;
                    domainReason = "EMERGENCY - Critical HP";
                }

                // 4. AGRESSIVE - Position forte et supériorité legere (Kenjaku cherche à finir)
                else if (distance < 10 && hpPercent > 0.70f && powerDifference >= -2 && powerDifference <= 5) {
                    // Faible chance (8%) pour garder le domaine rare
                    if (Math.random() < 0.08) {
                        shouldUseDomain = true;
                        domainReason = "AGGRESSIVE - Perfect setup";
                    }
                }

                // 5. CONTRE - Enemy domain active
                else if (target.m_21023_(domainEffect) && hpPercent > 0.3f) {
                    shouldUseDomain = true;
                    domainReason = "COUNTER - Enemy domain active";
                }

                // ÉTAPE 4.5 : EXÉCUTION SÉCURISÉE DU DOMAIN
                if (shouldUseDomain && !domainOnCooldown) {
                    entity.getPersistentData().m_128379_("flag_domain", true);
                    entity.getPersistentData().m_128347_("select", 20);

                    // METTE À JOUR LE COOLDOWN MANUEL POUR ÉVITER LE SPAM
                    entity.getPersistentData().m_128356_("last_domain_use", entity.m_9236_().m_46467_());

                    // Lance la compétence
                    executeSkill(entity, SKILL_DOMAIN, 20);

                }

                // ÉTAPE 5 : UZUMAKI si domain non pris
                else if (!isUzumakiOnCooldown(entity)) {
                    // Utilise Uzumaki seulement si très défavorable ET Domain pas prioritaire
                    if (powerDifference < -12 && hpPercent < 0.4f && Math.random() < 0.2) {
                        entity.getPersistentData().m_128379_("uzumaki", true);
                        entity.getPersistentData().m_128356_("last_uzumaki_use", entity.m_9236_().m_46467_());

                        // Lance la compétence
                        executeSkill(entity, SKILL_UZUMAKI, 150);
                    }
                }
            }
        }

        // ================================================================
        // C. RÉGÉNÉRATION NATURELLE (OUT-OF-COMBAT)
        // ================================================================

        // Régénération naturelle quand pas en combat
        if (target == null && hpPercent < 1.0f &&
                entity.getPersistentData().m_128459_("skill") == 0 &&
                !hasBrainDamage(entity) &&
                !hasFatigue(entity)) {

            // Si RCT pas en cooldown, régénération faible naturelle
            if (hpPercent < 0.90f && !isRCTOnCooldown(entity)) {
                // Below 90% HP and outside the RCT cooldown, this heals 1% of max HP every 40
                // ticks. For example, 200 max HP gives 2 HP every 2 s.
                if (entity.f_19797_ % 40 == 0) { // 1% des PV max toutes les 2s
                    float naturalHeal = entity.m_21233_() * 0.01f;
                    entity.m_5634_(naturalHeal);
                }
            }

            // Si vraiment critique (< 40%) en passif et RCT pas en cooldown → active RCT
            // léger
            if (hpPercent < 0.40f && rctEffect != null && !entity.m_21023_(rctEffect) &&
                    !isRCTOnCooldown(entity) && Math.random() < 0.25) {
                double ce = getCursedEnergy(entity);
                // The passive threshold is stricter than the combat one: known energy must be
                // above 15, not 10. The consecutive-use counter is not touched here.
                if (ce == -1.0 || ce > 15.0) {
                    entity.m_7292_(new MobEffectInstance(rctEffect, 40, 0, false, false));
                    drainCursedEnergy(entity, 10.0);
                    entity.getPersistentData().m_128356_("last_rct_use", entity.m_9236_().m_46467_());
                    entity.getPersistentData().m_128356_("rct_cooldown", RCT_COOLDOWN_OOC);
                }
            }
        }
    }
}
