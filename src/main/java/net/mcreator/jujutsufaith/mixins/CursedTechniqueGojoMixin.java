/*
 * Takes over the Gojo technique procedure for three custom skill numbers. The head injection
 * checks three things: the call is on the server, the caster is a server player, and the player's
 * active technique is 2.0. It then cancels the original procedure and sends the call to one
 * handler per skill. Each handler runs its own procedure, grants the matching mastery advancement
 * and clears the casting data in persistent storage. The handlers share no state apart from the
 * entity's persistent data. Gravity Well also checks a grade and a Black Flash counter before it
 * runs.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueGojoProcedure;
import net.mcreator.jujutsufaith.procedures.AdvancementChecker;
import net.mcreator.jujutsufaith.procedures.BluePushProcedure;
import net.mcreator.jujutsufaith.procedures.GravityWellActivateProcedure;
import net.mcreator.jujutsufaith.procedures.TeleportRedProcedure;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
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
 * Intercepts the Gojo technique procedure for the custom skills 209-211
 * (Teleport Red, Blue Push, Gravity Well).
 */
@Mixin(value = CursedTechniqueGojoProcedure.class, remap = false)
public class CursedTechniqueGojoMixin {

	private static final Logger LOGGER = LoggerFactory.getLogger("GojoMixin");

	/**
	 * Advancement ids granted after each successful cast; grantAdvancement looks them up on the
	 * server, so each must match an advancement the server has loaded.
	 */
	private static final String MY_RED_MASTERY = "jujutsufaith:mastery_teleport_red";
	private static final String MY_BLUE_PUSH_MASTERY = "jujutsufaith:mastery_blue_push";
	private static final String MY_GRAVITY_WELL_MASTERY = "jujutsufaith:mastery_gravity_well";

	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void injectCustomSkills(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		// Client-side calls and non-player casters return without cancelling, so the original
		// procedure still runs for them.
		if (!(world instanceof ServerLevel)) return;

		if (!(entity instanceof ServerPlayer)) return;
		ServerPlayer player = (ServerPlayer) entity;

		// The technique in use is the second one when SecondTechnique is set and the first one
		// otherwise; a player whose variables capability is absent counts as not using this
		// technique.
		boolean isGojoTechnique = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(vars -> {
			double tech = vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique;
			return tech == 2.0;
		}).orElse(false);

		if (!isGojoTechnique) return;

		double rawSkill = entity.getPersistentData().m_128459_("skill");
		// Rounding absorbs small floating error in the stored skill, so 209.4 becomes 209, while
		// 209.6 becomes 210 and runs Blue Push instead.
		int skill = (int) Math.round(rawSkill);

		// Any other skill number returns before the cancel, which leaves it to the original
		// procedure.
		if (skill != 209 && skill != 210 && skill != 211) return;

		// Cancelling comes before dispatch, so the original procedure is skipped for these three
		// skills even when Gravity Well fails its checks below.
		ci.cancel();

		LOGGER.debug("GojoMixin: Intercepted custom skill: {}", skill);

		if (skill == 209) {
			handleTeleportRed(world, x, y, z, entity, player, (ServerLevel)world);
		} else if (skill == 210) {
			handleBluePush(world, x, y, z, entity, player, (ServerLevel)world);
		} else if (skill == 211) {
			handleGravityWell(world, x, y, z, entity, player, (ServerLevel)world);
		}
	}

	private static void handleTeleportRed(LevelAccessor world, double x, double y, double z, Entity entity, ServerPlayer player, ServerLevel level) {
		LOGGER.debug("GojoMixin: Executing Teleport Red...");

		TeleportRedProcedure.execute(world, x, y, z, entity);
		grantAdvancement(player, MY_RED_MASTERY);
		resetCastingState(entity);

		LOGGER.debug("GojoMixin: Teleport Red Success!");
	}

	private static void handleBluePush(LevelAccessor world, double x, double y, double z, Entity entity, ServerPlayer player, ServerLevel level) {
		LOGGER.debug("GojoMixin: Executing Blue Push...");

		BluePushProcedure.execute(world, x, y, z, entity);
		grantAdvancement(player, MY_BLUE_PUSH_MASTERY);
		resetCastingState(entity);

		LOGGER.debug("GojoMixin: Blue Push Success!");
	}

