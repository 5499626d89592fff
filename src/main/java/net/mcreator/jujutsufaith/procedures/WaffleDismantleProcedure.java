/*
 * Runs a charged slash technique one call at a time, keeping all progress in the entity's
 * persistent NBT. cnt5 counts calls toward the next charge level, cnt6 holds the level, and cnt1
 * counts wind-up ticks after release. While PRESS_Z is set and the wind-up is no further than tick
 * 5, each call charges. Otherwise the call advances the wind-up, which pins the entity in place,
 * plays sweeps at ticks 1, 6 and 11, fires a 6x6 grid of slash entities at tick 6 and clears the
 * counters after tick 20. Players set PRESS_Z elsewhere; for mobs, execute decides it from the
 * target's distance and NBT.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.entity.SukunaFushiguroEntity;
import net.mcreator.jujutsucraft.entity.SukunaPerfectEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.GetDistanceNearestEnemyProcedure;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.mcreator.jujutsufaith.entity.EntityDismantleEntity;
import net.mcreator.jujutsufaith.init.ModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class WaffleDismantleProcedure {

   /**
    * Charge cap for players, and the level at which the full-charge effect plays and world cut can
    * be enabled.
    */
   public static final double MAX_CHARGE = 5.0D;
   public static final double NPC_MAX_CHARGE = 2.0D;
   /**
    * cnt5 must exceed this value rather than reach it, so each level takes 21 charging calls, not
    * 20.
    */
   public static final int CHARGE_TICKS_PER_LEVEL = 20;
   /**
    * Subtracted from the player's PlayerCursePowerChange capability value once per level gained;
    * non-players pay nothing.
    */
   private static final double POWER_COST_PER_LEVEL = 30.0D;
   public static final double NPC_DAMAGE_NERF = 0.35D;

   /**
    * A ServerPlayer qualifies for world cut only once this advancement is done.
    */
   private static final ResourceLocation WORLD_CUT_ADVANCEMENT = new ResourceLocation("jujutsucraft", "skill_dismantle_cut_the_world");

   public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
      // Only live entities on the server side go on; the ServerLevel cast below depends on the
      // client-side check.
      if (entity == null || !entity.m_6084_()) return;
      if (world.m_5776_()) return;
      ServerLevel serverLevel = (ServerLevel) world;

      CompoundTag data = entity.getPersistentData();
      boolean isPlayer = entity instanceof Player;

      // Missing keys get defaults, so on first use the reads below start from 0 and false.
      if (!data.m_128441_("cnt1")) data.m_128347_("cnt1", 0.0D);
      if (!data.m_128441_("cnt5")) data.m_128347_("cnt5", 0.0D);
      if (!data.m_128441_("cnt6")) data.m_128347_("cnt6", 0.0D);
      if (!data.m_128441_("PRESS_Z")) data.m_128379_("PRESS_Z", false);

      /* Stun check - cancel on CC */
      try {
         // A stunned entity loses all charge and wind-up progress at once. If the effect lookup
         // throws, the exception is ignored and the skill goes on.
         if (entity instanceof LivingEntity le && le.m_21023_(JujutsucraftModMobEffects.STUN.get())) {
            cancelWaffle(entity, data);
            return;
         }
      } catch (Exception ignored) {}

      /* NPC decision-making */
      double chargeCap = MAX_CHARGE;
      if (!isPlayer) {
         boolean pressZ = false;
         LivingEntity target = (entity instanceof Mob) ? ((Mob) entity).m_5448_() : null;
         if (target != null && target.m_6084_()) {
            double distToEnemy;
            // If the shared helper throws, this falls back to the straight distance to the current
            // target.
            try { distToEnemy = GetDistanceNearestEnemyProcedure.execute(world, entity); }
            catch (Exception ex) { distToEnemy = entity.m_20270_(target); }

            if (distToEnemy > 6.0) {
               CompoundTag td = target.getPersistentData();
               boolean idle = td.m_128459_("skill") == 0.0D;
               boolean attacking = td.m_128471_("attack");
               boolean notCasting = td.m_128459_("Damage") == 0.0D;
               // Any one of these target states is enough. A target more than 6 blocks away
               // therefore triggers charging unless its skill and Damage are both nonzero and its
               // attack flag is false.
               if (idle || attacking || notCasting) {
                  pressZ = true;
               }
            }
         }
         // Mobs let go once they reach level 2, which sends the next call into release. With this
         // cap they do not reach MAX_CHARGE through this procedure.
         if (data.m_128459_("cnt6") >= NPC_MAX_CHARGE) pressZ = false;
         data.m_128379_("PRESS_Z", pressZ);
         chargeCap = NPC_MAX_CHARGE;
      }

      // Read before anything changes cnt1, so both the charge test and the wind-up start test see
      // the previous call's value.
      double prevCnt1 = data.m_128459_("cnt1");

      /* Face the current target (mobs only) */
      rotateTowardTarget(entity);

      /* === CHARGE: charges while PRESS_Z is held and the wind-up hasn't gone past tick 5. === */
      if (data.m_128471_("PRESS_Z") && prevCnt1 <= 5.0D) {
         // A fresh charge restarts the level timer. waffle_was_charging marks that charging
         // continues and tells the release path to start the wind-up.
         if (!data.m_128471_("waffle_was_charging")) data.m_128347_("cnt5", 0.0D);
         data.m_128379_("waffle_was_charging", true);
         // Holding cnt1 at 0 makes a release after charging start the wind-up at tick 1. Because
         // of the prevCnt1 <= 5 test, pressing again during wind-up ticks 1 to 5 drops back into
         // charging; from tick 6 it cannot until the reset.
         data.m_128347_("cnt1", 0.0D);

         /* Refresh the cooldown every tick while charging. */
         if (entity instanceof LivingEntity le) {
            // Duration is the stored COOLDOWN_TICKS with a floor of 10, e.g. a missing key or 0
            // gives 10 ticks.
            le.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(),
                  Math.max(10, (int) data.m_128459_("COOLDOWN_TICKS")), 0, false, false));
            /* Hold still while storing energy. */
            le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 2, false, false));
         }

         data.m_128347_("cnt5", data.m_128459_("cnt5") + 1.0D);
         // Levels arrive on the 21st, 42nd and later charging calls. At the cap the timer keeps
         // cycling but nothing is gained.
         if (data.m_128459_("cnt5") > CHARGE_TICKS_PER_LEVEL) {
            data.m_128347_("cnt5", 0.0D);
            if (data.m_128459_("cnt6") < chargeCap) {
               data.m_128347_("cnt6", data.m_128459_("cnt6") + 1.0D);
               int lvl = (int) data.m_128459_("cnt6");

               if (isPlayer) {
                  ((Player) entity).m_5661_(Component.m_237113_(chargeMessage(lvl, entity)), false);
                  entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .ifPresent(cap -> {
                           cap.PlayerCursePowerChange -= POWER_COST_PER_LEVEL;
                           cap.syncPlayerVariables(entity);
                        });
               }

               SoundEvent chargeSound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.power_select"));
               if (chargeSound != null) {
                  // Pitch rises 0.1 per level: 0.9 at level 1 up to 1.3 at level 5.
                  serverLevel.m_5594_(null, BlockPos.m_274561_(x, y, z), chargeSound, SoundSource.NEUTRAL,
                        1.0F, 0.8F + lvl * 0.1F);
               }
               spawnChargeParticles(serverLevel, entity, lvl);
            }
         }

         /* FULL CHARGE (x5): play the effect once, then stop charging. */
         if (data.m_128459_("cnt6") >= MAX_CHARGE) {
            // The waffle_full_charge_fx flag plays the burst once per charge; the release path
            // clears it.
            if (!data.m_128471_("waffle_full_charge_fx")) {
               data.m_128379_("waffle_full_charge_fx", true);
               if (world instanceof Level level && !level.m_5776_()) {
                  // Power 0 with no block interaction, so no blocks are affected.
                  level.m_254849_(null, x, y + 1.0D, z, 0.0F, Level.ExplosionInteraction.NONE);
               }
               serverLevel.m_8767_(ParticleTypes.f_123813_, x, y + 1.0D, z,
                     20, 0.25, 0.25, 0.25, 1.0D);
               SoundEvent sweep = ForgeRegistries.SOUND_EVENTS.getValue(
                     new ResourceLocation("jujutsucraft:sword_sweep"));
               if (sweep != null) {
                  serverLevel.m_5594_(null, BlockPos.m_274561_(x, y, z), sweep, SoundSource.NEUTRAL, 1.5F, 0.5F);
               }
            }
            // Clearing PRESS_Z sends the next call into release unless something sets it again, so
            // full charge fires without the key being let go.
            data.m_128379_("PRESS_Z", false);
         }
         // Charging calls end here, so none of the wind-up code runs while charging.
         return;
      }

      /* === RELEASE: clear the charging flags and play out the wind-up. === */
      boolean wasCharging = data.m_128471_("waffle_was_charging");
      if (wasCharging) data.m_128379_("waffle_was_charging", false);
      // Cleared on every non-charging call, so the next charge can play the full-charge burst
      // again.
      data.m_128379_("waffle_full_charge_fx", false);

      /* === WIND-UP === */
      double cnt1 = prevCnt1 + 1.0D;
      data.m_128347_("cnt1", cnt1);

      // The wind-up starts either right after a charge, or whenever cnt1 is 0. A call without
      // PRESS_Z therefore also starts an uncharged cast, with cnt6 at 0.
      if (prevCnt1 == 0.0D || wasCharging) {
         // cnt5 is set to 24 here. It is reset to 0 again when cnt1 passes 20 or charging
         // resumes.
         data.m_128347_("cnt5", 24.0D);
         // Only living entities swing, animate and store a start position; for any other entity
         // the lock below uses a position left by an earlier cast, if there is one.
         if (entity instanceof LivingEntity le) {
            le.m_21011_(InteractionHand.MAIN_HAND, true);
            // The animation attribute values are set before PlayAnimationProcedure runs, and
            // exceptions from missing attributes are ignored.
            try { if (le.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()) != null) le.m_21051_(JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(-7.0D); } catch (Exception ignored) {}
            try { if (le.m_21051_(JujutsucraftModAttributes.ANIMATION_2.get()) != null) le.m_21051_(JujutsucraftModAttributes.ANIMATION_2.get()).m_22100_(3.0D); } catch (Exception ignored) {}
            PlayAnimationProcedure.execute(world, entity);
            /* Capture start position for locking during the wind-up */
            data.m_128347_("waffle_start_x", entity.m_20185_());
            data.m_128347_("waffle_start_y", entity.m_20186_());
            data.m_128347_("waffle_start_z", entity.m_20189_());
         }
      }

      /* First five wind-up ticks: damp horizontal motion, drop vertical motion and fall distance. */
      if (cnt1 <= 5.0D) {
         Vec3 mv = entity.m_20184_();
         // Each call keeps 5% of horizontal velocity and zeroes vertical velocity. Zeroing fall
         // distance and marking the entity on-ground stops fall distance from building while it is
         // held in the air.
         entity.m_20256_(new Vec3(mv.f_82479_ * 0.05D, 0.0D, mv.f_82481_ * 0.05D));
         entity.f_19789_ = 0.0F;
         entity.m_6853_(true);

         /* Lock XYZ to the captured start position. */
         if (data.m_128441_("waffle_start_x")) {
            double sx = data.m_128459_("waffle_start_x");
            double sy = data.m_128459_("waffle_start_y");
            double sz = data.m_128459_("waffle_start_z");
            // Moving back to the stored point each call undoes any drift, so for ticks 1 to 5 the
            // entity stays where the wind-up began.
            entity.m_6021_(sx, sy, sz);
         }

      }

      /* Sword sweep during wind-up. */
      if (cnt1 == 1.0D || cnt1 == 6.0D || cnt1 == 11.0D) {
         SoundEvent sweep = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsucraft:sword_sweep"));
         if (sweep != null) {
            float pitch = (cnt1 == 1.0D) ? 0.5F : (cnt1 == 6.0D) ? 0.75F : 1.0F;
            serverLevel.m_5594_(null, BlockPos.m_274561_(x, y, z), sweep, SoundSource.NEUTRAL, 1.5F, pitch);
         }
      }

      /* GRID SPAWN at tick 6, using the stored charge level cnt6. */
      if (cnt1 == 6.0D) {
         // Fires on the same call as the second sweep. cnt6 still holds the charged level because
         // it is cleared only after tick 20.
         spawnFullGrid(entity, serverLevel, data);
      }

      /* Reset after spin. */
      if (cnt1 > 20.0D) {
         // On the 21st wind-up call everything returns to idle; the stored start position keys are
         // left in place.
         data.m_128347_("skill", 0.0D);
         data.m_128347_("cnt1", 0.0D);
         data.m_128347_("cnt5", 0.0D);
         data.m_128347_("cnt6", 0.0D);
         data.m_128379_("waffle_world_cut_ready", false);
      }
   }

   /* === HELPERS === */

   /** Clear all waffle state and stop mob pathfinding. Used when stunned. */
   private static void cancelWaffle(Entity entity, CompoundTag data) {
      // Besides the counters, this also clears PRESS_Z and both charge flags, so no charge
      // progress survives the stun.
      data.m_128347_("skill", 0.0D);
      data.m_128347_("cnt1", 0.0D);
      data.m_128347_("cnt5", 0.0D);
      data.m_128347_("cnt6", 0.0D);
      data.m_128379_("PRESS_Z", false);
      data.m_128379_("waffle_was_charging", false);
      data.m_128379_("waffle_full_charge_fx", false);
      if (entity instanceof Mob mob) {
         mob.m_21573_().m_26573_(); // stop pathfinding
      }
   }

   /** Rotate to match the target mob's real 3D direction, including altitude. */
   private static void rotateTowardTarget(Entity entity) {
      if (entity instanceof Mob mob && mob.m_5448_() != null) {
         LivingEntity target = mob.m_5448_();
         // Aims at three quarters of the target's height rather than at its feet.
         double dx = target.m_20185_() - entity.m_20185_();
         double dy = (target.m_20186_() + target.m_20206_() * 0.75D) - entity.m_20186_();
         double dz = target.m_20189_() - entity.m_20189_();
         // Yaw is atan2(-dx, dz): a target straight along +z gives 0 degrees, and one along +x
         // gives -90.
         entity.m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
         // Pitch is negative when the aim point is above. For example, 3 blocks up and 4 blocks
         // away gives about -36.9 degrees.
         entity.m_146926_((float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
      }
   }

   private static String chargeMessage(int lvl, Entity entity) {
      return switch (lvl) {
         case 1 -> "\u00a7c\u00a7lWaffle Dismantle Charging...";
         case 2 -> "\u00a7c\u00a7lWaffle Dismantle: I";
         case 3 -> "\u00a7c\u00a7lWaffle Dismantle: II";
         case 4 -> "\u00a7c\u00a7lWaffle Dismantle: III";
         case 5 -> canUseWorldCut(entity)
               ? "\u00a74\u00a7l\u00a7nWORLD CUTTING WAFFLE DISMANTLE READY"
               : "\u00a74\u00a7l\u00a7nWAFFLE DISMANTLE MAXIMUM";
         default -> "\u00a7c\u00a7lWaffle Dismantle Charging...";
      };
   }

   private static void spawnChargeParticles(ServerLevel level, Entity entity, int lvl) {
      // The ring grows with level. At level 3 there are 20 particles, evenly spaced on a
      // 1.75-block radius at half the entity's height.
      int count = 8 + lvl * 4;
      for (int i = 0; i < count; i++) {
         double angle = Math.PI * 2.0D * i / count;
         double radius = 1.0D + lvl * 0.25D;
         level.m_8767_(ParticleTypes.f_123797_,
               entity.m_20185_() + Math.cos(angle) * radius,
               entity.m_20186_() + entity.m_20206_() * 0.5D,
               entity.m_20189_() + Math.sin(angle) * radius,
               1, 0.1D, 0.1D, 0.1D, 0.05D);
      }
      // From level 5, an extra burst of 15 particles appears at head height.
      if (lvl >= 5) {
         level.m_8767_(ParticleTypes.f_123815_,
               entity.m_20185_(), entity.m_20186_() + entity.m_20206_(), entity.m_20189_(),
               15, 0.5D, 0.5D, 0.5D, 0.2D);
      }
   }

   /**
    * Players need the advancement done, and any lookup error counts as no. SukunaFushiguroEntity
    * reads its synched DATA_world_cut flag, and SukunaPerfectEntity always qualifies. Every other
    * entity does not, including a Player that is not a ServerPlayer.
    */
   public static boolean canUseWorldCut(Entity entity) {
      if (entity instanceof ServerPlayer player) {
         try {
            var advancement = player.m_20194_().m_129889_().m_136041_(WORLD_CUT_ADVANCEMENT);
            // An advancement that is not found reads as false instead of throwing.
            return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
         } catch (Exception e) {
            return false;
         }
      }
      if (entity instanceof SukunaFushiguroEntity sukuna) {
         try {
            return sukuna.m_20088_().m_135370_(SukunaFushiguroEntity.DATA_world_cut);
         } catch (Exception e) {
            return false;
         }
      }
      if (entity instanceof SukunaPerfectEntity) {
         return true;
      }
      return false;
   }

   /**
    * Spawns a 6x6 grid of dismantle slashes in front of the entity, laid out perpendicular to
    * its look direction (m_20154_()), so it follows the entity's pitch. Speed scales with
    * charge level; world cut is enabled only at full charge when the entity can use it.
    */
   private static void spawnFullGrid(Entity entity, ServerLevel serverLevel, CompoundTag data) {
      final double size = ReturnEntitySizeProcedure.execute(entity);
      final Vec3 look = entity.m_20154_();

      /* Build a basis perpendicular to look. Pick world "up" but flip if look is nearly vertical. */
      Vec3 worldUp = (Math.abs(look.f_82480_) > 0.99) ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
      // When the look is nearly vertical, look × (0,1,0) is close to zero and normalizing it is
      // unstable, so the x axis is used as reference instead.
      Vec3 right = look.m_82537_(worldUp).m_82541_();
      // right × look gives an up axis perpendicular to both, which tilts with pitch.
      Vec3 up = right.m_82537_(look).m_82541_();

      /* Grid centered 2.2 blocks above the feet, 2.5 sizes in front along look */
      double centerX = entity.m_20185_() + look.f_82479_ * size * 2.5D;
      // With size 1 and a level look, the center is 2.5 blocks ahead and 2.2 blocks above the
      // feet.
      double centerY = entity.m_20186_() + 2.2D + look.f_82480_ * size * 2.5D;
      double centerZ = entity.m_20189_() + look.f_82481_ * size * 2.5D;

      int lines = 6;
      double spacing = 3.0D;
      double chargeLvl = data.m_128459_("cnt6");
      boolean worldCut = chargeLvl >= MAX_CHARGE && canUseWorldCut(entity);
      // Speed is 8.5 at level 0, 9.1 at level 2 and 10.0 at level 5.
      double speed = 8.5D + chargeLvl * 0.3D;

      for (int i = 0; i < lines; i++) {
         for (int j = 0; j < lines; j++) {
            spawnSingleSlash(entity, serverLevel, data, centerX, centerY, centerZ,
                  right, up, look, size, speed, i, j, lines, spacing, chargeLvl, worldCut);
         }
      }
   }

   private static void spawnSingleSlash(Entity entity, ServerLevel serverLevel, CompoundTag data,
         double centerX, double centerY, double centerZ,
         Vec3 right, Vec3 up, Vec3 look, double size, double speed,
         int i, int j, int lines, double spacing, double chargeLvl, boolean worldCut) {
      // Offsets are (i - 2.5) * 3, giving -7.5, -4.5, -1.5, 1.5, 4.5 and 7.5. The 36 slashes fill
      // a 15-block square around the center point, with none on the center itself.
      double offsetU = (i - (lines - 1) / 2.0D) * spacing;
      double offsetR = (j - (lines - 1) / 2.0D) * spacing;
      double px = centerX + right.f_82479_ * offsetR + up.f_82479_ * offsetU;
      double py = centerY + right.f_82480_ * offsetR + up.f_82480_ * offsetU;
      double pz = centerZ + right.f_82481_ * offsetR + up.f_82481_ * offsetU;

      Entity slash = ModEntities.ENTITY_DISMANTLE.get().m_20615_(serverLevel);
      // If creation returns null, only this cell is skipped and the rest of the grid still spawns.
      if (slash == null) return;
      slash.m_6034_(px, py, pz);
      slash.m_20331_(true);
      SetRangedAmmoProcedure.execute(entity, slash);

      CompoundTag nbt = slash.getPersistentData();
      nbt.m_128359_("OWNER_UUID", entity.m_20149_());
      // The caster's friend_num is copied into both keys.
      nbt.m_128347_("friend_num",      data.m_128459_("friend_num"));
      nbt.m_128347_("friend_num_keep", data.m_128459_("friend_num"));
      nbt.m_128347_("skill", 105.0D);
      nbt.m_128347_("cnt6", chargeLvl);
      nbt.m_128347_("domain", 2.0D);
      nbt.m_128347_("Range", 3.0D);
      nbt.m_128347_("waffle", 1.0D);
      nbt.m_128347_("waffle_enhanced", 1.0D);
      if (worldCut) nbt.m_128347_("waffle_world_cut", 1.0D);
      if (!(entity instanceof Player)) nbt.m_128379_("npc_owner", true);
      // For example, size 1 at level 5 gives 15.
      nbt.m_128347_("size", size * (10.0D + chargeLvl));

      // Every slash moves parallel to look at the same speed; only the start point differs.
      nbt.m_128347_("x_power", look.f_82479_ * speed);
      nbt.m_128347_("y_power", look.f_82480_ * speed);
      nbt.m_128347_("z_power", look.f_82481_ * speed);

      // DATA_size at size 1 is 70 at level 0 and 113 at level 5 (113.75 truncated). The parity of
      // (i + j) makes a checkerboard of 0 and 90 degree rotations.
      if (slash instanceof EntityDismantleEntity de) {
         /* Slash size scales with charge level; alternate cells are rotated 90 degrees. */
         de.m_20088_().m_135381_(EntityDismantleEntity.DATA_size,
               (int)(size * 35.0D * (2.0D + chargeLvl * 0.25D)));
         de.m_20088_().m_135381_(EntityDismantleEntity.DATA_rotate, (i + j) % 2 == 0 ? 0 : 90);
         de.setUsingDismantleAnimation(true);
         de.setWorldCut(worldCut);
      }

      // All NBT and synched data are set before the entity is added to the level.
      serverLevel.m_7967_(slash);
   }
}
