/*
 * Damages every living entity within a 15-block box around a point, except the core's owner, by
 * the amount stored in the core's gravity_damage value. Targets are hit from nearest to farthest.
 * Each hit uses a registry-built damage source, which is linked to the owner entity whenever the
 * stored UUID resolves in the server level.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GravityWellDamageProcedure {

	public static void execute(LevelAccessor world, double x, double y, double z, Entity gravityCore) {
		if (gravityCore == null) return;

		// Damage amount is stored as the core's gravity level
		double damageAmount = gravityCore.getPersistentData().m_128459_("gravity_damage");

		String ownerUUID = gravityCore.getPersistentData().m_128461_("gravity_owner_uuid");

		Vec3 center = new Vec3(x, y, z);
		AABB damageBox = new AABB(center, center).m_82400_(15); // 15 block damage radius
		
		// Sorting by squared distance to the center means nearer entities are damaged first.
		List<Entity> nearbyEntities = world.m_6443_(Entity.class, damageBox, e -> true).stream()
				.sorted(Comparator.comparingDouble(candidate -> candidate.m_20238_(center))).toList();

		for (Entity target : nearbyEntities) {
			if (!(target instanceof LivingEntity)) continue;
			// The owner is matched by comparing UUID strings read from the core's persistent data.
			if (target.m_20149_().equals(ownerUUID)) continue;
			
			applyDamage(world, target, gravityCore, damageAmount);
		}
	}
	
	private static void applyDamage(LevelAccessor world, Entity target, Entity gravityCore, double damageAmount) {
		if (world instanceof ServerLevel serverLevel) {
			Entity owner = null;
			String ownerUUID = gravityCore.getPersistentData().m_128461_("gravity_owner_uuid");
			
			// When no UUID is stored the lookup is skipped, and a string that fails to parse is
			// ignored, so the damage source has no owner.
			if (!ownerUUID.isEmpty()) {
				try {
					owner = serverLevel.m_8791_(UUID.fromString(ownerUUID));
				} catch (Exception e) {}
			}
			
			DamageSource damageSource;
			// Linking the owner makes it the source of the damage; either way the same damage type
			// is used.
			if (owner != null) {
				damageSource = new DamageSource((Holder) world.m_9598_().m_175515_(Registries.f_268580_)
						.m_246971_(DamageTypes.f_268515_), owner);
			} else {
				damageSource = new DamageSource((Holder) world.m_9598_().m_175515_(Registries.f_268580_)
						.m_246971_(DamageTypes.f_268515_));
			}
			
			target.m_6469_(damageSource, (float) damageAmount);
		}
	}
}
