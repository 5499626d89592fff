/*
 * Runs one tick of an active domain for a caster. It reads the remaining duration and amplifier of
 * the caster's domain expansion effect, takes the domain center from the caster's persistent data,
 * and sets a range of six times the world's domain radius. On a server level it draws ambient and
 * rotating-ring particles and, every 20 ticks, builds or maintains a ring of orbiting terrain
 * shards tagged with the caster's entity id. Every 5 ticks, or once when StartDomainAttack is set,
 * it strikes up to six of the nearest entities that the domain attack check accepts, and may
 * launch one tagged shard at a victim. State between calls lives only in the caster's and the
 * shards' persistent data.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.LogicAttackDomainProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.mcreator.jujutsufaith.entity.BlockPhysicsEntity;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Stateless holder for the per-tick domain logic; everything it remembers is written to entity
 * persistent data.
 */
public class TakakoUroDomainActiveProcedure {
   /**
    * Per-hit damage is 16, or 20 when the domain effect's amplifier is above zero; the attack loop
    * writes the same numbers as literals.
    */
   private static final double BASE_DAMAGE = 16.0D;
   private static final double OPEN_BARRIER_DAMAGE = 20.0D;
   private static final double KNOCKBACK = 2.0D;
   private static final double ATTACK_RANGE = 3.0D;
   /**
    * Attacks and ring particles fire when the remaining duration is a multiple of 5, and dome
    * checks fire on multiples of 20.
    */
   private static final int ATTACK_INTERVAL_TICKS = 5;
   private static final int DOME_UPDATE_INTERVAL = 20;
   /**
    * A dome counts as stale once more than 60 ticks have passed since it was built.
    */
   private static final int DOME_LIFETIME_TICKS = 60;
   private static final boolean ENABLE_CONFUSION = true;
   /**
    * Victims get 60 ticks of confusion at level I, 40 of slowness at level II and 40 of weakness
    * at level I, matching the effect literals near the end.
    */
   private static final int CONFUSION_DURATION = 60;
   private static final int CONFUSION_AMPLIFIER = 0;
   private static final boolean ENABLE_SLOWNESS = true;
   private static final int SLOWNESS_DURATION = 40;
   private static final int SLOWNESS_AMPLIFIER = 1;
   private static final boolean ENABLE_WEAKNESS = true;
   private static final int WEAKNESS_DURATION = 40;
   private static final int WEAKNESS_AMPLIFIER = 0;
   private static final boolean ENABLE_CRACK_VISUAL = true;
   private static final int CRACK_COUNT = 4;
   private static final boolean ENABLE_TOP_CRACK = true;
   private static final boolean ENABLE_GLASS_PARTICLES = true;
   private static final int GLASS_PARTICLE_COUNT = 30;
   private static final boolean ENABLE_SKY_PARTICLES = true;
   private static final int AMBIENT_PARTICLE_COUNT = 5;
   private static final boolean ENABLE_GLASS_SOUND = true;
   private static final float GLASS_SOUND_VOLUME = 1.0F;
   private static final boolean ENABLE_EXPLOSION_SOUND = true;
   private static final float EXPLOSION_SOUND_VOLUME = 0.8F;

   /**
    * Both sections need the domain effect's remaining duration in tick. Without that effect, tick
    * and amplifier stay 0, so every modulo check passes on each call.
    */
   public static void execute(LevelAccessor world, Entity entity) {
      if (entity == null) {
         return;
      } else {
         double range = 0.0D;
         double tick = 0.0D;
         int amplifier = 0;
         if (entity instanceof LivingEntity _livEnt && _livEnt.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            // Duration counts down while the effect runs, so tick falls by one per call if execute
            // runs each game tick.
            tick = (double)_livEnt.m_21124_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()).m_19557_();
            amplifier = _livEnt.m_21124_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()).m_19564_();
         }

