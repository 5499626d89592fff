/*
 * Runs a two-phase gravity attack, one step per call of execute, paced by a counter in the
 * caster's persistent data: cnt1 normally, or custom_surehit_tick for a domain attack. At counter
 * 0 the mode and aim are fixed and stored, and later calls read them back, so the attack stays
 * pointed where it began. Counters 1 to 30 pull living entities toward a point in front of the
 * caster. After that, either a punch barrage runs and ends past 90, or a vortex runs that
 * implodes, detonates and ends past 120. Most damage goes through RangeAttackProcedure, whose
 * inputs are written into the caster's persistent data just before each call, and cleanupAbility
 * removes those keys afterwards.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.jujutsucraft.procedures.GrabProcedure;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsucraft.procedures.ResetCounterProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.mcreator.jujutsucraft.procedures.RotateEntityProcedure;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class GravityCrushFistProcedure {

   public GravityCrushFistProcedure() {
   }

   /**
    * Performs one step of the attack for the current counter value and does nothing for a null
    * entity. Everything that must last between calls is kept in the entity's persistent data, not
    * in locals: the mode, the locked yaw and pitch, and the counters.
    */
   public static void execute(LevelAccessor world, Entity entity) {
      if (entity != null) {
         double CNT6 = 0.0;
         double entitySize = 0.0;
         double yaw = 0.0;
         double pitch = 0.0;
         // A domain attack reads its counter and its origin from keys written elsewhere and never
         // advances cnt1 or cnt9 here. So in domain mode the pace is set entirely by whoever
         // increments custom_surehit_tick.
         boolean isDomainAttack = entity.getPersistentData().m_128471_("DomainAttack");
         double tickCounter = isDomainAttack ? entity.getPersistentData().m_128459_("custom_surehit_tick") : entity.getPersistentData().m_128459_("cnt1");
         // Counter 0 is the setup call. For a normal cast, cnt1 is then raised to 1 below, so
         // setup and initializeAbility both run on the first call. For a domain cast,
         // initializeAbility waits until the external counter reaches 1.
         if (tickCounter == 0.0) {
            // First tick: decide the mode and lock the aim direction
            boolean shiftMode;
            // In a domain attack the mode comes from the DOMAIN_EXPANSION effect: amplifier 0
            // selects the vortex, and any other amplifier or a missing effect selects the barrage.
            // Outside a domain, the caster's sneaking state at setup decides.
            if (isDomainAttack) {
               if (entity instanceof LivingEntity) {
                  LivingEntity living = (LivingEntity)entity;
                  if (living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
                     int amplifier = living.m_21124_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()).m_19564_();
                     shiftMode = amplifier == 0;
                  } else {
                     shiftMode = false;
                  }
               } else {
                  shiftMode = false;
               }
            } else {
               shiftMode = entity.m_6144_();
            }

            entity.getPersistentData().m_128379_("gravity_crush_shift", shiftMode);
            // Yaw is shifted by 90 degrees before conversion, so cos(yaw) and sin(yaw) give the
            // facing direction on x and z. For example, a rotation of 0 gives 90 degrees, so cos
            // is 0 and sin is 1, and the attack points along +z.
            yaw = Math.toRadians(entity.m_146908_() + 90.0);
            pitch = Math.toRadians((double)entity.m_146909_());
            entity.getPersistentData().m_128347_("initial_yaw", yaw);
            entity.getPersistentData().m_128347_("initial_pitch", pitch);
            // Resets the count shown to players, so a value left over from an earlier cast does
            // not carry into this one.
            entity.getPersistentData().m_128405_("attracted_entities", 0);
         } else {
            // Later calls reuse the aim stored at setup, so the attack point stays fixed even if
            // the caster turns, including turns made by RotateEntityProcedure below.
            yaw = entity.getPersistentData().m_128459_("initial_yaw");
            pitch = entity.getPersistentData().m_128459_("initial_pitch");
         }

         boolean isShiftMode = entity.getPersistentData().m_128471_("gravity_crush_shift");
         double cursedEnergy = entity.getPersistentData().m_128459_("cursed_energy");
         // Power scales damage, pull and sound volume. For example, cnt6 = 5 and cursed_energy =
         // 1000 give 1.5 + 1.0 + 4.0 = 6.5, and a caster with neither key gets 1.5.
         CNT6 = 1.5 + entity.getPersistentData().m_128459_("cnt6") * 0.2 + cursedEnergy * 0.004;
         entitySize = ReturnEntitySizeProcedure.execute(entity);
         if (!isDomainAttack) {
            // Both counters advance before currentTick is read again, so the first call sees 0
            // above but 1 from here on. cnt9 paces only the replay of the animation.
            entity.getPersistentData().m_128347_("cnt1", entity.getPersistentData().m_128459_("cnt1") + 1.0);
            entity.getPersistentData().m_128347_("cnt9", entity.getPersistentData().m_128459_("cnt9") + 1.0);
         }

         double currentTick = isDomainAttack ? entity.getPersistentData().m_128459_("custom_surehit_tick") : entity.getPersistentData().m_128459_("cnt1");
         double animationTick = entity.getPersistentData().m_128459_("cnt9");
         double x;
         double y;
         double z;
         // A domain attack is anchored at the stored domain position rather than at where the
         // caster stands now.
         if (isDomainAttack) {
            x = entity.getPersistentData().m_128459_("x_pos_doma");
            y = entity.getPersistentData().m_128459_("y_pos_doma");
            z = entity.getPersistentData().m_128459_("z_pos_doma");
         } else {
            x = entity.m_20185_();
            y = entity.m_20186_();
            z = entity.m_20189_();
         }

         // The attack centre sits (size + 1.5) blocks along the locked aim, starting from three
         // quarters of the caster's height. For example, size 1 with pitch 0 puts it 2.5 blocks
         // straight ahead. A positive pitch, looking down, lowers it, because sin(pitch) is
         // negated.
         double dis = entitySize + 1.5;
         double x_center = x + Math.cos(yaw) * Math.cos(pitch) * dis;
         double y_center = y + entity.m_20206_() * 0.75 + Math.sin(pitch) * -1.0 * dis;
         double z_center = z + Math.sin(yaw) * Math.cos(pitch) * dis;
         LivingEntity target = null;
         // A mob caster is turned toward the middle of its current target on each call. That
         // target is also handed on for the grab check in the barrage.
         if (!isDomainAttack && entity instanceof Mob) {
            Mob mob = (Mob)entity;
            target = mob.m_5448_();
            if (target != null) {
               RotateEntityProcedure.execute(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), entity);
            }
         }

         // Runs the start-up effects once, when the counter equals exactly 1.
         if (currentTick == 1.0) {
            initializeAbility(world, entity, isShiftMode, x, y, z, entitySize, CNT6, isDomainAttack);
         }

         // Ticks 1-30: pull targets in, afterwards the mode-specific attack
         if (currentTick >= 1.0 && currentTick <= 30.0) {
            executeUniversalAttraction(world, entity, currentTick, x_center, y_center, z_center, yaw, pitch, entitySize, CNT6, isShiftMode, isDomainAttack);
         }

         // The mode is read from the stored flag, so changing the sneaking state in the middle of
         // the attack has no effect.
         if (currentTick > 30.0) {
            if (isShiftMode) {
               executeEnhancedVortexCrush(world, entity, currentTick, animationTick, x, y, z, x_center, y_center, z_center, yaw, pitch, entitySize, CNT6, target, isDomainAttack);
            } else {
               executeEnhancedGravityBarrage(world, entity, currentTick, animationTick, x, y, z, x_center, y_center, z_center, yaw, pitch, entitySize, CNT6, target, isDomainAttack);
            }
         }

         // The end point depends on the mode: past 90 for the barrage and past 120 for the vortex.
         // Cleanup runs on every call for which the counter stays beyond that limit.
         if (currentTick > (double)(isShiftMode ? 120 : 90)) {
            cleanupAbility(world, entity, x, y, z, CNT6, isShiftMode, isDomainAttack);
         }
      }

   }

   /**
    * Plays the start-up feedback and sets up the caster. For a normal cast it also applies the
    * cooldown effect, for a duration taken from COOLDOWN_TICKS, plus a short 20-tick effect at
    * amplifier 9, both only on the server side.
    */
   private static void initializeAbility(LevelAccessor world, Entity entity, boolean isShiftMode, double x, double y, double z, double entitySize, double power, boolean isDomainAttack) {
      String abilityName = isShiftMode ? "\u00a75\u00a7lGRAVITY VORTEX CRUSH" : "\u00a78\u00a7lGRAVITY BARRAGE";
      String subtitle = isShiftMode ? "\u00a77Implosive Devastation" : "\u00a77Gravity-Enhanced Strikes";
      if (isDomainAttack) {
         abilityName = "\u00a7d\u00a7l[DOMAIN] " + abilityName;
      }

      if (!isDomainAttack && entity instanceof LivingEntity) {
         LivingEntity living = (LivingEntity)entity;
         if (!living.m_9236_().m_5776_()) {
            int cooldownTicks = (int)entity.getPersistentData().m_128459_("COOLDOWN_TICKS");
            living.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), cooldownTicks, 0, false, false));
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 9, false, false));
         }
      }

      if (entity instanceof LivingEntity) {
         LivingEntity living1 = (LivingEntity)entity;
         // Animation attributes are written only when the caster has them. ANIMATION_1 is set to
         // 207, and ANIMATION_2 is set to 1 for the vortex and 0 for the barrage.
         if (living1.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get())) {
            living1.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(207.0);
         }

         if (living1.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_2.get())) {
            living1.m_21051_(JujutsucraftModAttributes.ANIMATION_2.get()).m_22100_(isShiftMode ? 1.0 : 0.0);
         }
      }

      playSound(world, x, y, z, "jujutsucraft:frame_set", 2.0F * (float)entitySize, 0.5F, SoundSource.NEUTRAL);
      playSound(world, x, y, z, "block.beacon.activate", 1.5F * (float)entitySize, 0.5F, SoundSource.NEUTRAL);
      if (world instanceof ServerLevel) {
         ServerLevel serverLevel = (ServerLevel)world;

         // Draws 36 particles spaced 10 degrees apart, forming a full ring of radius 3 × size one
         // block above the origin.
         for(int i = 0; i < 36; ++i) {
            double angle = Math.toRadians((double)(i * 10));
            double radius = entitySize * 3.0;
            serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), x + Math.cos(angle) * radius, y + 1.0, z + Math.sin(angle) * radius, 2, 0.2, 0.2, 0.2, 0.02);
         }

         // Runs the crack particle command through a server command source at the origin, using
         // permission level 4 and no entity. The spread scales with size, for example 2.0 on x and
         // z when size is 1.
         serverLevel.m_7654_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, new Vec3(x, y, z), Vec2.f_82462_, serverLevel, 4, "", Component.m_237113_(""), serverLevel.m_7654_(), (Entity)null).m_81324_(), "particle minecraft:crack ~ ~0.1 ~ " + entitySize * 2.0 + " 0.1 " + entitySize * 2.0 + " 0 20 force");
      }

      // Only a player caster in a normal cast gets the action-bar messages; mobs and domain
      // attacks skip them.
      if (!isDomainAttack && entity instanceof Player) {
         Player player = (Player)entity;
         player.m_5661_(Component.m_237113_("\u00a7l>>> " + abilityName + " <<<"), true);
         player.m_5661_(Component.m_237113_("\u00a7e\u00a7oPulling targets to your fists..."), true);
         player.m_5661_(Component.m_237113_(subtitle), true);
      }

   }

   /**
    * Handles one call of the pull phase. The strength grows linearly with the counter, so the pull
    * starts weak and peaks at tick 30. It also stores how many entities were pulled and draws the
    * rings around the attack centre.
    */
   private static void executeUniversalAttraction(LevelAccessor world, Entity entity, double tick, double x_center, double y_center, double z_center, double yaw, double pitch, double entitySize, double power, boolean isShiftMode, boolean isDomainAttack) {
      // Worked example: at tick 15 with power 1.5, the strength is 15 / 30 × 2 × 1.5 = 1.5. At
      // tick 30 it reaches 2 × power.
      double attractionStrength = tick / 30.0 * 2.0 * power;
      double attractionRange = entitySize * 20.0;
      // Inside a domain, the range follows the map-wide domain radius instead of the caster's
      // size. Amplifier above 0 multiplies it by 9 and amplifier 0 by 2, and the result is then
      // scaled by 0.8. For example, radius 16 at amplifier 0 gives 16 × 2 × 0.8 = 25.6.
      if (isDomainAttack && entity instanceof LivingEntity) {
         LivingEntity living = (LivingEntity)entity;
         if (living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            double domainRadius = JujutsucraftModVariables.MapVariables.get(world).DomainExpansionRadius;
            int amplifier = living.m_21124_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()).m_19564_();
            if (amplifier > 0) {
               domainRadius *= 9.0;
            } else {
               domainRadius *= 2.0;
            }

            attractionRange = domainRadius * 0.8;
         }
      }

      if (!isDomainAttack) {
         // Halves the caster's horizontal speed on every call of this phase and leaves its
         // vertical speed untouched.
         entity.m_20256_(entity.m_20184_().m_82542_(0.5, 1.0, 0.5));
      }

      int attractedCount = attractToPosition(world, entity, x_center, y_center, z_center, attractionRange, attractionStrength);
      entity.getPersistentData().m_128405_("attracted_entities", attractedCount);
      if (world instanceof ServerLevel) {
         ServerLevel serverLevel = (ServerLevel)world;

         for(int i = 0; i < 24; ++i) {
            double angle = Math.toRadians((double)(i * 15) + tick * 3.0);
            // The outer ring's radius swings by ±20% around 2.5 × size as the counter advances,
            // and its angle turns 3 degrees per tick.
            double radius = entitySize * 2.5 * (1.0 + Math.sin(tick * 0.2) * 0.2);
            serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), x_center + Math.cos(angle) * radius, y_center + Math.sin(tick * 0.3 + (double)i) * 0.5, z_center + Math.sin(angle) * radius, 1, 0.1, 0.1, 0.1, 0.03);
         }

         for(int i = 0; i < 12; ++i) {
            double angle = Math.toRadians((double)(i * 30) + tick * 2.0);
            // The inner ring grows from nothing at tick 0 to 1.5 × size at tick 30.
            double radius = entitySize * 1.5 * (tick / 30.0);
            serverLevel.m_8767_(ParticleTypes.f_123765_, x_center + Math.cos(angle) * radius, y_center, z_center + Math.sin(angle) * radius, 1, 0.05, 0.05, 0.05, 0.02);
         }
      }

      // Plays a sound every fifth tick. Over the phase the volume rises from 1.2 to 2.0 and the
      // pitch from 0.4 to 0.6.
      if ((int)tick % 5 == 0) {
         float volume = 1.2F + (float)(tick / 30.0) * 0.8F;
         float soundPitch = 0.4F + (float)(tick / 30.0) * 0.2F;
         playSound(world, x_center, y_center, z_center, "block.beacon.ambient", volume, soundPitch, SoundSource.NEUTRAL);
      }

      if (!isDomainAttack && entity instanceof Player) {
         Player player = (Player)entity;
         // Reports the pulled count every tenth tick, and only if at least one entity was pulled.
         if ((int)tick % 10 == 0 && attractedCount > 0) {
            player.m_5661_(Component.m_237113_("\u00a7aAttracted " + attractedCount + " targets"), true);
         }
      }

   }

   /**
    * Pulls every living entity other than the caster toward (x, y + 1, z) and returns how many
    * were moved. The search box and the distance test both centre on the caster, not on the target
    * point, and entities within 1 block of the caster are skipped.
    */
   private static int attractToPosition(LevelAccessor world, Entity caster, double x, double y, double z, double range, double strength) {
      AABB attractionBox = new AABB(caster.m_20185_() - range, caster.m_20186_() - range, caster.m_20189_() - range, caster.m_20185_() + range, caster.m_20186_() + range, caster.m_20189_() + range);
      List<Entity> attractedEntities = world.m_45976_(Entity.class, attractionBox);
      int count = 0;

      for(Entity target : attractedEntities) {
         if (target != caster && target instanceof LivingEntity && (!(target instanceof Player) || target != caster)) {
            double distance = Math.sqrt(caster.m_20280_(target));
            if (distance < range && distance > 1.0) {
               ++count;
               // The pull is a unit vector toward a point one block above the centre, scaled by
               // strength × 0.12. For example, strength 1.5 gives 0.18 per call.
               Vec3 toCenter = new Vec3(x - target.m_20185_(), y + 1.0 - target.m_20186_(), z - target.m_20189_());
               toCenter = toCenter.m_82541_();
               Vec3 pullForce = toCenter.m_82490_(strength * 0.12);
               Vec3 currentVelocity = target.m_20184_();
               // The target's own velocity is damped, to 40% horizontally and 30% vertically,
               // before the pull is added. This keeps earlier motion from carrying it past the
               // centre. Setting the hurt flag afterwards marks the changed velocity for sending
               // to clients.
               target.m_20334_(currentVelocity.f_82479_ * 0.4 + pullForce.f_82479_, currentVelocity.f_82480_ * 0.3 + pullForce.f_82480_, currentVelocity.f_82481_ * 0.4 + pullForce.f_82481_);
               target.f_19864_ = true;
               LivingEntity livingTarget = (LivingEntity)target;
               livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 3, false, false));
               livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 30, 1, false, false));
               livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0, false, false));
               // Tags the entity as attracted. Barrage punches read this tag to add their bonus
               // damage, and cleanupAbility removes it.
               target.getPersistentData().m_128379_("gravity_crush_attracted", true);
               if (world instanceof ServerLevel) {
                  ServerLevel serverLevel = (ServerLevel)world;
                  serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 2, 0.1, 0.1, 0.1, 0.02);
               }
            }
         }
      }

      return count;
   }

   /**
    * Runs the barrage. Ticks 31 to 75 throw a punch every third tick. Tick 76 is the final impact,
    * and ticks 76 to 90 add shockwaves and an area hit every fifth tick.
    */
   private static void executeEnhancedGravityBarrage(LevelAccessor world, Entity entity, double tick, double animTick, double x, double y, double z, double x_center, double y_center, double z_center, double yaw, double pitch, double entitySize, double power, LivingEntity target, boolean isDomainAttack) {
      if (!isDomainAttack) {
         // Slows the caster's horizontal movement to 70% on each call, so it drifts less during
         // the barrage.
         entity.m_20256_(entity.m_20184_().m_82542_(0.7, 1.0, 0.7));
      }

      // Replays the punch animation every fourth value of cnt9, reapplying animation id 207 first.
      if (!isDomainAttack && animTick % 4.0 == 1.0) {
         if (entity instanceof LivingEntity) {
            LivingEntity living = (LivingEntity)entity;
            if (living.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get())) {
               living.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(207.0);
            }
         }

         PlayAnimationProcedure.execute(world, entity);
      }

      if (tick > 30.0 && tick <= 75.0) {
         // Progress runs from 0 at tick 31 to 1 at tick 75, and it widens the gravity field from 3
         // × size to 5 × size.
         double punchProgress = (tick - 31.0) / 44.0;
         int punchNumber = (int)((tick - 31.0) / 3.0);
         // One punch every third tick
         if ((tick - 31.0) % 3.0 == 0.0) {
            executeEnhancedGravityPunch(world, entity, tick, punchNumber, x, y, z, x_center, y_center, z_center, yaw, pitch, entitySize, power, target);
         }

         if (world instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel)world;
            createGravityField(serverLevel, x_center, y_center, z_center, entitySize * (3.0 + punchProgress * 2.0), tick);
         }

         // For a player caster, 1 is taken from PlayerCursePowerChange on ticks 40, 50, 60 and 70,
         // and the change is then synced to the player.
         if (!isDomainAttack && entity instanceof Player && tick % 10.0 == 0.0) {
            entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, (Direction)null).ifPresent((capability) -> {
               capability.PlayerCursePowerChange -= 1.0;
               capability.syncPlayerVariables(entity);
            });
         }
      }

      if (tick > 75.0 && tick <= 90.0) {
         // The final impact fires once, on tick 76, because that is the only integer counter value
         // equal to 76.
         if ((int)tick == 76) {
            finalBarrageImpact(world, entity, x_center, y_center, z_center, entitySize, power);
         }

         if (world instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel)world;
            if ((int)tick % 2 == 0) {
               // The shockwave radius grows from 0 at tick 76 to 5 × size at tick 90, drawn on
               // even ticks only.
               double radius = entitySize * 5.0 * ((tick - 76.0) / 14.0);
               createShockwave(serverLevel, x_center, y_center, z_center, radius, tick);
            }
         }

         // Hits everything within 10 × size of the centre on ticks 80, 85 and 90, for 25 × power.
         // The effect value is reset to -1 straight after, so later calls do not reuse 17.
         if ((int)tick % 5 == 0) {
            entity.getPersistentData().m_128347_("Damage", 25.0 * power);
            entity.getPersistentData().m_128347_("Range", entitySize * 10.0);
            entity.getPersistentData().m_128347_("effect", 17.0);
            RangeAttackProcedure.execute(world, x_center, y_center, z_center, entity);
            entity.getPersistentData().m_128347_("effect", -1.0);
         }
      }

   }

   /**
    * Lands one punch slightly off the attack centre, swinging sideways with the counter. It
    * damages through RangeAttackProcedure, weakens nearby entities and adds bonus damage to those
    * tagged by the pull phase. Every fourth punch may also grab the target.
    */
   private static void executeEnhancedGravityPunch(LevelAccessor world, Entity entity, double tick, int punchNumber, double x, double y, double z, double x_center, double y_center, double z_center, double yaw, double pitch, double entitySize, double power, LivingEntity target) {
      // The sideways swing is at most ±0.3 radians, and the punch point lies a further 2 × size
      // out along the swung aim.
      double variation = Math.sin(tick * 0.5) * 0.3;
      double punchX = x_center + Math.cos(yaw + variation) * Math.cos(pitch) * entitySize * 2.0;
      double punchY = y_center + Math.sin(pitch) * -1.0 * entitySize * 2.0;
      double punchZ = z_center + Math.sin(yaw + variation) * Math.cos(pitch) * entitySize * 2.0;
      float volume = 1.2F + (float)punchNumber * 0.03F;
      float soundPitch = 0.7F + (float)punchNumber * 0.02F;
      playSound(world, punchX, punchY, punchZ, "entity.player.attack.crit", volume * (float)power, soundPitch, SoundSource.NEUTRAL);
      playSound(world, punchX, punchY, punchZ, "entity.player.attack.knockback", volume * 0.7F * (float)power, soundPitch * 0.9F, SoundSource.NEUTRAL);
      if (world instanceof ServerLevel) {
         ServerLevel serverLevel = (ServerLevel)world;
         serverLevel.m_8767_(ParticleTypes.f_123797_, punchX, punchY, punchZ, 15, 0.3, 0.3, 0.3, 0.2);
         serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), punchX, punchY, punchZ, 8, 0.4, 0.4, 0.4, 0.05);

         for(int i = 0; i < 12; ++i) {
            double angle = Math.toRadians((double)(i * 30));
            double radius = entitySize * 1.5;
            serverLevel.m_8767_(ParticleTypes.f_123762_, punchX + Math.cos(angle) * radius, punchY, punchZ + Math.sin(angle) * radius, 1, 0.1, 0.1, 0.1, 0.02);
         }
      }

      // Damage grows with the punch number. For example, punch 14 at power 1.5 deals (12 + 9.8) ×
      // 1.5 = 32.7. Knockback is stored as a negative value scaled by power.
      double damage = (12.0 + (double)punchNumber * 0.7) * power;
      double range = entitySize * 5.0;
      entity.getPersistentData().m_128347_("Damage", damage);
      entity.getPersistentData().m_128347_("Range", range);
      entity.getPersistentData().m_128347_("knockback", -2.2 * power);
      entity.getPersistentData().m_128347_("effect", 1.0);
      RangeAttackProcedure.execute(world, punchX, punchY, punchZ, entity);
      // Effects reach a cube with half-size 3 × size around the punch point, which is a wider area
      // than the 5 × size range given to RangeAttackProcedure only in shape, since the test here
      // is a box, not a distance.
      AABB punchBox = new AABB(punchX - entitySize * 3.0, punchY - entitySize * 3.0, punchZ - entitySize * 3.0, punchX + entitySize * 3.0, punchY + entitySize * 3.0, punchZ + entitySize * 3.0);

      for(Entity entityInBox : world.m_45976_(Entity.class, punchBox)) {
         if (entityInBox != entity && entityInBox instanceof LivingEntity) {
            LivingEntity living = (LivingEntity)entityInBox;
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 2, false, false));
            living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 1, false, false));
            // Targets caught by the attraction phase take extra damage
            if (entityInBox.getPersistentData().m_128471_("gravity_crush_attracted")) {
               DamageSource damageSource = entityInBox.m_269291_().m_269425_();
               entityInBox.m_6469_(damageSource, (float)(damage * 0.3));
            }
         }
      }

      entity.getPersistentData().m_128347_("effect", -1.0);
      // Grabs happen only on punches 0, 4, 8 and 12, and only for a mob caster whose target is
      // within 4 × size. The effect value is set to 1 for the grab and reset afterwards.
      if (target != null && punchNumber % 4 == 0) {
         double distance = Math.sqrt(entity.m_20280_(target));
         if (distance < entitySize * 4.0) {
            entity.getPersistentData().m_128347_("effect", 1.0);
            GrabProcedure.execute(world, entity);
            entity.getPersistentData().m_128347_("effect", -1.0);
         }
      }
   }

   /**
    * Runs the vortex at a point 4 × size ahead of the origin. Ticks 31 to 70 grow it, pull and
    * crush; tick 71 implodes it; even ticks up to 88 add small impacts; tick 91 detonates it; and
    * ticks 104, 112 and 120 deal area and block damage.
    */
   private static void executeEnhancedVortexCrush(LevelAccessor world, Entity entity, double tick, double animTick, double x, double y, double z, double x_center, double y_center, double z_center, double yaw, double pitch, double entitySize, double power, LivingEntity target, boolean isDomainAttack) {
      if (!isDomainAttack) {
         // Holds a normal caster in place: horizontal speed is zeroed and only downward vertical
         // speed is kept, so the caster can still fall but cannot rise. A 20-tick effect at
         // amplifier 9 is reapplied on every call.
         entity.m_20256_(new Vec3(0.0, Math.min(entity.m_20184_().f_82480_, 0.0), 0.0));
         if (entity instanceof LivingEntity) {
            LivingEntity living = (LivingEntity)entity;
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 9, false, false));
         }
      }

      if (!isDomainAttack && animTick % 6.0 == 1.0) {
         if (entity instanceof LivingEntity) {
            LivingEntity living = (LivingEntity)entity;
            if (living.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get())) {
               living.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(207.0);
            }
         }

         PlayAnimationProcedure.execute(world, entity);
      }

      // The vortex sits at half the caster's height, and its horizontal offset shrinks by
      // cos(pitch). For example, looking straight down leaves it directly over the origin.
      double vortexX = x + Math.cos(yaw) * Math.cos(pitch) * (entitySize * 4.0);
      double vortexY = y + entity.m_20206_() * 0.5;
      double vortexZ = z + Math.sin(yaw) * Math.cos(pitch) * (entitySize * 4.0);
      if (tick >= 31.0 && tick <= 70.0) {
         // Progress runs from 0 at tick 31 to 1 at tick 70, and the radius grows from 2 × size to
         // 8 × size.
         double vortexProgress = (tick - 31.0) / 39.0;
         double currentRadius = entitySize * (2.0 + vortexProgress * 6.0);
         createVortex(world, vortexX, vortexY, vortexZ, currentRadius, tick, power);
         if ((int)tick % 3 == 0) {
            pullEntitiesToVortex(world, entity, vortexX, vortexY, vortexZ, currentRadius, power);
         }

         if ((int)tick % 4 == 0) {
            crushTrappedEntities(world, entity, vortexX, vortexY, vortexZ, entitySize * 5.0, vortexProgress, power);
         }

         if ((int)tick % 10 == 0) {
            playSound(world, vortexX, vortexY, vortexZ, "entity.warden.heartbeat", 1.5F + (float)vortexProgress, 0.3F + (float)(vortexProgress * 0.20000000298023224), SoundSource.NEUTRAL);
         }

         if (world instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel)world;
            // The particle count is (int)(5 × progress × power), so it is 0 at tick 31 and rises
            // as the vortex grows, for example to 7 at full progress with power 1.5.
            serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), vortexX, vortexY, vortexZ, (int)(5.0 * vortexProgress * power), currentRadius * 0.5, currentRadius * 0.5, currentRadius * 0.5, 0.05 * vortexProgress);
         }
      }

      if (tick > 70.0 && tick <= 100.0) {
         double collapseProgress = (tick - 71.0) / 29.0;
         if ((int)tick == 71) {
            vortexImplosion(world, vortexX, vortexY, vortexZ, entitySize, power);
         }

         // Small impacts run on even ticks from 72 to 88, which is 9 calls of three strikes each.
         if ((int)tick % 2 == 0 && tick < 90.0) {
            executeMicroImpacts(world, entity, vortexX, vortexY, vortexZ, entitySize * 2.5, tick, power);
         }

         if ((int)tick == 91) {
            finalVortexDetonation(world, entity, vortexX, vortexY, vortexZ, entitySize, power);
         }

         if (world instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel)world;
            // Destruction waves are drawn on ticks 93, 96 and 99, with radius 8 × size × (tick −
            // 91) / 9. For example, size 1 at tick 99 gives a radius of about 7.1.
            if ((int)tick % 3 == 0 && tick > 90.0) {
               double waveRadius = entitySize * 8.0 * ((tick - 91.0) / 9.0);
               createDestructionWave(serverLevel, vortexX, vortexY, vortexZ, waveRadius, tick);
            }
         }
      }

      // Fires on ticks 104, 112 and 120 only. Each time it deals 45 × power within 15 × size, then
      // breaks blocks within 12 × size, with block damage 10 × power.
      if (tick > 100.0 && tick <= 120.0 && (int)tick % 8 == 0) {
         entity.getPersistentData().m_128347_("Damage", 45.0 * power);
         entity.getPersistentData().m_128347_("Range", entitySize * 15.0);
         entity.getPersistentData().m_128347_("knockback", 3.0);
         entity.getPersistentData().m_128347_("y_knockback", 2.0);
         entity.getPersistentData().m_128347_("effect", 17.0);
         RangeAttackProcedure.execute(world, vortexX, vortexY, vortexZ, entity);
         entity.getPersistentData().m_128347_("effect", -1.0);
         entity.getPersistentData().m_128347_("BlockDamage", 10.0 * power);
         entity.getPersistentData().m_128347_("BlockRange", entitySize * 12.0);
         BlockDestroyAllDirectionProcedure.execute(world, vortexX, vortexY, vortexZ, entity);
      }

   }

   /**
    * Draws 24 particles, 15 degrees apart, on a ring that turns 3 degrees per tick and rises and
    * falls by up to 0.5. Every third point gets a second particle 0.2 higher.
    */
   private static void createGravityField(ServerLevel serverLevel, double x, double y, double z, double radius, double tick) {
      for(int i = 0; i < 24; ++i) {
         double angle = Math.toRadians((double)(i * 15) + tick * 3.0);
         double particleX = x + Math.cos(angle) * radius;
         double particleZ = z + Math.sin(angle) * radius;
         double particleY = y + Math.sin(tick * 0.2 + (double)i) * 0.5;
         serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), particleX, particleY, particleZ, 1, 0.1, 0.1, 0.1, 0.01);
         if (i % 3 == 0) {
            serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), particleX, particleY + 0.2, particleZ, 1, 0.05, 0.05, 0.05, 0.005);
         }
      }

   }

   /**
    * Tears up terrain debris around the centre, over a radius of 5 + 3 × size, then plays three
    * sounds with volumes scaled by power and bursts particles outward.
    */
   private static void finalBarrageImpact(LevelAccessor world, Entity entity, double x, double y, double z, double entitySize, double power) {
      if (world instanceof ServerLevel) {
         ServerLevel serverLevel = (ServerLevel)world;
         GravityTerrainTearHelper.tearTerrainDebris(serverLevel, new Vec3(x, y, z), 5.0 + entitySize * 3.0, 10, 100);
      }

      playSound(world, x, y, z, "entity.generic.explode", 3.0F * (float)power, 0.4F, SoundSource.NEUTRAL);
      playSound(world, x, y, z, "entity.warden.sonic_boom", 2.0F * (float)power, 0.6F, SoundSource.NEUTRAL);
      playSound(world, x, y, z, "block.anvil.destroy", 2.0F * (float)power, 0.5F, SoundSource.NEUTRAL);
      if (world instanceof ServerLevel) {
         ServerLevel serverLevel1 = (ServerLevel)world;
         serverLevel1.m_8767_(ParticleTypes.f_123812_, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);

         // Each of the 80 particles gets a random direction on a sphere and a speed from 0.8 to
         // 2.0. Its vertical part is scaled to 70% so the burst spreads flatter. A count of 0
         // makes the offset values act as the motion.
         for(int i = 0; i < 80; ++i) {
            double angle1 = Math.random() * 3.141592653589793 * 2.0;
            double angle2 = Math.random() * 3.141592653589793;
            double speed = 0.8 + Math.random() * 1.2;
            serverLevel1.m_8767_(ParticleTypes.f_123765_, x, y, z, 0, Math.sin(angle2) * Math.cos(angle1) * speed, Math.cos(angle2) * speed * 0.7, Math.sin(angle2) * Math.sin(angle1) * speed, 0.4);
         }

         serverLevel1.m_7654_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, new Vec3(x, y, z), Vec2.f_82462_, serverLevel1, 4, "", Component.m_237113_(""), serverLevel1.m_7654_(), (Entity)null).m_81324_(), "particle minecraft:crack ~ ~0.1 ~ " + entitySize * 4.0 + " 0.2 " + entitySize * 4.0 + " 0 50 force");
      }

   }

   /**
    * Draws three rings at 0.3, 0.65 and 1.0 times the radius, each 0.2 higher than the last. Every
    * fourth of the 24 points also gets a gravity particle, set slightly inward at 90% of the
    * radius.
    */
   private static void createShockwave(ServerLevel serverLevel, double x, double y, double z, double radius, double tick) {
      int ringCount = 3;

      for(int ring = 0; ring < ringCount; ++ring) {
         double ringRadius = radius * (0.3 + (double)ring * 0.35);
         double ringHeight = y + 0.1 + ring * 0.2;

         for(int i = 0; i < 24; ++i) {
            double angle = Math.toRadians((double)(i * 15) + tick * 2.0);
            serverLevel.m_8767_(ParticleTypes.f_123762_, x + Math.cos(angle) * ringRadius, ringHeight, z + Math.sin(angle) * ringRadius, 1, 0.15, 0.2, 0.15, 0.03);
            if (i % 4 == 0) {
               serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), x + Math.cos(angle) * ringRadius * 0.9, ringHeight + 0.1, z + Math.sin(angle) * ringRadius * 0.9, 1, 0.08, 0.1, 0.08, 0.02);
            }
         }
      }

   }

   /**
    * Draws three spiral arms 120 degrees apart, with radii of 0.5, 0.75 and 1.0 times the radius.
    * The arms rise from 0 to 3 blocks and then reset every 20 ticks. Eight tendrils sit at 1.2 ×
    * radius, and a sound plays every 15 ticks.
    */
   private static void createVortex(LevelAccessor world, double x, double y, double z, double radius, double tick, double power) {
      if (world instanceof ServerLevel) {
         ServerLevel serverLevel = (ServerLevel)world;
         int spiralCount = 3;

         for(int spiral = 0; spiral < spiralCount; ++spiral) {
            for(int i = 0; i < 12; ++i) {
               double angle = Math.toRadians((double)(i * 30) + tick * 4.0 + (double)(spiral * 120));
               double height = tick % 20.0 / 20.0 * 3.0;
               double spiralRadius = radius * (0.5 + (double)spiral * 0.25);
               double particleX = x + Math.cos(angle) * spiralRadius;
               double particleZ = z + Math.sin(angle) * spiralRadius;
               double particleY = y + height;
               serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), particleX, particleY, particleZ, 2, 0.08, 0.08, 0.08, 0.02);
               if (i % 3 == 0) {
                  serverLevel.m_8767_(ParticleTypes.f_123765_, particleX, particleY - 0.3, particleZ, 1, 0.05, 0.05, 0.05, 0.01);
               }
            }
         }

         serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), x, y, z, (int)(10.0 * power), 0.5, 0.5, 0.5, 0.1);

         for(int i = 0; i < 8; ++i) {
            double angle = Math.toRadians((double)(i * 45));
            double tendrilLength = radius * 1.2;
            double tendrilX = x + Math.cos(angle) * tendrilLength;
            double tendrilZ = z + Math.sin(angle) * tendrilLength;
            serverLevel.m_8767_(ParticleTypes.f_175830_, tendrilX, y, tendrilZ, 3, 0.2, 0.2, 0.2, 0.03);
         }
      }

      if ((int)tick % 15 == 0) {
         playSound(world, x, y, z, "block.portal.ambient", 1.5F * (float)power, 0.3F + (float)Math.sin(tick * 0.1) * 0.1F, SoundSource.NEUTRAL);
      }

   }

   /**
    * Pulls living entities toward one block above the vortex. The search covers a cube twice the
    * radius, and entities within 0.5 of the centre are left alone. The strength falls linearly
    * from 1.2 × power at the centre to 0 at twice the radius.
    */
   private static void pullEntitiesToVortex(LevelAccessor world, Entity caster, double x, double y, double z, double radius, double power) {
      AABB pullBox = new AABB(x - radius * 2.0, y - radius * 2.0, z - radius * 2.0, x + radius * 2.0, y + radius * 2.0, z + radius * 2.0);
      List<Entity> pulledEntities = new ArrayList<>();

      for(Entity entityInBox : world.m_45976_(Entity.class, pullBox)) {
         if (entityInBox != caster && entityInBox instanceof LivingEntity) {
            LivingEntity living = (LivingEntity)entityInBox;
            double distance = Math.sqrt(entityInBox.m_20275_(x, y, z));
            if (distance < radius * 2.0 && distance > 0.5) {
               // Pull gets stronger closer to the center
               double pullStrength = (1.0 - distance / (radius * 2.0)) * 1.2 * power;
               Vec3 toCenter = new Vec3(x - entityInBox.m_20185_(), y + 1.0 - entityInBox.m_20186_(), z - entityInBox.m_20189_());
               toCenter = toCenter.m_82541_();
               Vec3 pullForce = toCenter.m_82490_(pullStrength * 0.1);
               Vec3 currentVelocity = entityInBox.m_20184_();
               // Velocity is damped less here than in the first pull phase, to 80% horizontally
               // and 70% vertically, so entities keep more of their own motion while circling in.
               entityInBox.m_20334_(currentVelocity.f_82479_ * 0.8 + pullForce.f_82479_, currentVelocity.f_82480_ * 0.7 + pullForce.f_82480_, currentVelocity.f_82481_ * 0.8 + pullForce.f_82481_);
               entityInBox.f_19864_ = true;
               pulledEntities.add(entityInBox);
               living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 2, false, false));
               living.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0, false, false));
            }
         }
      }

      if (world instanceof ServerLevel) {
         ServerLevel serverLevel = (ServerLevel)world;
         if (!pulledEntities.isEmpty()) {
            for(Entity pulled : pulledEntities) {
               serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), pulled.m_20185_(), pulled.m_20186_() + pulled.m_20206_() * 0.5, pulled.m_20189_(), 2, 0.15, 0.15, 0.15, 0.02);
            }
         }
      }

   }

   /**
    * Damages living entities near the vortex by crushFactor = (1 − d/r) × (1 + progress). Entities
    * in the corners of the box are beyond r, which makes the factor negative, and they fail the
    * 0.1 test.
    */
   private static void crushTrappedEntities(LevelAccessor world, Entity caster, double x, double y, double z, double radius, double progress, double power) {
      AABB crushBox = new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);

      for(Entity entityInBox : world.m_45976_(Entity.class, crushBox)) {
         if (entityInBox != caster && entityInBox instanceof LivingEntity) {
            LivingEntity living = (LivingEntity)entityInBox;
            double distance = Math.sqrt(entityInBox.m_20275_(x, y, z));
            // Worked example: distance 1, radius 5 and progress 0.5 give 0.8 × 1.5 = 1.2. That
            // deals 12 × 1.2 × power damage and sets the effect amplifier to (int)3.6 = 3, which
            // is then capped at 4, 3 and 2 for the three effects.
            double crushFactor = (1.0 - distance / radius) * (1.0 + progress);
            if (crushFactor > 0.1) {
               DamageSource damageSource = entityInBox.m_269291_().m_269425_();
               entityInBox.m_6469_(damageSource, (float)(12.0 * crushFactor * power));
               int amplifier = (int)(3.0 * crushFactor);
               living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, Math.min(4, amplifier), false, false));
               living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, Math.min(3, amplifier), false, false));
               living.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 60, Math.min(2, amplifier), false, false));
               if (world instanceof ServerLevel) {
                  ServerLevel serverLevel = (ServerLevel)world;
                  serverLevel.m_8767_(ParticleTypes.f_123798_, entityInBox.m_20185_(), entityInBox.m_20186_() + entityInBox.m_20206_() * 0.5, entityInBox.m_20189_(), (int)(3.0 * crushFactor), 0.2, 0.2, 0.2, 0.05);
               }
            }
         }
      }
   }

   /**
    * Pulls terrain into orbit around the vortex point, plays two sounds with volumes scaled by
    * power, and sends 100 particles inward from a sphere of radius 6 × size.
    */
   private static void vortexImplosion(LevelAccessor world, double x, double y, double z, double entitySize, double power) {
      if (world instanceof ServerLevel) {
         ServerLevel serverLevel = (ServerLevel)world;
         GravityTerrainTearHelper.tearTerrainIntoOrbit(serverLevel, new Vec3(x, y, z), 5.0 + entitySize * 3.0, new Vec3(x, y, z), 20, 30);
      }

      playSound(world, x, y, z, "entity.generic.explode", 2.5F * (float)power, 0.2F, SoundSource.NEUTRAL);
      playSound(world, x, y, z, "block.anvil.land", 2.0F * (float)power, 0.4F, SoundSource.NEUTRAL);
      if (world instanceof ServerLevel) {
         ServerLevel serverLevel1 = (ServerLevel)world;

         // Particles start on a sphere and move inward
         for(int i = 0; i < 100; ++i) {
            double angle1 = Math.random() * 3.141592653589793 * 2.0;
            double angle2 = Math.random() * 3.141592653589793;
            double startRadius = entitySize * 6.0;
            double startX = x + Math.sin(angle2) * Math.cos(angle1) * startRadius;
            double startY = y + Math.cos(angle2) * startRadius;
            double startZ = z + Math.sin(angle2) * Math.sin(angle1) * startRadius;
            // Each particle's motion is one tenth of the vector back to the centre, which makes
            // the burst converge instead of spread.
            serverLevel1.m_8767_(ParticleTypes.f_123765_, startX, startY, startZ, 0, (x - startX) * 0.1, (y - startY) * 0.1, (z - startZ) * 0.1, 0.3);
         }

         serverLevel1.m_8767_(ParticleTypes.f_123747_, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
         serverLevel1.m_7654_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, new Vec3(x, y, z), Vec2.f_82462_, serverLevel1, 4, "", Component.m_237113_(""), serverLevel1.m_7654_(), (Entity)null).m_81324_(), "particle minecraft:crack ~ ~0.1 ~ " + entitySize * 3.0 + " 0.1 " + entitySize * 3.0 + " 0 30 force");
      }

   }

   /**
    * Places three strikes at random points within the radius around the vortex, with heights
    * randomised by ±radius/4. Each strike is a 1.5-block range attack for 6 × power, and all of it
    * happens only on a server level.
    */
   private static void executeMicroImpacts(LevelAccessor world, Entity caster, double x, double y, double z, double radius, double tick, double power) {
      if (world instanceof ServerLevel) {
         ServerLevel serverLevel = (ServerLevel)world;

         for(int i = 0; i < 3; ++i) {
            double angle = Math.random() * 3.141592653589793 * 2.0;
            double impactRadius = Math.random() * radius;
            double impactX = x + Math.cos(angle) * impactRadius;
            double impactZ = z + Math.sin(angle) * impactRadius;
            double impactY = y + (Math.random() - 0.5) * radius * 0.5;
            serverLevel.m_8767_(ParticleTypes.f_123797_, impactX, impactY, impactZ, 5, 0.2, 0.2, 0.2, 0.1);

            for(int j = 0; j < 8; ++j) {
               double waveAngle = Math.toRadians((double)(j * 45));
               serverLevel.m_8767_(ParticleTypes.f_123762_, impactX + Math.cos(waveAngle) * 0.5, impactY, impactZ + Math.sin(waveAngle) * 0.5, 1, 0.1, 0.1, 0.1, 0.02);
            }

            caster.getPersistentData().m_128347_("Damage", 6.0 * power);
            caster.getPersistentData().m_128347_("Range", 1.5);
            RangeAttackProcedure.execute(world, impactX, impactY, impactZ, caster);
         }
      }

   }

   /**
    * Plays three sounds with volumes scaled by power, sends 200 fast gravity particles outward
    * with a slower extra one on every fourth, and draws seven flat rings of 16 points at 1 to 7
    * times size.
    */
   private static void finalVortexDetonation(LevelAccessor world, Entity entity, double x, double y, double z, double entitySize, double power) {
      playSound(world, x, y, z, "entity.generic.explode", 4.0F * (float)power, 0.1F, SoundSource.NEUTRAL);
      playSound(world, x, y, z, "entity.warden.sonic_boom", 3.0F * (float)power, 0.5F, SoundSource.NEUTRAL);
      playSound(world, x, y, z, "block.anvil.destroy", 2.5F * (float)power, 0.3F, SoundSource.NEUTRAL);
      if (world instanceof ServerLevel) {
         ServerLevel serverLevel = (ServerLevel)world;

         for(int i = 0; i < 200; ++i) {
            double angle1 = Math.random() * 3.141592653589793 * 2.0;
            double angle2 = Math.random() * 3.141592653589793;
            double speed = 1.5 + Math.random() * 2.5;
            serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), x, y, z, 0, Math.sin(angle2) * Math.cos(angle1) * speed, Math.cos(angle2) * speed, Math.sin(angle2) * Math.sin(angle1) * speed, 0.6);
            if (i % 4 == 0) {
               serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_GRAVITY.get(), x, y, z, 0, Math.sin(angle2) * Math.cos(angle1) * speed * 0.7, Math.cos(angle2) * speed * 0.7, Math.sin(angle2) * Math.sin(angle1) * speed * 0.7, 0.4);
            }
         }

         for(int ring = 1; ring <= 7; ++ring) {
            int radius = ring;

            for(int i = 0; i < 16; ++i) {
               double angle = (double)i * 0.39269908169872414;
               serverLevel.m_8767_(ParticleTypes.f_123813_, x + Math.cos(angle) * (double)radius * entitySize, y, z + Math.sin(angle) * (double)radius * entitySize, 1, 0.0, 0.0, 0.0, 0.0);
            }
         }
      }

   }

   /**
    * Draws 24 points, 15 degrees apart, on a ring that turns 2 degrees per tick. Each point gets
    * three particle types stacked around a height that wobbles by up to 0.3.
    */
   private static void createDestructionWave(ServerLevel serverLevel, double x, double y, double z, double radius, double tick) {
      int pointCount = 24;

      for(int i = 0; i < pointCount; ++i) {
         double angle = Math.toRadians((double)(i * 15) + tick * 2.0);
         double waveX = x + Math.cos(angle) * radius;
         double waveZ = z + Math.sin(angle) * radius;
         double waveY = y + Math.sin(tick * 0.3 + (double)i) * 0.3;
         serverLevel.m_8767_(ParticleTypes.f_123813_, waveX, waveY, waveZ, 1, 0.2, 0.2, 0.2, 0.0);
         serverLevel.m_8767_(ParticleTypes.f_123762_, waveX, waveY + 0.1, waveZ, 3, 0.3, 0.3, 0.3, 0.05);
         serverLevel.m_8767_(ParticleTypes.f_123797_, waveX, waveY - 0.2, waveZ, 2, 0.15, 0.15, 0.15, 0.03);
      }

   }

   /**
    * Ends the attack. It removes the attraction tag from entities within 24 blocks of the origin
    * and deletes the ability's keys from the caster. It also zeroes the animation attributes and,
    * for a normal cast, resets the counters and the skill value and removes the effect applied at
    * the start.
    */
   private static void cleanupAbility(LevelAccessor world, Entity entity, double x, double y, double z, double power, boolean isShiftMode, boolean isDomainAttack) {
      if (world instanceof ServerLevel) {
         ServerLevel serverLevel = (ServerLevel)world;
         serverLevel.m_8767_(ParticleTypes.f_123813_, x, y + 1.0, z, 3, 1.0, 0.5, 1.0, 0.0);
      }

      playSound(world, x, y, z, "block.beacon.deactivate", 1.2F, 0.4F, SoundSource.NEUTRAL);
      AABB clearBox = new AABB(x - 24.0, y - 24.0, z - 24.0, x + 24.0, y + 24.0, z + 24.0);

      for(Entity entityInBox : world.m_45976_(Entity.class, clearBox)) {
         // Only the tag is removed, so entities outside the 24-block box keep it and would still
         // take the punch bonus in a later barrage.
         if (entityInBox.getPersistentData().m_128441_("gravity_crush_attracted")) {
            entityInBox.getPersistentData().m_128473_("gravity_crush_attracted");
         }
      }

      // A domain attack skips the counter reset, so its counter and skill state stay in the hands
      // of whoever drives it.
      if (!isDomainAttack) {
         ResetCounterProcedure.execute(entity);
         entity.getPersistentData().m_128347_("skill", 0.0);
      }

      entity.getPersistentData().m_128473_("gravity_crush_shift");
      entity.getPersistentData().m_128473_("initial_yaw");
      entity.getPersistentData().m_128473_("initial_pitch");
      entity.getPersistentData().m_128473_("attracted_entities");
      entity.getPersistentData().m_128473_("knockback");
      entity.getPersistentData().m_128473_("y_knockback");
      entity.getPersistentData().m_128473_("effect");
      entity.getPersistentData().m_128473_("Damage");
      entity.getPersistentData().m_128473_("Range");
      entity.getPersistentData().m_128473_("BlockDamage");
      entity.getPersistentData().m_128473_("BlockRange");
      if (entity instanceof LivingEntity) {
         LivingEntity living = (LivingEntity)entity;
         if (living.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_1.get())) {
            living.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(0.0);
         }

         if (living.m_21204_().m_22171_(JujutsucraftModAttributes.ANIMATION_2.get())) {
            living.m_21051_(JujutsucraftModAttributes.ANIMATION_2.get()).m_22100_(0.0);
         }
      }

      if (!isDomainAttack && entity instanceof LivingEntity) {
         LivingEntity living1 = (LivingEntity)entity;
         living1.m_21195_(MobEffects.f_19597_);
      }
   }

   /**
    * Looks up the sound by its resource id and does nothing when it is not registered. On the
    * server it plays for everyone nearby, with no player excluded; on the client it plays only
    * locally.
    */
   private static void playSound(LevelAccessor world, double x, double y, double z, String soundName, float volume, float pitch, SoundSource source) {
      if (world instanceof Level) {
         Level level = (Level)world;
         SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(soundName));
         if (sound != null) {
            if (!level.m_5776_()) {
               level.m_5594_((Player)null, BlockPos.m_274561_(x, y, z), sound, source, volume, pitch);
            } else {
               level.m_7785_(x, y, z, sound, source, volume, pitch, false);
            }
         }

      }
   }
}
