/*
 * Takes over the Kaori technique procedure for four custom skill numbers, and only for server-side
 * players whose active technique is 41.0. A matching skill cancels the original procedure and
 * calls one handler. Each handler first writes COOLDOWN_TICKS and resets cnt6, then calls its
 * gravity procedure, then shows the ability name to the player. Unlike the Gojo mixin, these
 * handlers do not clear the skill value or the other counters. A separate reset helper exists that
 * does clear them and can also send a message.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueKaoriProcedure;
import net.mcreator.jujutsufaith.procedures.AntiGravityFieldProcedure;
import net.mcreator.jujutsufaith.procedures.GravityCrushFistProcedure;
import net.mcreator.jujutsufaith.procedures.GravityHammerProcedure;
import net.mcreator.jujutsufaith.procedures.GravitySpearsProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin for Kaori technique procedure - intercepts Gravity Vortex (skill 4111),
 * Gravity Hammer (skill 4112), Gravity Crush Fist (skill 4113) and Gravity Spears (skill 4115).
 */
@Mixin(value = CursedTechniqueKaoriProcedure.class, remap = false)
public class CursedTechniqueKaoriMixin {

	private static final Logger LOGGER = LoggerFactory.getLogger("KaoriMixin");

	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void injectCustomSkills(LevelAccessor world, Entity entity, CallbackInfo ci) {
		// Client-side calls and non-player entities fall through to the original procedure
		// untouched.
		if (!(world instanceof ServerLevel)) return;
		if (!(entity instanceof ServerPlayer)) return;

		ServerPlayer player = (ServerPlayer) entity;

		// Verify this is actually Kaori technique
		boolean isKaoriTechnique = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
			.map(vars -> {
				// The active technique is the second one when SecondTechnique is set; an absent
				// variables capability counts as a different technique.
				double tech = vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique;
				return tech == 41.0;
			}).orElse(false);

		if (!isKaoriTechnique) return;

		// Read skill from PERSISTENT DATA (not capability)
		double rawSkill = entity.getPersistentData().m_128459_("skill");

		// Each skill is matched within 0.1 rather than by rounding: 4111.05 matches Gravity
		// Vortex, while 4111.3 matches nothing and the original procedure runs. Numbers not listed
		// here, such as 4114, never reach the cancel.
		if (Math.abs(rawSkill - 4111.0) < 0.1) {
			// Skill 4111 = Gravity Vortex
			ci.cancel();
			LOGGER.debug("Intercepted Gravity Vortex (skill 4111)");
			handleGravityVortex(world, entity, player, (ServerLevel) world);
		} else if (Math.abs(rawSkill - 4112.0) < 0.1) {
			// Skill 4112 = Gravity Hammer
			ci.cancel();
			LOGGER.debug("Intercepted Gravity Hammer (skill 4112)");
			handleGravityHammer(world, entity, player, (ServerLevel) world);
		} else if (Math.abs(rawSkill - 4113.0) < 0.1) {
			// Skill 4113 = Gravity Crush Fist
			ci.cancel();
			LOGGER.debug("Intercepted Gravity Crush Fist (skill 4113)");
			handleGravityCrushFist(world, entity, player, (ServerLevel) world);
		} else if (Math.abs(rawSkill - 4115.0) < 0.1) {
			// Skill 4115 = Gravity Spears
			ci.cancel();
			LOGGER.debug("Intercepted Gravity Spears (skill 4115)");
			handleGravitySpears(world, entity, player, (ServerLevel) world);
		}
	}

	private static void handleGravityVortex(LevelAccessor world, Entity entity, ServerPlayer player, ServerLevel level) {
		LOGGER.debug("Gravity Vortex activating");

		// Set cooldown (Creative mode = no cooldown)
		double cooldownTicks = player.m_7500_() ? 0.0 : 220.0; // 11 seconds
		// The cooldown is written before the procedure runs. A creative-mode caster gets 0, and
		// otherwise 220 ticks at 20 ticks per second, which is 11 seconds.
		entity.getPersistentData().m_128347_("COOLDOWN_TICKS", cooldownTicks);
		entity.getPersistentData().m_128347_("cnt6", 0);

		AntiGravityFieldProcedure.execute(world, entity);

		player.m_5661_(Component.m_237113_("§5Gravity Vortex"), true);
		LOGGER.debug("Gravity Vortex executed");
	}

