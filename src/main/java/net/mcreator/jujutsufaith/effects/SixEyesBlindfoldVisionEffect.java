package net.mcreator.jujutsufaith.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Six Eyes blindfold vision: applied by SixEyesWithBlindfoldProcedure; the client's shader
 * handler shows the greyscale view while it is active.
 */
public class SixEyesBlindfoldVisionEffect extends MobEffect {
	public SixEyesBlindfoldVisionEffect() {
		// A beneficial effect coloured white. It holds no behaviour of its own; the client shader
		// handler checks for it.
		super(MobEffectCategory.BENEFICIAL, 0xFFFFFF);
	}
}
