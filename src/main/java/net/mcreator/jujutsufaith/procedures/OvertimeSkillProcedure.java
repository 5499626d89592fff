/*
 * Runs a night-only, cooldown-gated power-up for a player across repeated calls, using the
 * entity's persistent data as its state. Each call first rejects the request outside the night
 * window, while NanamiOvertime is set, or before OvertimeCooldownEnd. On rejection it resets skill
 * and cnt1 to 0. Otherwise cnt1 counts charge calls: while it is 20 or less the code plays charge
 * feedback and bumps cnt1. Once it is past 20 the code applies effects, doubles curse power,
 * records activation and cooldown times, and resets the counters.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.ParticleGeneratorCircleProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public class OvertimeSkillProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) return;
        if (!(entity instanceof Player player)) return;

        // Verificação de dia/noite
        long time = world.m_6106_().m_6792_() % 24000L;
        // The world time is taken modulo 24000 so only the position within one day counts; e.g.
        // 37000 gives 13000, which is inside the inclusive 13000 to 23000 night window.
        boolean isNight = (time >= 13000L && time <= 23000L);

        if (!isNight) {
            player.m_5661_(Component.m_237113_("§c⚠ Overtime can only be activated at night!"), true);
            // Clearing skill and cnt1 on each rejection means any later attempt restarts the
            // charge from zero.
            entity.getPersistentData().m_128347_("skill", 0);
            entity.getPersistentData().m_128347_("cnt1", 0);
            return;
        }

        // Verificação se está ativo
        if (entity.getPersistentData().m_128471_("NanamiOvertime")) {
            player.m_5661_(Component.m_237113_("§c⚠ Overtime is already active!"), true);
            entity.getPersistentData().m_128347_("skill", 0);
            entity.getPersistentData().m_128347_("cnt1", 0);
            return;
        }

        // Verificação de cooldown
        if (entity.getPersistentData().m_128441_("OvertimeCooldownEnd")) {
            // This is compared against the raw world time, not the modulo value, because the
            // stored end is an absolute time.
            long cooldownEnd = entity.getPersistentData().m_128454_("OvertimeCooldownEnd");
            long currentTime = world.m_6106_().m_6792_();

            if (currentTime < cooldownEnd) {
                // Ticks become whole seconds by integer division at 20 per tick-second, e.g. 310
                // remaining ticks show 15 seconds, and anything under 20 ticks shows 0.
                long remaining = (cooldownEnd - currentTime) / 20;
                player.m_5661_(Component.m_237113_("§c⚠ Overtime on cooldown: " + remaining + " seconds"), true);
                entity.getPersistentData().m_128347_("skill", 0);
                entity.getPersistentData().m_128347_("cnt1", 0);
                return;
            }
        }

        double cnt1 = entity.getPersistentData().m_128459_("cnt1");

        // Starting from 0, calls that read cnt1 from 0 through 20 charge (21 calls), and the call
        // that reads 21 activates.
        if (cnt1 <= 20) {
            // Fase de carregamento (0-20)
            if (cnt1 <= 1 && world instanceof Level _level && !_level.m_5776_()) {
                // This server-only start cue plays while cnt1 is at most 1, and the entity size
                // scales the sound volume.
                double range = ReturnEntitySizeProcedure.execute(entity);
                SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.fire.extinguish"));
                if (sound != null) {
                    _level.m_5594_(null, BlockPos.m_274561_(x, y, z), sound, SoundSource.NEUTRAL, (float) (1 * range),
                            0.5F);
                }
                player.m_5661_(Component.m_237113_("§6⚡ Activating Overtime Binding Vow..."), true);
            }

            // Partículas durante carregamento
            var range = ReturnEntitySizeProcedure.execute(entity);
            // Runs on every charge call on either side, with the circle's radius and heights
            // scaled by entity size, so larger entities get a wider ring.
            ParticleGeneratorCircleProcedure.execute(world, 4 * range, 90.0, 0.5 * range, 0.75 * range, 1 * range,
                    entity.m_20185_(), entity.m_20185_(), entity.m_20186_(),
                    entity.m_20186_() + Math.random() * range, 0, entity.m_20189_(), entity.m_20189_(),
                    "jujutsucraft:particle_curse_power_blue");

            // Efeito Slowness durante carregamento
            if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
                // Lasting only 2 ticks with amplifier 9, this effect holds only while charge calls
                // keep renewing it.
                _entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 2, 9, false, false));
            }

            // cnt1 advances by one per call and skill is held at 1311 while charging; the
            // rejection paths above put skill back to 0.
            entity.getPersistentData().m_128347_("cnt1", cnt1 + 1);
            entity.getPersistentData().m_128347_("skill", 1311.0);

        } else {
            // Fase de ativação (21+)
            if (world instanceof Level _level && !_level.m_5776_()) {
                double range = ReturnEntitySizeProcedure.execute(entity);
                SoundEvent electric = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsucraft:electric_shock"));
                SoundEvent flame = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsucraft:flame_explode"));

                if (electric != null) {
                    // Both sounds play at volume 2 times entity size, pitched 0.5 and 0.75; a
                    // missing registry entry just skips that sound.
                    _level.m_5594_(null, BlockPos.m_274561_(x, y, z), electric, SoundSource.NEUTRAL, (float) (2 * range), 0.5F);
                }
                if (flame != null) {
                    _level.m_5594_(null, BlockPos.m_274561_(x, y, z), flame, SoundSource.NEUTRAL, (float) (2 * range), 0.75F);
                }
            }

            // Efeitos aplicados à entidade
            if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
                // Buscar efeito atual de Strength
                int currentStrength = 0;
                // The new amplifier stacks on any existing one of this effect: none gives 4,
                // amplifier 1 gives 5. Both effects last 4800 ticks, matching OvertimeDuration.
                if (_entity.m_21023_(MobEffects.f_19600_)) {
                    currentStrength = _entity.m_21124_(MobEffects.f_19600_).m_19564_();
                }
                _entity.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 4800, currentStrength + 4, true, true));
                _entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.ZONE.get(), 4800, 0, true, true));
            }

            // Modificação de CP
            player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
                // Applied once per activation, e.g. 1000 curse power becomes 2000; the sync call
                // pushes the changed values to the player.
                vars.PlayerCursePower *= 2;
                vars.PlayerCursePowerChange += 500;
                vars.syncPlayerVariables(player);
            });

            // Ativar Overtime por 4 minutos (4800 ticks)
            long currentTime = world.m_6106_().m_6792_();
            // NanamiOvertime blocks reactivation through the check above. The cooldown end is
            // 12000 ticks after activation, so 7200 ticks remain after the 4800-tick duration.
            entity.getPersistentData().m_128379_("NanamiOvertime", true);
            entity.getPersistentData().m_128405_("OvertimeDuration", 4800);
            entity.getPersistentData().m_128356_("OvertimeActivationTime", currentTime);
            entity.getPersistentData().m_128356_("OvertimeCooldownEnd", currentTime + 12000L); // 10 minutos cooldown

            player.m_5661_(Component.m_237113_("§6§l⚡ OVERTIME ACTIVATED!"), false);

            // Partículas de ativação
            double range = ReturnEntitySizeProcedure.execute(entity);
            ParticleGeneratorCircleProcedure.execute(world, 8 * range, 90.0, 0.5 * range, 4 * range, 4 * range,
                    entity.m_20185_(), entity.m_20185_(), entity.m_20186_(),
                    entity.m_20186_() + Math.random() * range, 0, entity.m_20189_(), entity.m_20189_(),
                    "jujutsucraft:particle_curse_power_blue");

            // Reset skill
            entity.getPersistentData().m_128347_("skill", 0.0);
            // Counters return to 0 so the next attempt starts a fresh charge, still subject to the
            // cooldown.
            entity.getPersistentData().m_128347_("cnt1", 0.0);
        }
    }
}
