/*
 * Runs a charged movement skill for an entity whose persistent "skill" value is 2816, one step per
 * execute call, keeping its counters cnt1, cnt2 and cnt6 in that same persistent data. For the
 * first 14 steps execute applies a short effect, and while PRESS_Z is set both it and
 * accumulateCharge raise the charge cnt6. From step 15 it releases with dashForward when standing
 * or teleportHigh when sneaking, each scaled by CNT6 = 1 + cnt6 * 0.1. Reaching cnt1 20 clears
 * skill, cnt6 and PRESS_Z, but cnt1 and cnt2 are not reset in this file.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsufaith.init.ModParticles;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class TechniqueLightConvergenceProcedure {

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof LivingEntity)) {
            return;
        }

        double skill = entity.getPersistentData().m_128459_("skill");
        // Only skill id 2816 continues; any other value makes the call do nothing.
        if (skill != 2816.0) return;

        // Missing counters start at 0. cnt2 advances in step with cnt1, but only dashForward reads
        // it.
        double cnt1 = entity.getPersistentData().m_128441_("cnt1") ? entity.getPersistentData().m_128459_("cnt1") : 0;
        double cnt2 = entity.getPersistentData().m_128441_("cnt2") ? entity.getPersistentData().m_128459_("cnt2") : 0;
        double cnt6 = entity.getPersistentData().m_128441_("cnt6") ? entity.getPersistentData().m_128459_("cnt6") : 0;

        cnt1 += 1;
        cnt2 += 1;
        entity.getPersistentData().m_128347_("cnt1", cnt1);
        entity.getPersistentData().m_128347_("cnt2", cnt2);

        // Only a Mob can supply a target, so for players isTargetingEntity is always false.
        Entity target = (entity instanceof Mob) ? ((Mob) entity).m_5448_() : null;
        boolean isTargetingEntity = target instanceof LivingEntity;
        boolean isSneaking = entity.m_6144_();

        // cnt6 stays near 0 to 5 here, so CNT6 runs from 1 to about 1.5. For example, cnt6 2.5
        // gives 1.25.
        double CNT6 = 1 + (cnt6 * 0.1);

        // The +90 degree offset with the cos/sin terms below puts the charge particles 1 + width
        // ahead of the entity along its look, at 0.6 of its height, tilted by pitch.
        double yaw = Math.toRadians(entity.m_146908_() + 90);
        double pitch = Math.toRadians(entity.m_146909_());

        double x_pos = entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * (1 + entity.m_20205_());
        double y_pos = entity.m_20186_() + entity.m_20206_() * 0.6 + Math.sin(pitch) * -1 * (1 + entity.m_20205_());
        double z_pos = entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * (1 + entity.m_20205_());

        // Charging window: cnt1 1 to 14. The return below stops any release before step 15.
        if (cnt1 < 15) {
            // Server side only. The 5-tick effect at amplifier 4 is reapplied every call, so it
            // lasts the whole window.
            if (!(entity.m_9236_().m_5776_())) {
                ((LivingEntity) entity).m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 4, false, false));
            }

            if (world instanceof ServerLevel _level) {
                boolean pressZ = entity.getPersistentData().m_128471_("PRESS_Z");

                // Each charging call adds 0.1 to cnt6 until it reaches 5. After that, only the
                // other particle type is shown.
                if (pressZ && cnt6 < 5) {
                    _level.m_8767_(ModParticles.HOLY_LIGHT.get(), x_pos, y_pos, z_pos, 5, 0.1, 0.1, 0.1, 0.02);
                    cnt6 += 0.1;

                    if (cnt6 == 5) {
                        cnt6 += 0.01;
                    }
                    entity.getPersistentData().m_128347_("cnt6", cnt6);
                } else if (cnt6 >= 5) {
                    _level.m_8767_(ParticleTypes.f_123745_, x_pos, y_pos, z_pos, 10, 0.1, 0.1, 0.1, 0.05);
                }
            }
            return;
        }

        boolean pressZ = entity.getPersistentData().m_128471_("PRESS_Z");
        // While Z is held, cnt1 is written back as 15. The next call raises it to 16 and parks it
        // again, so release waits until PRESS_Z is false. cnt2 keeps rising meanwhile.
        if (pressZ && cnt1 < 20) {
            entity.getPersistentData().m_128347_("cnt1", Math.min(cnt1, 15));
            return;
        }

        // The sound plays only on the call where cnt1 is exactly 15. A release that follows
        // parking starts at 16 and skips it.
        if (cnt1 == 15 && world instanceof ServerLevel _sv) {
            _sv.m_5594_(null, BlockPos.m_274561_(x, y, z),
                    ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.activate")),
                    SoundSource.PLAYERS, 2f * (float) CNT6, 1);
        }

        // The dash or teleport repeats on every call with cnt1 from 15 to 20.
        if (!isSneaking) {
            dashForward(world, entity, CNT6, isTargetingEntity);
        } else {
            teleportHigh(world, x, y, z, (LivingEntity) entity, CNT6);
        }

        // Cooldown lasts 20 * CNT6 ticks, for example 30 ticks at CNT6 1.5.
        if (!(entity.m_9236_().m_5776_())) {
            ((LivingEntity) entity).m_7292_(new MobEffectInstance(
                    JujutsucraftModMobEffects.COOLDOWN_TIME.get(), (int) (20 * CNT6), 0, false, false));
            // (int)Math.min(CNT6, 3) gives amplifier 1 for any CNT6 from 1 to about 1.5.
            if (!isSneaking) {
                ((LivingEntity) entity).m_7292_(new MobEffectInstance(
                        MobEffects.f_19596_, 40, (int) Math.min(CNT6, 3), false, false));
            }
        }

        // This reset makes later calls fail the skill check until skill is set to 2816 again.
        if (cnt1 >= 20) {
            entity.getPersistentData().m_128347_("skill", 0);
            entity.getPersistentData().m_128347_("cnt6", 0);
            entity.getPersistentData().m_128379_("PRESS_Z", false);
        }
    }

    private static void dashForward(LevelAccessor world, Entity entity, double CNT6, boolean isTargetingEntity) {
        Vec3 lookVec = entity.m_20154_();
        double cnt2 = entity.getPersistentData().m_128459_("cnt2");
        // zigzagPhase is 0 to 3 when cnt2 is 15 to 18. If parking let cnt2 grow past 18, the
        // zigzag is skipped.
        double zigzagPhase = cnt2 - 15;

        if (zigzagPhase < 4) {
            // (-z, 0, x) is the look direction turned 90 degrees in the horizontal plane,
            // normalised to length 1.
            Vec3 rightVec = new Vec3(-lookVec.f_82481_, 0, lookVec.f_82479_).m_82541_();
            // Even phases push one way and odd phases the other, giving the sequence +1, -1, +1,
            // -1.
            double zigzagDirection = (((int) zigzagPhase % 2) == 0) ? 1.0 : -1.0;

            entity.m_20256_(new Vec3(
                    rightVec.f_82479_ * zigzagDirection * 3 * CNT6,
                    0.5 * CNT6,
                    rightVec.f_82481_ * zigzagDirection * 3 * CNT6));

        } else if (isTargetingEntity || entity.getPersistentData().m_128471_("PRESS_S")) {
            // With a target or PRESS_S, the entity hops backward and up, at 6 * CNT6 horizontal
            // and 4 * CNT6 vertical.
            entity.m_20256_(new Vec3(
                    lookVec.f_82479_ * -6 * CNT6,
                    4 * CNT6,
                    lookVec.f_82481_ * -6 * CNT6));

        } else {
            // Otherwise it launches along the full look vector at 8 * CNT6, with 1 added upward.
            entity.m_20256_(new Vec3(
                    lookVec.f_82479_ * 8 * CNT6,
                    lookVec.f_82480_ * 8 * CNT6 + 1,
                    lookVec.f_82481_ * 8 * CNT6));
        }

        entity.f_19789_ = 0;

        if (world instanceof ServerLevel _sv) {
            // (int)CNT6 is 1 for any CNT6 below 2, so this makes 20 passes that spawn two
            // particles each.
            for (int i = 0; i < 20 * (int) CNT6; i++) {
                _sv.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_ORANGE.get(),
                        entity.m_20185_() + (Math.random() - 0.5) * 0.5,
                        entity.m_20186_() + 0.5 + (Math.random() - 0.5) * 0.5,
                        entity.m_20189_() + (Math.random() - 0.5) * 0.5,
                        1, 0, 0, 0, 0.2);
                _sv.m_8767_(ParticleTypes.f_123810_,
                        entity.m_20185_() + (Math.random() - 0.5) * 0.3,
                        entity.m_20186_() + 0.3 + (Math.random() - 0.5) * 0.3,
                        entity.m_20189_() + (Math.random() - 0.5) * 0.3,
                        1, 0, 0, 0, 0.1);
            }
            _sv.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()),
                    SoundEvents.f_11893_, SoundSource.PLAYERS, 2f * (float) CNT6, 1.5f);
        }
    }

    private static void teleportHigh(LevelAccessor world, double x, double y, double z, LivingEntity entity, double CNT6) {
        // Calcular altura real del teletransporte
        double baseHeight = 30.0;
        double maxHeight = 100.0;
        // Height grows linearly from 30 at CNT6 1. CNT6 1.5 gives 30 + 70 * 0.125 = 38.75, and 100
        // would need CNT6 5.
        double teleportHeight = baseHeight + (maxHeight - baseHeight) * ((CNT6 - 1) / 4.0);

        if (world instanceof ServerLevel _sv) {
            // Efectos iniciales
            for (int i = 0; i < 30; i++) {
                _sv.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_ORANGE.get(),
                        entity.m_20185_() + (Math.random() - 0.5) * 2,
                        entity.m_20186_() + 1 + (Math.random() - 0.5) * 2,
                        entity.m_20189_() + (Math.random() - 0.5) * 2,
                        1, 0, 0, 0, 0.3);
            }
            _sv.m_5594_(null, BlockPos.m_274561_(x, y, z),
                    ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.ender_dragon.flap")),
                    SoundSource.PLAYERS, 1, 0.5f);
        }

        // TELETRANSPORTE DIRECTO POR COORDENADAS
        double targetX = entity.m_20185_();
        // The target height is measured from the current position, so each sneaking release call
        // stacks another teleportHeight.
        double targetY = entity.m_20186_() + teleportHeight;
        double targetZ = entity.m_20189_();

        // Teleport usando coordenadas directas
        entity.m_6034_(targetX, targetY, targetZ);

        // Sincronización para jugadores
        if (entity instanceof Player player && !(player.m_9236_().m_5776_())) {
            if (player instanceof ServerPlayer serverPlayer) {
                // The current yaw and pitch are passed along, so the player's view direction is
                // unchanged.
                serverPlayer.f_8906_.m_9774_(targetX, targetY, targetZ,
                        player.m_146908_(), player.m_146909_());
            }
        }

        // Efectos después del teleport
        if (world instanceof ServerLevel _sv) {
            // Explosión de partículas en nueva posición
            for (int i = 0; i < 50 * CNT6; i++) {
                // The loop bound is the double 50 * CNT6, so CNT6 1.25 gives 63 passes. The random
                // angle and radius up to 3 * CNT6 scatter the particles over a disc.
                double angle = Math.random() * Math.PI * 2;
                double radius = Math.random() * 3 * CNT6;
                double offsetX = Math.cos(angle) * radius;
                double offsetZ = Math.sin(angle) * radius;

                _sv.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_ORANGE.get(),
                        targetX + offsetX, targetY + 1 + Math.random() * 2, targetZ + offsetZ,
                        1, 0, 0, 0, 0.5);
                _sv.m_8767_(ParticleTypes.f_123810_,
                        targetX + offsetX * 0.5, targetY + 1.5 + Math.random(), targetZ + offsetZ * 0.5,
                        1, 0, 0, 0, 0.3);
            }
            _sv.m_5594_(null, BlockPos.m_274561_(targetX, targetY, targetZ),
                    ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.power_select")),
                    SoundSource.PLAYERS, 1.5f * (float) CNT6, 1);

            // Caída lenta y resistencia tras el teletransporte
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19591_, (int) (200 * CNT6), 1, false, false));
            // Durations scale with charge: CNT6 1.5 gives 300 and 150 ticks. Both effects are
            // applied only on a ServerLevel.
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, (int) (100 * CNT6), 1, false, false));
        }
    }

    /**
     * Charges the skill outside execute's loop, adding 0.1 to cnt6 per call on top of execute's
     * own charging.
     */
    public static void accumulateCharge(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) return;

        double skill = entity.getPersistentData().m_128459_("skill");
        if (skill != 2816.0) return;

        // PRESS_Z is set even when cnt6 is already full, which keeps execute parked at step 15.
        entity.getPersistentData().m_128379_("PRESS_Z", true);

        double cnt6 = entity.getPersistentData().m_128441_("cnt6") ? entity.getPersistentData().m_128459_("cnt6") : 0;

        if (cnt6 < 5) {
            cnt6 += 0.1;
            if (cnt6 == 5) {
                cnt6 += 0.01;
            }
            // cnt6 is stored on either side, but particles spawn only on a ServerLevel.
            entity.getPersistentData().m_128347_("cnt6", cnt6);

            if (world instanceof ServerLevel _sv) {
                // The ring grows with charge: the first call (cnt6 0.1) spawns none, and at cnt6 5
                // the radius is 2 blocks.
                for (int i = 0; i < (int) (cnt6 * 3); i++) {
                    double angle = Math.random() * Math.PI * 2;
                    double radius = 1 + cnt6 * 0.2;
                    double offsetX = Math.cos(angle) * radius;
                    double offsetZ = Math.sin(angle) * radius;

                    _sv.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_ORANGE.get(),
                            x + offsetX, y + 1 + Math.random() * 2, z + offsetZ,
                            1, 0, 0, 0, 0.1 * cnt6);
                }
            }
        }
    }
}