	private static void handleGravityWell(LevelAccessor world, double x, double y, double z, Entity entity, ServerPlayer player, ServerLevel level) {
		LOGGER.debug("GojoMixin: Executing Gravity Well...");

		// Both checks run before anything is spent. A failure shows the reason to the player and
		// clears the casting state, but leaves the Black Flash counter unchanged.
		if (!AdvancementChecker.hasSpecialGrade(entity)) {
			String message = "§c§lRequires Special Grade Sorcerer!";
			LOGGER.debug("GojoMixin: Failed - Special Grade required");
			player.m_5661_(Component.m_237113_(message), true);
			resetCastingState(entity);
			return;
		}

		int blackFlashCount = entity.getPersistentData().m_128451_("black_flash_count");

		// For example, a stored count of 2 shows "Need 3 Black Flashes! Current: 2/3" and the
		// skill does not fire.
		if (blackFlashCount < 3) {
			String message = "§cNeed 3 Black Flashes! Current: §e" + blackFlashCount + "§c/3";
			LOGGER.debug("GojoMixin: Failed - {}", message);
			player.m_5661_(Component.m_237113_(message), true);
			resetCastingState(entity);
			return;
		}

		GravityWellActivateProcedure.execute(world, x, y, z, entity);
		// The counter goes to 0 however many flashes were stored, so a count of 5 is fully spent
		// and does not drop to 2.
		entity.getPersistentData().m_128405_("black_flash_count", 0);
		LOGGER.debug("GojoMixin: Black Flash count reset to 0");
		grantAdvancement(player, MY_GRAVITY_WELL_MASTERY);
		resetCastingState(entity);

		LOGGER.debug("GojoMixin: Gravity Well Success!");
	}

	/**
	 * Zeroes the skill and the cnt counters and sets the press and attack flags to false. The
	 * air-launch, teleport and Teleport Red keys are removed outright rather than set, so they are
	 * simply absent afterwards.
	 */
	private static void resetCastingState(Entity entity) {
		entity.getPersistentData().m_128347_("skill", 0);
		entity.getPersistentData().m_128379_("PRESS_Z", false);
		entity.getPersistentData().m_128379_("attack", false);
		entity.getPersistentData().m_128379_("PRESS_Z_air_launch", false);
		entity.getPersistentData().m_128347_("cnt1", 0);
		entity.getPersistentData().m_128347_("cnt2", 0);
		entity.getPersistentData().m_128347_("cnt5", 0);
		entity.getPersistentData().m_128347_("cnt6", 0);
		entity.getPersistentData().m_128473_("air_launch_active");
		entity.getPersistentData().m_128473_("gojo_teleport_active");
		// Clear the Teleport Red launch state
		entity.getPersistentData().m_128473_("should_launch_red");
		entity.getPersistentData().m_128473_("red_launch_timer");
		entity.getPersistentData().m_128473_("red_target");
		entity.getPersistentData().m_128473_("red_forward");

		LOGGER.debug("GojoMixin: Casting state reset for {}", entity.m_7755_().getString());
	}

	private static void grantAdvancement(ServerPlayer player, String advancementId) {
		// A missing advancement is logged as an error and skipped, so the cast itself still
		// counts.
		Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(advancementId));
		if (adv == null) {
			LOGGER.error("GojoMixin: Advancement not found: {}", advancementId);
			return;
		}

		AdvancementProgress progress = player.m_8960_().m_135996_(adv);

		// A completed advancement returns early, which makes repeat casts harmless.
		if (progress.m_8193_()) {
			LOGGER.debug("GojoMixin: {} already done", advancementId);
			return;
		}

		int criteriaCount = 0;
		// Awards every criterion the progress lists and counts them for the log line.
		for (String criteria : progress.m_8219_()) {
			criteriaCount++;
			LOGGER.debug("GojoMixin: Awarding criteria: {}", criteria);
			player.m_8960_().m_135988_(adv, criteria);
		}

		LOGGER.debug("GojoMixin: Granted {} with {} criteria", advancementId, criteriaCount);
	}
}
