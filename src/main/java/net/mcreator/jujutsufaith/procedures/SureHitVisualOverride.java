/*
 * Fills an active domain with decorative slash projectiles and a sweep sound on the server.
 * execute reads the domain centre and base radius that an entity with the DOMAIN_EXPANSION effect
 * keeps in its persistent data, and scales the radius by the effect amplifier. It then passes them
 * to spawnDomainSlashVisuals, which places a ring of points around the centre and spawns one slow
 * slash per point through spawnSmallSlashEntity. Each slash carries the caster's UUID and name
 * plus its stats in persistent data. Nothing is spawned for entities without the effect or outside
 * a ServerLevel.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class SureHitVisualOverride {

    /**
     * Does nothing unless the entity is a LivingEntity with the DOMAIN_EXPANSION effect. Missing
     * position keys still yield a centre, since the x, y and z reads are not guarded by a presence
     * check.
     */
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null) return;

        // Check if entity is in domain expansion
        if (entity instanceof LivingEntity livingEntity &&
                livingEntity.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            // Get domain center position
            double x = entity.getPersistentData().m_128459_("x_pos_doma");
            double y = entity.getPersistentData().m_128459_("y_pos_doma");
            double z = entity.getPersistentData().m_128459_("z_pos_doma");

            // Get domain radius - use entity's persistent data or default
            double radius = 10; // Default domain radius
            // The base radius comes from DomainExpansionRadius only when that key is present, so a
            // stored value always replaces the default of 10 before scaling.
            if (entity.getPersistentData().m_128441_("DomainExpansionRadius")) {
                radius = entity.getPersistentData().m_128459_("DomainExpansionRadius");
            }

            // Check if it's a large domain (amplifier > 0)
            int amplifier = livingEntity.m_21124_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()).m_19564_();
            // For example, a base of 10 becomes 60 when the amplifier is 1 and 20 when it is 0.
            if (amplifier > 0) {
                radius *= 6; // Large domain
            } else {
                radius *= 2; // Small domain
            }

            // Spawn visual slashes throughout domain
            spawnDomainSlashVisuals(world, entity, x, y, z, radius);
        }
    }

    private static void spawnDomainSlashVisuals(LevelAccessor world, Entity caster,
                                                double centerX, double centerY, double centerZ, double radius) {
        // Client-side or non-server worlds exit here, so no entities or sound are created.
        if (!(world instanceof ServerLevel serverLevel)) return;

        // Spawn multiple small slash entities around the domain
        int slashCount = 12;
        // The twelve slashes sit 30 degrees apart around the vertical axis, so horizontal spread
        // is even and only height and distance vary.
        for (int i = 0; i < slashCount; i++) {
            // Evenly spaced around the center, random height angle and distance
            double angle = 2 * Math.PI * (i / (double)slashCount);
            double heightAngle = Math.PI * (Math.random() - 0.5);
            // With a scaled radius of 20, each slash lands between 7 and 14 blocks from the
            // centre.
            double distance = radius * 0.7 * (0.5 + Math.random() * 0.5); // 35-70% of radius

            // These three lines convert the angle, height angle and distance from spherical to
            // Cartesian offsets. The height angle lies between -90 and 90 degrees, so points range
            // from directly below to directly above the centre.
            double slashX = centerX + Math.cos(angle) * Math.cos(heightAngle) * distance;
            double slashY = centerY + Math.sin(heightAngle) * distance;
            double slashZ = centerZ + Math.sin(angle) * Math.cos(heightAngle) * distance;

            // Spawn small slash entity
            spawnSmallSlashEntity(serverLevel, caster, slashX, slashY, slashZ);
        }

        // Sound effect
        if (world instanceof Level _level && !_level.m_5776_()) {
            ResourceLocation soundLoc = new ResourceLocation("jujutsucraft:sword_sweep");
            SoundEvent soundEvent = ForgeRegistries.SOUND_EVENTS.getValue(soundLoc);
            // If the sound id is not registered, the lookup returns null and the sound is skipped,
            // while the slashes are still spawned.
            if (soundEvent != null) {
                // A single quiet, slightly high-pitched sound is played at the domain centre, not
                // at each slash.
                _level.m_5594_(null, BlockPos.m_274561_(centerX, centerY, centerZ), soundEvent, SoundSource.NEUTRAL, 0.3f, 1.2f);
            }
        }
    }

    /**
     * Builds one PROJECTILE_SLASH entity at the given point, tags it with the caster's identity
     * and fixed stats, then adds it to the level.
     */
    private static void spawnSmallSlashEntity(ServerLevel level, Entity caster, double x, double y, double z) {
        try {
            // Create slash entity
            Entity slash = JujutsucraftModEntities.PROJECTILE_SLASH.get().m_20615_(level);

            if (slash != null) {
                slash.m_6034_(x, y, z);

                // Set the owner
                slash.getPersistentData().m_128362_("OwnerUUID", caster.m_20148_());
                slash.getPersistentData().m_128359_("OwnerName", caster.m_7755_().getString());

                // Set basic slash properties
                slash.getPersistentData().m_128347_("size", 0.24); // 0.12 * 2.0
                slash.getPersistentData().m_128347_("damage", 6.5);
                // The comment on the next line's value relies on these keys, which must keep these
                // exact names for any code that reads them from the slash.
                slash.getPersistentData().m_128347_("cnt6", 0.4);
                slash.getPersistentData().m_128405_("lifespan", 10);

                // Set domain sure hit flag
                slash.getPersistentData().m_128379_("DomainSureHit", true);

                // Random rotation
                slash.m_146922_(level.f_46441_.m_188501_() * 360);
                // Yaw is uniform over 0 to 360 degrees and pitch over -90 to 90, so each slash
                // faces a random direction.
                slash.m_146926_(level.f_46441_.m_188501_() * 180 - 90);

                // Set very slow random movement
                slash.m_20256_(new Vec3(
                        (level.f_46441_.m_188500_() - 0.5) * 0.015,
                        (level.f_46441_.m_188500_() - 0.5) * 0.015,
                        (level.f_46441_.m_188500_() - 0.5) * 0.015
                ));

                // The entity is added only after position, data, rotation and motion are set, so
                // it enters the world fully configured.
                level.m_7967_(slash);

                // Spawn some particles for additional effect
                if (level.f_46441_.m_188503_(3) == 0) {
                    // Roughly one slash in three also gets a single particle, chosen by nextInt(3)
                    // returning 0.
                    level.m_8767_(ParticleTypes.f_123809_, x, y, z, 1, 0.05, 0.05, 0.05, 0);
                }
            }
        } catch (Exception e) {
            // Any failure is caught per slash and only printed, so the loop in
            // spawnDomainSlashVisuals goes on with the remaining slashes.
            System.err.println("Error spawning domain slash: " + e.getMessage());
        }
    }
}
