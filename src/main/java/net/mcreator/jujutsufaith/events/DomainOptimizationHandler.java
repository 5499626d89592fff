package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Domain Optimization Handler.
 *
 * - Amplifier 0: Innate Domain (small) - left untouched
 * - Amplifier 1+: Open Domain (large)
 *
 * For large domains flagged with "large_domain_optimization", lowers cnt1
 * by 0.5 every other tick while in the standby phase (0 < cnt1 < 34).
 */
@Mod.EventBusSubscriber
public class DomainOptimizationHandler {

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.START)
			return;
		if (!(event.player.m_9236_() instanceof ServerLevel))
			return;

		LivingEntity player = event.player;
		MobEffect domainEffect = JujutsucraftModMobEffects.DOMAIN_EXPANSION.get();
		if (!player.m_21023_(domainEffect))
			return;

		double cnt1 = player.getPersistentData().m_128459_("cnt1");

		// Only optimize during standby phase (cnt1 > 0)
		if (!(cnt1 > 0 && cnt1 < 34))
			return;

		// Not null here, because the effect check above passed.
		int amplifier = player.m_21124_(domainEffect).m_19564_();

		// Amplifier 0 = Innate Domain (small) - never reduce
		// Amplifier 1+ = Open Domain (large) - can reduce
		if (amplifier > 0 && player.getPersistentData().m_128471_("large_domain_optimization")) {
			// Only reduce cnt1 every other tick
			if (player.f_19797_ % 2 == 0) {
				double currentCnt1 = player.getPersistentData().m_128459_("cnt1");
				player.getPersistentData().m_128347_("cnt1", currentCnt1 - 0.5);
			}
		}
	}
}
