/*
 * Adds a block-physics layer to ThinIceBreakerProcedure. It runs at the end of each server-side
 * execute call and is driven by the entity's persistent counters cnt1 and cnt3. While cnt1 is 1 to
 * 10, each odd count spawns an orbiting pane of fake blocks in front of the caster and stores that
 * aim point as uro_skyHit_x/y/z. Once cnt1 passes 10 and cnt3 is 0 to 2, the point is read back
 * and the pane is found by its uro_shard_owner tag and broken into launched shards. Separately,
 * cnt1 values 12, 15 and 18 tear ground debris around the caster. triggerWarp gives SKY_WARP to
 * the caster and to nearby players.
 */
package net.mcreator.jujutsufaith.mixins;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.procedures.ThinIceBreakerProcedure;
import net.mcreator.jujutsufaith.entity.BlockPhysicsEntity;
import net.mcreator.jujutsufaith.init.ModEffects;
import net.mcreator.jujutsufaith.procedures.GravityTerrainTearHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ThinIceBreakerProcedure.class, remap = false)
public class ThinIceBreakerBlockPhysicsMixin {

    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void breakGroundWithPhysics(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // Work is done only with a non-null entity and a ServerLevel; the bound level is needed
        // for the particle, sound and entity queries below.
        if (entity == null || !(world instanceof ServerLevel level) || entity.m_9236_().m_5776_()) {
            return;
        }

        // A missing key reads as 0, so an entity without these counters reaches none of the three
        // phases.
        double cnt1 = entity.getPersistentData().m_128459_("cnt1");
        double cnt3 = entity.getPersistentData().m_128459_("cnt3");

        // Phase 1: Every 2nd tick while charging/aiming (Sky hit point refresh)
        if (cnt1 >= 1 && cnt1 <= 10) {
            // For whole-number counts the pane is rebuilt at 1, 3, 5, 7 and 9, five times in all.
            if (cnt1 % 2 == 1) {
                // Adding 90 degrees to the yaw lines the rotation up with the cos/sin x/z terms
                // below. A positive pitch looks down, hence the -1 on the vertical term.
                double yaw = Math.toRadians(entity.m_146908_() + 90);
                double pitch = Math.toRadians(entity.m_146909_());
                // The point sits 2 blocks plus the entity's width out from the body, measured from
                // three quarters of its height.
                double dist = 2.0 + entity.m_20205_();

                double sx = entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * dist;
                double sy = entity.m_20186_() + entity.m_20206_() * 0.75 + Math.sin(pitch) * -1.0 * dist;
                double sz = entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * dist;

                // Subtle aim assist toward the mob's target
                if (entity instanceof Mob mob && mob.m_5448_() != null) {
                    LivingEntity target = mob.m_5448_();
                    Vec3 tPos = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_());
                    Vec3 lookVec = entity.m_20154_();
                    Vec3 dirToT = tPos.m_82546_(entity.m_20182_());
                    double dToT = dirToT.m_82553_();
                    if (dToT > 2.0 && dToT < 16.0) {
                        dirToT = dirToT.m_82541_();
                        double aimWeight = 0.45;
                        // Example: a look of (1,0,0) and a target direction of (0,0,1) blend to
                        // (0.55,0,0.45), which normalises to about (0.774,0,0.633).
                        Vec3 blended = lookVec.m_82490_(1.0 - aimWeight).m_82549_(dirToT.m_82490_(aimWeight)).m_82541_();
                        sx = entity.m_20185_() + blended.f_82479_ * dist;
                        sy = entity.m_20186_() + entity.m_20206_() * 0.75 + blended.f_82480_ * dist;
                        sz = entity.m_20189_() + blended.f_82481_ * dist;
                    }
                }

                Vec3 skyHit = new Vec3(sx, sy, sz);
                // The point is stored because phase 2 runs on a later call and must fire from the
                // same place.
                entity.getPersistentData().m_128347_("uro_skyHit_x", sx);
                entity.getPersistentData().m_128347_("uro_skyHit_y", sy);
                entity.getPersistentData().m_128347_("uro_skyHit_z", sz);

                // Ice Pane Shape
                Vec3 lookVec = entity.m_20154_().m_82541_();
                Vec3 worldUp = new Vec3(0, 1, 0);
                // right is look × up. When looking almost straight up or down that product is near
                // zero, so a fixed x axis replaces it rather than normalising a degenerate vector.
                Vec3 right = lookVec.m_82537_(worldUp);
                if (right.m_82553_() < 0.1) right = new Vec3(1, 0, 0);
                right = right.m_82541_();
                // paneUp completes a frame at right angles to both look and right, so the pane
                // faces along the look direction.
                Vec3 paneUp = right.m_82537_(lookVec).m_82541_();

                List<Vec3> paneOffsets = new ArrayList<>();
                double paneRadiusU = 1.7;
                // There are nine grid points at 0.95 spacing, with the vertical axis squashed by
                // 0.72. The farthest corner is at sqrt(0.95² + 0.684²) ≈ 1.17, inside the 1.7
                // radius, so all nine pass. Each point also gets a depth jitter of up to ±0.06
                // along the look.
                for (int u = -1; u <= 1; u++) {
                    for (int v = -1; v <= 1; v++) {
                        double uu = u * 0.95;
                        double vv = v * 0.95 * 0.72;
                        double rr = Math.sqrt(uu * uu + vv * vv);
                        if (rr <= paneRadiusU) {
                            Vec3 off = right.m_82490_(uu).m_82549_(paneUp.m_82490_(vv));
                            off = off.m_82549_(lookVec.m_82490_((level.m_213780_().m_188500_() - 0.5) * 0.12));
                            paneOffsets.add(off);
                        }
                    }
                }
                // Six more points lie on an ellipse 2.05 across and 1.353 high, 60 degrees apart.
                // The ellipse is turned by 0.11 rad per cnt1, so the ring rotates between
                // rebuilds.
                for (int i = 0; i < 6; i++) {
                    double ang = i * (Math.PI / 3.0) + cnt1 * 0.11;
                    double rr = 2.05;
                    Vec3 off = right.m_82490_(Math.cos(ang) * rr).m_82549_(paneUp.m_82490_(Math.sin(ang) * rr * 0.66));
                    paneOffsets.add(off);
                }

                // All offsets go into one BlockPhysicsEntity. If it comes back null, no tags are
                // written and phase 2 finds no owned pane.
                BlockPhysicsEntity physEntity = BlockPhysicsEntity.ofFakeBlocks(level, skyHit, paneOffsets, Blocks.f_50126_.m_49966_());
                if (physEntity != null) {
                    physEntity.setTightOrbit(skyHit, 0.22, 0.018);
                    physEntity.setRotationSpeed(0.6f, 1.2f, 0.4f);
                    // The owner's entity id is stored as a double; phase 2 compares it with the
                    // caster's id to find its own pane.
                    physEntity.getPersistentData().m_128347_("uro_shard_owner", entity.m_19879_());
                    physEntity.getPersistentData().m_128347_("uro_shard_hitX", sx);
                    physEntity.getPersistentData().m_128347_("uro_shard_hitY", sy);
                    physEntity.getPersistentData().m_128347_("uro_shard_hitZ", sz);
                    physEntity.getPersistentData().m_128379_("uro_fake_ice", true);
                }

                // Particles
                level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_BROKEN_GLASS.get(), sx, sy, sz, 12, 0.25, 0.25, 0.25, 0.6);
                level.m_8767_(ParticleTypes.f_123810_, sx, sy, sz, 6, 0.30, 0.30, 0.30, 0.03);
                level.m_8767_(ParticleTypes.f_123796_, sx, sy, sz, 4, 0.20, 0.20, 0.20, 0.02);

                // The sound and warp happen only on the first count, not on every rebuild.
                if (cnt1 == 1) {
                    level.m_5594_(null, BlockPos.m_274561_(sx, sy, sz), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.0f, 1.6f);
                    triggerWarp(level, entity, 34);
                }
            }
            return;
        }

        // Phase 2: Fire / Shatter / Shoot
        if (cnt1 > 10 && cnt3 >= 0 && cnt3 <= 2) {
            double sx = entity.getPersistentData().m_128459_("uro_skyHit_x");
            double sy = entity.getPersistentData().m_128459_("uro_skyHit_y");
            double sz = entity.getPersistentData().m_128459_("uro_skyHit_z");

            // GROUND DEBRIS FALLBACK: If for some reason we skipped Phase 1, tear ground NOW
            if (sx == 0 && sy == 0 && sz == 0) {
                double yaw = Math.toRadians(entity.m_146908_() + 90);
                double pitch = Math.toRadians(entity.m_146909_());
                double dist = 2.0 + entity.m_20205_();
                sx = entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * dist;
                sy = entity.m_20186_() + entity.m_20206_() * 0.75;
                sz = entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * dist;
                Vec3 groundHit = new Vec3(sx, sy, sz);
                GravityTerrainTearHelper.tearTerrainDebris(level, groundHit, 4.5, 6, 70, 7);
            }

            Vec3 skyHit = new Vec3(sx, sy, sz);

            // Physics launch vector calculation
            Vec3 launchDir;
            // A targeted mob fires from the stored point straight at the target's mid-height;
            // anything else fires along its current look.
            if (entity instanceof Mob mob && mob.m_5448_() != null) {
                LivingEntity target = mob.m_5448_();
                Vec3 tPos = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_());
                launchDir = tPos.m_82546_(skyHit).m_82541_();
            } else {
                launchDir = entity.m_20154_().m_82541_();
            }

            // The search covers a 16-block cube centred on the stored point, so a pane more than 8
            // blocks away on any axis is not found.
            List<BlockPhysicsEntity> nearby = level.m_45976_(BlockPhysicsEntity.class,
                    new AABB(skyHit.f_82479_ - 8, skyHit.f_82480_ - 8, skyHit.f_82481_ - 8, skyHit.f_82479_ + 8, skyHit.f_82480_ + 8, skyHit.f_82481_ + 8));

            BlockPhysicsEntity paneEntity = null;
            for (BlockPhysicsEntity e : nearby) {
                if (e.getPersistentData().m_128441_("uro_shard_owner") && e.getPersistentData().m_128459_("uro_shard_owner") == entity.m_19879_()) {
                    paneEntity = e;
                    break;
                }
            }

            // A found pane is discarded and replaced by six two-block shards. Each shard is
            // launched along launchDir at speed 0.95 to 1.6, with scatter up to ±0.15 sideways and
            // ±0.1 vertically, and is spun up to ±17 per axis.
            if (paneEntity != null) {
                Vec3 panePos = paneEntity.m_20182_();
                paneEntity.m_146870_();

                for (int i = 0; i < 6; i++) {
                    double ang = i * (Math.PI / 3.0);
                    // The shard offsets come from angles 60 degrees apart: 0.6 out in x/z, with a
                    // sine-based height of up to 0.4. Each shard spawns halfway along its offset.
                    Vec3 off = new Vec3(Math.cos(ang) * 0.6, Math.sin(ang * 0.7) * 0.4, Math.sin(ang) * 0.6);
                    List<Vec3> shardOffs = new ArrayList<>();
                    shardOffs.add(Vec3.f_82478_);
                    shardOffs.add(off.m_82490_(0.7));
                    BlockPhysicsEntity shard = BlockPhysicsEntity.ofFakeBlocks(level, panePos.m_82549_(off.m_82490_(0.5)), shardOffs, Blocks.f_50058_.m_49966_());
                    if (shard != null) {
                        Vec3 vel = launchDir.m_82490_(0.95 + level.m_213780_().m_188500_() * 0.65).m_82549_(new Vec3((level.m_213780_().m_188500_() - 0.5) * 0.3, (level.m_213780_().m_188500_() - 0.5) * 0.2, (level.m_213780_().m_188500_() - 0.5) * 0.3));
                        shard.m_20256_(vel);
                        shard.setMeteorLike();
                        shard.setRotationSpeed((level.m_213780_().m_188501_() - 0.5f) * 34.0f, (level.m_213780_().m_188501_() - 0.5f) * 34.0f, (level.m_213780_().m_188501_() - 0.5f) * 34.0f);
                        shard.getPersistentData().m_128379_("uro_shatter", true);
                    }
                }
            } else {
                for (BlockPhysicsEntity e : nearby) {
                    if (e.getPersistentData().m_128441_("uro_shard_owner") && e.getPersistentData().m_128459_("uro_shard_owner") == entity.m_19879_()) {
                        e.setPreventMeteor(false);
                        Vec3 vel = launchDir.m_82490_(0.9 + level.m_213780_().m_188500_() * 0.7);
                        vel = vel.m_82520_(0, (level.m_213780_().m_188500_() - 0.5) * 0.2, 0);
                        e.m_20256_(vel);
                        e.setMeteorLike();
                        e.setRotationSpeed((level.m_213780_().m_188501_() - 0.5f) * 28.0f, (level.m_213780_().m_188501_() - 0.5f) * 28.0f, (level.m_213780_().m_188501_() - 0.5f) * 28.0f);
                    }
                }
            }

            // This block runs on every call within the phase 2 bounds, so the warp, particles and
            // sounds repeat for each call while cnt3 is 0 to 2.
            triggerWarp(level, entity, 38);

            // Shatter effects & sounds
            level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_BROKEN_GLASS.get(), sx, sy, sz, 38, 0.35, 0.35, 0.35, 1.2);
            level.m_8767_(ParticleTypes.f_123813_, sx, sy, sz, 2, 0.2, 0.2, 0.2, 0.1);
            level.m_8767_(ParticleTypes.f_123796_, sx, sy, sz, 14, 0.4, 0.4, 0.4, 0.08);
            level.m_5594_(null, BlockPos.m_274561_(sx, sy, sz), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.4f, 0.7f);
            level.m_5594_(null, BlockPos.m_274561_(sx, sy, sz), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsucraft:glass_crash")), SoundSource.PLAYERS, 1.2f, 2.0f);

            // The stored point is cleared only once cnt3 reaches 1.5, so earlier calls in this
            // phase reuse it. Any later call still in range reads zeros and takes the fallback.
            if (cnt3 >= 1.5) {
                entity.getPersistentData().m_128473_("uro_skyHit_x");
                entity.getPersistentData().m_128473_("uro_skyHit_y");
                entity.getPersistentData().m_128473_("uro_skyHit_z");
            }
        }

        // Phase 3: Ground debris every 3rd tick while cnt1 is between 11 and 20
        if (cnt1 > 11 && cnt1 < 20 && (cnt1 % 3 == 0)) {
            // The bounds are exclusive, so for whole counts this fires at cnt1 12, 15 and 18. It
            // does not depend on phase 2's cnt3 check.
            GravityTerrainTearHelper.tearTerrainDebris(level, entity.m_20182_(), 3.0 + entity.m_20205_(), 2, 35);
        }
    }

    /**
     * SKY_WARP is applied for dur ticks at amplifier 0, not ambient and with particles hidden. It
     * goes to the caster if living and to every other player within 24 blocks horizontally and 12
     * vertically. Any exception is swallowed, so a failure here does not stop the ability.
     */
    private static void triggerWarp(ServerLevel level, Entity center, int dur) {
        try {
            if (center instanceof LivingEntity le && ModEffects.SKY_WARP.get() != null) {
                le.m_7292_(new MobEffectInstance(ModEffects.SKY_WARP.get(), dur, 0, false, false));
            }
            AABB box = new AABB(center.m_20185_() - 24, center.m_20186_() - 12, center.m_20189_() - 24, center.m_20185_() + 24, center.m_20186_() + 12, center.m_20189_() + 24);
            for (Player pl : level.m_45976_(Player.class, box)) {
                // A player caster already received the effect above.
                if (pl == center) continue;
                pl.m_7292_(new MobEffectInstance(ModEffects.SKY_WARP.get(), dur, 0, false, false));
            }
        } catch (Exception ignored) {}
    }
}
