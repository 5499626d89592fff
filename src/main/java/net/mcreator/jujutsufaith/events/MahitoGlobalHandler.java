/*
 * Grants damage and death immunity to Mahito-type NPCs and to players whose curse technique is 15,
 * and lets a set list of attackers bypass it. The hurt handler cancels damage for protected
 * victims. The death handler cancels lethal blows for technique-15 players. The tick handler keeps
 * a per-player tick counter in persistent data that periodically rolls for Deep Concentration at
 * low health. The damage handler counts hits while Zone is active. All four handlers return early
 * unless the config flag is on, except the damage counter, which always runs. Each handler relies
 * on the shared static helpers below.
 */
package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsufaith.config.ModConfig;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Mahito Global Immunity Handler
 * Handles Mahito immunity mechanics for Mahito NPCs and players with Mahito's technique.
 */
@Mod.EventBusSubscriber
public class MahitoGlobalHandler {

    /**
     * Advancement that lets its holder hit a Mahito through the immunity, checked in
     * canDamageMahitoSoul.
     */
    private static final String ADVANCEMENT_SOUL = "jujutsucraft:observation_of_the_soul";
    /**
     * Advancement that switches on hurt immunity for Mahito players and, in the death handler,
     * decides who does not get the death cancel.
     */
    private static final String ADVANCEMENT_SEMI_GRADE_1 = "jujutsucraft:sorcerer_grade_1_semi";

