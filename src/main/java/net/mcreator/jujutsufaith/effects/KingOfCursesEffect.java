/*
 * Declares a beneficial mob effect with a fixed colour value whose per-tick check answers true for
 * every duration and amplifier.
 */
package net.mcreator.jujutsufaith.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class KingOfCursesEffect extends MobEffect {
	public KingOfCursesEffect() {
		super(MobEffectCategory.BENEFICIAL, 9109504);
	}

	@Override
	public boolean m_6584_(int duration, int amplifier) {
		return true;
	}
}
