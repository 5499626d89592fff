/*
 * Drives a charged slash attack one tick per call, using the caster's persistent cnt1 as the phase
 * counter. Calls with cnt1 0 to 14 play the charge animation, particles, sounds and growing
 * slowness. The call at 15 builds and spawns one projectile slash, sets the cooldown and clears
 * the combo flag. Calls 16 to 24 show a shrinking particle ring, and the call at 25 puts cnt1 and
 * skill back to 0 and removes the cursed technique effect. The CanSoulDismantleCombo flag, read at
 * the start of each call, raises damage, acceleration, particle counts and charge sound, and
 * shortens the cooldown.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.function.Consumer;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Soul Dismantle Procedure
 * 
 * - Charges for 15 ticks with growing particle effects and slowness
 * - On tick 15, releases a large soul slash projectile in the look direction
 * - Recovers for 10 ticks, then resets the skill state
 * 
 * When CanSoulDismantleCombo is set, the combo version deals more damage,
 * emits more particles and has a shorter cooldown.
 */
public class SoulDismantleProcedure {

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null)
            return;

        // Check if this is the combo version
        boolean isComboActivation = entity.getPersistentData().m_128471_("CanSoulDismantleCombo");

        // cnt1 is read once into this local, and the three phase checks below (under 15, equal to
        // 15, over 15) all test the local copy, so writing cnt1 + 1 inside one phase cannot let a
        // second phase run in the same call.
        double cnt1 = entity.getPersistentData().m_128459_("cnt1");

        // CHARGE STATE - Animation active phase with visual buildup
        if (cnt1 < 15) {
            // Play charge animation
            PlayAnimationProcedure.execute(world, entity);

            // Only even counts on the server side show particles, so the charge shows eight
            // bursts, at cnt1 0, 2, up to 14.
            if (world instanceof ServerLevel _level && (cnt1 % 2 == 0)) {
                double entityScale = ReturnEntitySizeProcedure.execute(entity);

                // Soul binding ritual visuals - intensifies as charge progresses
                // Particles swirl upward like soul binding strings
                int particleCount = (int) (3 + cnt1 * 0.5); // More particles as charge builds

                // The count grows with charge: cnt1 0 gives 3 particles, cnt1 8 gives 7 and cnt1
                // 14 gives 10, since the cast drops the fraction.
                for (int i = 0; i < particleCount; i++) {
                    // Each offset spans plus or minus 0.15 times the entity size, so larger
                    // casters get a wider spread.
                    double offsetX = (Math.random() - 0.5) * 0.3 * entityScale;
                    double offsetZ = (Math.random() - 0.5) * 0.3 * entityScale;
                    // yVelocity runs from 0.2 at cnt1 0 to 0.34 at cnt1 14.
                    double yVelocity = 0.2 + cnt1 * 0.01; // Faster upward motion as it intensifies

                    _level.m_8767_(ParticleTypes.f_123810_, entity.m_20185_() + offsetX, entity.m_20186_() + 0.2,
                            entity.m_20189_() + offsetZ, 1, 0.0, yVelocity, 0.0, 0.1);
                }

                // Soul binding radius expansion
                if (cnt1 > 8) {
                    // With the even-count check above, this extra burst shows only at cnt1 10, 12
                    // and 14.
                    _level.m_8767_(ParticleTypes.f_123745_, entity.m_20185_(), entity.m_20186_() + 0.5,
                            entity.m_20189_(), 2, 0.2, 0.1, 0.2, 0.02);
                }
            }

            // Charging sound - intensifies for combo version
            if (cnt1 == 0) {
                // Sounds are played only when the level is not client side.
                if (world instanceof Level _lvl && !_lvl.m_5776_()) {
                    if (isComboActivation) {
                        // Combo version - more powerful charging sound
                        _lvl.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_11736_,
                                SoundSource.PLAYERS, 0.8f, 1.8f);
                        // The combo charge adds this second sound, which the base version plays
                        // only later, at cnt1 7.
                        _lvl.m_5594_(null, BlockPos.m_274561_(x, y, z),
                                SoundEvents.f_12404_, SoundSource.PLAYERS, 0.7f,
                                1.5f);
                    } else {
                        // Base version
                        _lvl.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_11736_,
                                SoundSource.PLAYERS, 0.5f, 1.5f);
                    }
                }
            }

            // A mid-charge cue; 7 is odd, so it falls on a tick without particles.
            if (cnt1 == 7) {
                if (world instanceof Level _lvl && !_lvl.m_5776_()) {
                    _lvl.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_12404_,
                            SoundSource.PLAYERS, 0.7f, 1.2f);
                }
            }

            // Caster temporarily slowed during this phase
            if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
                // Integer division sets the amplifier: cnt1 0 to 4 gives 0, 5 to 9 gives 1 and 10
                // to 14 gives 2, so the cap of 3 is never reached. Each call sets a 5-tick
                // slowness, so it runs out a few ticks after charging stops.
                int slowLevel = (int) (cnt1 / 5); // Increases over time
                _entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, Math.min(slowLevel, 3), false,
                        false));
            }

            // Moves toward the release phase; the call that reads 14 stores 15.
            entity.getPersistentData().m_128347_("cnt1", cnt1 + 1);
        }

        // RELEASE TRIGGER - Perform summon (Massive Soul Attack Projectile)
        if (cnt1 == 15) {
            // Trigger arm swing animation
            if (entity instanceof LivingEntity _entity) {
                // Swings the main hand for every living caster, on both client and server, with no
                // side check.
                _entity.m_21011_(InteractionHand.MAIN_HAND, true);
            }

            // Massive soul release sounds
            if (world instanceof Level _lvl && !_lvl.m_5776_()) {
                // Deep low-pitched summon sounds
                _lvl.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_11868_,
                        SoundSource.NEUTRAL, 2.0f, 0.6f);
                _lvl.m_5594_(null, BlockPos.m_274561_(x, y, z),
                        SoundEvents.f_12313_, SoundSource.NEUTRAL, 1.8f,
                        0.4f);
                _lvl.m_5594_(null, BlockPos.m_274561_(x, y, z),
                        SoundEvents.f_12317_, SoundSource.NEUTRAL,
                        1.5f, 0.5f);
                _lvl.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_12404_,
                        SoundSource.NEUTRAL, 1.5f, 0.8f);
                // Impactful release sound
                _lvl.m_5594_(null, BlockPos.m_274561_(x, y, z),
                        SoundEvents.f_215771_, SoundSource.NEUTRAL, 0.5f, 2.0f);
            }

            // Calculate projectile stats
            int damageBoostLevel = 0;
            if (entity instanceof LivingEntity _livEnt
                    && _livEnt.m_21023_(MobEffects.f_19600_)) {
                damageBoostLevel = _livEnt
                        .m_21124_(MobEffects.f_19600_)
                        .m_19564_();
            }

            double baseDamage = 200.0;
            double scalingFactor = 35.0; // Damage added per effect level

            // Combo version uses a higher multiplier
            double soulDamageMultiplier = isComboActivation ? 2.4 : 1.8;

            // Additional modifier
            double cursedEnergyCounter = 1.3;

            // With no boost, base gives 200 × 1.8 × 1.3 = 468 and combo gives 200 × 2.4 × 1.3 =
            // 624. With amplifier 1, base gives 235 × 2.34 = 549.9.
            double slashDamage = (baseDamage + (damageBoostLevel * scalingFactor)) * soulDamageMultiplier
                    * cursedEnergyCounter;

            // Size: Very large - 4.5x base
            double slashScale = 4.5 * ReturnEntitySizeProcedure.execute(entity);

            // Launch from caster's front direction
            double yaw = (entity.m_146908_() + 90) * (Math.PI / 180);
            // Yaw is shifted by 90 degrees so that cos and sin of it give the X and Z parts of the
            // facing direction. For example, yaw 0 gives an angle of 90 degrees, that is cos 0 and
            // sin 1, pointing along +Z.
            double pitch = entity.m_146909_() * (Math.PI / 180);
            // The spawn distance grows with the caster's bounding-box width, so it sits beyond the
            // body.
            double spawnDist = 1.5F + entity.m_20205_();

            // Example: yaw 0, pitch 0 and width 0.6 give a distance of 2.1, so the slash appears
            // 2.1 blocks along +Z.
            double spawnX = entity.m_20185_() + (Math.cos(yaw) * Math.cos(pitch) * spawnDist);
            // Starts at three quarters of the caster's height. A positive pitch, looking down,
            // lowers the point by sin(pitch) times the distance.
            double spawnY = entity.m_20186_() + (entity.m_20206_() * 0.75) + (Math.sin(pitch) * -1.0 * spawnDist);
            double spawnZ = entity.m_20189_() + (Math.sin(yaw) * Math.cos(pitch) * spawnDist);

            // Massive spawn particle burst - doubled for combo
            if (world instanceof ServerLevel _level) {
                // Base form: 60 particles, Combo: 120 particles
                int comboMultiplier = isComboActivation ? 2 : 1;

                // 60 particles for the base version and 120 for the combo. A count of 1 with
                // offsets means each particle gets a random spread around the spawn point.
                for (int i = 0; i < 60 * comboMultiplier; i++) {
                    double angle = Math.random() * Math.PI * 2;
                    // dist is a random radius up to 1.5 blocks, turned into X and Z offsets by the
                    // angle.
                    double dist = Math.random() * 1.5;
                    double offsetX = Math.cos(angle) * dist;
                    double offsetZ = Math.sin(angle) * dist;
                    double speed = 0.3 + Math.random() * 0.4;

                    _level.m_8767_(ParticleTypes.f_123810_, spawnX, spawnY, spawnZ, 1, offsetX, speed, offsetZ, 0.2);
                }

                // Rising column particles
                for (int i = 0; i < 15 * comboMultiplier; i++) {
                    double angle = Math.random() * Math.PI * 2;
                    double radius = 0.5 + Math.random() * 1.0;
                    double offsetX = Math.cos(angle) * radius;
                    double offsetZ = Math.sin(angle) * radius;

                    // Each column stacks five particles 0.4 apart, reaching 1.6 above spawnY. That
                    // gives 15 or 30 columns, so 75 or 150 particles.
                    for (int j = 0; j < 5; j++) {
                        _level.m_8767_(ParticleTypes.f_123810_, spawnX + offsetX, spawnY + (j * 0.4),
                                spawnZ + offsetZ, 1, 0.0, 0.2, 0.0, 0.15);
                    }
                }

                // Burst particles for visibility
                _level.m_8767_(ParticleTypes.f_123746_, spawnX, spawnY, spawnZ, 20 * comboMultiplier, 1.0, 0.5, 1.0,
                        0.1);
            }

            // Spawn the projectile slash
            if (world instanceof ServerLevel _level) {
                // The slash is created at the block position of the spawn point. A null result
                // skips all setup below, but the cooldown and combo reset further down still run.
                Entity slashEntity = JujutsucraftModEntities.PROJECTILE_SLASH.get().m_262451_(
                        _level, (CompoundTag) null, (Consumer) null, BlockPos.m_274561_(spawnX, spawnY, spawnZ),
                        MobSpawnType.MOB_SUMMONED, false, false);
                if (slashEntity != null) {
                    // Soul Dismantle flags
                    slashEntity.getPersistentData().m_128379_("SoulDismantle", true);
                    // These keys are only written onto the slash here; nothing in this procedure
                    // reads them back.
                    slashEntity.getPersistentData().m_128379_("SoulAttack", true);
                    slashEntity.getPersistentData().m_128359_("CustomTexture", "soul_dismantle");
                    // Repeats the same 2.4 or 1.8 choice as soulDamageMultiplier above.
                    slashEntity.getPersistentData().m_128347_("SoulDamageMultiplier", isComboActivation ? 2.4 : 1.8);
                    slashEntity.getPersistentData().m_128379_("IgnoresArmor", true);
                    slashEntity.getPersistentData().m_128379_("BypassesShields", true);
                    slashEntity.getPersistentData().m_128347_("ExtraSoulDamage", 0.15);

                    // The caster's UUID is stored as its string form.
                    slashEntity.getPersistentData().m_128359_("OwnerUUID", entity.m_20148_().toString());

                    // Called with the caster and the slash before rotation, health and size are
                    // set, so the values set after it are the ones left on the slash.
                    SetRangedAmmoProcedure.execute(entity, slashEntity);
                    // Runs a data merge command as the slash with permission level 4 to set NoAI,
                    // only on the server and when a server instance is present.
                    if (!slashEntity.m_9236_().m_5776_() && slashEntity.m_20194_() != null) {
                        slashEntity.m_20194_().m_129892_().m_230957_(
                                new CommandSourceStack(CommandSource.f_80164_,
                                        slashEntity.m_20182_(), slashEntity.m_20155_(),
                                        slashEntity.m_9236_() instanceof ServerLevel ? (ServerLevel) slashEntity.m_9236_() : null, 4,
                                        slashEntity.m_7755_().getString(), slashEntity.m_5446_(),
                                        slashEntity.m_9236_().m_7654_(), slashEntity),
                                "data merge entity @s {NoAI:1b}");
                    }
                    // The slash copies the caster's yaw and pitch, and its body and head yaw are
                    // then set to its own new yaw.
                    slashEntity.m_146922_(entity.m_146908_());
                    slashEntity.m_146926_(entity.m_146909_());
                    slashEntity.m_5618_(slashEntity.m_146908_());
                    slashEntity.m_5616_(slashEntity.m_146908_());

                    // Apply health and size attributes
                    if (slashEntity instanceof LivingEntity _larg) {
                        // Max health is set before health because setHealth clamps to the current
                        // max; health then carries the damage figure, for example 468 for a base
                        // cast.
                        if (_larg.m_21204_().m_22171_(Attributes.f_22276_)) {
                            _larg.m_21051_(Attributes.f_22276_).m_22100_(slashDamage);
                        }
                        _larg.m_21153_((float) slashDamage);
                        if (_larg.m_21204_()
                                .m_22171_(JujutsucraftModAttributes.SIZE.get())) {
                            // SIZE becomes 4.5 times the caster size, for example 4.5 for size 1;
                            // the size key below then stores 2.5 times that, 11.25.
                            _larg.m_21051_(
                                    JujutsucraftModAttributes.SIZE.get())
                                    .m_22100_(slashScale);
                        }
                    }

                    // Set physics data
                    slashEntity.getPersistentData().m_128347_("size", slashScale * 2.5);

                    // Acceleration (2.2x base, 2.8x for combo)
                    double baseAccel = 2.2;
                    // Both names resolve to the same thing: cnt6 ends as 2.8 for the combo and 2.2
                    // otherwise.
                    double comboAccel = isComboActivation ? 2.8 : 2.2;
                    slashEntity.getPersistentData().m_128347_("cnt6", isComboActivation ? comboAccel : baseAccel);

                    slashEntity.getPersistentData().m_128347_("soulPenetration", 0.5);

                    // Velocity - FAST
                    Vec3 look = entity.m_20154_();
                    // The look vector has unit length, so each power is at most 12. For example,
                    // looking straight along +Z gives 0, 0 and 12.
                    double speed = 12.0;
                    slashEntity.getPersistentData().m_128347_("x_power", look.f_82479_ * speed);
                    slashEntity.getPersistentData().m_128347_("y_power", look.f_82480_ * speed);
                    slashEntity.getPersistentData().m_128347_("z_power", look.f_82481_ * speed);

                    // Visual particle trail for flying projectile
                    slashEntity.getPersistentData().m_128379_("EmitEndRodTrail", true);
                    slashEntity.getPersistentData().m_128405_("TrailInterval", 2); // Every 2 ticks

                    // The slash is added to the world only after all its data is set.
                    _level.m_7967_(slashEntity);
                }
            }

            // Set cooldown - Shorter for combo version
            if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
                int baseCooldown = 140; // 7 seconds base
                int comboCooldown = 100; // 5 seconds for combo

                // Cooldown is 140 ticks for the base version and 100 for the combo, both at
                // amplifier 0.
                int cooldown = isComboActivation ? comboCooldown : baseCooldown;

                _entity.m_7292_(new MobEffectInstance(
                        JujutsucraftModMobEffects.COOLDOWN_TIME.get(), cooldown, 0,
                        false, false));
            }

            // Reset combo flag after use
            entity.getPersistentData().m_128379_("CanSoulDismantleCombo", false);

            // Stores 16, so the next call enters recovery.
            entity.getPersistentData().m_128347_("cnt1", cnt1 + 1);
        }

        // RECOVERY STATE - Post-cast cooldown
        if (cnt1 > 15) {
            // Recovery covers cnt1 16 to 24, nine calls. The call at 25 takes the reset branch, so
            // a full cast from 0 takes 26 calls.
            if (cnt1 < 25) // 0.5s recovery time
            {
                // Particle cooldown effect
                if (world instanceof ServerLevel _level && (cnt1 % 2 == 0)) {
                    double timeLeft = cnt1 - 15;
                    // Only even counts reach here, so timeLeft is 1, 3, 5, 7 and 9, giving radii
                    // 0.72, 0.56, 0.40, 0.24 and 0.08: the ring closes in on the caster.
                    double spawnRad = 0.8 - (timeLeft * 0.08);

                    for (int i = 0; i < 4; i++) {
                        double angle = Math.random() * Math.PI * 2;
                        double offsetX = Math.cos(angle) * spawnRad;
                        double offsetZ = Math.sin(angle) * spawnRad;

                        _level.m_8767_(ParticleTypes.f_123810_, entity.m_20185_() + offsetX, entity.m_20186_() + 1.0,
                                entity.m_20189_() + offsetZ, 1, 0.0, -0.1, 0.0, 0.05);
                    }
                }

                entity.getPersistentData().m_128347_("cnt1", cnt1 + 1);
            } else {
                // Reset all state
                entity.getPersistentData().m_128347_("cnt1", 0);
                // cnt1 and skill both go back to 0. Recovery does not check the combo flag, which
                // was already cleared at release.
                entity.getPersistentData().m_128347_("skill", 0);

                // Remove CURSED_TECHNIQUE effect to return to normal stance
                if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()) {
                    // The cursed technique effect is removed only on the server side and only from
                    // living entities.
                    _entity.m_21195_(
                            JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
                }
            }
        }
    }
}
