/*
 * Keeps a motionless, invulnerable living entity that a caller fills from an owner through
 * capturePose, which writes the owner's rotations, limb swing, UUID and box size into synced data
 * so both sides read the same frozen pose through the getGhost getters. The owner reference is
 * cached and, when absent or removed, looked up again by UUID within 32 blocks. Size, armor and
 * the pose snapshot live only in plain fields set by their own setters. The server removes the
 * entity once its own tick counter passes LIFETIME_TICKS.
 */
package net.mcreator.jujutsufaith.obs.entity;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Short-lived, motionless after-image that holds a frozen copy of its owner's pose,
 * size and armor for rendering.
 */
public class NaoyaAfterimageEntity extends LivingEntity {

    /**
     * The counter must exceed this value, so counting from zero the entity is removed on the 17th
     * call of the tick override.
     */
    private static final int LIFETIME_TICKS = 16;

    // ── Synced data: pose + owner ─────────────────────────────────────────────
    private static final EntityDataAccessor<Float> DATA_GHOST_Y_ROT =
        SynchedEntityData.m_135353_(NaoyaAfterimageEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GHOST_X_ROT =
        SynchedEntityData.m_135353_(NaoyaAfterimageEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GHOST_Y_BODY_ROT =
        SynchedEntityData.m_135353_(NaoyaAfterimageEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GHOST_Y_HEAD_ROT =
        SynchedEntityData.m_135353_(NaoyaAfterimageEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GHOST_LIMB_SWING =
        SynchedEntityData.m_135353_(NaoyaAfterimageEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GHOST_LIMB_SWING_AMOUNT =
        SynchedEntityData.m_135353_(NaoyaAfterimageEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Only the owner's id is synced; an empty value makes getOwner return null without searching.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_GHOST_OWNER =
        SynchedEntityData.m_135353_(NaoyaAfterimageEntity.class, EntityDataSerializers.f_135041_);
    // Store bounding box dimensions so renderer can scale correctly
    private static final EntityDataAccessor<Float> DATA_GHOST_BB_WIDTH =
        SynchedEntityData.m_135353_(NaoyaAfterimageEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GHOST_BB_HEIGHT =
        SynchedEntityData.m_135353_(NaoyaAfterimageEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Filled by capturePose or by getOwner's search, and reused as long as it is not removed.
     */
    private LivingEntity cachedOwner = null;

    private boolean firstRenderHandled = false;

    // Pose snapshot captured from the owner; null until set.
    private Object poseSnapshot;

    // Owner size + armor for the renderer
    private float clientSize = 1.0f;
    /**
     * Slots run head, chest, legs, feet, the order m_6844_ reads them in, and start as the same
     * constant setClientArmor uses for missing entries.
     */
    private ItemStack[] clientArmor = new ItemStack[]{ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};

    public NaoyaAfterimageEntity(EntityType<? extends NaoyaAfterimageEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
        this.m_20225_(true);
        // Health is set only when the level is not client-side, the same check the tick override
        // uses before removal.
        if (!level.m_5776_()) this.m_21153_(20f);
    }

    @Override
    protected void m_8097_() {
        // Every accessor declared above gets its default here, and a getter or capturePose would
        // fail on one not defined; the 0.6 by 1.8 box stays until a pose is captured.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_GHOST_Y_ROT,          0f);
        this.f_19804_.m_135372_(DATA_GHOST_X_ROT,          0f);
        this.f_19804_.m_135372_(DATA_GHOST_Y_BODY_ROT,     0f);
        this.f_19804_.m_135372_(DATA_GHOST_Y_HEAD_ROT,     0f);
        this.f_19804_.m_135372_(DATA_GHOST_LIMB_SWING,     0f);
        this.f_19804_.m_135372_(DATA_GHOST_LIMB_SWING_AMOUNT, 0f);
        this.f_19804_.m_135372_(DATA_GHOST_OWNER,          Optional.empty());
        this.f_19804_.m_135372_(DATA_GHOST_BB_WIDTH,       0.6f);
        this.f_19804_.m_135372_(DATA_GHOST_BB_HEIGHT,      1.8f);
    }

    // ── Pose synchronization ──────────────────────────────────────────────────

    public void capturePose(LivingEntity owner) {
        // Nothing here reads the owner's pose again, so the image keeps exactly what this single
        // call recorded.
        this.f_19804_.m_135381_(DATA_GHOST_Y_ROT,            owner.m_146908_());
        this.f_19804_.m_135381_(DATA_GHOST_X_ROT,            owner.m_146909_());
        this.f_19804_.m_135381_(DATA_GHOST_Y_BODY_ROT,       owner.f_20883_);
        this.f_19804_.m_135381_(DATA_GHOST_Y_HEAD_ROT,       owner.f_20885_);
        this.f_19804_.m_135381_(DATA_GHOST_LIMB_SWING,       owner.f_19787_);
        this.f_19804_.m_135381_(DATA_GHOST_LIMB_SWING_AMOUNT,owner.f_19867_);
        this.f_19804_.m_135381_(DATA_GHOST_OWNER, Optional.of(owner.m_20148_()));
        this.f_19804_.m_135381_(DATA_GHOST_BB_WIDTH, owner.m_20205_());
        this.f_19804_.m_135381_(DATA_GHOST_BB_HEIGHT, owner.m_20206_());
        // Caching lets getOwner on the calling side skip the 32-block search.
        this.cachedOwner = owner;
    }

    public float getGhostYRot()            { return this.f_19804_.m_135370_(DATA_GHOST_Y_ROT); }
    public float getGhostXRot()            { return this.f_19804_.m_135370_(DATA_GHOST_X_ROT); }
    public float getGhostYBodyRot()        { return this.f_19804_.m_135370_(DATA_GHOST_Y_BODY_ROT); }
    public float getGhostYHeadRot()        { return this.f_19804_.m_135370_(DATA_GHOST_Y_HEAD_ROT); }
    public float getGhostLimbSwing()       { return this.f_19804_.m_135370_(DATA_GHOST_LIMB_SWING); }
    public float getGhostLimbSwingAmount() { return this.f_19804_.m_135370_(DATA_GHOST_LIMB_SWING_AMOUNT); }
    public float getGhostBbWidth()         { return this.f_19804_.m_135370_(DATA_GHOST_BB_WIDTH); }
    public float getGhostBbHeight()        { return this.f_19804_.m_135370_(DATA_GHOST_BB_HEIGHT); }

    // Owner size + armor for renderer
    public float getClientSize()           { return clientSize; }
    /**
     * Zero or negative sizes fall back to 1.0, so setClientSize(0) or setClientSize(-2) both store
     * 1.0.
     */
    public void setClientSize(float size)  { this.clientSize = size > 0 ? size : 1.0f; }

    public void setClientArmor(ItemStack[] armor) {
        for (int i = 0; i < 4; i++) {
            // A null array, a short array or a null entry yields the fallback stack; for example a
            // two-element array fills slots 2 and 3 with it.
            clientArmor[i] = (armor != null && i < armor.length && armor[i] != null)
                ? armor[i].m_41777_() : ItemStack.f_41583_;
        }
    }
    /**
     * Returns the internal array itself, so writing into it changes what m_6844_ and m_6168_
     * report.
     */
    public ItemStack[] getClientArmor()    { return clientArmor; }

    /**
     * Returns the pose snapshot captured from the owner, or null if none was set.
     */
    @javax.annotation.Nullable
    public net.mcreator.jujutsufaith.obs.client.renderer.PoseSnapshot getPoseSnapshot() {
        // The field is declared as Object and cast back here; it only ever holds what
        // setPoseSnapshot stored, so the cast matches.
        return (net.mcreator.jujutsufaith.obs.client.renderer.PoseSnapshot) poseSnapshot;
    }
    public void setPoseSnapshot(net.mcreator.jujutsufaith.obs.client.renderer.PoseSnapshot snap) {
        this.poseSnapshot = snap;
    }

    @Nullable
    public LivingEntity getOwner() {
        // Resolution order is id check, then cache, then a search of the bounding box grown by 32
        // for an entity with the same UUID.
        Optional<UUID> ownerID = this.f_19804_.m_135370_(DATA_GHOST_OWNER);
        if (ownerID.isEmpty()) return null;
        // Return cached owner if still valid
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        // Search nearby (works on both client and server)
        List<LivingEntity> found = this.m_9236_().m_6443_(
            LivingEntity.class, this.m_20191_().m_82400_(32.0),
            e -> e.m_20148_().equals(ownerID.get())
        );
        // The first match wins; with no match the old cached value is returned unchanged.
        if (!found.isEmpty()) cachedOwner = found.get(0);
        return cachedOwner;
    }

    // ── Tick: freeze position, expire after lifetime ──────────────────────────

    @Override
    public void m_8119_() {
        // The override advances the counter itself and does not call the superclass, so no other
        // per-tick behaviour runs.
        this.f_19797_++;
        // Hold the after-image in place
        this.m_20334_(0.0, 0.0, 0.0);
        // Only the non-client side removes the entity.
        if (!this.m_9236_().m_5776_() && this.f_19797_ > LIFETIME_TICKS) {
            this.m_146870_();
        }
    }

    // ── Invulnerable ─────────────────────────────────────────────────────────
    @Override public boolean m_6469_(DamageSource s, float a) { return false; }

    // ── Not pushable or pickable ─────────────────────────────────────────────
    @Override public boolean m_6094_()   { return false; }
    @Override public boolean m_6087_()   { return false; }

    // ── Armor / equipment ─────────────────────────────────────────────────────
    @Override public Iterable<ItemStack> m_6168_()             { return java.util.List.of(clientArmor); }
    /**
     * Any slot other than the four armor slots reports the fallback stack.
     */
    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD  -> clientArmor[0];
            case CHEST -> clientArmor[1];
            case LEGS  -> clientArmor[2];
            case FEET  -> clientArmor[3];
            default    -> ItemStack.f_41583_;
        };
    }
    /**
     * Writes through this method are ignored, so armor changes only via setClientArmor.
     */
    @Override public void m_8061_(EquipmentSlot slot, ItemStack item) {}
    @Override public HumanoidArm m_5737_()                        { return HumanoidArm.RIGHT; }
    /**
     * Both tag methods leave the tag untouched, so none of the captured state is written or read
     * here.
     */
    @Override public void m_7378_(CompoundTag tag) {}
    @Override public void m_7380_(CompoundTag tag)  {}
}
