/*
 * Runs one tick of a three-stage gravity-field skill, using the tick counter "cnt1" in the
 * entity's persistent data, so the caller must invoke it once per tick while the skill is active.
 * The first call fixes a centre at the caster's mid-height, applies the cooldown and starts the
 * sounds and animation. Ticks 2–15 grow a particle sphere that pulls nearby creatures, and ticks
 * 16–50 hold a field that tears terrain once, attacks, breaks blocks and lifts targets. Ticks
 * 51–60 collapse inward, and the first tick after 60 explodes and zeroes the stored state. Before
 * each call to RangeAttackProcedure or BlockDestroyAllDirectionProcedure, which receive only a
 * position and the entity, their parameters are written under persistent-data keys.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.jujutsucraft.procedures.ParticleGeneratorCircleProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Anti-Gravity Field with Block Destruction / Terrain Tearing
 * Total duration: ~60 ticks (3 seconds)
 * Phases:
 * 1. Initiation (0-15 ticks): Field appears and expands
 * 2. Active Field (15-50 ticks): Full gravity manipulation + block destruction
 * 3. Collapse (50-60 ticks): Field contracts and releases energy
 */
public class AntiGravityFieldProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null)
            return;

        // These start at zero and are overwritten from persistent data on every call, so the
        // first-tick values only matter for the opening sounds.
        double x_pos = 0;
        double y_pos = 0;
        double z_pos = 0;
        double dis = 0;
        double CNT6 = 0;

        // A missing key reads as 0, so the first call after a reset yields 1 and the
        // initialisation block below runs exactly once per cast.
        entity.getPersistentData().m_128347_("cnt1", (entity.getPersistentData().m_128459_("cnt1") + 1));
        // Scales every radius and damage value; for example cnt6 = 5 gives CNT6 = 1.5, a radius of
        // 37.5 and phase-2 Damage 45.
        CNT6 = (1 + (entity.getPersistentData().m_128459_("cnt6") * 0.1));

        // Initialize on first tick
        if (entity.getPersistentData().m_128459_("cnt1") == 1) {
            // The centre is captured once and reused on every tick, so the field stays put even if
            // the caster moves.
            x_pos = entity.m_20185_();
            y_pos = (entity.m_20186_() + (entity.m_20206_() * 0.5));
            z_pos = entity.m_20189_();
            entity.getPersistentData().m_128347_("x_pos", x_pos);
            entity.getPersistentData().m_128347_("y_pos", y_pos);
            entity.getPersistentData().m_128347_("z_pos", z_pos);

            // Apply cooldown
            if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
                // Creative-mode players skip the cooldown; other living entities get it only when
                // the level is not client-side.
                boolean isCreative = (entity instanceof Player) && ((Player) entity).m_7500_();
                if (!isCreative) {
                    // The duration comes from "COOLDOWN_TICKS" truncated to int; if that key was
                    // never set, the duration is 0.
                    _entity.m_7292_(
                            new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(),
                                    (int) entity.getPersistentData().m_128459_("COOLDOWN_TICKS"), 0, false, false));
                }
            }

            // Opening sound
            playSound(world, x_pos, y_pos, z_pos, "block.beacon.activate", 3.0f, 0.5f, SoundSource.PLAYERS);
            // playSound looks each sound up by registry id, and an unknown id plays nothing.
            playSound(world, x_pos, y_pos, z_pos, "block.end_portal.spawn", 2.0f, 1.5f, SoundSource.PLAYERS);

            // Set animation attribute
            if (entity instanceof LivingEntity _livingEntity && _livingEntity.m_21204_().m_22171_(
                    JujutsucraftModAttributes.ANIMATION_1.get())) {
                // The value is set to 4 only if the entity actually has the animation attribute,
                // so entities without it skip this without error.
                _livingEntity.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(4);
            }

            // Status message
            if (entity instanceof Player playerEntity) {
                // Passing true shows the text on the action bar rather than in chat.
                playerEntity.m_5661_(
                        Component.m_237113_("§5Gravity Vortex"), true);
            }
        }

        // Load coordinates
        x_pos = entity.getPersistentData().m_128459_("x_pos");
        // On every tick after the first, these stored values define the field's centre.
        y_pos = entity.getPersistentData().m_128459_("y_pos");
        z_pos = entity.getPersistentData().m_128459_("z_pos");

        // Base field radius
        dis = (25 * CNT6);

        // Phase ranges compare this double directly, while the periodic checks cast it to int
        // before taking the modulo.
        double currentTick = entity.getPersistentData().m_128459_("cnt1");

        // ========== PHASE 1: INITIATION (Tick 1-15) ==========
        if (currentTick > 1 && currentTick <= 15) {
            // Expanding field visual
            if ((int) currentTick % 5 == 0) {
                // This plays on ticks 5, 10 and 15.
                playSound(world, x_pos, y_pos, z_pos, "ambient.cave", 2.0f, 1.5f, SoundSource.PLAYERS);
            }

            // Growing sphere
            double chargeRadius = (dis * (currentTick / 15.0));
            ParticleGeneratorCircleProcedure.execute(world, 20, 90, chargeRadius, chargeRadius, 0.5,
                    x_pos, x_pos, y_pos, y_pos + 5, 0, z_pos, z_pos,
                    "minecraft:portal");

            // Inner core building
            ParticleGeneratorCircleProcedure.execute(world, 15, 90, chargeRadius * 0.7, chargeRadius * 0.7, 0.3,
                    x_pos, x_pos, y_pos + 2, y_pos + 7, 0, z_pos, z_pos,
                    "jujutsucraft:particle_gravity");

            // Slowness effect on caster
            if (entity instanceof LivingEntity _entity) {
                // The slowness is reapplied each charging tick with a 20-tick duration, so it
                // fades about a second after charging ends.
                _entity.m_7292_(
                        new MobEffectInstance(MobEffects.f_19597_, 20, 2, false, false));
            }

            // Pull entities toward center during charge
            if ((int) currentTick % 3 == 0) {
                // The query box is a cube, so creatures in its corners, beyond chargeRadius, are
                // pulled too.
                AABB pullBox = new AABB(x_pos - chargeRadius, y_pos - chargeRadius, z_pos - chargeRadius,
                        x_pos + chargeRadius, y_pos + chargeRadius, z_pos + chargeRadius);
                for (Entity target : world.m_45976_(Entity.class, pullBox)) {
                    if (target != entity && target instanceof LivingEntity) {
                        // The vector is normalised and scaled to 0.1, so every pulled creature
                        // gains the same small push toward a point 3 blocks above the centre,
                        // whatever its distance.
                        Vec3 toCenter = new Vec3(x_pos - target.m_20185_(), y_pos + 3 - target.m_20186_(),
                                z_pos - target.m_20189_()).m_82541_();
                        target.m_20256_(target.m_20184_().m_82549_(toCenter.m_82490_(0.1)));
                        // This flag is set after each velocity change so the new motion reaches
                        // clients.
                        target.f_19864_ = true;
                    }
                }
            }
        }

        // ========== PHASE 2: ACTIVE FIELD (Tick 15-50) ==========
        if (currentTick > 15 && currentTick <= 50) {
            // The terrain tear fires once, on the first active tick, and only on a server level;
            // its radius is 0.4 × dis, which is 10 blocks when dis is 25, with the vortex 8 blocks
            // above the centre.
            if (currentTick == 16
                    && world instanceof net.minecraft.server.level.ServerLevel _serverLevel) {
                Vec3 vortexCenter = new Vec3(x_pos, y_pos + 8, z_pos);
                Vec3 groundCenter = new Vec3(x_pos, y_pos, z_pos);
                int torn = net.mcreator.jujutsufaith.procedures.GravityTerrainTearHelper.tearTerrainIntoOrbit(
                        _serverLevel, groundCenter, dis * 0.4, vortexCenter, 34, 45);
                // The message appears only if at least one cluster was torn.
                if (torn > 0 && entity instanceof Player player) {
                    player.m_5661_(Component.m_237113_(
                            "§5Torn " + torn + "§7 block clusters into the vortex!"), true);
                }
            }

            // ===== TICK EVENT: Pull + Damage =====
            if ((int) currentTick % 3 == 0) {
                // These values are parameters for RangeAttackProcedure; y_knockback goes back to
                // 0.0 after the call, while Damage, knockback and Range keep their values. With
                // CNT6 = 1 this gives Damage 30 and Range 50, twice the field radius.
                entity.getPersistentData().m_128347_("y_knockback", 0.5);
                entity.getPersistentData().m_128347_("Damage", (30 * CNT6));
                entity.getPersistentData().m_128347_("knockback", 0.3);
                entity.getPersistentData().m_128347_("Range", (2 * dis));
                RangeAttackProcedure.execute(world, x_pos, y_pos, z_pos, entity);
                entity.getPersistentData().m_128347_("y_knockback", 0.0);
            }

            // ===== TICK EVENT: Block Destruction =====
            // Every 10 ticks, destroy blocks in the field
            if ((int) currentTick % 10 == 0) {
                // This runs on ticks 20, 30, 40 and 50; with dis = 25 it gives BlockRange 12.5 and
                // BlockDamage 0.3.
                entity.getPersistentData().m_128347_("BlockRange", (0.5 * dis));
                entity.getPersistentData().m_128347_("BlockDamage", (0.3 * CNT6));
                BlockDestroyAllDirectionProcedure.execute(world, x_pos, y_pos, z_pos, entity);
            }

            // Main gravity field visual (large sphere)
            ParticleGeneratorCircleProcedure.execute(world, 10, 90, dis, dis, 0.5,
                    x_pos, x_pos, y_pos, y_pos + 1, 0, z_pos, z_pos,
                    "jujutsucraft:particle_gravity");

            // Debris swirling
            for (int i = 0; i < 3; i++) {
                // Each debris ring gets a random radius in [0, dis), taken from the level's RNG
                // when one is available.
                double randomDis = (world instanceof Level _lvl ? _lvl.f_46441_.m_188500_() * dis : Math.random() * dis);
                ParticleGeneratorCircleProcedure.execute(world, 1, 90, randomDis, randomDis, 0.3,
                        x_pos, x_pos, y_pos, y_pos + 1, 0, z_pos, z_pos,
                        "jujutsucraft:particle_gravity");
            }

            // Server-side particle effects (more intense)
            if (world instanceof ServerLevel _level) {
                // These dense server-side particles are sent on even ticks only.
                if ((int) currentTick % 2 == 0) {
                    // Inward spiral debris
                    for (int i = 0; i < 30; i++) {
                        // Thirty points spaced 12° apart form a full ring at 0.8 × dis, and the
                        // sine term makes the ring bob up and down by as much as 3 blocks.
                        double angle = Math.toRadians((i * 12));
                        double distance = dis * 0.8;
                        double offsetX = Math.cos(angle) * distance;
                        double offsetZ = Math.sin(angle) * distance;
                        double offsetY = Math.sin((currentTick * 0.2) + i) * 3;

                        _level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(),
                                x_pos + offsetX, y_pos + offsetY + 3, z_pos + offsetZ,
                                1, 0.0, 0.0, 0.0, 0.05);
                    }

                    // Rising energy column
                    for (int i = 0; i < 10; i++) {
                        // The column turns 15° per tick, and its radius narrows from 0.5 × dis to
                        // 0.05 × dis across the ten particles. Height grows 0.3 per tick after
                        // tick 15, so at tick 50 particle i sits 10.5 + 0.5i above the centre.
                        double angle = Math.toRadians((i * 36) + (currentTick * 15));
                        double radius = dis * 0.5 * (1.0 - (i / 10.0));
                        double offsetX = Math.cos(angle) * radius;
                        double offsetZ = Math.sin(angle) * radius;
                        double height = ((currentTick - 15) * 0.3) + (i * 0.5);

                        _level.m_8767_(ParticleTypes.f_123746_,
                                x_pos + offsetX, y_pos + height, z_pos + offsetZ,
                                1, 0.1, 0.1, 0.1, 0.0);
                    }
                }
            }

            // Ambient sounds
            if ((int) currentTick % 10 == 0) {
                // This plays on ticks 20, 30, 40 and 50.
                playSound(world, x_pos, y_pos, z_pos, "block.beacon.ambient", 2.0f, 0.7f, SoundSource.PLAYERS);
            }

            // Gravity pull effect
            if ((int) currentTick % 2 == 0) {
                // A cube query followed by the squared-distance test below limits the effect to a
                // sphere of radius dis.
                AABB effectBox = new AABB(x_pos - dis, y_pos - dis, z_pos - dis,
                        x_pos + dis, y_pos + dis, z_pos + dis);
                for (Entity target : world.m_45976_(Entity.class, effectBox)) {
                    if (target != entity && target instanceof LivingEntity) {
                        // The value is a squared distance, which is why it is compared with dis ×
                        // dis.
                        double distance = target.m_20275_(x_pos, y_pos, z_pos);
                        if (distance <= (dis * dis)) {
                            // Apply levitation, slowness and weakness
                            LivingEntity livingTarget = (LivingEntity) target;
                            // Every effect lasts 30 ticks and is reapplied every 2 ticks, so all
                            // three persist while the target stays inside the field.
                            livingTarget.m_7292_(
                                    new MobEffectInstance(MobEffects.f_19620_, 30, 2, false, false, false)); // Levitation
                            livingTarget.m_7292_(
                                    new MobEffectInstance(MobEffects.f_19597_, 30, 3, false, false, false)); // Slowness
                            livingTarget.m_7292_(
                                    new MobEffectInstance(MobEffects.f_19613_, 30, 1, false, false, false)); // Weakness

                            // Pull toward center-top
                            Vec3 toCenter = new Vec3(
                                    x_pos - target.m_20185_(),
                                    y_pos + 8 - target.m_20186_(),
                                    z_pos - target.m_20189_()).m_82541_();
                            // The pull fades linearly toward the edge; with dis = 25, a target 10
                            // blocks away gets 0.7 × (1 − 0.4) = 0.42, and one at the edge gets 0.
                            double pullStrength = 0.7 * (1.0 - (Math.sqrt(distance) / dis));
                            target.m_20256_(target.m_20184_().m_82549_(toCenter.m_82490_(pullStrength)));
                            target.f_19864_ = true;
                        }
                    }
                }
            }
        }

        // ========== PHASE 3: GRAVITY COLLAPSE (Tick 50-60) ==========
        if (currentTick > 50 && currentTick <= 60) {
            // Progress runs from 0.1 at tick 51 to 1.0 at tick 60, where the shrinking sphere's
            // radius reaches 0.
            double collapseProgress = (currentTick - 50) / 10.0;

            // Strong implosion pull
            AABB collapseBox = new AABB(x_pos - dis, y_pos - dis, z_pos - dis,
                    x_pos + dis, y_pos + dis, z_pos + dis);
            // This pull has no distance filter, so every living entity in the cube is affected.
            for (Entity target : world.m_45976_(Entity.class, collapseBox)) {
                if (target != entity && target instanceof LivingEntity) {
                    Vec3 toCenter = new Vec3(
                            x_pos - target.m_20185_(),
                            y_pos - target.m_20186_(),
                            z_pos - target.m_20189_()).m_82541_();
                    // This call replaces the velocity instead of adding to it, which discards the
                    // target's momentum and sends it toward the centre itself at speed 1.2.
                    target.m_20256_(toCenter.m_82490_(1.2));
                    target.f_19864_ = true;
                }
            }

            // Shrinking sphere
            double shrinkRadius = dis * (1.0 - collapseProgress);
            ParticleGeneratorCircleProcedure.execute(world, 30, 90, shrinkRadius, shrinkRadius, 1.0,
                    x_pos, x_pos, y_pos, y_pos + 1, 0, z_pos, z_pos,
                    "jujutsucraft:particle_gravity");

            // The boom plays once, at the start of the collapse.
            if ((int) currentTick == 51) {
                playSound(world, x_pos, y_pos, z_pos, "entity.warden.sonic_boom", 3.0f, 0.5f, SoundSource.PLAYERS);
            }
        }

        // ========== EXPLOSION: RELEASE (after tick 60) ==========
        if (currentTick > 60) {
            // Massive explosion (blocks + particles + sounds)
            if (world instanceof Level _level && !_level.m_5776_()) {
                // The caster is passed as the explosion's source, and the explosion is triggered
                // only when the level is not client-side.
                _level.m_254849_(entity, x_pos, y_pos, z_pos, 7.0f,
                        Level.ExplosionInteraction.MOB);
            }

            // Damage and knockback
            entity.getPersistentData().m_128347_("y_knockback", 1.5);
            // With CNT6 = 1 this gives Damage 80 and Range 75, three times the field radius.
            entity.getPersistentData().m_128347_("Damage", (80 * CNT6));
            entity.getPersistentData().m_128347_("knockback", 1.5);
            entity.getPersistentData().m_128347_("Range", (3 * dis));
            RangeAttackProcedure.execute(world, x_pos, y_pos, z_pos, entity);

            // Sound
            playSound(world, x_pos, y_pos, z_pos, "entity.generic.explode", 5.0f, 0.7f, SoundSource.PLAYERS);
            playSound(world, x_pos, y_pos, z_pos, "block.beacon.deactivate", 3.0f, 0.5f, SoundSource.PLAYERS);

            // Reset variables
            entity.getPersistentData().m_128347_("skill", 0);
            // Once cnt1 is zeroed, any further call starts a new cast at tick 1, capturing a fresh
            // centre and applying the cooldown again.
            entity.getPersistentData().m_128347_("cnt1", 0);
            entity.getPersistentData().m_128347_("cnt6", 0);
            entity.getPersistentData().m_128347_("x_pos", 0);
            entity.getPersistentData().m_128347_("y_pos", 0);
            entity.getPersistentData().m_128347_("z_pos", 0);

            // Slowness and weakness after skill
            if (entity instanceof LivingEntity _entity) {
                // After the skill the caster gets slowness at amplifier 1 for 100 ticks and
                // weakness at amplifier 0 for 60 ticks.
                _entity.m_7292_(
                        new MobEffectInstance(MobEffects.f_19597_, 100, 1, false, false));
                _entity.m_7292_(
                        new MobEffectInstance(MobEffects.f_19613_, 60, 0, false, false));
            }
        }
    }

    /**
     * Nothing plays if the accessor is not a Level or the id does not resolve. The server branch
     * passes a null player so every nearby player hears it, while the client branch plays the
     * sound locally at the exact coordinates.
     */
    private static void playSound(LevelAccessor world, double x, double y, double z,
            String soundName, float volume, float pitch, SoundSource source) {
        if (world instanceof Level _level) {
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS
                    .getValue(new ResourceLocation(soundName));
            if (sound != null) {
                if (!_level.m_5776_()) {
                    _level.m_5594_(null,
                            BlockPos.m_274561_(x, y, z),
                            sound, source, volume, pitch);
                } else {
                    _level.m_7785_(x, y, z, sound, source, volume, pitch, false);
                }
            }
        }
    }
}
