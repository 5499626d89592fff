/*
 * Decides, when an attacker hits a victim, whether the victim dodges, and if so moves it by a
 * randomly chosen pattern. handleIncomingAttack is the entry point: it requires a server level, a
 * special-grade check, a 40-tick cooldown stored in the victim's persistent data and a 20% roll,
 * then calls executeEnhancedDodge. That method picks a pattern, turns it into an offset, moves the
 * target to a nearby open spot, sets motion and teleports, then spawns afterimages, particles and
 * sounds. Afterimage spawning is capped through countActiveAfterimages, which scans the level's
 * entities.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsufaith.init.ModEntities;
import net.mcreator.jujutsufaith.obs.entity.NaoyaAfterimageEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 24FPS Vision Proc:
 *
 * - Requires Special Grade (prereq).
 * - 20% random chance to trigger when potentially damaged.
 * - Global cooldown of 2 seconds.
 * - Enhanced dash with multiple dodge patterns (sidestep, matrix, spiral, zigzag, phase-through, counter-dash).
 * - Leaves afterimages at the start position and along the path to the end position.
 * - Grants short invulnerability and a brief damage-resistance effect.
 */
public class Naoya24FPSVisionProcedure {
   /**
    * At 20 game ticks per second the 40-tick cooldown is two seconds; a chance of 0.2 means one in
    * five eligible hits triggers a dodge.
    */
   private static final double ACTIVATION_CHANCE = 0.2D;
   private static final int DODGE_COOLDOWN_TICKS = 40;
   private static final int MAX_ACTIVE_AFTERIMAGES = 5;
   private static final int AFTERIMAGE_LIFESPAN = 16;
   private static final double DASH_STRENGTH = 1.4D;
   private static final double VERTICAL_BOOST = 0.18D;

   public Naoya24FPSVisionProcedure() {
   }

   private static boolean executeEnhancedDodge(ServerLevel serverLevel, Entity victim, Entity attacker) {
      victim.getPersistentData();
      DodgePattern pattern = selectDodgePattern();
      Vec3 startPos = victim.m_20182_();

      Vec3 dodgeDirection = calculateDodgeDirection(victim, attacker, pattern);
      Vec3 targetPos = startPos.m_82549_(dodgeDirection);

      Vec3 safePos = findSafePosition(serverLevel, targetPos, victim);

      // Velocity keeps only the horizontal heading of the dodge offset at strength 1.4; the
      // vertical part is replaced by a fixed 0.18, whatever the pattern's own y.
      Vec3 dodgeVelocity = dodgeDirection.m_82541_().m_82490_(1.4D);
      dodgeVelocity = new Vec3(dodgeVelocity.f_82479_, 0.18D, dodgeVelocity.f_82481_);

      victim.m_20256_(dodgeVelocity);
      victim.f_19812_ = true;
      victim.f_19864_ = true;

      // Players get an explicit motion packet so their client applies the new velocity
      // immediately.
      if (victim instanceof ServerPlayer sp) {
         sp.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(sp));
      }

      // The teleport uses safePos, not targetPos, so the victim lands where findSafePosition found
      // open space, or stays put if none was found.
      victim.m_6021_(safePos.f_82479_, safePos.f_82480_, safePos.f_82481_);

      // Leave visual projections along the path from start to end
      createAfterimageTrail(serverLevel, victim, startPos, safePos, 3);

      // robust ghost spawn at old start pos
      spawnGhostAt(serverLevel, victim, startPos);

      serverLevel.m_8767_(ParticleTypes.f_175830_, startPos.f_82479_, startPos.f_82480_ + 0.90D, startPos.f_82481_, 8, 0.20D, 0.4D, 0.20D, 0.01D);
      serverLevel.m_8767_(ParticleTypes.f_123796_, startPos.f_82479_, startPos.f_82480_ + 0.90D, startPos.f_82481_, 4, 0.20D, 0.1D, 0.20D, 0.02D);

