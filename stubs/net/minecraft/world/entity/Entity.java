// Stand-in for Minecraft's net.minecraft.world.entity.Entity: only the members this mod calls. Keeps position, motion, rotation,
// tick count, persistent data, tags, synched data and removal; capabilities attach on creation.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Entity extends CapabilityProvider<Entity> implements net.minecraft.commands.CommandSource {
    private static final AtomicInteger IDS = new AtomicInteger();

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    private final EntityType<?> type;
    private Level level;
    private final int id = IDS.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private Vec3 motion = Vec3.f_82478_;
    private float yRot, xRot;
    public int f_19797_; // tickCount
    protected final net.minecraft.util.RandomSource f_19796_ = net.minecraft.util.RandomSource.m_216327_(); // random
    public boolean f_19811_; // noCulling
    private net.minecraft.world.phys.AABB fixedBox;
    public double f_19854_, f_19855_, f_19856_; // xo, yo, zo
    public float f_19859_, f_19860_; // yRotO, xRotO
    public boolean f_19862_, f_19863_; // horizontalCollision, verticalCollision
    public int f_19802_; // invulnerableTime
    public float f_19789_; // fallDistance
    public boolean f_19794_; // noPhysics
    public float f_19787_, f_19867_; // walk animation distances (renderer only)
    public boolean f_19864_; // hurtMarked (motion must be sent to the client)
    public boolean f_19812_; // hasImpulse
    private boolean invulnerable;
    private boolean silent;
    private boolean sprinting;
    private boolean onGround;
    private boolean noGravity;
    private boolean invisible;
    private boolean shiftKeyDown;
    private RemovalReason removalReason;
    private Component customName;
    private final CompoundTag persistentData = new CompoundTag();
    private final Set<String> tags = new HashSet<>();
    private int airSupply = 300;
    protected final SynchedEntityData f_19804_; // entityData

    protected Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        gatherCapabilities();
    }

    protected abstract void m_8097_(); // defineSynchedData

    protected abstract void m_7378_(CompoundTag tag); // readAdditionalSaveData

    protected abstract void m_7380_(CompoundTag tag); // addAdditionalSaveData

    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() { // getAddEntityPacket
        return new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(this);
    }

    public void revive() { // Forge: undoes removal for a cloned player's original
        removalReason = null;
        reviveCaps();
    }

    public void m_6027_(double x, double y, double z) { // moveTo
        m_7678_(x, y, z, yRot, xRot);
    }

    public boolean m_20310_(int level) { return false; } // hasPermissions

    public void m_7350_(net.minecraft.network.syncher.EntityDataAccessor<?> data) { // onSyncedDataUpdated
    }

    public SynchedEntityData m_20088_() { return f_19804_; } // getEntityData
    public EntityType<?> m_6095_() { return type; } // getType
    public Level m_9236_() { return level; } // level()
    public void m_284535_(Level level) { this.level = level; } // setLevel
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); } // getServer
    public int m_19879_() { return id; } // getId
    public UUID m_20148_() { return uuid; } // getUUID
    public void m_20084_(UUID id) { uuid = id; } // setUUID
    public String m_20149_() { return uuid.toString(); } // getStringUUID
    public String m_6302_() { return m_20149_(); } // getScoreboardName
    public CompoundTag getPersistentData() { return persistentData; }
    public Set<String> m_19880_() { return tags; } // getTags
    /**
     * Unlike Minecraft, which refuses a new tag once an entity has 1024, this stub has no limit.
     */
    public boolean m_20049_(String tag) { return tags.add(tag); } // addTag
    public boolean m_20137_(String tag) { return tags.remove(tag); } // removeTag

    public double m_20185_() { return x; } // getX
    public double m_20186_() { return y; } // getY
    public double m_20189_() { return z; } // getZ
    public double m_20188_() { return y + m_20192_(); } // getEyeY
    public float m_20192_() { return m_20206_() * 0.85F; } // getEyeHeight
    public Vec3 m_20182_() { return new Vec3(x, y, z); } // position
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); } // getEyePosition
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); } // blockPosition
    public int m_146903_() { return (int) Math.floor(x); } // getBlockX
    public int m_146904_() { return (int) Math.floor(y); } // getBlockY
    public int m_146907_() { return (int) Math.floor(z); } // getBlockZ

    public void m_6034_(double x, double y, double z) { // setPos
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_146884_(Vec3 v) { m_6034_(v.f_82479_, v.f_82480_, v.f_82481_); } // setPos
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); } // teleportTo
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { // moveTo
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
    }

    public Vec3 m_20184_() { return motion; } // getDeltaMovement
    public void m_20256_(Vec3 v) { motion = v; } // setDeltaMovement
    public void m_20334_(double x, double y, double z) { motion = new Vec3(x, y, z); } // setDeltaMovement
    /**
     * This does not set hasImpulse, which Minecraft's push also does.
     */
    public void m_5997_(double x, double y, double z) { motion = motion.m_82520_(x, y, z); } // push
    public float m_146908_() { return yRot; } // getYRot
    public float m_146909_() { return xRot; } // getXRot
    public void m_146922_(float r) { yRot = r; } // setYRot
    public void m_146926_(float r) { xRot = r; } // setXRot
    public float m_6080_() { return yRot; } // getYHeadRot
    public void m_5616_(float r) { } // setYHeadRot
    public Vec3 m_20154_() { return Vec3.m_82498_(xRot, yRot); } // getLookAngle
    public Vec3 m_20156_() { return Vec3.m_82498_(xRot, yRot); } // getForward
    /**
     * The partial tick is ignored, so no rotation is interpolated, unlike Minecraft.
     */
    public Vec3 m_20252_(float partial) { return m_20154_(); } // getViewVector

    public boolean m_20096_() { return onGround; } // onGround
    public void m_6853_(boolean v) { onGround = v; } // setOnGround
    public boolean m_20068_() { return noGravity; } // isNoGravity
    public void m_20242_(boolean v) { noGravity = v; } // setNoGravity
    public boolean m_20145_() { return invisible; } // isInvisible
    public void m_6842_(boolean v) { invisible = v; } // setInvisible
    public boolean m_6144_() { return shiftKeyDown; } // isShiftKeyDown
    public void m_20260_(boolean v) { shiftKeyDown = v; } // setShiftKeyDown
    private boolean glowingTag;
    public void m_146915_(boolean v) { glowingTag = v; } // setGlowingTag
    public boolean m_142038_() { return glowingTag; } // hasGlowingTag
    public boolean m_6047_() { return shiftKeyDown; } // isCrouching
    public boolean m_20159_() { return false; } // isPassenger
    public boolean m_5833_() { return false; } // isSpectator
    public boolean m_20147_() { return invulnerable; } // isInvulnerable
    public void m_20331_(boolean v) { invulnerable = v; } // setInvulnerable
    public boolean m_20067_() { return silent; } // isSilent
    public void m_20225_(boolean v) { silent = v; } // setSilent
    public boolean m_20142_() { return sprinting; } // isSprinting
    public void m_6858_(boolean v) { sprinting = v; } // setSprinting
    public void m_5618_(float r) { } // setYBodyRot (living entities keep a body rotation)
    /**
     * Neither angle is wrapped, unlike Minecraft's lookAt, which wraps both into −180 to 180. For
     * example, dx = −1 and dz = −0.001 gives an atan2 near −180 and a yaw near −270.
     */
    public void m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 target) { // lookAt
        Vec3 from = anchor.m_90377_(this);
        double dx = target.f_82479_ - from.f_82479_, dy = target.f_82480_ - from.f_82480_, dz = target.f_82481_ - from.f_82481_;
        double h = Math.sqrt(dx * dx + dz * dz);
        m_146926_((float) -(Math.atan2(dy, h) * (180.0 / Math.PI)));
        m_146922_((float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F);
        m_5616_(m_146908_());
        f_19860_ = m_146909_();
        f_19859_ = m_146908_();
    }
    public void m_6210_() { } // refreshDimensions (size comes from the type here)
    /**
     * The partial tick is ignored here, whereas Minecraft interpolates between the old and the
     * current position.
     */
    public Vec3 m_20299_(float partial) { return m_146892_(); } // getEyePosition(partialTicks)
    public net.minecraft.world.phys.Vec2 m_20155_() { return new net.minecraft.world.phys.Vec2(xRot, yRot); } // getRotationVector
    public net.minecraft.world.damagesource.DamageSources m_269291_() { return m_9236_().m_269111_(); } // damageSources
    public void m_213846_(Component message) { } // sendSystemMessage (only players show messages)
    /**
     * Minecraft returns the sendCommandFeedback game rule here, and true for failures and admin
     * notices; this stub returns false for all three.
     */
    public boolean m_6999_() { return false; } // acceptsSuccess
    public boolean m_7028_() { return false; } // acceptsFailure
    public boolean m_6102_() { return false; } // shouldInformAdmins
    public boolean m_7307_(Entity other) { return false; } // isAlliedTo (no teams here)
    public boolean m_20072_() { return false; } // isInRain (the stand-in levels have no weather, so it never rains)
    /**
     * Here, as in isInWater below, only the block at the feet counts, unlike Minecraft, which
     * tracks fluid touching the whole bounding box.
     */
    public boolean m_20077_() { return level != null && level.m_8055_(m_20183_()).m_60734_() == net.minecraft.world.level.block.Blocks.f_49991_; } // isInLava
    public void m_183634_() { f_19789_ = 0.0F; } // resetFallDistance
    public int m_6062_() { return 300; } // getMaxAirSupply
    public int m_20146_() { return airSupply; } // getAirSupply
    public void m_20301_(int air) { airSupply = air; } // setAirSupply
    public Entity m_20201_() { return this; } // getRootVehicle (nothing rides anything here, so every entity is its own root)
    public boolean m_20069_() { return level != null && level.m_8055_(m_20183_()).m_60734_() == net.minecraft.world.level.block.Blocks.f_49990_; } // isInWater

    public float m_20205_() { return type.m_20678_(); } // getBbWidth
    public float m_20206_() { return type.m_20679_(); } // getBbHeight

    protected AABB m_142242_() { // makeBoundingBox
        double w = m_20205_() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }

    public AABB m_20191_() { return fixedBox != null ? fixedBox.m_82386_(x - fixedX, y - fixedY, z - fixedZ) : m_142242_(); } // getBoundingBox

    private double fixedX, fixedY, fixedZ;

    /**
     * A box set here stays and moves with the entity, whereas in Minecraft setPos replaces it with
     * a fresh box from makeBoundingBox.
     */
    public void m_20011_(AABB box) { // setBoundingBox
        fixedBox = box;
        fixedX = x;
        fixedY = y;
        fixedZ = z;
    }



    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); } // distanceTo
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); } // distanceToSqr
    public double m_20275_(double x, double y, double z) { // distanceToSqr
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); } // distanceToSqr

    public Component m_7755_() { return customName != null ? customName : m_6095_().m_20676_(); } // getName
    public Component m_5446_() { return m_7755_(); } // getDisplayName
    public boolean m_8077_() { return customName != null; } // hasCustomName
    public Component m_7770_() { return customName; } // getCustomName
    public void m_6593_(Component c) { customName = c; } // setCustomName

    public boolean m_6084_() { return removalReason == null; } // isAlive
    public boolean m_213877_() { return removalReason != null; } // isRemoved
    public RemovalReason m_146911_() { return removalReason; } // getRemovalReason

    /**
     * This stub posts the leave event itself on the first removal, even for an entity never in a
     * level, whereas Forge fires it from the level's entity tracking.
     */
    public void m_142687_(RemovalReason reason) { // remove
        if (removalReason == null) {
            removalReason = reason;
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityLeaveLevelEvent(this));
            invalidateCaps();
        }
    }

    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); } // discard
    public void m_6074_() { m_142687_(RemovalReason.KILLED); } // kill

    /**
     * Minecraft's base hurt also sets hurtMarked when the entity is not invulnerable to the
     * source; this stub only returns false.
     */
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) { // hurt
        return false;
    }

    public void m_8119_() { // tick
        m_6075_();
    }

    /**
     * This only records the previous position and rotation, whereas Minecraft's baseTick also
     * handles fire, fluids, portals and falling out of the world.
     */
    public void m_6075_() { // baseTick
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    /** Moves by the current motion with plain gravity, standing on any non-air block below but water (a fluid). */
    protected void applyMotion(double gravity) {
        if (!noGravity) motion = motion.m_82520_(0, -gravity, 0);
        double ny = y + motion.f_82480_;
        BlockPos below = BlockPos.m_274561_(x, ny, z);
        // a fall of more than a block a tick stops on the first solid block it passes
        for (int by = (int) Math.floor(y) - 1; motion.f_82480_ < 0 && level != null && by > below.m_123342_(); by--)
            if (isFloor(new BlockPos((int) Math.floor(x), by, (int) Math.floor(z)))) { below = new BlockPos((int) Math.floor(x), by, (int) Math.floor(z)); break; }
        if (motion.f_82480_ < 0 && level != null && isFloor(below)) {
            ny = below.m_123342_() + 1;
            motion = new Vec3(motion.f_82479_, 0, motion.f_82481_);
            onGround = true;
        } else {
            onGround = false;
        }
        m_6034_(x + motion.f_82479_, ny, z + motion.f_82481_);
    }

    private boolean isFloor(BlockPos pos) {
        return !level.m_8055_(pos).m_60795_() && level.m_8055_(pos).m_60734_() != net.minecraft.world.level.block.Blocks.f_49990_;
    }

    public boolean m_5829_() { return false; } // canBeCollidedWith
    public boolean m_6087_() { return false; } // isPickable
    public boolean m_6094_() { return false; } // isPushable
    public boolean m_6097_() { return true; } // isAttackable
    /**
     * This does nothing, unlike Minecraft, which pushes both entities apart.
     */
    public void m_7334_(Entity other) { } // push(Entity)
    public double m_6048_() { return m_20206_() * 0.75; } // getPassengersRidingOffset
    public boolean m_6051_() { return false; } // isIgnoringBlockTriggers
    public boolean m_6060_() { return false; } // displayFireAnimation
    protected void m_7840_(double y, boolean onGround, net.minecraft.world.level.block.state.BlockState state, BlockPos pos) { } // checkFallDamage

    /**
     * This writes only position, motion, UUID, Forge data and capabilities, whereas Minecraft also
     * saves rotation, air, fall distance, flags, custom name and tags.
     */
    public CompoundTag m_20240_(CompoundTag tag) { // saveWithoutId
        tag.m_128365_("Pos", vec(x, y, z));
        tag.m_128365_("Motion", vec(motion.f_82479_, motion.f_82480_, motion.f_82481_));
        tag.m_128362_("UUID", uuid);
        tag.m_128365_("ForgeData", persistentData.m_6426_());
        tag.m_128365_("ForgeCaps", serializeCaps());
        m_7380_(tag);
        return tag;
    }

    /**
     * This reads back position, UUID, Forge data and capabilities, but not motion or the other
     * fields Minecraft restores.
     */
    public void m_20258_(CompoundTag tag) { // load
        net.minecraft.nbt.ListTag p = tag.m_128437_("Pos", 6);
        if (p.size() == 3) m_6034_(num(p, 0), num(p, 1), num(p, 2));
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        persistentData.m_128391_(tag.m_128469_("ForgeData"));
        deserializeCaps(tag.m_128469_("ForgeCaps"));
        m_7378_(tag);
    }

    private static net.minecraft.nbt.ListTag vec(double... v) {
        net.minecraft.nbt.ListTag l = new net.minecraft.nbt.ListTag();
        for (double d : v) {
            CompoundTag c = new CompoundTag();
            c.m_128347_("v", d);
            l.add(c.m_128423_("v"));
        }
        return l;
    }

    private static double num(net.minecraft.nbt.ListTag l, int i) {
        return Double.parseDouble(l.get(i).m_7916_());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
