// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.potion.EffectInfinityMobEffect: only the members this mod calls.
package net.mcreator.jujutsucraft.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class EffectInfinityMobEffect extends MobEffect {
    public EffectInfinityMobEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFFFFF);
    }
}
