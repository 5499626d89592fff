package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.procedures.SizeByNBTProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin that enhances Mahoraga armor sizes based on Adaptation level.
 * At 100 Adaptation: +0.1 size for armor
 *
 * OPTIONAL: If require=0 and target doesn't exist, will silently skip.
 */
@Mixin(value = SizeByNBTProcedure.class, remap = false)
public class MahoragaSizeScalingMixin {

    /**
     * Runs after the original size is computed and adds a bonus to its return value. With require
     * = 0 the mod still loads if this target is absent.
     */
    @Inject(method = "execute", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void enhanceMahoragaSize(Entity entity, CallbackInfoReturnable<Double> cir) {
        if (entity == null || !(entity instanceof LivingEntity livingEntity)) {
            return;
        }

        // Check if entity is wearing Mahoraga armor
        ItemStack helmet = livingEntity.m_6844_(EquipmentSlot.HEAD);
        // Only entities whose head slot holds one of the two Mahoraga helmets are changed. All
        // others keep the original size.
        if (helmet.m_41720_() != JujutsucraftModItems.MAHORAGA_WHEEL_HELMET.get() &&
                helmet.m_41720_() != JujutsucraftModItems.MAHORAGA_BODY_HELMET.get()) {
            return;
        }

        // Get original size
        double originalSize = cir.getReturnValue();

        // Get Adaptation level from helmet NBT
        double adaptationLevel = helmet.m_41784_().m_128459_("skill205");
        // Example: skill205 = 250 gives a bonus of 0.25. The 1.0 cap is not reached until a value
        // of 1000.
        double adaptationSizeBonus = (adaptationLevel / 100.0) * 0.10; // +0.1 at 100 Adaptation

        // Cap at 1.0 bonus max
        adaptationSizeBonus = Math.min(adaptationSizeBonus, 1.0);

        // Get stored AdaptationScale from entity
        double storedScale = entity.getPersistentData().m_128459_("AdaptationScale");
        // A stored AdaptationScale above 0 acts as a floor. A scale of 1.3 guarantees at least
        // +0.3, even when the helmet value is lower.
        if (storedScale > 0) {
            adaptationSizeBonus = Math.max(adaptationSizeBonus, storedScale - 1.0);
        }

        // Apply adaptation bonus
        double enhancedSize = originalSize + adaptationSizeBonus;

        cir.setReturnValue(enhancedSize);
    }
}