         // Example: a world radius of 2 gives range 12. That puts ambient particles up to 4.8
         // blocks out, the ring at 5.4 and the attack box 6 blocks from the center on each axis.
         range = JujutsucraftModVariables.MapVariables.get(world).DomainExpansionRadius * 6.0D;
         // The domain center is read from keys stored on the caster; missing keys read as 0.
         double x_pos = entity.getPersistentData().m_128459_("x_pos_doma");
         double y_pos = entity.getPersistentData().m_128459_("y_pos_doma");
         double z_pos = entity.getPersistentData().m_128459_("z_pos_doma");
         if (world instanceof ServerLevel _level) {
            for (int i = 0; i < 5; ++i) {
               // Five random points per call, spread in a disc of radius 0.4 times range and a
               // vertical band of 0.3 times range around the center.
               double angle = Math.toRadians(Math.random() * 360.0D);
               double radius = range * 0.4D * Math.random();
               double px = x_pos + Math.cos(angle) * radius;
               double py = y_pos + (Math.random() - 0.5D) * range * 0.3D;
               double pz = z_pos + Math.sin(angle) * radius;
               _level.m_8767_(ParticleTypes.f_123810_, px, py, pz, 1, 0.1D, 0.1D, 0.1D, 0.0D);
               _level.m_8767_(ParticleTypes.f_123796_, px, py, pz, 1, 0.2D, 0.2D, 0.2D, 0.0D);
            }

            if ((int)tick % 5 == 0) {
               // The ring turns 10 degrees per tick of duration. Since it only draws every 5
               // ticks, successive rings are 50 degrees apart, with eight points 45 degrees apart
               // at radius 0.45 times range, 2 blocks up.
               double ringAngle = Math.toRadians(tick * 10.0D);

               for (int i = 0; i < 8; ++i) {
                  double a = ringAngle + Math.toRadians((double)(i * 45));
                  double r = range * 0.45D;
                  double px = x_pos + Math.cos(a) * r;
                  double pz = z_pos + Math.sin(a) * r;
                  _level.m_8767_(ParticleTypes.f_123760_, px, y_pos + 2.0D, pz, 2, 0.1D, 0.5D, 0.1D, 0.0D);
               }
            }

            if ((int)tick % 20 == 0) {
               boolean hasDome = entity.getPersistentData().m_128471_("uro_dome_active");
               // uro_dome_tick stores the duration value at the moment the current dome was built.
               double domeKey = entity.getPersistentData().m_128459_("uro_dome_tick");
               // The effect duration counts down, so domeKey - tick is the age of the current dome
               if (!hasDome || domeKey - tick > 60.0D || domeKey < tick) {
                  // Terrain is gathered at the ground under the center, while the shards orbit a
                  // point 6 blocks above the center.
                  double groundY = GravityTerrainTearHelper.findGroundY(_level, x_pos, z_pos, y_pos);
                  Vec3 groundCenter = new Vec3(x_pos, groundY, z_pos);
                  Vec3 domeCenter = new Vec3(x_pos, y_pos + 6.0D, z_pos);

                  try {
                     List<BlockPhysicsEntity> dome = GravityTerrainTearHelper.gatherTerrainClusters(_level, groundCenter, 9.0D, groundCenter.m_82520_(0.0D, -0.4D, 0.0D), 10, 6);
                     double shellR = range * 0.42D;
                     int idx = 0;

                     // Each shard gets an orbit radius of 0.85 to 1.15 times shellR and an orbit
                     // speed of 0.025 to 0.045. Random spin on each axis is within plus or minus
                     // 3.
                     for (BlockPhysicsEntity shard : dome) {
                        double angle = (double)idx++ / (double)dome.size() * Math.PI * 2.0D;
                        double heightVar = (Math.random() - 0.5D) * 4.0D;
                        Vec3 tgt = new Vec3(x_pos + Math.cos(angle) * shellR, y_pos + 6.0D + heightVar, z_pos + Math.sin(angle) * shellR);
                        shard.setTightOrbit(domeCenter, shellR * (0.85D + Math.random() * 0.3D), 0.025D + Math.random() * 0.02D);
                        shard.setRotationSpeed((float)((Math.random() - 0.5D) * 6.0D), (float)((Math.random() - 0.5D) * 6.0D), (float)((Math.random() - 0.5D) * 6.0D));
                        // Tagging with the caster's id lets the meteor step below find only this
                        // caster's shards.
                        shard.getPersistentData().m_128347_("uro_dome_shard", (double)entity.m_19879_());
                     }

                     // These flags are written only after gathering succeeds. If it throws, the
                     // dome stays unmarked and the next 20-tick check tries again.
                     entity.getPersistentData().m_128379_("uro_dome_active", true);
                     entity.getPersistentData().m_128347_("uro_dome_tick", tick);
                     entity.getPersistentData().m_128347_("uro_dome_x", x_pos);
                     entity.getPersistentData().m_128347_("uro_dome_y", y_pos);
                     entity.getPersistentData().m_128347_("uro_dome_z", z_pos);
                     _level.m_8767_(ParticleTypes.f_123810_, x_pos, y_pos + 6.0D, z_pos, 28, range * 0.35D, 2.5D, range * 0.35D, 0.04D);
                     _level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_BROKEN_GLASS.get(), x_pos, y_pos + 6.0D, z_pos, 24, range * 0.3D, 2.0D, range * 0.3D, 0.5D);
                  } catch (Exception e) {
                  }
               } else {
                  Vec3 domeCurrent = new Vec3(entity.getPersistentData().m_128459_("uro_dome_x"), entity.getPersistentData().m_128459_("uro_dome_y") + 6.0D, entity.getPersistentData().m_128459_("uro_dome_z"));
                  Vec3 expected = new Vec3(x_pos, y_pos, z_pos);
                  // If the domain center has moved more than 6 blocks from where the dome was
                  // recorded, the stored dome position follows it. The shard orbits set at build
                  // time are left as they are.
                  double domeDist = expected.m_82554_(new Vec3(entity.getPersistentData().m_128459_("uro_dome_x"), entity.getPersistentData().m_128459_("uro_dome_y"), entity.getPersistentData().m_128459_("uro_dome_z")));
                  if (domeDist > 6.0D) {
                     entity.getPersistentData().m_128347_("uro_dome_x", x_pos);
                     entity.getPersistentData().m_128347_("uro_dome_y", y_pos);
                     entity.getPersistentData().m_128347_("uro_dome_z", z_pos);
                  }

                  if ((int)tick % 20 == 0) {
                     _level.m_8767_(ParticleTypes.f_123760_, x_pos, y_pos + 6.0D, z_pos, 6, range * 0.35D, 1.8D, range * 0.35D, 0.02D);
                  }
               }
            }
         } else if (entity.getPersistentData().m_128471_("uro_dome_active") && tick == 0.0D) {
            entity.getPersistentData().m_128473_("uro_dome_active");
         }

         // StartDomainAttack forces one attack pass outside the 5-tick rhythm and is cleared at
         // once so it fires only once. A Failed flag blocks every pass.
         if (((int)tick % 5 == 0 || entity.getPersistentData().m_128471_("StartDomainAttack")) && !entity.getPersistentData().m_128471_("Failed")) {
            entity.getPersistentData().m_128379_("StartDomainAttack", false);
            Vec3 _center = new Vec3(x_pos, y_pos, z_pos);
            boolean domeMeteorFired = false;
            // Targets are limited to the six entities nearest the center by squared distance,
            // within a cube reaching range/2 each way. The caster is skipped inside the loop but
            // still uses one of the six slots when it is inside the cube.
            int maxTargetsPerTick = 6;

            for (Entity entityiterator : world.m_6443_(Entity.class, new AABB(_center, _center).m_82400_(range / 2.0D), e -> true).stream().sorted(Comparator.comparingDouble(_entcnd -> _entcnd.m_20238_(_center))).limit((long)maxTargetsPerTick).toList()) {
               if (entity != entityiterator && LogicAttackDomainProcedure.execute(world, entity, entityiterator)) {
                  double target_x = entityiterator.m_20185_();
                  // Aim at the target's mid-height.
                  double target_y = entityiterator.m_20186_() + entityiterator.m_20206_() * 0.5D;
                  double target_z = entityiterator.m_20189_();
                  double baseDamage = amplifier > 0 ? 20.0D : 16.0D;
                  // These keys are set on the caster just before the ranged attack call that takes
                  // the caster. Each target rewrites them, so every hit in a pass uses the same
                  // values.
                  entity.getPersistentData().m_128347_("Damage", baseDamage);
                  entity.getPersistentData().m_128347_("knockback", 2.0D);
                  entity.getPersistentData().m_128347_("Range", 3.0D);
                  entity.getPersistentData().m_128347_("projectile_type", 5.0D);
                  entity.getPersistentData().m_128379_("ignore", true);
                  RangeAttackProcedure.execute(world, target_x, target_y, target_z, entity);
                  if (world instanceof ServerLevel _level1) {
                     double entityHeight = (double)entityiterator.m_20206_();
                     double entityWidth = (double)entityiterator.m_20205_();

                     // Four cracks at roughly 90 degree steps with plus or minus 15 degrees of
                     // jitter. Each sits at 0.6 times the target's width plus up to 0.3 away,
                     // within plus or minus 0.4 of its height. Example: width 0.6 places them 0.36
                     // to 0.66 blocks from the target.
                     for (int i = 0; i < 4; ++i) {
                        double angle = Math.toRadians((double)(90 * i) + (Math.random() * 30.0D - 15.0D));
                        double distance = entityWidth * 0.6D + Math.random() * 0.3D;
                        double crack_x = target_x + Math.cos(angle) * distance;
                        double crack_y = target_y + (Math.random() - 0.5D) * entityHeight * 0.8D;
                        double crack_z = target_z + Math.sin(angle) * distance;
                        // The crack is created but not yet added to the world, so its rotation and
                        // data are set before it first appears.
                        Entity crackEntity = ((EntityType)JujutsucraftModEntities.ENTITY_CRACK.get()).m_262451_(_level1, (CompoundTag)null, (Consumer)null, BlockPos.m_274561_(crack_x, crack_y, crack_z), MobSpawnType.MOB_SUMMONED, false, false);
                        if (crackEntity != null) {
                           // Yaw faces the crack toward the target; the minus 90 turns the atan2
                           // angle into Minecraft's yaw. Example: a crack east of the target gives
                           // atan2 of 180 degrees, so yaw is 90, facing west toward the target.
                           double yaw = Math.toDegrees(Math.atan2(target_z - crack_z, target_x - crack_x)) - 90.0D;
                           SetRangedAmmoProcedure.execute(entity, crackEntity);
                           if (!crackEntity.m_9236_().m_5776_() && crackEntity.m_20194_() != null) {
                              // The ternary always takes its first branch, so the command runs
                              // from that constant source at permission level 4 rather than from
                              // the crack. It makes the crack invulnerable and disables its AI.
                              crackEntity.m_20194_().m_129892_().m_230957_(new CommandSourceStack(Boolean.TRUE.booleanValue() ? CommandSource.f_80164_ : crackEntity, crackEntity.m_20182_(), crackEntity.m_20155_(), crackEntity.m_9236_() instanceof ServerLevel _sl ? _sl : null, 4, crackEntity.m_7755_().getString(), crackEntity.m_5446_(), crackEntity.m_9236_().m_7654_(), crackEntity), "data merge entity @s {Invulnerable:1b,NoAI:1b}");
                           }

                           crackEntity.m_146922_((float)yaw);
                           // Pitch is random within plus or minus 20 degrees, and the body, head
                           // and previous-tick rotations are set to the same yaw and pitch.
                           crackEntity.m_146926_((float)(Math.random() * 40.0D - 20.0D));
                           crackEntity.m_5618_(crackEntity.m_146908_());
                           crackEntity.m_5616_(crackEntity.m_146908_());
                           crackEntity.f_19859_ = crackEntity.m_146908_();
                           crackEntity.f_19860_ = crackEntity.m_146909_();
                           if (crackEntity instanceof LivingEntity _entity) {
                              _entity.f_20884_ = _entity.m_146908_();
                              _entity.f_20886_ = _entity.m_146908_();
                           }

                           // Staggers the four cracks at 0, 0.5, 1.0 and 1.5.
                           crackEntity.getPersistentData().m_128347_("spawnDelay", (double)i * 0.5D);
                           _level1.m_7967_(crackEntity);
                        }
                     }

                     // An extra crack at 0.6 of the target's height, pitched to -90 and given the
                     // target's yaw.
                     Entity topCrack = ((EntityType)JujutsucraftModEntities.ENTITY_CRACK.get()).m_262451_(_level1, (CompoundTag)null, (Consumer)null, BlockPos.m_274561_(target_x, target_y + entityHeight * 0.6D, target_z), MobSpawnType.MOB_SUMMONED, false, false);
                     if (topCrack != null) {
                        SetRangedAmmoProcedure.execute(entity, topCrack);
                        if (!topCrack.m_9236_().m_5776_() && topCrack.m_20194_() != null) {
                           topCrack.m_20194_().m_129892_().m_230957_(new CommandSourceStack(Boolean.TRUE.booleanValue() ? CommandSource.f_80164_ : topCrack, topCrack.m_20182_(), topCrack.m_20155_(), topCrack.m_9236_() instanceof ServerLevel _sl ? _sl : null, 4, topCrack.m_7755_().getString(), topCrack.m_5446_(), topCrack.m_9236_().m_7654_(), topCrack), "data merge entity @s {Invulnerable:1b,NoAI:1b}");
                        }

                        topCrack.m_146922_(entityiterator.m_146908_());
                        topCrack.m_146926_(-90.0F);
                        topCrack.m_5618_(topCrack.m_146908_());
                        topCrack.m_5616_(topCrack.m_146908_());
                        topCrack.f_19859_ = topCrack.m_146908_();
                        topCrack.f_19860_ = topCrack.m_146909_();
                        if (topCrack instanceof LivingEntity _entity) {
                           _entity.f_20884_ = _entity.m_146908_();
                           _entity.f_20886_ = _entity.m_146908_();
                        }

                        _level1.m_7967_(topCrack);
                     }
                  }

                  if (world instanceof ServerLevel _level) {
                     _level.m_8767_(JujutsucraftModParticleTypes.PARTICLE_BROKEN_GLASS.get(), target_x, target_y, target_z, 30, 0.25D, 0.25D, 0.25D, 2.0D);
                     _level.m_8767_(ParticleTypes.f_123796_, target_x, target_y, target_z, 15, 0.5D, 0.5D, 0.5D, 0.15D);
                     _level.m_8767_(ParticleTypes.f_123810_, target_x, target_y, target_z, 8, 0.3D, 0.3D, 0.3D, 0.1D);
                     _level.m_8767_(ParticleTypes.f_123760_, target_x, target_y, target_z, 5, 0.4D, 0.4D, 0.4D, 0.05D);
                     // At most one shard is launched per attack pass. Each victim has a 22 percent
                     // chance while none has fired yet.
                     if (!domeMeteorFired && Math.random() < 0.22D) {
                        Vec3 victimPos = new Vec3(target_x, target_y, target_z);
                        List<BlockPhysicsEntity> domeShards = _level.m_45976_(BlockPhysicsEntity.class, new AABB(new Vec3(x_pos, y_pos, z_pos), new Vec3(x_pos, y_pos, z_pos)).m_82400_(range / 2.0D));
                        BlockPhysicsEntity chosen = null;
                        double bestDist = Double.MAX_VALUE;

                        for (BlockPhysicsEntity s : domeShards) {
                           // Only shards carrying this caster's id qualify, and the one nearest
                           // the victim by squared distance is chosen.
                           if (s.getPersistentData().m_128459_("uro_dome_shard") == (double)entity.m_19879_()) {
                              double d = s.m_20275_(victimPos.f_82479_, victimPos.f_82480_, victimPos.f_82481_);
                              if (d < bestDist) {
                                 bestDist = d;
                                 chosen = s;
                              }
                           }
                        }

                        if (chosen != null) {
                           chosen.setPreventMeteor(false);
                           // Launch along the unit vector to the victim at 0.95 to 1.45 blocks per
                           // tick, with an extra 0.12 downward.
                           Vec3 dir = victimPos.m_82546_(chosen.m_20182_()).m_82541_();
                           double speed = 0.95D + Math.random() * 0.5D;
                           chosen.m_20256_(dir.m_82490_(speed).m_82520_(0.0D, -0.12D, 0.0D));
                           chosen.setMeteorLike();
                           chosen.setRotationSpeed((float)((Math.random() - 0.5D) * 22.0D), (float)((Math.random() - 0.5D) * 22.0D), (float)((Math.random() - 0.5D) * 22.0D));
                           // Removing the tag keeps a launched shard from being chosen again or
                           // counted as part of the dome.
                           chosen.getPersistentData().m_128473_("uro_dome_shard");
                           domeMeteorFired = true;
                           _level.m_8767_(ParticleTypes.f_123796_, chosen.m_20185_(), chosen.m_20186_(), chosen.m_20189_(), 4, 0.2D, 0.2D, 0.2D, 0.03D);
                        } else if (!domeMeteorFired) {
                           // With no tagged shard in range, terrain debris is torn up near the
                           // victim instead.
                           GravityTerrainTearHelper.tearTerrainDebris(_level, victimPos, 3.5D, 2, 36, 6);
                        }
                     }
                  }

                  if (world instanceof Level _level && !_level.m_5776_()) {
                     // A null player means no one is left out, so every nearby player hears both
                     // sounds.
                     _level.m_5594_((Player)null, BlockPos.m_274561_(target_x, target_y, target_z), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsucraft:glass_crash")), SoundSource.NEUTRAL, 1.0F, 2.0F);
                     _level.m_5594_((Player)null, BlockPos.m_274561_(target_x, target_y, target_z), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")), SoundSource.NEUTRAL, 0.8F, 1.2F);
                  }

                  if (entityiterator instanceof LivingEntity _target && !_target.m_9236_().m_5776_()) {
                     // The effects are applied without the ambient flag and with particles hidden,
                     // and each hit renews them.
                     _target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0, false, false));
                     _target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, false));
                     _target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 0, false, false));
                  }
               }
            }
         }

      }
   }
}