      serverLevel.m_8767_(ParticleTypes.f_175830_, safePos.f_82479_, safePos.f_82480_ + 0.90D, safePos.f_82481_, 6, 0.15D, 0.3D, 0.15D, 0.01D);
      serverLevel.m_8767_(ParticleTypes.f_123796_, safePos.f_82479_, safePos.f_82480_ + 0.3D, safePos.f_82481_, 3, 0.08D, 0.08D, 0.08D, 0.005D);

      if (victim instanceof LivingEntity le) {
         le.f_19802_ = 10;
         le.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 12, 3, false, false));
      }

      // Sound names that are not registered are skipped silently inside playSound.
      playSound(serverLevel, victim, "jujutsucraft:frame_set", 0.9F, 1.3F);
      playSound(serverLevel, victim, "umpremake:observation_haki_activate", 0.7F, 0.3F);

      spawnDodgeParticles(serverLevel, startPos, safePos);
      // Always reports success once reached; the only refusals happen in handleIncomingAttack.
      return true;
   }

   /**
    * The cap is checked before the loop and after each spawn, so at most one ghost is added past a
    * count of four. t = i / max(1, count - 1): count 3 gives t = 0, 0.5, 1; count 1 gives only t =
    * 0.
    */
   private static void createAfterimageTrail(ServerLevel world, Entity owner, Vec3 start, Vec3 end, int count) {
      if (world == null || owner == null) return;
      if (countActiveAfterimages(world, owner) >= MAX_ACTIVE_AFTERIMAGES) return;

      for (int i = 0; i < count; i++) {
         double t = (double) i / Math.max(1, count - 1);
         Vec3 pos = start.m_165921_(end, t);
         spawnGhostAt(world, owner, pos);
         if (countActiveAfterimages(world, owner) >= MAX_ACTIVE_AFTERIMAGES) break;
      }
   }

   /**
    * Spawn a silhouette ghost at a specific position.
    * Prefer NaoyaAfterimageEntity; fall back to legacy projection with lifespan tagging if that fails.
    */
   private static void spawnGhostAt(ServerLevel world, Entity owner, Vec3 position) {
      try {
         // A non-living owner returns without any ghost and without trying the fallback, since the
         // pose capture needs a LivingEntity.
         if (!(owner instanceof LivingEntity livingOwner)) {
            return;
         }
         // Try NaoyaAfterimageEntity with pose capture
         NaoyaAfterimageEntity ghost = new NaoyaAfterimageEntity(ModEntities.NAOYA_AFTERIMAGE.get(), world);
         ghost.capturePose(livingOwner);
         ghost.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, owner.m_146908_(), owner.m_146909_());
         world.m_7967_(ghost);
      } catch (Exception e) {
         // Fallback to legacy projection
         spawnLegacyProjection(world, owner, position);
      }
   }

   @Deprecated
   private static void spawnLegacyProjection(ServerLevel world, Entity owner, Vec3 position) {
      // The projection is tagged with the owner UUID as a string, the type "dodge", a 16-tick
      // lifespan and the spawn game time; any exception is swallowed, so a failure here spawns
      // nothing.
      try {
         EntityType<?> type = (EntityType<?>) JujutsucraftModEntities.ENTITY_PROJECTION_SORCERY.get();
         if (type == null) return;
         Entity proj = type.m_20615_(world);
         if (proj == null) return;
         proj.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, owner.m_146908_(), owner.m_146909_());
         CompoundTag et = proj.getPersistentData();
         et.m_128359_("OWNER_UUID", owner.m_20149_());
         et.m_128359_("AFTERIMAGE_TYPE", "dodge");
         et.m_128405_("LifeTicks", AFTERIMAGE_LIFESPAN);
         et.m_128356_("SpawnTime", world.m_46467_());
         world.m_7967_(proj);
      } catch (Exception ignored) {}
   }

   /**
    * Counts NaoyaAfterimageEntity ghosts owned by this entity plus any other ghost whose distance
    * value to the owner is below 1024, so nearby ghosts of other owners also use up the cap. The
    * loop stops at five because callers only compare against that limit.
    */
   private static int countActiveAfterimages(ServerLevel world, Entity owner) {
      if (world == null || owner == null) return 0;
      int count = 0;
      for (Entity e : world.m_8583_()) {
         if (!(e instanceof NaoyaAfterimageEntity ghost)) continue;
         LivingEntity ghostOwner = ghost.getOwner();
         if (ghostOwner != null && ghostOwner.m_20148_().equals(owner.m_20148_())) {
            count++;
         } else if (ghost.m_20280_(owner) < 1024.0D) {
            count++;
         }
         if (count >= MAX_ACTIVE_AFTERIMAGES) break;
      }
      return count;
   }

   /**
    * Cumulative thresholds give COUNTER_DASH 15%, PHASE_THROUGH 20%, SPIRAL 20%, ZIGZAG 20%,
    * MATRIX 15% and SIDESTEP 10%; a roll of 0.6 falls past 0.55 and under 0.75, giving ZIGZAG.
    */
   private static DodgePattern selectDodgePattern() {
      double roll = Math.random();
      if (roll < 0.15D) return DodgePattern.COUNTER_DASH;
      if (roll < 0.35D) return DodgePattern.PHASE_THROUGH;
      if (roll < 0.55D) return DodgePattern.SPIRAL;
      if (roll < 0.75D) return DodgePattern.ZIGZAG;
      if (roll < 0.90D) return DodgePattern.MATRIX;
      return DodgePattern.SIDESTEP;
   }

   /**
    * Returns an offset from the victim, about three blocks long. MATRIX steps back 2.1 and up 0.3;
    * PHASE_THROUGH goes 3.9 toward the attacker, past it when closer than that. SPIRAL rotates the
    * horizontal perpendicular by pi/2 + 0.15: for toAttacker (1,0,0) that is (-2.97, 0, -0.45),
    * mostly away from the attacker. ZIGZAG picks a random direction with a small vertical part.
    * COUNTER_DASH adds 180 to the victim's rotation and moves 3 toward the attacker.
    */
   private static Vec3 calculateDodgeDirection(Entity victim, Entity attacker, DodgePattern pattern) {
      Vec3 toAttacker = attacker.m_20182_().m_82546_(victim.m_20182_()).m_82541_();
      double distance = 3.0D;
      switch (pattern) {
         case MATRIX:
            return toAttacker.m_82490_(-distance * 0.7D).m_82520_(0.0D, 0.3D, 0.0D);
         case SPIRAL:
            double angle = Math.PI / 2 + 0.15D;
            Vec3 perp = new Vec3(-toAttacker.f_82481_, 0.0D, toAttacker.f_82479_);
            return rotateVectorY(perp, angle).m_82490_(distance);
         case ZIGZAG:
            return new Vec3((Math.random() - 0.5D) * 1.5D, (Math.random() - 0.3D) * 0.3D, (Math.random() - 0.5D) * 1.5D).m_82541_().m_82490_(distance);
         case PHASE_THROUGH:
            return toAttacker.m_82490_(distance * 1.3D);
         case COUNTER_DASH:
            victim.m_146922_(victim.m_146908_() + 180.0F);
            return toAttacker.m_82490_(distance);
         case SIDESTEP:
         default:
            // SIDESTEP moves 2.55 to a random side plus 0.75 away from the attacker; when the two
            // positions nearly coincide it falls back to a pure 3-block sidestep.
            Vec3 away = victim.m_20182_().m_82546_(attacker.m_20182_());
            if (away.m_82556_() > 0.01D) {
               Vec3 dir = away.m_82541_();
               Vec3 side = new Vec3(-dir.f_82481_, 0.0D, dir.f_82479_);
               if (Math.random() < 0.5D) side = side.m_82490_(-1.0D);
               return side.m_82490_(distance * 0.85D).m_82549_(dir.m_82490_(distance * 0.25D));
            } else {
               Vec3 side = new Vec3(-toAttacker.f_82481_, 0.0D, toAttacker.f_82479_);
               if (Math.random() < 0.5D) side = side.m_82490_(-1.0D);
               return side.m_82490_(distance);
            }
      }
   }

   /**
    * t runs from 0 to 0.875 in eighths, so no particle is placed exactly at the end point.
    */
   private static void spawnDodgeParticles(ServerLevel world, Vec3 start, Vec3 end) {
      for (int i = 0; i < 8; i++) {
         double t = i / 8.0D;
         Vec3 pos = start.m_165921_(end, t);
         world.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 0.3D, pos.f_82481_, 1, 0.08D, 0.08D, 0.08D, 0.005D);
      }
   }

   /**
    * Standard rotation about the vertical axis; y is passed through unchanged.
    */
   private static Vec3 rotateVectorY(Vec3 vec, double angle) {
      double cos = Math.cos(angle);
      double sin = Math.sin(angle);
      return new Vec3(vec.f_82479_ * cos - vec.f_82481_ * sin, vec.f_82480_, vec.f_82479_ * sin + vec.f_82481_ * cos);
   }

   /**
    * Accepts the target when neither its block nor the block above passes the block-state test.
    * Otherwise it tries a ring of radius 1 at 60-degree steps, then radius 2 at 30-degree steps,
    * 18 spots at the same height. If all fail it returns the entity's current position.
    */
   private static Vec3 findSafePosition(LevelAccessor world, Vec3 targetPos, Entity entity) {
      BlockPos blockPos = BlockPos.m_274446_(targetPos);
      if (!world.m_8055_(blockPos).m_60838_(world, blockPos) && !world.m_8055_(blockPos.m_7494_()).m_60838_(world, blockPos.m_7494_())) {
         return targetPos;
      }
      for (int i = 1; i <= 2; i++) {
         for (int j = 0; j < 6 * i; j++) {
            double angle = 6.283185307179586D * j / (6 * i);
            Vec3 altPos = new Vec3(targetPos.f_82479_ + Math.cos(angle) * i, targetPos.f_82480_, targetPos.f_82481_ + Math.sin(angle) * i);
            BlockPos altBlockPos = BlockPos.m_274446_(altPos);
            if (!world.m_8055_(altBlockPos).m_60838_(world, altBlockPos) && !world.m_8055_(altBlockPos.m_7494_()).m_60838_(world, altBlockPos.m_7494_())) {
               return altPos;
            }
         }
      }
      return entity.m_20182_();
   }

   private static void playSound(LevelAccessor world, Entity entity, String soundName, float volume, float pitch) {
      // Runs only on a server-side Level; a null player argument lets every nearby player hear the
      // sound.
      if (!(world instanceof Level level) || level.m_5776_() || entity == null) return;
      SoundEvent ev = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(soundName));
      if (ev == null) return;
      level.m_5594_(null, entity.m_20183_(), ev, SoundSource.PLAYERS, volume, pitch);
   }

   public static boolean handleIncomingAttack(LevelAccessor world, Entity victim, Entity attacker) {
      if (victim == null || !victim.m_6084_() || attacker == null) return false;
      if (!(world instanceof ServerLevel serverLevel)) return false;
      // The order matters: the random roll comes after the cooldown check, and the timestamp is
      // written only on success, so failed rolls never start a cooldown. A missing key reads as 0,
      // so a victim that has never dodged passes. With last = 100, a hit at 130 is refused and one
      // at 140 is allowed.
      if (!AdvancementChecker.hasSpecialGrade(victim)) return false;

      CompoundTag data = victim.getPersistentData();
      long now = serverLevel.m_46467_();
      long last = data.m_128454_("naoya_24fps_last_dodge");
      if (now - last < DODGE_COOLDOWN_TICKS) return false;
      if (Math.random() >= ACTIVATION_CHANCE) return false;

      data.m_128356_("naoya_24fps_last_dodge", now);
      return executeEnhancedDodge(serverLevel, victim, attacker);
   }

   private enum DodgePattern {
      SIDESTEP, MATRIX, SPIRAL, ZIGZAG, PHASE_THROUGH, COUNTER_DASH
   }
}
