/*
 * Runs a multi-stage dash attack as a per-entity state machine kept entirely in the entity's
 * persistent NBT. execute arms it by recording the start position and zeroing counters, then each
 * tick call dispatches on cnt3 (0 charge, 1 dash, 2 return, 3 flex) while cnt1 counts ticks within
 * the current stage. Charging swaps the main hand for a knife and saves the old stack. The dash
 * pushes the entity along its facing, leaves afterimages and tests a box ahead for hits; a hit, or
 * running out of dash ticks, teleports it back to the recorded start. A pose stage then restores
 * the item and endSkill clears the state, while pierced targets carry a countdown that
 * tickBleedEffect consumes separately.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsucraft.procedures.RotateEntityProcedure;
import net.mcreator.jujutsucraft.procedures.StepBlockProcedure;
import net.mcreator.jujutsufaith.init.ModEntities;
import net.mcreator.jujutsufaith.obs.entity.NaoyaAfterimageEntity;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class NaoyaTimeDilationFistProcedure {
   /**
    * Must run before tick does anything, because frame_pierce_active is the only gate tick checks
    * and start_x/y/z are what returnPhase teleports back to; the x, y and z arguments are not
    * used, the entity's current position is recorded instead.
    */
   public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
      if (entity == null) return;
      // Init basic state for pierce start
      entity.getPersistentData().m_128347_("start_x", entity.m_20185_());
      entity.getPersistentData().m_128347_("start_y", entity.m_20186_());
      entity.getPersistentData().m_128347_("start_z", entity.m_20189_());
      entity.getPersistentData().m_128347_("cnt1", 0); // general phase timer
      entity.getPersistentData().m_128347_("cnt2", 0);
      entity.getPersistentData().m_128347_("cnt3", 0);
      entity.getPersistentData().m_128347_("frame_pierce_active", 1);
      entity.getPersistentData().m_128379_("has_hit", false);
      entity.getPersistentData().m_128379_("returning", false);
      entity.getPersistentData().m_128359_("hit_entities_uuid", "");
   }
   
   public static void tick(LevelAccessor world, Entity entity) {
      if (entity == null) return;
      // Stops here once endSkill has set the flag back to 0.
      if (entity.getPersistentData().m_128459_("frame_pierce_active") == 0) return;
      
      double cnt1 = entity.getPersistentData().m_128459_("cnt1");
      double cnt3 = entity.getPersistentData().m_128459_("cnt3");
      // cnt1 is stored incremented before any stage helper runs, so helpers read 1 on a stage's
      // first tick while the local copy here keeps the old value. Trace from execute: chargePhase
      // reads 1, 2, 3, 4 on ticks one to four, and on tick four the local value is 3, so startDash
      // fires and dashing begins the next tick.
      entity.getPersistentData().m_128347_("cnt1", cnt1 + 1);
      
      if (cnt3 == 0) { // Charge
         chargePhase(world, entity);
         if (cnt1 >= 3) {
            startDash(world, entity);
         } else if (cnt1 >= 60) {
            endSkill(entity);
         }
      } else if (cnt3 == 1) { // Dash
         dashPhase(world, entity);
      } else if (cnt3 == 2) { // Return
         returnPhase(world, entity);
      } else if (cnt3 == 3) { // Flex
         flexPhase(world, entity);
      }
   }

   // Private helper for charge phase
   private static void chargePhase(LevelAccessor world, Entity entity) {
      double cnt1 = entity.getPersistentData().m_128459_("cnt1");
      
      // Equip knife at start
      if (cnt1 == 1 && entity instanceof LivingEntity _entity) {
         ItemStack stk = new ItemStack(JujutsucraftModItems.KNIFE.get());
         // The current main-hand stack is serialized into NBT before the knife replaces it, so
         // flexPhase can rebuild it after the attack; this happens only on the charge stage's
         // first tick.
         entity.getPersistentData().m_128365_("naoya_held_item", _entity.m_21205_().m_41739_(new CompoundTag()));
         _entity.m_8061_(EquipmentSlot.MAINHAND, stk);
         
         if (world instanceof Level) {
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS
                  .getValue(new ResourceLocation("entity.ender_dragon.flap"));
            if (sound != null) {
               ((Level) world).m_5594_(null, entity.m_20183_(), sound, SoundSource.PLAYERS, 0.8f, 2f);
            }
         }
      }
      
      // Resistance while charging
      if (entity instanceof LivingEntity _entity && cnt1 < 3) {
         // Applied only while the helper reads 1 or 2, with a 5-tick duration, so it lapses
         // shortly after the dash starts; the two false flags hide it as ambient and invisible.
         _entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 5, 2, false, false));
      }
      
      // Face target
      if (cnt1 == 1) {
         // Only a Mob yields a target; for players getTarget returns null and their own aim is
         // kept, which is what startDash turns into the dash direction.
         LivingEntity target = getTarget(entity);
         if (target != null) {
            RotateEntityProcedure.execute(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), entity);
         }
      }
      
      if (world instanceof ServerLevel _level && cnt1 < 3) {
            _level.m_8767_(ParticleTypes.f_123747_,
                entity.m_20185_(),
                entity.m_20186_() + entity.m_20206_() * 0.5,
                entity.m_20189_(),
                1, 0, 0, 0, 0);
      }
   }

   // Private helper for start dash
   private static void startDash(LevelAccessor world, Entity entity) {
      // Resetting cnt1 lets dashPhase read 1 on its first tick and count toward its eight-tick
      // limit.
      entity.getPersistentData().m_128347_("cnt1", 0);
      entity.getPersistentData().m_128347_("cnt3", 1); // Move to dash phase
      entity.getPersistentData().m_128379_("has_hit", false);
      entity.getPersistentData().m_128379_("returning", false);
      
      // Adding 90 degrees to yaw turns cos/sin into the facing direction on the ground plane: at
      // yaw 0 and pitch 0, x_power is cos(90°)·5.5 = 0 and z_power is sin(90°)·5.5 = 5.5, so the
      // user moves 5.5 blocks per tick along +z.
      double yaw = Math.toRadians(entity.m_146908_() + 90.0);
      double pitch = Math.toRadians(entity.m_146909_());
      
      entity.getPersistentData().m_128347_("x_power", Math.cos(yaw) * Math.cos(pitch) * 5.5);
      // The vertical part is scaled by 0.5 rather than 5.5, so pitch barely lifts or drops the
      // dash; at pitch 30 the y power is -0.25 while horizontal speed is about 4.76.
      entity.getPersistentData().m_128347_("y_power", Math.sin(pitch) * -0.5);
      entity.getPersistentData().m_128347_("z_power", Math.sin(yaw) * Math.cos(pitch) * 5.5);
      
      if (world instanceof Level) {
         SoundEvent sound = ForgeRegistries.SOUND_EVENTS
               .getValue(new ResourceLocation("entity.ender_dragon.flap"));
         if (sound != null) {
            ((Level) world).m_5594_(null, entity.m_20183_(), sound, SoundSource.NEUTRAL, 2.0F, 0.3f);
         }
         
         SoundEvent boom = ForgeRegistries.SOUND_EVENTS
               .getValue(new ResourceLocation("entity.generic.explode"));
         if (boom != null) {
            ((Level) world).m_5594_(null, entity.m_20183_(), boom, SoundSource.PLAYERS, 0.5F, 2f);
         }
      }
      
      if (world instanceof ServerLevel _level) {
         _level.m_8767_(ParticleTypes.f_123813_,
               entity.m_20185_(),
               entity.m_20186_() + entity.m_20206_() * 0.5,
               entity.m_20189_(),
               1, 0, 0, 0, 0);
         
         _level.m_8767_(ParticleTypes.f_175830_,
               entity.m_20185_(),
               entity.m_20186_() + entity.m_20206_() * 0.5,
               entity.m_20189_(),
               15, 0.5, 0.5, 0.5, 0.2);
         
         // Twelve particles at 30-degree steps, each given an outward x/z offset of 0.2 to form a
         // ring.
         for (int i = 0; i < 360; i += 30) {
            double a = Math.toRadians(i);
            _level.m_8767_(ParticleTypes.f_123796_,
                  entity.m_20185_(),
                  entity.m_20186_(),
                  entity.m_20189_(),
                  1, Math.cos(a) * 0.2, 0.1, Math.sin(a) * 0.2, 0.05);
         }
      }
      
      // Swing
      if (entity instanceof LivingEntity _entity) {
         _entity.m_21011_(InteractionHand.MAIN_HAND, true);
      }
      
      // Init hit list
      entity.getPersistentData().m_128359_("hit_entities_uuid", "");
   }

   // Private helper for dash phase: velocity, effects, ghost trail, hit checks
   private static void dashPhase(LevelAccessor world, Entity entity) {
      double cnt1 = entity.getPersistentData().m_128459_("cnt1");
      boolean hasHit = entity.getPersistentData().m_128471_("has_hit");
      
      // The dash runs while cnt1 is 1 to 7, seven ticks; at 8 without a hit the else branch starts
      // the return. has_hit is only ever set true just before startReturn moves cnt3 to 2, so this
      // helper does not run again after a hit.
      if (!hasHit && cnt1 < 8) {
         if (entity instanceof LivingEntity _entity) {
            MobEffectInstance hs = new MobEffectInstance(
                  JujutsucraftModMobEffects.HIGH_SPEED.get(), 5, 3, false, false);
            _entity.m_7292_(hs);
            
            MobEffectInstance jump = new MobEffectInstance(MobEffects.f_19603_, 5, 2, false, false);
            _entity.m_7292_(jump);
         }
         
         double xPower = entity.getPersistentData().m_128459_("x_power");
         double yPower = entity.getPersistentData().m_128459_("y_power");
         double zPower = entity.getPersistentData().m_128459_("z_power");
         
         // Velocity is replaced rather than added each tick, so speed stays constant whatever
         // slowed the user on the previous tick.
         entity.m_20256_(new Vec3(xPower, yPower, zPower));
         StepBlockProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity, xPower, yPower, zPower);
         
         if (world instanceof ServerLevel _level) {
            _level.m_8767_(ParticleTypes.f_175830_,
                  entity.m_20185_(),
                  entity.m_20186_() + entity.m_20206_() * 0.5,
                  entity.m_20189_(),
                  10, 0.4, 0.4, 0.4, 0.15);
            
            // Five afterimages spawn per dash tick, so a full seven-tick dash leaves up to 35.
            spawnDashGhostTrail(_level, entity, 5);
            
            for (int i = 0; i < 3; i++) {
               // Offsets of 0, 0.3 and 0.6 of one tick's travel; at power 5.5 that is 0, 1.65 and
               // 3.3 blocks behind.
               double offset = i * 0.3;
               _level.m_8767_(ParticleTypes.f_123796_,
                     entity.m_20185_() - xPower * offset,
                     entity.m_20186_() + entity.m_20206_() * 0.5 - yPower * offset,
                     entity.m_20189_() - zPower * offset,
                     1, 0.1, 0.1, 0.1, 0.0);
            }
            
            _level.m_8767_(ParticleTypes.f_123762_,
                  entity.m_20185_(),
                  entity.m_20186_() + 0.5,
                  entity.m_20189_(),
                  3, 0.3, 0.3, 0.3, 0.1);
         }
         
         // Checked after moving, so the hit box is centered ahead of the new position.
         boolean hitSomething = checkForHits(world, entity);
         if (hitSomething) {
            entity.getPersistentData().m_128379_("has_hit", true);
            startReturn(world, entity);
         }
      } else if (!hasHit) {
         startReturn(world, entity);
      }
   }

   // Private helper for start return
   private static void startReturn(LevelAccessor world, Entity entity) {
      entity.getPersistentData().m_128347_("cnt1", 0);
      entity.getPersistentData().m_128347_("cnt3", 2); // Return phase
      // cnt3 = 2 makes the next tick run returnPhase, which acts when it reads cnt1 as 1.
      entity.getPersistentData().m_128379_("returning", true);
      
      if (world instanceof Level) {
         SoundEvent sound = ForgeRegistries.SOUND_EVENTS
               .getValue(new ResourceLocation("entity.enderman.teleport"));
         if (sound != null) {
            ((Level) world).m_5594_(null, entity.m_20183_(), sound, SoundSource.PLAYERS, 1.0F, 1.5f);
         }
      }
      
      if (world instanceof ServerLevel _level) {
         _level.m_8767_(ParticleTypes.f_123759_,
               entity.m_20185_(),
               entity.m_20186_() + entity.m_20206_() * 0.5,
               entity.m_20189_(),
               20, 0.3, 0.3, 0.3, 0.1);
      }
   }

   // Private helper for return phase
   private static void returnPhase(LevelAccessor world, Entity entity) {
      double cnt1 = entity.getPersistentData().m_128459_("cnt1");
      
      // All return work happens on the first return tick and then switches to flex, so this stage
      // lasts a single tick.
      if (cnt1 == 1) {
         double startX = entity.getPersistentData().m_128459_("start_x");
         double startY = entity.getPersistentData().m_128459_("start_y");
         double startZ = entity.getPersistentData().m_128459_("start_z");
         
         // Teleports to the position execute recorded, not to where the dash began after charging.
         entity.m_6021_(startX, startY, startZ);
         
         if (world instanceof ServerLevel _level) {
            _level.m_8767_(ParticleTypes.f_123759_,
                  entity.m_20185_(),
                  entity.m_20186_() + entity.m_20206_() * 0.5,
                  entity.m_20189_(),
                  20, 0.3, 0.3, 0.3, 0.1);
            
            _level.m_8767_(ParticleTypes.f_123747_,
                  entity.m_20185_(),
                  entity.m_20186_() + entity.m_20206_() * 0.5,
                  entity.m_20189_(),
                  1, 0, 0, 0, 0);
         }
         
         if (world instanceof Level) {
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS
                  .getValue(new ResourceLocation("entity.enderman.teleport"));
            if (sound != null) {
               ((Level) world).m_5594_(null, entity.m_20183_(), sound, SoundSource.PLAYERS, 1.0F, 1.2f);
            }
         }
         
         entity.getPersistentData().m_128347_("cnt3", 3); // Flex phase
         entity.getPersistentData().m_128347_("cnt1", 0);
      }
   }

   // Private helper for flex phase
   private static void flexPhase(LevelAccessor world, Entity entity) {
      double cnt1 = entity.getPersistentData().m_128459_("cnt1");
      
      // Zeroed on every flex tick, cancelling any dash momentum left after the teleport.
      entity.m_20256_(Vec3.f_82478_);
      
      if (cnt1 == 1) {
         if (entity instanceof LivingEntity _entity) {
            _entity.m_6674_(InteractionHand.MAIN_HAND);
            // 100 ticks at amplifier 1, and unlike the charge and dash effects the final true
            // leaves it visible.
            _entity.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, 1, false, true));
         }
         
         if (world instanceof Level) {
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS
                  .getValue(new ResourceLocation("entity.player.levelup"));
            if (sound != null) {
               ((Level) world).m_5594_(null, entity.m_20183_(), sound, SoundSource.PLAYERS, 0.7f, 1.8f);
            }
         }
         
         if (world instanceof ServerLevel _level) {
            // Thirty particles 12 degrees apart make a full circle of radius 1 at mid-height.
            for (int i = 0; i < 30; i++) {
               double a = Math.toRadians(i * 12);
               double r = 1.0;
               _level.m_8767_(ParticleTypes.f_175830_,
                     entity.m_20185_() + Math.cos(a) * r,
                     entity.m_20186_() + entity.m_20206_() * 0.5,
                     entity.m_20189_() + Math.sin(a) * r,
                     1, 0, 0.1, 0, 0.05);
            }
         }
      }
      
      // Flex lasts 20 ticks
      if (cnt1 >= 20) {
         if (entity instanceof LivingEntity _entity) {
            // The main hand gets back whatever was held before charge began.
            _entity.m_8061_(EquipmentSlot.MAINHAND, ItemStack.m_41712_(entity.getPersistentData().m_128469_("naoya_held_item")));
            // Removed once read, so the saved stack serves only this restore.
            entity.getPersistentData().m_128473_("naoya_held_item");
         }
         endSkill(entity);
      }
   }

   // Hit check in front of the user, range 3.0, with UUID tracking
   private static boolean checkForHits(LevelAccessor world, Entity entity) {
      boolean hitSomething = false;
      double range = 3.0;
      Vec3 start = entity.m_20182_();
      // The box center sits 2 blocks ahead along the look vector; inflating a zero-size box by 3
      // gives a 6-block cube, so facing +z it covers from 1 block behind to 5 ahead.
      Vec3 look = entity.m_20154_().m_82490_(2.0);
      Vec3 center = start.m_82549_(look);
      
      // Sorted by distance to the center, so the nearest candidates are pierced first.
      List<Entity> candidates = world.m_6443_(Entity.class, 
            new AABB(center, center).m_82400_(range), 
            e -> true).stream()
            .sorted((a, b) -> Double.compare(a.m_20238_(center), b.m_20238_(center)))
            .toList();
      
      for (Entity target : candidates) {
         // Excludes the user, non-living entities and afterimages, so the trail spawned during the
         // dash never counts as a hit.
         if (target != entity && target instanceof LivingEntity && !(target instanceof NaoyaAfterimageEntity) && target.m_6084_()) {
            // Whether an entity may be attacked at all is left to LogicAttackProcedure; only then
            // is the hit list consulted.
            if (LogicAttackProcedure.execute(world, entity, target)) {
               String hitUUIDs = entity.getPersistentData().m_128461_("hit_entities_uuid");
               // UUIDs are stored as one string joined by ';', and the contains test stops a
               // target being pierced twice in one dash; several different targets can all be hit
               // in one call, and true is returned if any was.
               if (!hitUUIDs.contains(target.m_20149_())) {
                  pierceTarget(world, entity, (LivingEntity) target);
                  hitSomething = true;
                  entity.getPersistentData().m_128359_("hit_entities_uuid", hitUUIDs + target.m_20149_() + ";");
               }
            }
         }
      }
      
      return hitSomething;
   }

   // Private helper for pierce effect
   private static void pierceTarget(LevelAccessor world, Entity user, LivingEntity target) {
      Vec3 targetPos = target.m_20182_();
      
      // Damage is fixed at 149 and does not depend on the user's stats or held item.
      float damage = 149.0f;
      target.m_6469_(createDamageSource(world, user), damage);
      
      int bleedDuration = 260; // ~13s
      // All three effects last 260 ticks with amplifiers 3, 3 and 2.
      target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, bleedDuration, 3, false, true));
      target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, bleedDuration, 3, false, true));
      target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, bleedDuration, 2, false, true));
      target.getPersistentData().m_128379_("naoya_bleeding", true);
      // This flag and countdown are what tickBleedEffect reads and decrements on the target.
      target.getPersistentData().m_128405_("bleed_ticks", bleedDuration);
      
      if (world instanceof ServerLevel _level) {
         // Fifty bursts of 3 particles, each with a random spread up to 0.5 sideways and 0.8
         // upward.
         for (int i = 0; i < 50; i++) {
            Vec3 dir = new Vec3((Math.random() - 0.5) * 1.0, Math.random() * 0.8, (Math.random() - 0.5) * 1.0);
            _level.m_8767_(ParticleTypes.f_123798_,
                  targetPos.f_82479_,
                  targetPos.f_82480_ + target.m_20206_() * 0.7,
                  targetPos.f_82481_,
                  3, dir.f_82479_, dir.f_82480_, dir.f_82481_, 0.2);
         }
         
         _level.m_8767_(ParticleTypes.f_123797_,
               targetPos.f_82479_,
               targetPos.f_82480_ + target.m_20206_() * 0.5,
               targetPos.f_82481_,
               30, 0.5, 0.5, 0.5, 0.4);
         
         // Eighteen particles 20 degrees apart form a ring around the target's mid-height.
         for (int i = 0; i < 360; i += 20) {
            double a = Math.toRadians(i);
            _level.m_8767_(ParticleTypes.f_123762_,
                  targetPos.f_82479_,
                  targetPos.f_82480_ + target.m_20206_() * 0.5,
                  targetPos.f_82481_,
                  1, Math.cos(a) * 0.3, 0.2, Math.sin(a) * 0.3, 0.1);
         }

         _level.m_8767_(ParticleTypes.f_175830_,
               targetPos.f_82479_,
               targetPos.f_82480_ + target.m_20206_() * 0.5,
               targetPos.f_82481_,
               20, 0.3, 0.3, 0.3, 0.2);
      }
      
      if (world instanceof Level) {
         SoundEvent crunch = ForgeRegistries.SOUND_EVENTS
               .getValue(new ResourceLocation("entity.generic.big_fall"));
         if (crunch != null) {
            ((Level) world).m_5594_(null, target.m_20183_(), crunch, SoundSource.PLAYERS, 1.5f, 0.7f);
         }
         
         SoundEvent slice = ForgeRegistries.SOUND_EVENTS
               .getValue(new ResourceLocation("entity.player.attack.strong"));
         if (slice != null) {
            ((Level) world).m_5594_(null, target.m_20183_(), slice, SoundSource.PLAYERS, 2.0f, 0.5f);
         }
         
         SoundEvent thud = ForgeRegistries.SOUND_EVENTS
               .getValue(new ResourceLocation("entity.iron_golem.hurt"));
         if (thud != null) {
            ((Level) world).m_5594_(null, target.m_20183_(), thud, SoundSource.PLAYERS, 1.2f, 0.8f);
         }
      }
      
      Vec3 knockback = user.m_20154_().m_82490_(1.5);
      // Adds 1.5 times the user's look x/z and a fixed 0.5 upward to the target's existing motion,
      // so horizontal push follows the user's facing.
      target.m_20256_(target.m_20184_().m_82520_(knockback.f_82479_, 0.5, knockback.f_82481_));
      target.f_19864_ = true;

      // Afterimage at target (to simulate being pierced)
      if (world instanceof ServerLevel serverLevel) {
         serverLevel.m_8767_(ParticleTypes.f_123747_, user.m_20185_(), user.m_20186_() + user.m_20206_() * 0.5, user.m_20189_(), 1, 0, 0, 0, 0);
         serverLevel.m_8767_(ParticleTypes.f_175830_, targetPos.f_82479_, targetPos.f_82480_ + 0.9, targetPos.f_82481_, 8, 0.2, 0.4, 0.2, 0.02);
         serverLevel.m_8767_(ParticleTypes.f_123796_, targetPos.f_82479_, targetPos.f_82480_ + 0.5, targetPos.f_82481_, 6, 0.2, 0.2, 0.2, 0.04);
         if (user instanceof LivingEntity livingUser) {
            // Any exception while creating the afterimage is swallowed, so the hit is still
            // recorded by checkForHits.
            try {
               NaoyaAfterimageEntity ghost = new NaoyaAfterimageEntity(ModEntities.NAOYA_AFTERIMAGE.get(), serverLevel);
               ghost.capturePose(livingUser);
               // Placed at the target's position but with the user's rotation.
               ghost.m_7678_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, user.m_146908_(), user.m_146909_());
               serverLevel.m_7967_(ghost);
            } catch (Exception ignored) {}
         }
      }
   }

   // Private helper for end skill
   private static void endSkill(Entity entity) {
      // Zeroing frame_pierce_active makes every later tick call return at once until execute arms
      // the skill again.
      entity.getPersistentData().m_128347_("frame_pierce_active", 0);
      entity.getPersistentData().m_128347_("cnt1", 0);
      entity.getPersistentData().m_128347_("cnt2", 0);
      entity.getPersistentData().m_128347_("cnt3", 0);
      entity.getPersistentData().m_128473_("hit_entities_uuid");
      entity.getPersistentData().m_128473_("has_hit");
      entity.getPersistentData().m_128473_("returning");
      entity.getPersistentData().m_128473_("start_x");
      entity.getPersistentData().m_128473_("start_y");
      entity.getPersistentData().m_128473_("start_z");
      
      if (entity instanceof LivingEntity _entity) {
        // Removes the two dash effects early instead of waiting for their 5-tick expiry.
        _entity.m_21195_(JujutsucraftModMobEffects.HIGH_SPEED.get());
         _entity.m_21195_(MobEffects.f_19603_);
      }
   }

   // Public tick method for bleed effect
   public static void tickBleedEffect(LevelAccessor world, Entity entity) {
      if (!(world instanceof ServerLevel _level)) return;
      if (!(entity instanceof LivingEntity living)) return;
      
      CompoundTag data = living.getPersistentData();
      // Does nothing for entities that were never pierced.
      if (!data.m_128471_("naoya_bleeding")) return;
      
      int bleedTicks = data.m_128451_("bleed_ticks");
      // Keys are cleared on the call after the count reaches 0; starting from 260 that is 260
      // decrementing calls and one cleanup call.
      if (bleedTicks <= 0) {
         data.m_128473_("naoya_bleeding");
         data.m_128473_("bleed_ticks");
         return;
      }
      
      data.m_128405_("bleed_ticks", bleedTicks - 1);
      
      // Effects depend on the value before decrementing: particles on multiples of 3, the sound
      // only when it is also a multiple of 20, so at 240, 180, 120 and 60, and the extra particle
      // on multiples of 15.
      if (bleedTicks % 3 == 0) {
         Vec3 pos = living.m_20182_();
         _level.m_8767_(ParticleTypes.f_123798_,
               pos.f_82479_,
               pos.f_82480_ + living.m_20206_() * 0.5,
               pos.f_82481_,
               2, 0.2, 0.3, 0.2, 0.05);
         
         if (bleedTicks % 20 == 0 && world instanceof Level) {
            SoundEvent drip = ForgeRegistries.SOUND_EVENTS
                  .getValue(new ResourceLocation("block.dripstone_block.drip_water"));
            if (drip != null) {
               ((Level) world).m_5594_(null, living.m_20183_(), drip, SoundSource.AMBIENT, 0.3F, 0.5f);
            }
         }

         if (bleedTicks % 15 == 0) {
            _level.m_8767_(ParticleTypes.f_175830_,
                  pos.f_82479_,
                  pos.f_82480_ + living.m_20206_() * 0.3,
                  pos.f_82481_,
                  1, 0.15, 0.15, 0.15, 0.02);
         }
      }
   }

   // Private helper for ghost trail behind the dashing user
   private static void spawnDashGhostTrail(ServerLevel world, Entity owner, int count) {
      if (!(owner instanceof LivingEntity living)) return;
      double xPower = owner.getPersistentData().m_128459_("x_power");
      double yPower = owner.getPersistentData().m_128459_("y_power");
      double zPower = owner.getPersistentData().m_128459_("z_power");
      for (int i = 0; i < count; i++) {
         // t runs 0.18, 0.36, 0.54, 0.72, 0.90; at power 5.5 the afterimages sit about 1, 2, 3, 4
         // and 5 blocks behind, one tick's travel spread evenly.
         double t = 0.18 + (0.18 * i);
         double gx = owner.m_20185_() - xPower * t;
         // Vertical offset is halved again, and the entity is placed 0.45 below this point while
         // the particle uses the point itself.
         double gy = owner.m_20186_() + owner.m_20206_() * 0.5 - yPower * t * 0.5;
         double gz = owner.m_20189_() - zPower * t;
         try {
            NaoyaAfterimageEntity ghost = new NaoyaAfterimageEntity(ModEntities.NAOYA_AFTERIMAGE.get(), world);
            ghost.capturePose(living);
            ghost.m_7678_(gx, gy - 0.45, gz, owner.m_146908_(), owner.m_146909_());
            world.m_7967_(ghost);
         } catch (Exception ignored) {
         }
         world.m_8767_(ParticleTypes.f_175830_,
               gx, gy, gz,
               2, 0.05, 0.05, 0.05, 0.01);
      }
   }

   private static LivingEntity getTarget(Entity entity) {
      // Only a Mob has a current target; every other entity gets null.
      if (entity instanceof Mob mob) {
         return mob.m_5448_();
      }
      return null;
   }

   private static DamageSource createDamageSource(LevelAccessor world, Entity user) {
      if (world instanceof ServerLevel _level) {
         // The source is attributed to the user as a player or as a living attacker; any other
         // user, or a non-server level, falls back to a source taken from the user's own damage
         // sources.
         if (user instanceof Player player) {
            return _level.m_269111_().m_269075_(player);
         } else if (user instanceof LivingEntity living) {
            return _level.m_269111_().m_269333_(living);
         }
      }
      return user.m_269291_().m_269264_();
   }
}
