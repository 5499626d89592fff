/*
 * Drives per-tick behaviour of entities marked through persistent-data flags, at the end of each
 * server level tick. Every loaded entity is scanned; one flagged "purple_enh_purple" gets
 * particles, sounds and block destruction paced by its "cnt1" counter, and one flagged
 * "purple_enh_orb" is held in place and aged until discarded. An entity carrying both flags gets
 * both treatments, purple effects first. The cnt1 counter is only read here, so whatever advances
 * it sets the effect timing.
 */
package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ticks the spawned Infinity Orb and Purple entities each server world tick:
 *  - Infinity Orb: clears its range/purple flags, holds it still and discards it after 400 ticks.
 *  - Purple: once cnt1 reaches 10, emits thunder / flame / portal / explosion particles,
 *    sound cues and block destruction around the entity.
 */
@Mod.EventBusSubscriber
public class PurpleOrbTickHandler {

    @SubscribeEvent
    public static void onWorldTick(TickEvent.LevelTickEvent event) {
        // Handling only the END phase means each level is processed once per tick rather than
        // twice.
        if (event.phase != TickEvent.Phase.END || event.level.m_5776_()) return;
        tick(event.level);
    }

    private static void tick(LevelAccessor world) {
        if (!(world instanceof ServerLevel serverLevel)) return;
        for (Entity entity : serverLevel.m_8583_()) {
            if (entity.getPersistentData().m_128471_("purple_enh_purple")) {
                tickPurpleEntity(serverLevel, entity);
            }
            if (entity.getPersistentData().m_128471_("purple_enh_orb")) {
                enforceSuppression(entity);
            }
        }
    }

    /** Ambient particles, sounds and block destruction, scaled by the entity size. */
    private static void tickPurpleEntity(ServerLevel world, Entity entity) {
        double cnt1 = entity.getPersistentData().m_128459_("cnt1");
        // Effects start once cnt1 reaches 10
        if (cnt1 < 10.0) return;

        double x = entity.m_20185_(), y = entity.m_20186_(), z = entity.m_20189_();
        double range = ReturnEntitySizeProcedure.execute(entity);
        // Power grows by a tenth per cnt6 point: cnt6 of 5 gives 1.5, so the BlockDamage written
        // below becomes 30.
        double power = 1.0 + entity.getPersistentData().m_128459_("cnt6") * 0.1;
        boolean big = entity.getPersistentData().m_128471_("explode");

        // Particle counts scale with entity size and truncate toward zero: a range of 1.5 gives 9
        // thunder particles, and a range under 1/6 gives none.
        int thunderCount = (int) (6 * range);
        world.m_8767_(JujutsucraftModParticleTypes.PARTICLE_THUNDER_PURPLE.get(), x, y, z,
                thunderCount, range * 0.8, range * 0.8, range * 0.8, range * 0.6);
        // cnt1 is stored as a double, so it is cast to int before each modulo gate; a value of
        // 10.7 is treated as 10.
        if ((int) cnt1 % 2 == 0) {
            world.m_8767_(ParticleTypes.f_123797_, x, y, z, (int) (8 * range), range * 0.6, range * 0.6, range * 0.6, 0.5);
        }
        world.m_8767_(ParticleTypes.f_123808_, x, y, z, (int) (5 * range), range * 0.4, range * 0.4, range * 0.4, 0.0);
        if ((int) cnt1 % 6 == 0)
            world.m_8767_(ParticleTypes.f_123747_, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        if (big && (int) cnt1 % 8 == 0)
            world.m_8767_(ParticleTypes.f_123812_, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);

        // Block destruction on even ticks, further gated for the explode variant
        double blockRange = 5.0 * range;
        boolean destroyThisTick = !big || (int) cnt1 % 4 == 1;
        // For entities without the explode flag, destruction runs on every even cnt1 value, such
        // as 10, 12 and 14.
        if (destroyThisTick && (int) cnt1 % 2 == 0) {
            // These keys configure BlockDestroyAllDirectionProcedure through the entity's own
            // data, so they must be written before the call; a range of 2 gives a destruction
            // radius of 10.
            entity.getPersistentData().m_128347_("BlockRange", blockRange);
            entity.getPersistentData().m_128347_("BlockDamage", 20.0 * power);
            entity.getPersistentData().m_128379_("noParticle", true);
            entity.getPersistentData().m_128379_("noEffect", true);
            entity.getPersistentData().m_128379_("ExtinctionBlock", true);
            BlockDestroyAllDirectionProcedure.execute(world, x, y, z, entity);
        }

        if ((int) cnt1 % 4 == 0 && !world.m_5776_()) {
            // Pitch is drawn uniformly from 0.7 up to just under 1.5 so repeated cues do not sound
            // identical.
            float pitch = 0.7f + (float) Math.random() * 0.8f;
            world.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_12089_,
                    SoundSource.HOSTILE, 2.5f, pitch);
        }
        if (big && (int) cnt1 % 10 == 0 && !world.m_5776_()) {
            world.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_11737_,
                    SoundSource.HOSTILE, 3.0f, 0.4f);
        }
    }

    /** Infinity orb: clear range/purple flags, keep it static and discard it after 400 ticks. */
    private static void enforceSuppression(Entity entity) {
        entity.getPersistentData().m_128347_("NameRanged_ranged", 0);
        entity.getPersistentData().m_128379_("flag_purple", false);
        entity.getPersistentData().m_128379_("flag_start", false);
        // Gravity is turned off and velocity zeroed on every tick, which keeps the orb fixed where
        // it was.
        entity.m_20242_(true);
        entity.m_20256_(Vec3.f_82478_);
        // A missing key reads as 0, so the first tick stores 1 and the orb is discarded on the
        // tick that stores 401.
        int life = entity.getPersistentData().m_128451_("purple_enh_orb_life") + 1;
        entity.getPersistentData().m_128405_("purple_enh_orb_life", life);
        if (life > 400) entity.m_146870_();
    }
}
