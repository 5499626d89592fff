package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsufaith.procedures.Naoya24FPSVisionProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge Event Handler for Naoya 24FPS Vision
 * Passes incoming attacks to the 24FPS Vision procedure and cancels dodged ones
 */
@Mod.EventBusSubscriber(modid = "jujutsufaith")
public class Naoya24FPSEventHandler {

	/**
	 * Intercepts incoming attacks
	 * When the procedure reports a dodge, the attack event is canceled
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onEntityAttacked(LivingAttackEvent event) {
		// An attack another handler already canceled is not passed on for a dodge.
		if (event.isCanceled()) {
			return;
		}
		
		Entity victim = event.getEntity();
		Entity attacker = event.getSource().m_7639_();
		
		if (victim == null || attacker == null) {
			return;
		}
		
		if (victim.m_9236_().m_5776_()) {
			return; // Server-side only
		}
		
		// A dead victim gets no dodge roll.
		if (!victim.m_6084_()) {
			return;
		}
		
		boolean dodged = Naoya24FPSVisionProcedure.handleIncomingAttack(
			victim.m_9236_(), 
			victim, 
			attacker
		);
		
		// If dodged, cancel the damage event
		if (dodged) {
			event.setCanceled(true);
			// Printed on every dodge.
			System.out.println("[24FPS EVENT] \u2705 Attack dodged and canceled!");
		}
	}
}
