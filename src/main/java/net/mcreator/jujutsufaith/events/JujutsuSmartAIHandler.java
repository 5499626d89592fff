package net.mcreator.jujutsufaith.events;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber
public class JujutsuSmartAIHandler {

	// Entity IDs
	private static final String ID_TODO = "jujutsucraft:todo_aoi";
	private static final String ID_YUJI_SHIBUYA = "jujutsucraft:itadori_yuji_shibuya";
	private static final String ID_YUJI_SHINJUKU = "jujutsucraft:itadori_yuji_shinjuku";

	// Effects
	private static final String EFFECT_COOLDOWN_COMBAT = "jujutsucraft:cooldown_time_combat";
	private static final String EFFECT_COOLDOWN_GENERIC = "jujutsucraft:cooldown_time";
	private static final String EFFECT_TECHNIQUE = "jujutsucraft:cursed_technique";

	// Skill IDs
	private static final int SKILL_BOOGIE_WOOGIE = 2006;
	private static final int SKILL_BLACK_FLASH = 2118;
	private static final int SKILL_DOMAIN_SHINJUKU = 2120;

	private static final int SKILL_GRAB_SMASH = 2107;

	private static final int SKILL_SOUL_DISMANTLE = 2999;

	/**
	 * Returns whatever the registry gives for an unknown name; callers check for null.
	 */
	private static MobEffect getJJKEffect(String name) {
		return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(name));
	}

	/**
	 * Injects the skill ID and sets the cooldown effect to trigger the AI's skill
	 * execution.
	 */
	private static void executeSkill(LivingEntity entity, int skillId, int duration) {
		// The skill is written only if the technique effect is registered; otherwise nothing
		// changes.
		if (entity == null)
			return;

		MobEffect technique = getJJKEffect(EFFECT_TECHNIQUE);
		MobEffect cdCombat = getJJKEffect(EFFECT_COOLDOWN_COMBAT);
		MobEffect cdGeneric = getJJKEffect(EFFECT_COOLDOWN_GENERIC);

		if (technique == null)
			return;

		// 1. Inject Skill ID
		entity.getPersistentData().m_128347_("skill", skillId);

		// 2. Reset cooldowns to allow the AI to "pass" the check
		if (cdCombat != null && entity.m_21023_(cdCombat)) {
			// Existing cooldowns are removed first so the re-added cooldown below replaces them
			// with this call's duration.
			entity.m_21195_(cdCombat);
		}
		if (cdGeneric != null && entity.m_21023_(cdGeneric)) {
			entity.m_21195_(cdGeneric);
		}

		// 3. Refresh Technique Effect
		entity.m_7292_(new MobEffectInstance(technique, Integer.MAX_VALUE, 0, false, false));

		// 4. Apply Cooldown Combat
		if (cdCombat != null) {
			// The duration is in ticks, so 50 keeps the combat cooldown for 2.5 seconds.
			entity.m_7292_(new MobEffectInstance(cdCombat, duration, 0, false, false));
		}
	}

	@SubscribeEvent
	public static void onLivingTick(LivingEvent.LivingTickEvent event) {
		LivingEntity rawEntity = event.getEntity();
		// Runs on the server every 10th tick of the entity, so each "per check" chance applies
		// twice a second.
		if (rawEntity.m_9236_().m_5776_() || rawEntity.f_19797_ % 10 != 0)
			return;

		// Only mobs have targets and navigation
		if (!(rawEntity instanceof Mob)) {
			return;
		}
		Mob entity = (Mob) rawEntity;

		LivingEntity target = entity.m_5448_();
		// Entities with no registry key would fail here before any check runs.
		String entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString();

		// ---------------------------------------------------------
		// UNIVERSAL COMBAT POSITIONING
		// ---------------------------------------------------------
		if (target != null && entity.getPersistentData().m_128459_("skill") == 0) {
			if (entityId.contains("jujutsucraft")) {
				// If too far, force move closer
				double distance = entity.m_20270_(target);
				if (distance > 8.0) { // Slightly larger than melee to engage
					entity.m_6858_(true);

					// Re-issue navigate when idle
					if (entity.m_21573_().m_26571_()) {
						// A new path is only issued once the previous one has finished.
						entity.m_21573_().m_5624_(target, 1.5); // 1.5x Speed
					}
				}
			}
		}

		// --- 1. TODO AOI LOGIC ---
		if (entityId.equals(ID_TODO) && target != null && entity.getPersistentData().m_128459_("skill") == 0) {
			// Check for nearby Yuji Shibuya to "Combo" with
			AABB searchBox = entity.m_20191_().m_82400_(30.0);
			List<Mob> nearbyEntities = entity.m_9236_().m_45976_(Mob.class, searchBox);
			for (Mob ally : nearbyEntities) {
				String allyId = ForgeRegistries.ENTITY_TYPES.getKey(ally.m_6095_()).toString();
				if (allyId.equals(ID_YUJI_SHIBUYA) && ally.getPersistentData().m_128459_("skill") == 0) {
					// Checked once per idle nearby Yuji each run, so several allies each get their
					// own 15% roll.
					if (Math.random() < 0.15) {
						executeSkill(entity, SKILL_BOOGIE_WOOGIE, 50); // Swap to target

						// Queue Yuji's Black Flash shortly after the swap
						ally.getPersistentData().m_128347_("brother_combo_timer", 5.0);

						// Teleport Yuji next to the target
						double offX = (Math.random() - 0.5) * 4.0;
						double offZ = (Math.random() - 0.5) * 4.0;
						// Offsets are up to 2 blocks either way on X and Z, at the target's own Y.
						ally.m_6021_(target.m_20185_() + offX, target.m_20186_(), target.m_20189_() + offZ);
					}
				}
			}
		}

		// --- YUJI COMBO EXECUTION (Triggered by Todo) ---
		if (entityId.equals(ID_YUJI_SHIBUYA)) {
			double timer = entity.getPersistentData().m_128459_("brother_combo_timer");
			if (timer > 0) {
				entity.getPersistentData().m_128347_("brother_combo_timer", timer - 1.0);
				// The test uses the value read before the decrement, so a timer of 1.0 fires and
				// leaves 0.
				if (timer <= 1.0) { // Trigger when the timer reaches 0
					executeSkill(entity, SKILL_BLACK_FLASH, 40);
				}
			}
		}

		// --- 2. YUJI SHINJUKU LOGIC ---
		if (entityId.equals(ID_YUJI_SHINJUKU)) {
			if (target != null) {
				if (entity.getPersistentData().m_128459_("skill") == 0) {

					double distance = entity.m_20270_(target);
					boolean isLowHp = entity.m_21223_() < (entity.m_21233_() * 0.45);
					boolean isBoss = target.m_21233_() > 150.0f;

					// 5% per check: Domains are rare
					if (isLowHp || isBoss) {
						if (Math.random() < 0.05) {
							if (entity.getPersistentData().m_128459_("skill_domain") == 0) {
								entity.getPersistentData().m_128379_("flag_domain", true);
								entity.getPersistentData().m_128347_("select", 20.0);
								executeSkill(entity, SKILL_DOMAIN_SHINJUKU, 20);
								// A domain attempt ends this run so no other skill overwrites the
								// injected skill.
								return;
							}
						}
					}

					// B. COMBO PRIORITY: follow up with Soul Dismantle while the combo window is open
					boolean canCombo = entity.getPersistentData().m_128471_("CanSoulDismantleCombo");
					// The combo flag wins over distance checks, so Soul Dismantle repeats while
					// the window is open.
					if (canCombo) {
						executeSkill(entity, SKILL_SOUL_DISMANTLE, 50);
						return;
					}

					// 1. SOUL DISMANTLE (The Opener)
					if (distance <= 30.0 && Math.random() < 0.7) {
						executeSkill(entity, SKILL_SOUL_DISMANTLE, 70);
						return;
					}
					// 2. MELEE CQC at close range
					else if (distance < 6.0) {
						if (Math.random() < 0.3) {
							executeSkill(entity, SKILL_GRAB_SMASH, 80);
							return;
						}
					}

					// 3. SHINJUKU BLACKFLASH
					if (distance < 8.0) {
						// 25% per check to poke while closing gap
						if (Math.random() < 0.25) {
							executeSkill(entity, SKILL_BLACK_FLASH, 40);
							return;
						}
					}
				}

				// Count down the Soul Dismantle combo window
				double timer = entity.getPersistentData().m_128459_("SoulDismantleComboTimer");
				if (timer > 0) {
					timer--;
					entity.getPersistentData().m_128347_("SoulDismantleComboTimer", timer);
					if (timer <= 0) {
						entity.getPersistentData().m_128379_("CanSoulDismantleCombo", false);
						entity.getPersistentData().m_128347_("SoulDismantleComboTimer", 0.0);
					}
				}
			}
		}
	}
}
