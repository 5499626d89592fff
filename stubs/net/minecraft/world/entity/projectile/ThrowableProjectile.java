// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrowableProjectile: flies by its motion (with gravity
// unless switched off) and calls onHit when it meets a living entity or a block.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import java.util.List;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 next = m_20182_().m_82549_(m_20184_());
        // Only living entities count here, and the owner is always skipped; the game's hit test
        // can hit other entities and can hit the owner once the shot has left it.
        List<LivingEntity> hit = m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82369_(m_20184_()), e -> e != m_19749_() && e.m_6084_());
        if (!hit.isEmpty()) {
            m_6532_(new EntityHitResult(hit.get(0)));
        } else if (!m_9236_().m_8055_(BlockPos.m_274446_(next)).m_60795_()) {
            m_6532_(new BlockHitResult(next, BlockPos.m_274446_(next)));
        }
        if (m_213877_()) return;
        m_146884_(next);
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -0.03, 0));
        m_20256_(m_20184_().m_82490_(0.99));
    }
}
