/*
 * Selects technique 20 in the entity's persistent data and flags it as a domain. On the server
 * side it also gives a living entity an effectively endless CURSED_TECHNIQUE effect plus a 20-tick
 * COOLDOWN_TIME.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class ItadoriShinjukuDomainProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;

		// Set domain to Shinjuku
		entity.getPersistentData().m_128347_("select", 20);

		// Mark as domain
		entity.getPersistentData().m_128379_("flag_domain", true);

		// The effects are added only when the level is not client-side, while the select and
		// flag_domain writes happen on either side.
		if (entity instanceof LivingEntity _ent && !_ent.m_9236_().m_5776_()) {
			_ent.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false, false));
			_ent.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 20, 0, false, false));
		}
	}
}
