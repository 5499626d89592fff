package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber
public class JacobsLadderMahitoHandler {

	@SubscribeEvent(priority = EventPriority.LOW)
	public static void onJacobsLadderDamage(LivingHurtEvent event) {
		LivingEntity victim = event.getEntity();
		DamageSource source = event.getSource();
		// The attacker is the entity credited with the damage, which can differ from the direct
		// entity such as a projectile.
		Entity attacker = source.m_7639_();

		// Only apply effect if target is Mahito
		if (!isMahito(victim)) {
			return;
		}

		// Check if damage is from Jacob's Ladder
		if (isJacobsLadderDamage(source, attacker)) {
			// Let the hit through even if it was canceled
			if (event.isCanceled()) {
				// Runs at LOW priority, so a cancel by an earlier listener is undone for this
				// damage.
				event.setCanceled(false);
			}

			// Apply 1.5x damage increase
			float originalDamage = event.getAmount();
			// Example: 10 damage becomes 15.
			float boostedDamage = originalDamage * 1.5f;
			event.setAmount(boostedDamage);

			// Mark the victim and set a 100-tick timer
			victim.getPersistentData().m_128379_("HitByJacobsLadder", true);
			// The flag and 100-tick timer are stored in persistent data for other code to read.
			victim.getPersistentData().m_128405_("JacobsLadderTimer", 100);
		}
	}

	private static boolean isMahito(LivingEntity entity) {
		if (entity == null)
			return false;

		// Check entity ID for "mahito"
		ResourceLocation entityID = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
		// Any registry path containing "mahito" matches, regardless of namespace.
		if (entityID != null && entityID.m_135815_().contains("mahito")) {
			return true;
		}

		// The stored doubles read 0 when a key is absent, so entities without these keys do not
		// match.
		if (entity.getPersistentData().m_128459_("cnt_curse_technique") == 15.0) {
			return true;
		}

		// Check curse technique (Mahito is technique 15)
		if (entity.getPersistentData().m_128459_("curse_technique") == 15.0) {
			return true;
		}

		// Check player variables if player
		if (entity instanceof Player player) {
			try {
				// A player without the capability gets fresh defaults, which do not match here.
				JujutsucraftModVariables.PlayerVariables playerVars = player
						.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
						.orElse(new JujutsucraftModVariables.PlayerVariables());
				if (playerVars.PlayerCurseTechnique == 15) {
					return true;
				}
			} catch (Exception e) {
				// Ignore
			}
		}
		return false;
	}

	private static boolean isJacobsLadderDamage(DamageSource source, Entity attacker) {
		// Check direct entity (projectile)
		Entity directEntity = source.m_7640_();
		if (directEntity != null) {
			ResourceLocation entityID = ForgeRegistries.ENTITY_TYPES.getKey(directEntity.m_6095_());
			// Both spellings of the projectile path are accepted.
			if (entityID != null
					&& (entityID.m_135815_().contains("jacobs_ladder") || entityID.m_135815_().contains("jacob_ladder"))) {
				return true;
			}
		}

		// Check attacker identity and skill state
		if (attacker != null) {
			// Check by name (Hana Kurusu)
			String attackerName = attacker.m_7755_().getString().toLowerCase();
			ResourceLocation attackerID = ForgeRegistries.ENTITY_TYPES.getKey(attacker.m_6095_());

			// Require both the attacker identity and skill 2815

			if ((attackerName.contains("hana") || attackerName.contains("kurusu"))) {
				// The name check alone is not enough; the attacker must also hold skill 2815 in
				// persistent data.
				if (attacker.getPersistentData().m_128459_("skill") == 2815.0) {
					return true;
				}
			}

			// Same test against the registry path, for attackers whose display name differs.
			if (attackerID != null && (attackerID.m_135815_().contains("hana") || attackerID.m_135815_().contains("kurusu"))) {
				if (attacker.getPersistentData().m_128459_("skill") == 2815.0) {
					return true;
				}
			}
		}

		return false;
	}
}
