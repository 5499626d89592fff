package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns a ProjectileSlashEntity with custom velocity and properties.
 */
public class SpawnCustomSlashProcedure {

    /**
     * Configuration for spawning a custom slash
     */
    public static class SlashConfig {
        public Vec3 position;
        public Vec3 velocity;
        public double damage = 20.0;
        /**
         * Read by the slash as CustomLifespan, and also stored as lifespan when the slash is
         * purely visual.
         */
        public int lifespan = 25; // ticks (~1.25 seconds)
        public boolean isWaffle = false;
        public boolean isVertical = false;
        public boolean isBarrage = false;
        public boolean isWorldSlash = false; // For World Slash projectiles
        public int worldSlashMode = 0; // Mode for world slash
        public boolean isPureVisual = false; // Marks the slash as purely visual
        public Entity owner;
    }

    /**
     * Spawns a custom slash projectile with the specified config
     * 
     * @return The spawned slash entity, or null if spawn failed
     */
    public static Entity spawnSlash(ServerLevel level,
            SlashConfig config) {
        // Any exception while building the slash is logged and turned into a null return, so
        // callers must handle null.
        try {
            // Create slash entity
            Entity slash = JujutsucraftModEntities.PROJECTILE_SLASH.get()
                    .m_20615_(level);

            // Position and velocity have no null guard; config.position and config.velocity must
            // be set or the catch below returns null.
            if (slash == null) {
                return null;
            }

            // Set position first
            slash.m_6034_(config.position.f_82479_, config.position.f_82480_, config.position.f_82481_);

            // Set rotation to match owner if available
            if (config.owner != null) {
                slash.m_146922_(config.owner.m_146908_());
                slash.m_146926_(config.owner.m_146909_());
            } else {
                slash.m_146922_(0.0f);
                slash.m_146926_(0.0f);
            }

            // Let SetRangedAmmoProcedure initialize the slash for its owner
            if (config.owner != null) {
                // Velocity is set after this call so the config value overwrites whatever this
                // procedure assigns.
                SetRangedAmmoProcedure.execute(config.owner, slash);

                // Store owner UUID
                slash.getPersistentData().m_128359_("OWNER_UUID", config.owner.m_20149_());
            }

            // Set custom velocity after SetRangedAmmoProcedure
            slash.m_20256_(config.velocity);

            // Store velocity in NBT
            slash.getPersistentData().m_128347_("x_power", config.velocity.f_82479_);
            // Mirrored into NBT because other slash logic reads x_power, y_power and z_power, not
            // the entity's motion.
            slash.getPersistentData().m_128347_("y_power", config.velocity.f_82480_);
            slash.getPersistentData().m_128347_("z_power", config.velocity.f_82481_);

            // Set custom damage
            slash.getPersistentData().m_128347_("SlashDamage", config.damage);

            // Set custom flag
            slash.getPersistentData().m_128379_("CustomSlash", true);

            // Store waffle-specific properties
            if (config.isWaffle) {
                slash.getPersistentData().m_128379_("WaffleSlash", true);
                // WaffleVertical is written only together with WaffleSlash.
                slash.getPersistentData().m_128379_("WaffleVertical", config.isVertical);
            }

            // Store barrage-specific properties
            if (config.isBarrage) {
                slash.getPersistentData().m_128379_("DismantleBarrage", true);
            }

            // Store pure visual flag
            if (config.isPureVisual) {
                slash.getPersistentData().m_128379_("PureVisual", true);
                // Also store lifespan for custom duration
                slash.getPersistentData().m_128405_("lifespan", config.lifespan);
            }

            // Store world-slash-specific properties and set mode via entity data
            if (config.isWorldSlash) {
                // Mode and WorldSlashMode are set only when the entity really is a
                // ProjectileSlashEntity; otherwise isWorldSlash has no effect.
                if (slash instanceof ProjectileSlashEntity projectileSlash) {
                    projectileSlash.m_20088_().m_135381_(
                            ProjectileSlashEntity.DATA_mode,
                            config.worldSlashMode);
                    slash.getPersistentData().m_128405_("WorldSlashMode", config.worldSlashMode);
                }
            }

            // Store custom lifespan
            slash.getPersistentData().m_128405_("CustomLifespan", config.lifespan);
            // CustomTick starts at 0 for the slash to count up against CustomLifespan.
            slash.getPersistentData().m_128405_("CustomTick", 0);

            // Disable gravity
            slash.m_20242_(true);

            // Spawn the entity
            level.m_7967_(slash);

            System.out.println("[SpawnSlash] Created ID: " + slash.m_19879_());

            return slash;

        } catch (Exception e) {
            System.err.println("[SpawnSlash] Error: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
}
