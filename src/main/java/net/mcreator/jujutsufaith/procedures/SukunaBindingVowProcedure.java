/*
 * On the server, creates an ENTITY_DISMANTLE entity at the given point, sets two flags on it,
 * marks its persistent data with "BindingVow" "active" and a "VowDuration" of 40, and adds it to
 * the level.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsufaith.init.ModEntities;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class SukunaBindingVowProcedure {

	public static void execute(Level world, double x, double y, double z, Entity initiator) {
		if (world.f_46443_) return;

		// The cast depends on the client-side return above, which leaves only server levels here.
		ServerLevel serverLevel = (ServerLevel) world;
		// If creation yields null, nothing is spawned.
		Entity bindingEntity = ModEntities.ENTITY_DISMANTLE.get().m_20615_(serverLevel);
		if (bindingEntity != null) {
			bindingEntity.m_6034_(x, y, z);
			bindingEntity.m_20331_(true);
			bindingEntity.m_20242_(true);

			CompoundTag persistentData = bindingEntity.getPersistentData();
			persistentData.m_128359_("BindingVow", "active");
			persistentData.m_128405_("VowDuration", 40);

			serverLevel.m_7967_(bindingEntity);
		}
	}
}
