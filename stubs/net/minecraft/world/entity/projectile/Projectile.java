// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile: an entity with an owner that moves and hits.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

import java.util.UUID;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /**
     * The game's setOwner also stores the owner and its UUID, as here.
     */
    public void m_5602_(Entity owner) { // setOwner
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.m_20148_();
    }

    public Entity m_19749_() { // getOwner
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        if (ownerUUID != null && m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) cachedOwner = sl.m_8791_(ownerUUID);
        return cachedOwner;
    }

    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) { // shoot
        net.minecraft.world.phys.Vec3 v = new net.minecraft.world.phys.Vec3(x, y, z).m_82541_();
        if (inaccuracy != 0) {
            net.minecraft.util.RandomSource r = m_9236_() != null ? m_9236_().m_213780_() : net.minecraft.util.RandomSource.m_216327_();
            v = v.m_82520_(r.m_188583_() * 0.0075 * inaccuracy, r.m_188583_() * 0.0075 * inaccuracy, r.m_188583_() * 0.0075 * inaccuracy);
        }
        v = v.m_82490_(velocity);
        m_20256_(v);
        double h = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        m_146922_((float) (Math.atan2(v.f_82479_, v.f_82481_) * (180.0 / Math.PI)));
        m_146926_((float) (Math.atan2(v.f_82480_, h) * (180.0 / Math.PI)));
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }

    /**
     * The body is empty here, while the game's onHit passes entity hits to onHitEntity and block
     * hits to onHitBlock.
     */
    protected void m_6532_(HitResult result) { // onHit
    }

    @Override
    protected void m_8097_() {
    }

    /**
     * Only the owner's UUID is saved here; the game's projectile also saves flags such as
     * LeftOwner.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner");
    }
}