    /**
     * HIGHEST priority makes this run before normal-priority hurt listeners, so they see the
     * cancel or the changed amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!ModConfig.MAHITO_IMMUNITY_ENABLED) return;

        LivingEntity victim = event.getEntity();
        DamageSource source = event.getSource();
        // The source's attacking entity; it may be null for environmental damage, which
        // canDamageMahitoSoul treats as unable to bypass.
        Entity attacker = source.m_7639_();

        // 1. CHECK VICTIM (If victim is Mahito)
        if (isMahitoNPC(victim)) {
            // Allow "Void" damage or "Kill" command source
            if (source.m_19385_().equals("outOfWorld") || source.m_19385_().equals("genericKill")) return;

            // Any attacker accepted by canDamageMahitoSoul deals normal damage; every other source
            // is blocked.
            if (canDamageMahitoSoul(attacker)) return; // Allowed

            // Immunity Active -> Cancel Damage
            event.setCanceled(true);
            // The amount is zeroed as well as canceled, so listeners that ignore cancellation
            // still read no damage.
            event.setAmount(0.0f);
        } else if (victim instanceof Player player && hasMahitoCT(player)) {
            // PLAYER IMMUNITY (only with the Semi-Grade 1 advancement)
            boolean isSemiGrade1 = hasAdvancement(player, ADVANCEMENT_SEMI_GRADE_1);
            // Without the Semi-Grade 1 advancement a Mahito player takes damage as usual here;
            // their protection comes only from the death handler.
            if (!isSemiGrade1) return;

            if (canDamageMahitoSoul(attacker)) return;

            // Immunity Active
            event.setCanceled(true);
            event.setAmount(0.0f);
        }

        // 2. CHECK ATTACKER (If attacker is Mahito using domain)
        // A Mahito domain attack sets the damage to 100000
        if (attacker instanceof LivingEntity mahito) {
            // This attacker check runs after the victim checks no matter which branch was taken,
            // including when the event was just canceled.
            if ((isMahitoNPC(mahito) || (mahito instanceof Player
                    && hasMahitoCT((Player) mahito)))
                    && mahito.getPersistentData().m_128471_("DomainAttack")) {
                // Fixed amount applied to any hit by a Mahito NPC or Mahito player whose
                // DomainAttack tag is set.
                event.setAmount(100000.0f);
            }
        }
    }

    /**
     * Runs at HIGHEST so the death cancel happens before other death listeners act.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerMahitoDeath(LivingDeathEvent event) {
        if (!ModConfig.MAHITO_IMMUNITY_ENABLED) return;

        if (event.getEntity() instanceof Player player) {
            if (!hasMahitoCT(player))
                return;

            DamageSource source = event.getSource();
            // Void and kill-command deaths always go through, matching the hurt handler's
            // exemptions.
            if (source.m_19385_().equals("outOfWorld") || source.m_19385_().equals("genericKill"))
                return;

            // Check Immunity
            boolean isSemiGrade1 = hasAdvancement(player, ADVANCEMENT_SEMI_GRADE_1);
            // Only players without the Semi-Grade 1 advancement reach the cancel below; players
            // who have it die normally.
            if (!isSemiGrade1) {
                // Check Attacker
                Entity attacker = source.m_7639_();
                if (canDamageMahitoSoul(attacker))
                    return;

                // Immunity Active -> Cancel Death
                event.setCanceled(true);
                // Leaves the player alive at 0.5 health after the canceled death.
                player.m_21153_(0.5f);

                // Awakening Chance
                if (Math.random() < 0.05) {
                    // Runs on a 5% roll per prevented death.
                    triggerAwakeningDomain(player);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Config gate first, then END phase only, then server side, so the counter advances once
        // per server tick.
        if (!ModConfig.MAHITO_IMMUNITY_ENABLED) return;
        if (event.phase != TickEvent.Phase.END)
            return;

        Player player = event.player;
        if (player.m_9236_().m_5776_())
            return;
        if (!hasMahitoCT(player))
            return;

        // Deep Concentration chance at low health
        float maxHealth = player.m_21233_();
        float currentHealth = player.m_21223_();
        float threshold = ModConfig.MAHITO_LOW_HP_THRESHOLD;

        // Example: with max health 20 and a threshold of 0.25, the roll path runs at 5 health or
        // less.
        if (currentHealth <= maxHealth * threshold) {
            int ticksSinceCheck = player.getPersistentData().m_128451_("MahitoDeepConcentrationCheck");
            // The counter is written back before the check, so it reads 200 on the 201st
            // consecutive low-health tick, fires, and resets to 0.
            player.getPersistentData().m_128405_("MahitoDeepConcentrationCheck", ticksSinceCheck + 1);

            if (ticksSinceCheck >= 200) { // Every 10 secs
                player.getPersistentData().m_128405_("MahitoDeepConcentrationCheck", 0);
                float chance = ModConfig.MAHITO_DEEP_CONCENTRATION_CHANCE;

                // One roll per period; the chance comes from config and is compared against a
                // value in [0, 1).
                if (Math.random() < chance) {
                    // An existing Deep Concentration effect is never overwritten; 6000 ticks is
                    // five minutes at 20 ticks per second.
                    if (!player.m_21023_(JujutsucraftModMobEffects.DEEP_CONCENTRATION.get())) {
                        player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.DEEP_CONCENTRATION.get(),
                                6000, 0, false, false));
                    }
                }
            }
        } else {
            // Leaving the low-health range restarts the period, so the ticks must be consecutive.
            if (player.getPersistentData().m_128451_("MahitoDeepConcentrationCheck") > 0) {
                player.getPersistentData().m_128405_("MahitoDeepConcentrationCheck", 0);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerDamageDealt(net.minecraftforge.event.entity.living.LivingDamageEvent event) {
        // Only player attackers are counted, and this handler does not check the config flag.
        if (event.getSource().m_7639_() instanceof Player attacker) {
            if (!hasMahitoCT(attacker))
                return;

            // Zone Logic for Stacking Flashes
            boolean hasZone = attacker.m_21023_(JujutsucraftModMobEffects.ZONE.get());
            if (hasZone) {
                // Increase flash counter
                double flashes = attacker.getPersistentData().m_128459_("MahitoBlackFlashes");
                // Stored as a double in the attacker's persistent data; nothing in this code
                // resets it.
                attacker.getPersistentData().m_128347_("MahitoBlackFlashes", flashes + 1);
            }
        }
    }

    // ===========================================
    // LOGIC HELPERS
    // ===========================================

    private static boolean isMahitoNPC(LivingEntity entity) {
        if (entity == null)
            return false;
        if (entity instanceof Player)
            return false; // Check players separately

        // Matches any entity type whose registry path contains "mahito".
        ResourceLocation entityID = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (entityID != null && entityID.m_135815_().contains("mahito"))
            return true;

        // Falls back to technique tags in persistent data; players are excluded earlier and go
        // through hasMahitoCT instead.
        if (entity.getPersistentData().m_128459_("cnt_curse_technique") == 15)
            return true; // CT 15 = Mahito
        if (entity.getPersistentData().m_128459_("curse_technique") == 15)
            return true;

        return false;
    }

    private static boolean hasMahitoCT(Player player) {
        if (player == null)
            return false;
        // Check CurseTechnique Capability
        try {
            // If the capability is absent, a fresh default PlayerVariables is used, so the check
            // fails and falls through to the NBT tags.
            net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PlayerVariables playerVars = player
                    .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new JujutsucraftModVariables.PlayerVariables());

            if (playerVars.PlayerCurseTechnique == 15)
                return true;
        } catch (Exception e) {
            // fallback to NBT
        }

        // Fallback NBT
        double technique = player.getPersistentData().m_128459_("cnt_curse_technique");
        if (technique == 15)
            return true;

        double altTechnique = player.getPersistentData().m_128459_("curse_technique");
        if (altTechnique == 15)
            return true;

        return false;
    }

    /**
     * Checks run in order and the first match wins: active domain effects, display-name keywords,
     * held weapon, the soul advancement, then other Mahito users.
     */
    private static boolean canDamageMahitoSoul(Entity attacker) {
        if (attacker == null)
            return false;

        // 1. Domain Check
        if (attacker instanceof LivingEntity livingAttacker) {
            if (livingAttacker.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()))
                return true;
            if (livingAttacker.m_21023_(JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION.get()))
                return true;
        }

