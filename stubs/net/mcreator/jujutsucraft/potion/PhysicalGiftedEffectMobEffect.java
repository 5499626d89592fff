// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.potion.PhysicalGiftedEffectMobEffect: only the members this mod calls.
package net.mcreator.jujutsucraft.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class PhysicalGiftedEffectMobEffect extends MobEffect {
    public PhysicalGiftedEffectMobEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x993333);
    }
}
