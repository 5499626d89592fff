package net.mcreator.jujutsufaith.procedures;

import java.util.Comparator;
import java.util.List;

import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Direct damage system that deals damage immediately to entities in range
 * 
 * Works by:
 * - Reading damage/range from NBT (dealDamageFromEntityData)
 * - Finding all entities in AABB range  
 * - Filtering targets with the LogicAttackProcedure helper
 * - Pushing targets away from the impact point
 * - Removing invincibility frames for rapid hits
 */
public class DirectDamageHelper {

    
    /**
     * Damages every valid living entity near (x, y, z) and returns how many hurt() calls
     * succeeded. It returns 0 on the client, with no attacker, or when damage or range is zero or
     * negative.
     */
    public static int dealDamage(LevelAccessor world, double x, double y, double z, 
                                 Entity attacker, double damage, double range, 
                                 double knockback, double yKnockback) {
        
        // Damage and knockback must only be applied server-side.
        if (attacker == null || world.m_5776_()) {
            return 0;
        }
        
        // A zero range would give an empty box, and zero damage would only spawn particles and
        // knockback.
        if (damage <= 0 || range <= 0) {
            return 0;
        }
        
        int entitiesHit = 0;
        Vec3 attackerPos = new Vec3(x, y, z);
        
        // Find all living entities in range using AABB
        AABB aabb = new AABB(attackerPos, attackerPos).m_82400_(range / 2);
        // The box extends range / 2 in every direction, so range is the box's full width. For
        // example, range 10 reaches 5 blocks on each axis, including corners further away. Results
        // are sorted nearest first, so closer targets are hit first.
        List<LivingEntity> nearbyEntities = world.m_6443_(
			LivingEntity.class,
			aabb,
			entity -> {
    			// Skip attacker
    			if (entity == attacker) return false;
    			
    			// Skip dead entities
    			if (!entity.m_6084_()) return false;
    			
    			// Skip projectiles
    			if (entity.m_6095_().m_204039_(TagKey.m_203882_(
Registries.f_256939_,
new ResourceLocation("forge:ranged_ammo")
			))) return false;
    			
    			// Apply jujutsu team logic check
    			return LogicAttackProcedure.execute(world, attacker, entity);
			}
		).stream()
		.sorted(Comparator.comparingDouble(e -> e.m_20238_(attackerPos)))
		.toList();

        
        for (Entity entity : nearbyEntities) {
            if (entity instanceof LivingEntity target) {
                
                // Living attackers get a mob-attack source so kill credit and their owner logic
                // apply. Any other attacker falls back to generic damage.
                DamageSource source = attacker instanceof LivingEntity livingAttacker 
                    ? target.m_269291_().m_269333_(livingAttacker)
                    : target.m_269291_().m_269264_();
                
                // Deal damage
                boolean damaged = target.m_6469_(source, (float) damage);
                // Targets that refuse the damage (invulnerable, already in i-frames, cancelled)
                // get no knockback, particles or count.
                if (damaged) {
                    entitiesHit++;
                    
                    // Always remove invincibility frames for rapid consecutive hits
                    target.f_19802_ = 0;
                    
                    // Calculate and apply knockback if specified
                    if (knockback != 0 || yKnockback != 0) {
                        // Direction from the impact point to the target (pushes the target away)
                        Vec3 directionVec = target.m_20182_().m_82546_(new Vec3(x, y, z)).m_82541_();
                        
                        // Apply horizontal knockback
                        double kx = directionVec.f_82479_ * knockback;
                        // Use yKnockback if specified, otherwise use a fraction of horizontal knockback for upward motion
                        double ky = yKnockback != 0 ? yKnockback : knockback * 0.5;
                        double kz = directionVec.f_82481_ * knockback;
                        
                        // The push is added to current motion, not replacing it. With knockback 2
                        // and yKnockback 0, the upward push is 2 * 0.5 = 1. A target exactly at
                        // the impact point gets a zero direction, so only the vertical push
                        // applies.
                        target.m_20256_(target.m_20184_().m_82520_(kx, ky, kz));
                        // Without this flag the velocity change is not sent to the client
                        // promptly.
                        target.f_19812_ = true;
                    }
                    
                    if (world instanceof ServerLevel _level) {
                        _level.m_8767_(ParticleTypes.f_123797_, 
                                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 
                                15, 0.4, 0.4, 0.4, 0.15);
                        // One indicator per 2 damage, capped at 20. For example, damage 10 gives 5
                        // and damage 60 gives 20.
                        _level.m_8767_(ParticleTypes.f_123798_, 
                                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 
                                (int) Math.min(damage / 2, 20), 0.3, 0.5, 0.3, 0.1);
                    }
                }
            }
        }
        
        return entitiesHit;
    }
    
    
    // Reads damage, range and knockback values from the attacker's persistent data
    public static int dealDamageFromEntityData(LevelAccessor world, double x, double y, double z, Entity attacker) {
        if (attacker == null) {
            return 0;
        }
        
        // Missing keys read as 0. Without both Damage and Range set, dealDamage returns 0 and does
        // nothing.
        double damage = attacker.getPersistentData().m_128459_("Damage");
        double range = attacker.getPersistentData().m_128459_("Range");
        double knockback = attacker.getPersistentData().m_128459_("knockback");
        double yKnockback = attacker.getPersistentData().m_128459_("y_knockback");
        
        return dealDamage(world, x, y, z, attacker, damage, range, knockback, yKnockback);
    }
}
