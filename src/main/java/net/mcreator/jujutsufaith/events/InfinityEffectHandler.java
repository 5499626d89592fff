package net.mcreator.jujutsufaith.events;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.jujutsucraft.potion.EffectInfinityMobEffect;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsufaith")
public class InfinityEffectHandler {
    /**
     * Tracks the previous position of entities that touched water with Infinity.
     * Weak keys so removed entities are not kept alive.
     */
    private static final Map<LivingEntity, Vec3> previousPositions = Collections.synchronizedMap(new WeakHashMap<>());

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();

        // Check if the entity has the infinity effect
        boolean hasInfinity = false;
        // Any effect whose type is an EffectInfinityMobEffect subclass counts as Infinity.
        for (MobEffectInstance effect : entity.m_21220_()) {
            if (effect.m_19544_() instanceof EffectInfinityMobEffect) {
                hasInfinity = true;
                break;
            }
        }

        if (!hasInfinity) {
            // Disable no-gravity if the effect is gone
            if (previousPositions.containsKey(entity) && entity.m_20068_()) {
                // Turns no-gravity off once Infinity is gone, only for entities this handler was tracking.
                entity.m_20242_(false);
            }
            // Dropping the saved position stops the hover check from reviving once Infinity
            // returns.
            previousPositions.remove(entity);
            return;
        }

        Level world = entity.m_9236_();
        BlockPos entityPos = entity.m_20183_();
        BlockPos belowPos = entityPos.m_7495_();
        BlockState blockBelow = world.m_8055_(belowPos);

        // Check if standing on a water block
        boolean isWaterBelow = blockBelow.m_60734_() == Blocks.f_49990_;
        // Check if body is in water
        boolean isInWater = entity.m_20069_();

        // Water surface physics: standing on it
        boolean isTouchingWater = isWaterBelow || isInWater;

        if (isTouchingWater) {
            // The water block is the one the feet are in, else the one below; the surface is its
            // y + 1.0.
            double waterSurfaceY = (world.m_8055_(entityPos).m_60734_() == Blocks.f_49990_ ? entityPos : belowPos).m_123342_() + 1.0;
            double currentY = entity.m_20186_();
            double entityHeight = entity.m_20206_();
            // The entity's Y is already the position of its feet.
            double feetY = currentY;

            // 1. Move up if the feet are below the water surface
            if (feetY < waterSurfaceY) {
                // Example: surface at 64.0 and feet at 63.1 lifts the entity by 0.9.
                double adjustY = waterSurfaceY - feetY;
                entity.m_6034_(entity.m_20185_(), currentY + adjustY, entity.m_20189_());
            }

            // 2. Manipulate velocity to "stay on top" (remove downward pull)
            Vec3 motion = entity.m_20184_();
            Vec3 newMotion = motion;

            // Cancel downward velocity
            if (motion.f_82480_ < 0.0) {
                newMotion = new Vec3(motion.f_82479_, 0.0, motion.f_82481_);
            }
            // Slight lift while not on the ground
            if (!entity.m_20096_() && motion.f_82480_ < 0.1) {
                // This replaces the zeroed fall above, so an airborne entity drifting slower than
                // 0.1 upward gets 0.05 instead.
                newMotion = new Vec3(motion.f_82479_, 0.05, motion.f_82481_);
            }

            // Horizontal speed keeps 90% each tick, so sliding on water slows down over time.
            entity.m_20334_(newMotion.f_82479_ * 0.9, newMotion.f_82480_, newMotion.f_82481_ * 0.9); // Slight friction

            // Prevent falling through
            entity.m_6853_(true);
            // Clears accumulated fall distance so landing after the lift causes no fall damage.
            entity.m_183634_();

            // Remember the position for the airborne check
            previousPositions.put(entity, entity.m_20182_());

        } else {
            // 3. Airborne after touching water
            Vec3 prevPos = previousPositions.get(entity);
            if (prevPos != null) {
                Vec3 currentPos = entity.m_20182_();
                // Compares against the position saved on the last tick spent touching water.
                double distance = prevPos.m_82554_(currentPos);

                // Still close to the last water position: keep hovering
                if (distance < 0.5) {
                    // Within 0.5 blocks of that spot the entity hovers with gravity off.
                    entity.m_20242_(true);
                } else {
                    // Moved away: restore gravity
                    entity.m_20242_(false);
                    previousPositions.remove(entity);
                }
            } else {
                // With no saved water position, gravity is forced back on every airborne tick
                // while Infinity lasts.
                entity.m_20242_(false);
            }
        }
    }
}