	private static void handleGravityHammer(LevelAccessor world, Entity entity, ServerPlayer player, ServerLevel level) {
		LOGGER.debug("Gravity Hammer activating");

		// Set cooldown (Creative mode = no cooldown)
		double cooldownTicks = player.m_7500_() ? 0.0 : 200.0; // 10 seconds
		// Same order as the other handlers: the cooldown of 200 ticks (or 0 in creative) and the
		// cnt6 reset come before the procedure call.
		entity.getPersistentData().m_128347_("COOLDOWN_TICKS", cooldownTicks);
		entity.getPersistentData().m_128347_("cnt6", 0);

		GravityHammerProcedure.execute(world, entity);

		player.m_5661_(Component.m_237113_("§8§lGravity Hammer"), true);
		LOGGER.debug("Gravity Hammer executed");
	}

	private static void handleGravityCrushFist(LevelAccessor world, Entity entity, ServerPlayer player, ServerLevel level) {
		LOGGER.debug("Gravity Crush Fist activating");

		// Set cooldown (Creative mode = no cooldown)
		double cooldownTicks = player.m_7500_() ? 0.0 : 250.0; // 12.5 seconds
		// 250 ticks is 12.5 seconds at 20 ticks per second; creative mode again writes 0.
		entity.getPersistentData().m_128347_("COOLDOWN_TICKS", cooldownTicks);
		entity.getPersistentData().m_128347_("cnt6", 0);

		GravityCrushFistProcedure.execute(world, entity);

		// Check shift state for message
		boolean isShiftMode = entity.m_6144_();
		// The label depends on whether the player is sneaking when the handler runs after the
		// procedure: sneaking shows the vortex crush name, and not sneaking shows the barrage
		// name.
		String abilityName = isShiftMode ? "§5§lGRAVITY VORTEX CRUSH" : "§8§lGRAVITY BARRAGE";
		player.m_5661_(Component.m_237113_(">>> " + abilityName + " <<<"), true);
		LOGGER.debug("Gravity Crush Fist executed");
	}

	private static void handleGravitySpears(LevelAccessor world, Entity entity, ServerPlayer player, ServerLevel level) {
		LOGGER.debug("Gravity Spears activating");

		// Set cooldown (Creative mode = no cooldown)
		double cooldownTicks = player.m_7500_() ? 0.0 : 320.0; // 16 seconds
		// 320 ticks gives the longest cooldown of the four handlers, 16 seconds; creative mode
		// writes 0.
		entity.getPersistentData().m_128347_("COOLDOWN_TICKS", cooldownTicks);
		entity.getPersistentData().m_128347_("cnt6", 0);

		GravitySpearsProcedure.execute(world, entity);

		// Check shift mode flag for message
		String mode = entity.getPersistentData().m_128471_("gravity_shift_mode") ? "§5§lGRAVITY SINGULARITY" : "§d§lGRAVITY SPEARS";
		player.m_5661_(Component.m_237113_(mode), true);
		LOGGER.debug("Gravity Spears executed");
	}

	/**
	 * Sets skill and the cnt counters to 0 and the press and attack flags to false. The message is
	 * sent only when it is non-empty and the entity is a server player; an empty string sends
	 * nothing.
	 */
	private static void resetCastingState(Entity entity, String message) {
		// Set skill to 0 and clear the casting counters
		entity.getPersistentData().m_128347_("skill", 0);
		entity.getPersistentData().m_128379_("PRESS_Z", false);
		entity.getPersistentData().m_128379_("attack", false);
		entity.getPersistentData().m_128347_("cnt1", 0);
		entity.getPersistentData().m_128347_("cnt2", 0);
		entity.getPersistentData().m_128347_("cnt5", 0);
		entity.getPersistentData().m_128347_("cnt6", 0);
		if (!message.isEmpty() && entity instanceof ServerPlayer) {
			((ServerPlayer) entity).m_5661_(Component.m_237113_(message), true);
		}
		LOGGER.debug("Kaori casting state reset");
	}
}
