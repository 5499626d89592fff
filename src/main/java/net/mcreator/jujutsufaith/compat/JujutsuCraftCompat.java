/*
 * Bridges to the optional jujutsucraft mod: when it is loaded, the six_eyes mob effect is fetched
 * from the Forge registry by its id, and hasSixEyes passes it to the entity's m_21023_ check.
 */
package net.mcreator.jujutsufaith.compat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public class JujutsuCraftCompat {
   public static boolean isJujutsuCraftLoaded() {
      return ModList.get().isLoaded("jujutsucraft");
   }
   
   public static MobEffect getOriginalSixEyesEffect() {
      if (isJujutsuCraftLoaded()) {
         ResourceLocation effectLocation = new ResourceLocation("jujutsucraft:six_eyes");
         return ForgeRegistries.MOB_EFFECTS.getValue(effectLocation);
      }
      return null;
   }
   
   public static boolean hasSixEyes(LivingEntity entity) {
      // Returns before any registry lookup, so an absent mod or a null entity gives false.
      if (!isJujutsuCraftLoaded() || entity == null) {
         return false;
      }
      
      MobEffect sixEyesEffect = getOriginalSixEyesEffect();
      if (sixEyesEffect != null) {
         return entity.m_21023_(sixEyesEffect);
      }
      
      return false;
   }
}
