/*
 * Each call may open a combo window and then counts any open window down by one. When the entity's
 * cnt7 value is exactly 1 and cnt1 lies in 3 to 10, checkForHitEnemy looks for an attackable
 * living entity nearby. If one is found, CanSoulDismantleCombo is set true and
 * SoulDismantleComboTimer is set to 100, with a particle and sound cue. The countdown runs later
 * in the same call, so a window opened here already reads 99 when the method returns. All state is
 * kept in the entity's persistent data.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Opens a Soul Dismantle combo window after a grab smash hits an enemy,
 * and ticks that window down.
 */
public class GrabSmashComboAddon {

    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null) return;
        if (world.m_5776_()) return;

        double cnt7 = entity.getPersistentData().m_128459_("cnt7");
        double cnt1 = entity.getPersistentData().m_128459_("cnt1");

        // The test is exact equality on a double, so the window can only open on calls where cnt7
        // holds exactly 1; with cnt1 at 2 or 11 nothing opens.
        if (cnt7 == 1) {
            // Window opens when cnt1 is between 3 and 10
            if (cnt1 >= 3 && cnt1 <= 10) {
                // Only open if a valid target is near the entity
                boolean hitEnemy = checkForHitEnemy(world, entity);
                // A hit while a window is already open writes 100 again, so the window restarts
                // instead of stacking.
                if (hitEnemy) {
                    entity.getPersistentData().m_128379_("CanSoulDismantleCombo", true);
                    // 5 second window = 100 ticks
                    entity.getPersistentData().m_128347_("SoulDismantleComboTimer", 100.0);
                    
                    // Visual and sound cue to show combo is available
                    if (world instanceof ServerLevel __level) {
                        __level.m_8767_(ParticleTypes.f_123745_,
                                entity.m_20185_(), entity.m_20186_() + entity.m_20206_() + 0.5, entity.m_20189_(),
                                20, 0.5, 0.3, 0.5, 0.1);
                        __level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()),
                                SoundEvents.f_12404_, SoundSource.PLAYERS, 0.8f, 1.5f);
                    }
                }
            }
        }
        
        // Tick down the combo timer
        double comboTimer = entity.getPersistentData().m_128459_("SoulDismantleComboTimer");
        // A timer at 0 or below skips this block entirely, so the flag is cleared only on the call
        // that takes the timer from 1 to 0.
        if (comboTimer > 0) {
            comboTimer -= 1;
            entity.getPersistentData().m_128347_("SoulDismantleComboTimer", comboTimer);
            
            // Particles once per second while the window is open
            if (comboTimer % 20 == 0 && world instanceof ServerLevel __level2) {
                // Starting from 100, the first decrement gives 99, so bursts appear at 80, 60, 40,
                // 20 and 0; the burst at 0 fires on the same call that closes the window.
                __level2.m_8767_(ParticleTypes.f_123746_,
                        entity.m_20185_(), entity.m_20186_() + entity.m_20206_() + 0.3, entity.m_20189_(),
                        5, 0.3, 0.2, 0.3, 0.05);
            }
            if (comboTimer <= 0) {
                entity.getPersistentData().m_128379_("CanSoulDismantleCombo", false);
                // Writing exactly 0 leaves the stored timer where the next call's
                // greater-than-zero test skips the countdown.
                entity.getPersistentData().m_128347_("SoulDismantleComboTimer", 0d);
            }
        }
    }

    /**
     * Returns true when at least one living entity passes the filter inside a cube centred at the
     * caller's mid-height. The cube's half-size is 3 times the size factor, so a factor of 1 gives
     * a cube 6 blocks wide.
     */
    private static boolean checkForHitEnemy(LevelAccessor world, Entity entity) {
        // Is there an attackable living entity in a box around the entity's middle (half-size = range / 2)?
        double range = 6.0 * ReturnEntitySizeProcedure.execute(entity);
        Vec3 center = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_());
        java.util.List<LivingEntity> targets = world.m_6443_(LivingEntity.class,
                new AABB(center, center).m_82400_(range / 2),
                e -> {
                    // The caller itself, entities failing m_6084_ and entity types in the
                    // forge:ranged_ammo tag are rejected; every other entity passes only if
                    // LogicAttackProcedure approves the pair.
                    if (e == entity) return false;
                    if (!e.m_6084_()) return false;
                    if (!e.m_6095_().m_204039_(TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("forge:ranged_ammo")))) {
                        return LogicAttackProcedure.execute(world, entity, e);
                    }
                    return false;
                });
        // Only existence matters, so one qualifying entity is as good as many.
        return !targets.isEmpty();
    }
}
