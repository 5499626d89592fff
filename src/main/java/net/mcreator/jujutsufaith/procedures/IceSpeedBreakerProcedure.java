/*
 * Runs one tick of a two-mode skill, keeping all progress in the entity's persistent data so each
 * call picks up where the last one stopped. Counter cnt1 selects the mode. At 0 the user charges
 * while cnt3 is 0, then dashes along its look vector while cnt3 is 1. A hit or the dash timeout
 * sets cnt1 to 1 and resets cnt2, cnt3 and cnt6. From then on cnt1 counts calls: the first ten
 * charge in place, the eleventh spawns a crack entity in front of the user and stores its
 * position, and later calls attack and break blocks there until cnt1 passes 20 and skill is set to
 * 0; cnt2 is bumped on every call and cnt6 carries charge between phases.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.List;

import net.mcreator.jujutsucraft.entity.EntityCrackEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.jujutsucraft.procedures.ChargeParticleProcedure;
import net.mcreator.jujutsucraft.procedures.EntityVectorProcedure;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.mcreator.jujutsucraft.procedures.RotateEntityProcedure;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.mcreator.jujutsucraft.procedures.StepBlockProcedure;
import net.mcreator.jujutsufaith.init.ModEffects;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Ice Speed Breaker
 * 
 * Two phases:
 * 1. Dash (cnt1=0): charge up, then a high-speed dash that stops on a hit or after a few ticks
 * 2. Ice break (cnt1!=0): charge up again, then spawn a crack and break the area around it
 */