        // Uses the lowercased display name, so a custom name containing these words also
        // qualifies.
        String name = attacker.m_7755_().getString().toLowerCase();

        // 2. Specific Names
        if (name.contains("itadori") || name.contains("yuji"))
            return true;
        if (name.contains("sukuna") || name.contains("ryomen"))
            return true;
        if (name.contains("maki") && name.contains("zenin"))
            return true;
        if (name.contains("toji") && name.contains("fushiguro"))
            return true;

        // 3. Weapon Check
        if (attacker instanceof LivingEntity heldUser) {
            ItemStack heldItem = heldUser.m_21205_();
            // Matched by substring on the main-hand item's id string; an empty hand simply matches
            // nothing.
            String itemId = heldItem.m_41778_().toLowerCase();
            if (itemId.contains("split_soul_katana") || itemId.contains("soul_liberation_blade")
                    || itemId.contains("inverted_spear"))
                return true;
        }

        // 4. Advancement / Special Powers
        if (attacker instanceof ServerPlayer player) {
            // Check specific advancement
            if (hasAdvancement(player, ADVANCEMENT_SOUL))
                return true;
        }

        // 5. Other Mahito users
        if (attacker instanceof Player otherPlayer && hasMahitoCT(otherPlayer)) {
            // Two Mahito users can damage each other.
            return true; // Hit each other's souls
        }

        if (attacker instanceof LivingEntity living && isMahitoNPC(living)) {
            return true; // Hit Mahito's soul
        }

        return false;
    }

    /**
     * Always false for non-server players, for an unknown advancement id, or if the lookup throws.
     */
    private static boolean hasAdvancement(Player player, String advancementId) {
        if (player instanceof ServerPlayer serverPlayer) {
            try {
                Advancement advancement = serverPlayer.m_20194_().m_129889_()
                        .m_136041_(new ResourceLocation(advancementId));
                if (advancement == null)
                    return false;
                return serverPlayer.m_8960_().m_135996_(advancement).m_8193_();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Called only from the death handler after a prevented death.
     */
    private static void triggerAwakeningDomain(Player player) {
        player.getPersistentData().m_128379_("MahitoAwakening", true);
        player.getPersistentData().m_128347_("skill", 1520.0);
        // 400 ticks is 20 seconds of Domain Expansion.
        player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get(), 400, 0, false, true));
    }
}
