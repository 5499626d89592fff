package net.mcreator.jujutsufaith.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Sky warp: applied by the Uro ice skills; the client's SkyWarpShaderHandler warps the sky while
 * it is active.
 */
public class SkyWarpEffect extends MobEffect {
	/**
	 * Neutral category, neither harmful nor beneficial; 0x8FD8FF is the colour of the effect.
	 */
	public SkyWarpEffect() {
		super(MobEffectCategory.NEUTRAL, 0x8FD8FF);
	}
}
