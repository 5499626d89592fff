/*
 * Six checks that each report whether a server player has completed one fixed jujutsucraft
 * advancement. Each looks the id up on the server's advancement list and reads the player's
 * progress for it. Each returns false for entities that are not a ServerPlayer, players whose
 * level is not a ServerLevel, and ids the server does not know.
 */
package net.mcreator.jujutsufaith.procedures;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class AdvancementChecker {

	/**
	 * Проверяет наличие достижения "jujutsucraft:sorcerer_grade_1"
	 * 
	 * @param entity сущность для проверки (должен быть ServerPlayer)
	 * @return true если достижение получено, иначе false
	 */
	public static boolean hasGrade1(Entity entity) {
		if (entity instanceof ServerPlayer player) {
			if (player.m_9236_() instanceof ServerLevel) {
				// Progress is fetched with get-or-start, so an advancement the player has never
				// touched yields unfinished progress rather than null.
				Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("jujutsucraft:sorcerer_grade_1"));
				if (advancement == null) {
					return false;
				}
				AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
				return progress.m_8193_();
			}
		}
		return false;
	}

	/**
	 * Same lookup for sorcerer_grade_special.
	 */
	public static boolean hasSpecialGrade(Entity entity) {
		if (entity instanceof ServerPlayer player) {
			if (player.m_9236_() instanceof ServerLevel) {
				Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("jujutsucraft:sorcerer_grade_special"));
				if (advancement == null) {
					return false;
				}
				AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
				return progress.m_8193_();
			}
		}
		return false;
	}

	/**
	 * Same lookup for reverse_cursed_technique_1.
	 */
	public static boolean hasReverseCursedTechnique(Entity entity) {
		if (entity instanceof ServerPlayer player) {
			if (player.m_9236_() instanceof ServerLevel) {
				Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("jujutsucraft:reverse_cursed_technique_1"));
				if (advancement == null) {
					return false;
				}
				AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
				return progress.m_8193_();
			}
		}
		return false;
	}

	/**
	 * Same lookup for skill_gojo.
	 */
	public static boolean hasGojoSkill(Entity entity) {
		if (entity instanceof ServerPlayer player) {
			if (player.m_9236_() instanceof ServerLevel) {
				Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("jujutsucraft:skill_gojo"));
				if (advancement == null) {
					return false;
				}
				AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
				return progress.m_8193_();
			}
		}
		return false;
	}

	/**
	 * Same lookup for skill_cursed_technique_lapse_blue.
	 */
	public static boolean hasBlue(Entity entity) {
		if (entity instanceof ServerPlayer player) {
			if (player.m_9236_() instanceof ServerLevel) {
				Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("jujutsucraft:skill_cursed_technique_lapse_blue"));
				if (advancement == null) {
					return false;
				}
				AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
				return progress.m_8193_();
			}
		}
		return false;
	}

	/**
	 * Same lookup for skill_cursed_technique_reversal_red.
	 */
	public static boolean hasRed(Entity entity) {
		if (entity instanceof ServerPlayer player) {
			if (player.m_9236_() instanceof ServerLevel) {
				Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("jujutsucraft:skill_cursed_technique_reversal_red"));
				if (advancement == null) {
					return false;
				}
				AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
				return progress.m_8193_();
			}
		}
		return false;
	}
}