public class IceSpeedBreakerProcedure {
    /**
     * Meant to be called once per tick while the skill runs. The x, y, z arguments are used only
     * for the charge-end explosion and the thunder sounds; every other position comes from the
     * entity itself.
     */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null)
            return;
        
        double cnt1 = 0;
        double cnt2 = 0;
        double cnt3 = 0;
        
        // These locals hold the values stored before this call, so every test against cnt1, cnt2
        // or cnt3 below sees the pre-increment value, and writes made here only affect the next
        // call.
        cnt1 = entity.getPersistentData().m_128459_("cnt1");
        cnt2 = entity.getPersistentData().m_128459_("cnt2");
        cnt3 = entity.getPersistentData().m_128459_("cnt3");
        // cnt2 is incremented up front, so a later write of 0 in the same call (charge end or mode
        // change) overrides it and the next call reads 0.
        entity.getPersistentData().m_128347_("cnt2", cnt2 + 1);
        
        // Range scales with the Strength amplifier
        double DOMAIN_AMOUNT = 0;
        double BOOSTED = 0;
        // With no Strength effect, BOOSTED stays 0 and Range equals the size from
        // ReturnEntitySizeProcedure.
        if (entity instanceof LivingEntity _livEnt45 && _livEnt45.m_21023_(MobEffects.f_19600_)) {
            DOMAIN_AMOUNT = _livEnt45.m_21124_(MobEffects.f_19600_).m_19564_();
        }
        BOOSTED = Math.min(DOMAIN_AMOUNT, 50);
        
        // The amplifier is capped at 50, so Range is at most 2.25 times entity size; for example,
        // amplifier 20 gives 1 + 20*0.025 = 1.5 times.
        double Range = ReturnEntitySizeProcedure.execute(entity) * (1 + BOOSTED * 0.025);
        
        // ==================== MODE 1: SPEED DASH ATTACK ====================
        if (cnt1 == 0) {
            // Lock user in place during charge up
            if (entity instanceof Mob _entity)
                _entity.m_21573_().m_26573_();
            
            entity.f_19789_ = 0;
            
            // Charging phase (cnt2 0-10)
            if (cnt3 == 0) {
                // Slowness during charge
                if (entity instanceof LivingEntity _entity)
                    _entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 4, false, false));
                
                // Combat cooldown
                if (cnt2 == 1 && entity instanceof LivingEntity _entity) {
                    // Applied once, on the call that reads cnt2 as 1, with a duration taken from
                    // COOLDOWN_TICKS in the same persistent data.
                    _entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), 
                            (int) entity.getPersistentData().m_128459_("COOLDOWN_TICKS"), 0, false, false));
                }
                
                // Ice particle charge-up
                if (cnt2 % 2 == 0 && world instanceof ServerLevel _level) {
                    // Three points 120 degrees apart circle the user and advance 15 degrees per
                    // counter step, drawn only on even counts.
                    for (int i = 0; i < 3; i++) {
                        double angle = Math.toRadians(cnt2 * 15 + i * 120);
                        // cnt2 is a double, so the radius shrinks smoothly from 1.5 at count 0 to
                        // 1.0 at count 10; count 4 gives 1.5 - 0.4*0.5 = 1.3.
                        double radius = 1.5 - (cnt2 / 10) * 0.5;
                        double px = entity.m_20185_() + Math.cos(angle) * radius;
                        double pz = entity.m_20189_() + Math.sin(angle) * radius;
                        _level.m_8767_(ParticleTypes.f_123796_, px, entity.m_20186_() + 0.5, pz, 1, 0, 0, 0, 0);
                        _level.m_8767_(ParticleTypes.f_123810_, px, entity.m_20186_() + 0.5, pz, 1, 0, 0, 0, 0);
                    }
                }
                
                // Build up CNT6 charge
                if (cnt2 >= 9 && cnt2 <= 10) {
                    // Only the calls reading cnt2 as 9 and 10 add charge, 0.125 each, so a charge
                    // starting at 0 ends this phase at 0.25; the stored value is capped at 5.
                    double CNT6 = entity.getPersistentData().m_128459_("cnt6");
                    CNT6 += 0.125;
                    entity.getPersistentData().m_128347_("cnt6", Math.min(CNT6, 5));
                }
                
                // The full-charge particle variant (10) is used only once cnt6 has reached 5.
                if (entity.getPersistentData().m_128459_("cnt6") >= 5) {
                    ChargeParticleProcedure.execute(world, entity, 10);
                } else {
                    ChargeParticleProcedure.execute(world, entity, 0);
                }
                
                // DASH!
                if (cnt2 >= 10) {
                    // Resetting cnt2 and setting cnt3 to 1 sends the next call into the dash
                    // branch with cnt2 read as 0.
                    entity.getPersistentData().m_128347_("cnt2", 0);
                    entity.getPersistentData().m_128347_("cnt3", 1);
                    
                    // Remove slowness
                    if (entity instanceof LivingEntity _entity)
                        _entity.m_21195_(MobEffects.f_19597_);
                    
                    // Set dash power (3x look vector)
                    entity.getPersistentData().m_128347_("x_power", entity.m_20154_().f_82479_ * 3);
                    // The stored power is three times the look vector at launch, and the dash
                    // branch doubles it, so the dash keeps the direction faced at this moment even
                    // if the user turns later.
                    entity.getPersistentData().m_128347_("y_power", entity.m_20154_().f_82480_ * 3);
                    entity.getPersistentData().m_128347_("z_power", entity.m_20154_().f_82481_ * 3);
                    
                    // Launch effect
                    if (world instanceof ServerLevel _level) {
                        // Particle count and spread scale with Range; Range 2 gives 20 particles
                        // spread 0.5 horizontally.
                        _level.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                                (int)(10 * Range), Range * 0.25, 0.1, Range * 0.25, 0.5);
                        _level.m_8767_(ParticleTypes.f_123813_, entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_(),
                                3, 0, 0, 0, 0);
                    }
                    world.m_5594_(null, entity.m_20183_(),
                            SoundEvents.f_12317_,
                            SoundSource.PLAYERS, 2, 0.8f);
                    System.out.println("[URO] Ice Speed Breaker - DASHING!");
                }
            } else {
                // DASHING PHASE (cnt3 == 1)
                
                // High speed
                if (entity instanceof LivingEntity _entity)
                    _entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.HIGH_SPEED.get(), 5, 0, false, false));
                
                // Apply dash velocity (2x for faster movement)
                double xPower = entity.getPersistentData().m_128459_("x_power") * 2;
                double yPower = entity.getPersistentData().m_128459_("y_power") * 2;
                double zPower = entity.getPersistentData().m_128459_("z_power") * 2;
                
                // On the call reading cnt2 as 1 the motion goes through EntityVectorProcedure; on
                // every other dash call, including the first one (which reads 0), the velocity is
                // set directly.
                if (cnt2 == 1) {
                    EntityVectorProcedure.execute(entity, xPower, yPower, zPower);
                } else {
                    entity.m_20256_(new Vec3(xPower, yPower, zPower));
                }
                
                // StepBlockProcedure receives the same doubled power that drives the velocity.
                StepBlockProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity, xPower, yPower, zPower);
                
                // Dash particle trail
                if (world instanceof ServerLevel _level && cnt2 % 1 == 0) {
                    _level.m_8767_(ParticleTypes.f_175821_, entity.m_20185_(), entity.m_20186_() + 0.2, entity.m_20189_(),
                            2, 0.2, 0.2, 0.2, 0.01);
                    _level.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + 0.1, entity.m_20189_(),
                            3, 0.3, 0.1, 0.3, 0.02);
                    // Spread against the direction of movement
                    Vec3 velocity = entity.m_20184_().m_82541_().m_82490_(-0.5);
                    // The third particle burst uses the reversed, halved direction of travel as
                    // its spread in x and z.
                    _level.m_8767_(ParticleTypes.f_123808_, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(),
                            2, velocity.f_82479_, 0.2, velocity.f_82481_, 0.1);
                }
                
                // Check for hit
                boolean hasHit = false;
                {
                    // The search box is centred at half the user's height and extends Range*2 in
                    // every direction; Range 1.5 gives a 6-block cube.
                    final Vec3 _center = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_());
                    // A candidate must be another living entity that is alive, whose type is not
                    // tagged forge:ranged_ammo, and that LogicAttackProcedure accepts.
                    List<Entity> _entfound = world.m_6443_(Entity.class, new AABB(_center, _center).m_82400_(Range * 4 / 2),
                            e -> e != entity && e instanceof LivingEntity && e.m_6084_() 
                            && !e.m_6095_().m_204039_(TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("forge:ranged_ammo")))
                            && LogicAttackProcedure.execute(world, entity, e));
                    // Only whether the list is non-empty matters; the loop stops at its first
                    // element.
                    for (Entity entityiterator : _entfound) {
                        hasHit = true;
                        break;
                    }
                }
                
                // End dash on hit or after 6 ticks
                if (hasHit || cnt2 > 6) {
                    // The dash ends when a target is found or on the call reading cnt2 as 7, the
                    // eighth dash call; velocity is zeroed here so the user stops where the dash
                    // ends.
                    entity.m_20256_(new Vec3(0, 0, 0));
                    // Transition to ice break mode
                    entity.getPersistentData().m_128347_("cnt1", 1.0);
                    // cnt1 of 1 sends the next call into the second mode, and cnt2 and cnt3 are
                    // reset because that mode reuses cnt3 as its break counter.
                    entity.getPersistentData().m_128347_("cnt2", 0);
                    entity.getPersistentData().m_128347_("cnt3", 0);
                    entity.getPersistentData().m_128347_("cnt6", 2.5); // Start at half charge
                    world.m_5594_(null, entity.m_20183_(),
                            SoundEvents.f_11983_,
                            SoundSource.PLAYERS, 2, 1);
                    System.out.println("[URO] Ice Speed Breaker - Starting Ice Breaker!");
                }
            }
        }
        // ==================== MODE 2: CHUNK BREAK ====================
        else {
            // cnt1 now counts calls in this mode: the call reading 1 is the first, 11 starts the
            // break phase, 20 plays thunder and 21 ends the skill.
            entity.getPersistentData().m_128347_("cnt1", cnt1 + 1);
            
            if (cnt1 == 1) {
                // The non-combat cooldown starts on the first call of this mode, again lasting
                // COOLDOWN_TICKS.
                if (entity instanceof LivingEntity _entity)
                    _entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 
                            (int) entity.getPersistentData().m_128459_("COOLDOWN_TICKS"), 0, false, false));
            }
            
            // Build up phase
            if (cnt1 <= 10) {
                // Rotate to target
                if (entity instanceof Mob _entity) {
                    // Only Mob users with a current target turn toward its mid-height; players
                    // keep their own aim, which later decides where the crack appears.
                    LivingEntity target = _entity.m_5448_();
                    if (target != null)
                        RotateEntityProcedure.execute(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), entity);
                }
                
                // Charge up
                double CNT6 = entity.getPersistentData().m_128459_("cnt6");
                // cnt6 is clamped down to 5 or raised by 0.1 per call; from the 2.5 set at the end
                // of the dash, ten build-up calls bring it to about 3.5.
                if (CNT6 > 5) {
                    entity.getPersistentData().m_128347_("cnt6", 5);
                } else if (CNT6 < 5) {
                    entity.getPersistentData().m_128347_("cnt6", CNT6 + 0.1);
                    // A zero-power explosion with no block interaction fires only on the call
                    // where the charge crosses 5, at the given x, y, z raised by half the user's
                    // height.
                    if (CNT6 + 0.1 >= 5) {
                        if (world instanceof Level _level) {
                            _level.m_254849_(null, x, y + entity.m_20206_() * 0.5, z, 0, Level.ExplosionInteraction.NONE);
                        }
                    }
                }
                
                // This tests the value read before this call's increment.
                if (CNT6 >= 5) {
                    ChargeParticleProcedure.execute(world, entity, 1);
                } else {
                    ChargeParticleProcedure.execute(world, entity, 0);
                }
                
                // Velocity is zeroed on every build-up call to hold the user still.
                entity.m_20256_(new Vec3(0, 0, 0));
                
                if (entity instanceof LivingEntity _entity)
                    _entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.GUARD.get(), 5, 0, false, false));
                
                // Players lacking the effect checked here get the animation attribute set to -18
                // before the animation plays.
                if (entity instanceof Player _player && entity instanceof LivingEntity livingEntity && !livingEntity.m_21023_(MobEffects.f_19591_)) {
                    if (livingEntity.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get()))
                        livingEntity.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get())
                                .m_22100_(-18);
                    PlayAnimationProcedure.execute(world, entity);
                }
            } else {
                // Chunk break phase
                entity.m_20256_(new Vec3(0, 0, 0));
                // cnt3 was reset to 0 at the mode change, so the first break call reads 0 and
                // later calls read 1, 2 and so on.
                entity.getPersistentData().m_128347_("cnt3", cnt3 + 1);
                
                // Charge multiplier: cnt6 of 3.5 gives 1.35 and the cap of 5 gives 1.5. It scales
                // damage, ranges, particles and thunder volume below.
                double CNT6 = 1 * (1 + entity.getPersistentData().m_128459_("cnt6") * 0.1);
                
                if (cnt3 == 0) {
                    // Swing main hand
                    if (entity instanceof LivingEntity _entity)
                        _entity.m_21011_(InteractionHand.MAIN_HAND, true);
                    
                    if (entity instanceof LivingEntity livingEntity && livingEntity.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get()))
                        livingEntity.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get())
                                .m_22100_(-7);
                    PlayAnimationProcedure.execute(world, entity);
                    
                    // Spawn the crack (EntityCrackEntity) in front of the user
                    double yaw = Math.toRadians((entity).m_146908_() + 90);
                    double pitch = Math.toRadians((entity).m_146909_());
                    double x_pos = (entity).m_20185_() + Math.cos(yaw) * Math.cos(pitch) * (2 + (entity).m_20205_());
                    double y_pos = (entity).m_20186_() + (entity).m_20206_() * 0.75 + Math.sin(pitch) * -1 * (2 + (entity).m_20205_());
                    double z_pos = (entity).m_20189_() + Math.sin(yaw) * Math.cos(pitch) * (2 + (entity).m_20205_());
                    // The position is stored so later break calls, which skip the spawn step, act
                    // at the same place.
                    entity.getPersistentData().m_128347_("x_pos", x_pos);
                    entity.getPersistentData().m_128347_("y_pos", y_pos);
                    entity.getPersistentData().m_128347_("z_pos", z_pos);
                    
                    if (world instanceof ServerLevel _level) {
                        // Spawning happens only on a ServerLevel; the break steps below use the
                        // stored position either way.
                        Entity entityToSpawn = JujutsucraftModEntities.ENTITY_CRACK.get().m_262451_(_level, null, null, BlockPos.m_274561_(x_pos, y_pos, z_pos), MobSpawnType.MOB_SUMMONED, false, false);
                        if (entityToSpawn != null) {
                            // This random yaw is overwritten a few lines below by the user's yaw.
                            entityToSpawn.m_146922_(world.m_213780_().m_188501_() * 360F);
                            SetRangedAmmoProcedure.execute(entity, entityToSpawn);
                            // The command runs as the crack itself at permission level 4 to make
                            // it invulnerable and without AI; it is skipped on the client or when
                            // no server is available.
                            if (!entityToSpawn.m_9236_().m_5776_() && entityToSpawn.m_20194_() != null) {
                                entityToSpawn.m_20194_().m_129892_().m_230957_(
                                        new CommandSourceStack(CommandSource.f_80164_, entityToSpawn.m_20182_(),
                                                entityToSpawn.m_20155_(), entityToSpawn.m_9236_() instanceof ServerLevel ? (ServerLevel) entityToSpawn.m_9236_() : null, 4,
                                                entityToSpawn.m_7755_().getString(), entityToSpawn.m_5446_(), entityToSpawn.m_9236_().m_7654_(), entityToSpawn),
                                        ("data merge entity @s {Invulnerable:1b,NoAI:1b}"));
                            }
                            // Yaw, pitch, body and head rotation, and for living cracks the
                            // previous-rotation fields, are all matched to the user's facing.
                            entityToSpawn.m_146922_(entity.m_146908_());
                            entityToSpawn.m_146926_(entity.m_146909_());
                            entityToSpawn.m_5618_(entityToSpawn.m_146908_());
                            entityToSpawn.m_5616_(entityToSpawn.m_146908_());
                            
                            if (entityToSpawn instanceof LivingEntity _entity) {
                                _entity.f_20884_ = _entity.m_146908_();
                                _entity.f_20886_ = _entity.m_146908_();
                                // SIZE is twice the user's height plus width; for example, 1.8 +
                                // 0.6 gives 4.8.
                                if (_entity.m_21204_().m_22171_(JujutsucraftModAttributes.SIZE.get()))
                                    _entity.m_21051_(JujutsucraftModAttributes.SIZE.get())
                                            .m_22100_((entity.m_20206_() + entity.m_20205_()) * 2);
                            }
                            // The crack receives the user's current charge. At 2.5 or more, which
                            // the value set at the end of the dash already meets, an
                            // EntityCrackEntity switches to its attack animation.
                            entityToSpawn.getPersistentData().m_128347_("cnt6", entity.getPersistentData().m_128459_("cnt6"));
                            if (entity.getPersistentData().m_128459_("cnt6") >= 2.5
                                    && entityToSpawn instanceof EntityCrackEntity) {
                                ((EntityCrackEntity) entityToSpawn).setAnimation("attack");
                            }
                            // The crack is added to the world only after its data, size and
                            // rotation are set.
                            _level.m_7967_(entityToSpawn);
                            
                            // === SKY WARP on the user and nearby players ===
                            try {
                                // The user gets SKY_WARP for 22 ticks, and every other player
                                // within 24 blocks horizontally and 12 vertically of the crack
                                // gets it for 18. Any exception in this block is swallowed, so the
                                // spawn already made stands.
                                if (ModEffects.SKY_WARP.get() != null) {
                                    Vec3 crackPos = entityToSpawn.m_20182_();
                                    if (entity instanceof LivingEntity livEnt) {
                                        livEnt.m_7292_(new MobEffectInstance(
                                            ModEffects.SKY_WARP.get(), 
                                            22, 0, false, false));
                                    }
                                    AABB warpBox = new AABB(
                                        crackPos.f_82479_ - 24, crackPos.f_82480_ - 12, crackPos.f_82481_ - 24,
                                        crackPos.f_82479_ + 24, crackPos.f_82480_ + 12, crackPos.f_82481_ + 24);
                                    for (Player nearbyPlayer : _level.m_45976_(
                                            Player.class, warpBox)) {
                                        if (nearbyPlayer != entity) {
                                            nearbyPlayer.m_7292_(new MobEffectInstance(
                                                ModEffects.SKY_WARP.get(), 
                                                18, 0, false, false));
                                        }
                                    }
                                }
                            } catch (Exception ignored) {}
                            // === END SKY WARP ===
                        }
                    }
                }
                
                // Get spawn position
                double x_pos = entity.getPersistentData().m_128459_("x_pos");
                // These values were stored on the first break call. The blast below repeats while
                // cnt3 is at most 0.5 + cnt6*0.5: cnt6 of 3.5 gives a limit of 2.25, so cnt3 of 0,
                // 1 and 2 blast, and cnt6 of 5 allows four blasts.
                double y_pos = entity.getPersistentData().m_128459_("y_pos");
                double z_pos = entity.getPersistentData().m_128459_("z_pos");
                
                // Breaking ice chunks
                if (cnt3 <= (0.5 + entity.getPersistentData().m_128459_("cnt6") * 0.5)) {
                    // Explosion and glass break sounds
                    world.m_5594_(null, BlockPos.m_274561_(x_pos, y_pos, z_pos),
                            ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")),
                            SoundSource.NEUTRAL, (float) (Range * 1), 1);
                    // Both sounds use Range as their volume, so larger or stronger users are heard
                    // from farther away.
                    world.m_5594_(null, BlockPos.m_274561_(x_pos, y_pos, z_pos),
                            ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsucraft:glass_crash")),
                            SoundSource.NEUTRAL, (float) (Range * 1), 2);
                    
                    // Ice chunk particles
                    if (world instanceof ServerLevel _level) {
                        // Particle count and speed grow with the multiplier: 1.35 gives 67
                        // particles at speed 2.7.
                        _level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_BROKEN_GLASS.get(), x_pos, y_pos, z_pos,
                                (int)(50 * CNT6), 0.25, 0.25, 0.25, 2 * CNT6);
                    }
                    
                    // Breaking damage
                    entity.getPersistentData().m_128347_("Damage", 18 * CNT6);
                    // Damage, knockback, Range, projectile_type and ignore are written to the
                    // user's data just before RangeAttackProcedure runs at the crack position.
                    // With a multiplier of 1.35, Damage is 24.3 and Range is 6.75 times entity
                    // size.
                    entity.getPersistentData().m_128347_("knockback", 3);
                    entity.getPersistentData().m_128347_("Range", 5 * CNT6 * ReturnEntitySizeProcedure.execute(entity));
                    entity.getPersistentData().m_128347_("projectile_type", 5);
                    entity.getPersistentData().m_128379_("ignore", true);
                    RangeAttackProcedure.execute(world, x_pos, y_pos, z_pos, entity);
                    
                    // Block breaking happens at the same spot; with BOOSTED at 0 and a multiplier
                    // of 1.35, BlockDamage is 2.7 and BlockRange is 5.4 times Range.
                    entity.getPersistentData().m_128347_("BlockDamage", (2 + BOOSTED / 16) * CNT6);
                    entity.getPersistentData().m_128347_("BlockRange", 4 * Range * CNT6);
                    entity.getPersistentData().m_128379_("noParticle", true);
                    BlockDestroyAllDirectionProcedure.execute(world, x_pos, y_pos, z_pos, entity);
                }
                
                // Thunder sounds
                if (cnt1 == 20) {
                    // Thunder plays once, on the call reading cnt1 as 20, at the call's x, y, z
                    // with a volume equal to the multiplier.
                    world.m_5594_(null, BlockPos.m_274561_(x, y, z),
                            ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")),
                            SoundSource.NEUTRAL, (float) (CNT6), (float) 1.25);
                    world.m_5594_(null, BlockPos.m_274561_(x, y, z),
                            ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.impact")),
                            SoundSource.NEUTRAL, (float) (CNT6), (float) 1.25);
                }
                
                // End
                if (cnt1 > 20) {
                    // skill is set to 0 on every call that reads cnt1 above 20; cnt1, cnt3 and
                    // cnt6 are not reset here.
                    entity.getPersistentData().m_128347_("skill", 0);
                    System.out.println("[URO] Ice Speed Breaker complete!");
                }
            }
        }
    }
}
