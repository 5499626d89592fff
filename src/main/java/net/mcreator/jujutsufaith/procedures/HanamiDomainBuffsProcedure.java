/*
 * Grants in-domain buffs to a living entity that has the domain expansion effect and is winning
 * its clash. Every 40 ticks it refreshes Strength II, and every 30 ticks it places five to eight
 * random plants on solid ground within 15 blocks of the stored domain center. Players can turn the
 * plants off through DomainControlCapability. Each placed plant is passed to
 * DomainLifecycleManager.trackBlock with the entity.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsufaith.capability.DomainControlCapability;
import net.mcreator.jujutsufaith.events.DomainLifecycleManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class HanamiDomainBuffsProcedure {
    public static void execute(Level level, Entity entity) {
        // Dead entities and entities that are not living get nothing.
        if (entity == null || !entity.m_6084_() || !(entity instanceof LivingEntity))
            return;

        LivingEntity living = (LivingEntity) entity;
        if (!living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()))
            return;

        // A domain_clash value of 0 or less counts as winning the clash
        double clashValue = entity.getPersistentData().m_128459_("domain_clash");
        // A missing domain_clash key reads as 0, which also counts as winning.
        boolean clashWon = clashValue <= 0;
        if (!clashWon)
            return;

        // ════════════════════════════════════════
        // Domain Interior Buffs (while winning)
        // ════════════════════════════════════════

        // Strength II
        if (entity.f_19797_ % 40 == 0) {
            // It lasts 60 ticks and is refreshed every 40, so the effect does not lapse while the
            // conditions hold.
            living.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 1, false, false));
        }

        // Spawn vegetation around the domain center
        if (entity.f_19797_ % 30 == 0) {
            // Check if flora is enabled for this player using capability:
            boolean floraAllowed = true;
            // Players without the capability, and all non-players, default to having flora
            // enabled.
            if (entity instanceof Player p) {
                floraAllowed = p.getCapability(
                        DomainControlCapability.INSTANCE)
                        .map(control -> control.isHanamiFloraEnabled())
                        .orElse(true);
            }
            if (floraAllowed) {
                spawnVegetation(level, entity);
            }
        }
    }

    // ════════════════════════════════════════
    // Spawn Plants
    // ════════════════════════════════════════

    private static void spawnVegetation(Level level, Entity entity) {
        // Each axis falls back to the entity's own coordinate on its own when that stored domain
        // coordinate is missing.
        double centerX = entity.getPersistentData().m_128441_("x_pos_doma")
                ? entity.getPersistentData().m_128459_("x_pos_doma")
                : entity.m_20185_();
        double centerY = entity.getPersistentData().m_128441_("y_pos_doma")
                ? entity.getPersistentData().m_128459_("y_pos_doma")
                : entity.m_20186_();
        double centerZ = entity.getPersistentData().m_128441_("z_pos_doma")
                ? entity.getPersistentData().m_128459_("z_pos_doma")
                : entity.m_20189_();

        // nextInt(4) returns 0 to 3, so each round makes 5 to 8 attempts.
        int count = 5 + level.f_46441_.m_188503_(4); // Interval: 5..8

        for (int i = 0; i < count; i++) {
            // A random angle and a radius in [0, 15) choose a point in a disc around the center.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double radius = level.f_46441_.m_188500_() * 15D;
            int spawnX = (int) (centerX + Math.cos(angle) * radius);
            int spawnZ = (int) (centerZ + Math.sin(angle) * radius);
            BlockPos pos = new BlockPos(spawnX, (int) centerY, spawnZ);

            // The scan runs from 5 above the center height down to 4 below and stops at the first
            // air block that has a solid block under it; if none is found, this attempt places
            // nothing.
            for (int dy = 5; dy > -5; dy--) {
                BlockPos check = pos.m_6630_(dy);
                if (level.m_8055_(check).m_60795_()
                        && level.m_8055_(check.m_7495_()).m_280296_()) {
                    Block plant = selectRandomPlant(level);
                    level.m_7731_(check, plant.m_49966_(), 3);
                    // Each placed plant is recorded against the entity, so the domain's lifecycle
                    // code knows which blocks it added.
                    DomainLifecycleManager.trackBlock(entity, check);
                    break;
                }
            }
        }
    }

    private static Block selectRandomPlant(Level level) {
        // Each of the five plants gets two of the ten values, a 20% chance each; for example, a
        // roll of 5 gives the dandelion.
        int rng = level.f_46441_.m_188503_(10);
        if (rng < 2)
            return Blocks.f_50746_;

        if (rng < 4)
            return Blocks.f_50112_; // Poppy

        if (rng < 6)
            return Blocks.f_50111_; // Dandelion

        if (rng < 8)
            return Blocks.f_152542_;

        return Blocks.f_50034_; // Grass
    }
}
