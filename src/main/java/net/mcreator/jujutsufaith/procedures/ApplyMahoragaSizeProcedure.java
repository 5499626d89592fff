package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * Scales an entity wearing a Mahoraga helmet through Pehkui, based on the
 * adaptation level (skill205) stored on the helmet.
 * - Players: +10% per 100 adaptation, capped at +100%
 * - Mobs: +15% per 100 adaptation, capped at +150%
 */
public class ApplyMahoragaSizeProcedure {
    /**
     * Non-living entities, other helmets and adaptation at or below 0 are left unchanged. An
     * existing scale is not reset in those cases.
     */
    public static void execute(Entity entity) {
        if (!(entity instanceof LivingEntity)) {
            return;
        }

        LivingEntity living = (LivingEntity) entity;

        // Get helmet from entity
        ItemStack helmet = living.m_6844_(EquipmentSlot.HEAD);
        // Check if helmet is Mahoraga helmet (either variant)
        if (helmet.m_41720_() != JujutsucraftModItems.MAHORAGA_WHEEL_HELMET.get() &&
            helmet.m_41720_() != JujutsucraftModItems.MAHORAGA_BODY_HELMET.get()) {
            return;
        }

        // Get adaptation level from helmet NBT
        double skill205 = helmet.m_41784_().m_128459_("skill205");
        
        // m_128459_ returns 0 for a missing key, so a helmet without the tag also stops here.
        if (skill205 <= 0) {
            return; // No scaling at 0 adaptation
        }
        
        // Calculate size from adaptation level
        float sizeMultiplier;
        if (living instanceof Player) {
            // Players grow 0.10 per 100 adaptation, capped at 2.0×; for example, 500 gives 1.5×.
            float maxGrowth = 1.0f + (float) Math.min((skill205 / 100.0) * 0.10, 1.0);
            sizeMultiplier = maxGrowth;
        } else {
            // Mobs grow 0.15 per 100, capped at 2.5×; for example, 500 gives 1.75×.
            float maxGrowth = 1.0f + (float) Math.min((skill205 / 100.0) * 0.15, 1.5);
            sizeMultiplier = maxGrowth;
        }

        // Apply size using command
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            try {
                // Runs as the entity itself so that "@s" resolves to it. Permission level 4 is
                // needed for the command to be accepted.
                serverLevel.m_7654_().m_129892_().m_230957_(
                    new CommandSourceStack(CommandSource.f_80164_,
                        new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()),
                        Vec2.f_82462_,
                        serverLevel,
                        4, // Permission level 4 (operator)
                        entity.m_7755_().getString(),
                        Component.m_237113_(entity.m_7755_().getString()),
                        serverLevel.m_7654_(),
                        entity),
                    "scale set pehkui:base " + sizeMultiplier + " @s");
            } catch (Exception e) {
                // Failures are only logged, and the entity keeps its previous scale.
                System.err.println("[ERROR] Failed to apply Pehkui scale: " + e.getMessage());
            }
        }
    }
}
