/*
 * Registers the bleed, six-eyes blind vision and sky warp mob effects under the jujutsufaith
 * namespace through a deferred register. Each effect object is built by its supplier at
 * registration time, and get() on these RegistryObjects only works after MOB_EFFECTS has been
 * registered on the mod event bus.
 */
package net.mcreator.jujutsufaith.init;

import net.mcreator.jujutsufaith.effects.SixEyesBlindfoldVisionEffect;
import net.mcreator.jujutsufaith.effects.SkyWarpEffect;
import net.mcreator.jujutsufaith.potion.BleedMobEffect;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEffects {
   public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "jujutsufaith");
   public static final RegistryObject<MobEffect> BLEED = MOB_EFFECTS.register("bleed", () -> new BleedMobEffect());
   public static final RegistryObject<MobEffect> SIX_EYES_BLINDVISION = MOB_EFFECTS.register("six_eyes_blindvision", () -> new SixEyesBlindfoldVisionEffect());

   public static final RegistryObject<MobEffect> SKY_WARP = MOB_EFFECTS.register(
    "sky_warp", 
    () -> new SkyWarpEffect()
);
}
