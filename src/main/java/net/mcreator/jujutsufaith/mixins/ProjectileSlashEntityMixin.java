/*
 * Extends the slash projectile with five boolean flags kept in synced entity data, saved to and
 * loaded from NBT, and copied over from the entity's persistent data on load and on tick 1. At the
 * start of each tick the hook checks the two visual flags first; a visual slash has its normal
 * tick cancelled, is held in place and is discarded once its lifespan is reached. Otherwise, on
 * the server, a slash whose synced mode is 1 or 2, or whose persistent WorldSlashMode is positive,
 * becomes a world slash. Its first such tick sets health, size and an enlarged bounding box. From
 * tick 2 it removes a plane of blocks around itself and damages the living entities in that box,
 * both once per instance.
 */
package net.mcreator.jujutsufaith.mixins;

import java.util.List;

import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With remap off, members are referenced by the runtime names used below.
 */
@Mixin(value = ProjectileSlashEntity.class, remap = false)
public abstract class ProjectileSlashEntityMixin extends LivingEntity {

    /**
     * The mode value belongs to the target class; onTick reads it to tell world slashes (1 or 2)
     * from ordinary ones.
     */
    @Shadow
    public static EntityDataAccessor<Integer> DATA_mode;

    /**
     * Each accessor is registered against the target class, so its id comes from that class's data
     * slots; all five are booleans.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> jujutsufaith$DATA_SOUL_DISMANTLE = SynchedEntityData.m_135353_(ProjectileSlashEntity.class, EntityDataSerializers.f_135035_);

    @Unique
    private static final EntityDataAccessor<Boolean> jujutsufaith$DATA_STRONG_DISMANTLE = SynchedEntityData.m_135353_(ProjectileSlashEntity.class, EntityDataSerializers.f_135035_);

    @Unique
    private static final EntityDataAccessor<Boolean> jujutsufaith$DATA_DISMANTLE_BARRAGE = SynchedEntityData.m_135353_(ProjectileSlashEntity.class, EntityDataSerializers.f_135035_);

    @Unique
    private static final EntityDataAccessor<Boolean> jujutsufaith$DATA_CLEAVE_VISUAL = SynchedEntityData.m_135353_(ProjectileSlashEntity.class, EntityDataSerializers.f_135035_);

    @Unique
    private static final EntityDataAccessor<Boolean> jujutsufaith$DATA_PURE_VISUAL = SynchedEntityData.m_135353_(ProjectileSlashEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Plain instance fields that are neither synced nor saved, so every new instance starts with
     * both false; together they make setup and erasure run once each.
     */
    @Unique
    private boolean worldSlashInitialized = false;

    @Unique
    private boolean worldSlashExecuted = false;

    /**
     * Required because the mixin extends LivingEntity, which has no no-argument constructor.
     */
    protected ProjectileSlashEntityMixin(EntityType<? extends LivingEntity> type, Level level) {
        super((EntityType) type, level);
    }

    // --- 1. Data Management ---

    @Inject(method = "m_8097_", at = @At("RETURN"))
    protected void jujutsufaith$addCustomSynchedData(CallbackInfo ci) {
        // Every accessor must be defined here before it is read or set in the other hooks; all
        // five default to false.
        this.f_19804_.m_135372_(jujutsufaith$DATA_SOUL_DISMANTLE, false);
        this.f_19804_.m_135372_(jujutsufaith$DATA_STRONG_DISMANTLE, false);
        this.f_19804_.m_135372_(jujutsufaith$DATA_DISMANTLE_BARRAGE, false);
        this.f_19804_.m_135372_(jujutsufaith$DATA_CLEAVE_VISUAL, false);
        this.f_19804_.m_135372_(jujutsufaith$DATA_PURE_VISUAL, false);
    }

    @Inject(method = "m_7380_", at = @At("RETURN"))
    public void jujutsufaith$saveCustomData(CompoundTag compound, CallbackInfo ci) {
        // Written under the same keys that the load hook and the persistent-data copy read.
        compound.m_128379_("SoulDismantle", this.f_19804_.m_135370_(jujutsufaith$DATA_SOUL_DISMANTLE));
        compound.m_128379_("StrongDismantle", this.f_19804_.m_135370_(jujutsufaith$DATA_STRONG_DISMANTLE));
        compound.m_128379_("DismantleBarrage", this.f_19804_.m_135370_(jujutsufaith$DATA_DISMANTLE_BARRAGE));
        compound.m_128379_("CleaveVisual", this.f_19804_.m_135370_(jujutsufaith$DATA_CLEAVE_VISUAL));
        compound.m_128379_("PureVisual", this.f_19804_.m_135370_(jujutsufaith$DATA_PURE_VISUAL));
    }

    @Inject(method = "m_7378_", at = @At("RETURN"))
    public void jujutsufaith$loadCustomData(CompoundTag compound, CallbackInfo ci) {
        // A missing key leaves the current value in place instead of writing false over it.
        if (compound.m_128441_("SoulDismantle")) {
            this.f_19804_.m_135381_(jujutsufaith$DATA_SOUL_DISMANTLE, compound.m_128471_("SoulDismantle"));
        }
        if (compound.m_128441_("StrongDismantle")) {
            this.f_19804_.m_135381_(jujutsufaith$DATA_STRONG_DISMANTLE, compound.m_128471_("StrongDismantle"));
        }
        if (compound.m_128441_("DismantleBarrage")) {
            this.f_19804_.m_135381_(jujutsufaith$DATA_DISMANTLE_BARRAGE, compound.m_128471_("DismantleBarrage"));
        }
        if (compound.m_128441_("CleaveVisual")) {
            this.f_19804_.m_135381_(jujutsufaith$DATA_CLEAVE_VISUAL, compound.m_128471_("CleaveVisual"));
        }
        if (compound.m_128441_("PureVisual")) {
            this.f_19804_.m_135381_(jujutsufaith$DATA_PURE_VISUAL, compound.m_128471_("PureVisual"));
        }
        // Runs after the NBT values, so any flag also present in persistent data overrides the
        // saved one.
        jujutsufaith$syncPersistentDataToEntityData();
    }

    @Unique
    private void jujutsufaith$syncPersistentDataToEntityData() {
        // Copies flags placed in persistent data into synced data, so the getters and clients see
        // them; absent keys change nothing.
        if (this.getPersistentData().m_128441_("SoulDismantle"))
            this.f_19804_.m_135381_(jujutsufaith$DATA_SOUL_DISMANTLE, this.getPersistentData().m_128471_("SoulDismantle"));
        if (this.getPersistentData().m_128441_("StrongDismantle"))
            this.f_19804_.m_135381_(jujutsufaith$DATA_STRONG_DISMANTLE, this.getPersistentData().m_128471_("StrongDismantle"));
        if (this.getPersistentData().m_128441_("DismantleBarrage"))
            this.f_19804_.m_135381_(jujutsufaith$DATA_DISMANTLE_BARRAGE, this.getPersistentData().m_128471_("DismantleBarrage"));
        if (this.getPersistentData().m_128441_("CleaveVisual"))
            this.f_19804_.m_135381_(jujutsufaith$DATA_CLEAVE_VISUAL, this.getPersistentData().m_128471_("CleaveVisual"));
        if (this.getPersistentData().m_128441_("PureVisual"))
            this.f_19804_.m_135381_(jujutsufaith$DATA_PURE_VISUAL, this.getPersistentData().m_128471_("PureVisual"));
        // VisualOnly can only switch pure visual on, never off; it runs last, so it wins over a
        // false PureVisual.
        if (this.getPersistentData().m_128441_("VisualOnly"))
            this.f_19804_.m_135381_(jujutsufaith$DATA_PURE_VISUAL, true);
    }

    // --- 2. Logic Hook ---

    @Inject(method = "m_6075_", at = @At("HEAD"), cancellable = true)
    public void onTick(CallbackInfo ci) {
        // Either persistent data or synced data may carry a flag, and one source is enough.
        boolean isCleaveVisual = this.getPersistentData().m_128471_("CleaveVisual") || this.f_19804_.m_135370_(jujutsufaith$DATA_CLEAVE_VISUAL);
        boolean isPureVisual = this.getPersistentData().m_128471_("PureVisual") || this.getPersistentData().m_128471_("VisualOnly") || this.f_19804_.m_135370_(jujutsufaith$DATA_PURE_VISUAL);

        // Si es visual, manejamos y salimos temprano
        if (isCleaveVisual || isPureVisual) {
            // The visual path returns before the general sync below, so it needs its own tick-1
            // sync.
            if (this.f_19797_ == 1) {
                jujutsufaith$syncPersistentDataToEntityData();
            }
            jujutsufaith$handleVisualOnlySlash(ci);
            return;
        }

        if (this.f_19797_ == 1) {
            jujutsufaith$syncPersistentDataToEntityData();
        }

        // Lógica de Servidor (World Slash)
        if (this.m_9236_().m_5776_()) return;

        // Worked cases: synced 0 and custom 0 is no world slash; synced 3 and custom 0 is none
        // either; synced 0 and custom 5 is one, with actualMode 5, which setup and erasure treat
        // like mode 1 because they only test for 2.
        int syncedMode = this.m_20088_().m_135370_(DATA_mode);
        int customMode = this.getPersistentData().m_128451_("WorldSlashMode");

        boolean isWorldSlash = (syncedMode == 1 || syncedMode == 2) || customMode > 0;

        if (!isWorldSlash) return;

        // A positive custom mode wins, so synced 1 with custom 2 gives mode 2.
        int actualMode = customMode > 0 ? customMode : syncedMode;

        // Setup runs on the first world-slash tick, before erasure, so the erasure's entity search
        // uses the enlarged box.
        if (!worldSlashInitialized) {
            setupWorldSlashStats(actualMode);
            worldSlashInitialized = true;
        }

        // Fires on the first server tick where the counter is 2 or more, and only once.
        if (!worldSlashExecuted && this.f_19797_ >= 2) {
            executeVolumeErasure(actualMode);
            worldSlashExecuted = true;
        }
    }

    @Unique
    private void jujutsufaith$handleVisualOnlySlash(CallbackInfo ci) {
        // Cancelling skips the target's own tick logic, so a visual slash never runs the
        // world-slash path.
        ci.cancel();

        // Defaults to 15 ticks unless persistent data holds a lifespan; a value of 0 or below
        // discards the slash on the first pass.
        int lifespan = 15;
        if (this.getPersistentData().m_128441_("lifespan"))
            lifespan = this.getPersistentData().m_128451_("lifespan");

        if (this.f_19797_ >= lifespan)
            this.m_142687_(Entity.RemovalReason.DISCARDED);

        // Velocity is zeroed on every pass, so the slash stays where it was spawned.
        this.m_20256_(Vec3.f_82478_);
    }

    // --- 3. Lógica de Erasure ---

    @Unique
    private void setupWorldSlashStats(int mode) {
        // Health is raised to 1000 along with the maximum, so the new cap does not leave it low.
        if (this.m_21051_(Attributes.f_22276_) != null) {
            this.m_21051_(Attributes.f_22276_).m_22100_(1000.0);
            this.m_21153_(1000.0f);
        }

        // The size attribute is an optional registry entry, so both it and the entity's instance
        // are checked before it is set to 15.
        if (JujutsucraftModAttributes.SIZE.isPresent()) {
            AttributeInstance sizeAttr = this.m_21051_(JujutsucraftModAttributes.SIZE.get());
            if (sizeAttr != null) {
                sizeAttr.m_22100_(15.0);
            }
        }

        // A size of 0, including a missing key, is treated as 1.
        double ogSize = this.getPersistentData().m_128459_("size");
        if (ogSize == 0) {
            ogSize = 1.0;
        }

        // With size 1: visualScale 15, visualRadius 15 (the 0.5 and 2 cancel), w 75. Mode 2 gives
        // a box 75 wide, 15 tall and 15 deep; other modes give 15 wide, 75 tall and 15 deep. Size
        // 2 doubles every side.
        float baseSlashSize = 15.0f;
        float visualScale = baseSlashSize * (float) ogSize;
        float visualRadius = visualScale * 0.5f * 2.0f;
        float w = visualRadius * 5.0f;
        float h, d;

        if (mode == 2) {
            h = w;
            h *= 0.2f;
            d = h;
        } else {
            h = visualRadius * 5.0f;
            d = w * 0.2f;
            w *= 0.2f;
        }

        // The box is axis-aligned and centred on the position, so it does not turn with the look
        // direction.
        this.m_20011_(new AABB(this.m_20185_() - w/2, this.m_20186_() - h/2, this.m_20189_() - d/2,
                this.m_20185_() + w/2, this.m_20186_() + h/2, this.m_20189_() + d/2));
    }

    @Unique
    private void executeVolumeErasure(int mode) {
        ServerLevel world = (ServerLevel) this.m_9236_();
        Vec3 center = this.m_20182_();
        // right is forward crossed with world up, and up is right crossed with forward, giving
        // three perpendicular unit axes around the view.
        Vec3 forward = this.m_20156_().m_82541_();
        Vec3 right = forward.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        Vec3 up = right.m_82537_(forward).m_82541_();

        // radius sets the cut's half-length across the plane, and thickness its half-depth along
        // forward.
        int radius = 12;
        int thickness = 2;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // One damage source is built here and shared by every hit.
        DamageSource dmgSource = this.m_269291_().m_269333_(this);

        // The steps are w = -12, -11 … 12 (25 values) by t = -2 … 2 (5 values), with 2 blocks
        // each, so 250 block checks.
        for (int w = -radius; w <= radius; w++) {
            for (int t = -thickness; t <= thickness; t++) {
                // Mode 2 spans up and forward for a vertical cut, doubled one step along right;
                // other modes span right and forward for a flat cut, doubled one block higher.
                if (mode == 2) {
                    double xOff = (up.f_82479_ * w) + (forward.f_82479_ * t);
                    double yOff = (up.f_82480_ * w) + (forward.f_82480_ * t);
                    double zOff = (up.f_82481_ * w) + (forward.f_82481_ * t);

                    deleteBlockAt(world, pos, center, xOff, yOff, zOff);
                    deleteBlockAt(world, pos, center, xOff + right.f_82479_, yOff + right.f_82480_, zOff + right.f_82481_);
                } else {
                    double xOff = (right.f_82479_ * w) + (forward.f_82479_ * t);
                    double yOff = (right.f_82480_ * w) + (forward.f_82480_ * t);
                    double zOff = (right.f_82481_ * w) + (forward.f_82481_ * t);

                    deleteBlockAt(world, pos, center, xOff, yOff, zOff);
                    deleteBlockAt(world, pos, center, xOff, yOff + 1.0, zOff);
                }
            }
        }

        // Victims are gathered from the enlarged bounding box grown by 2 on every side, then
        // filtered by distance.
        AABB slashHitbox = this.m_20191_().m_82400_(2.0);
        List<LivingEntity> victims = world.m_45976_(LivingEntity.class, slashHitbox);

        for (LivingEntity victim : victims) {
            // Skips the slash itself, matched either by reference or by UUID.
            if (victim == this || victim.m_20148_().equals(this.m_20148_())) continue;

            double distSq = victim.m_20280_(this);
            // 225 is 15 squared, so only entities within 15 blocks are hit, even where the box
            // reaches farther.
            if (distSq > 225) continue;

            victim.m_6469_(dmgSource, 500.0f);
            // Resetting the invulnerability timer lets further damage land straight after this
            // hit.
            victim.f_19802_ = 0;
        }
    }

    @Unique
    private void deleteBlockAt(ServerLevel world, BlockPos.MutableBlockPos pos, Vec3 center, double xOff, double yOff, double zOff) {
        // Coordinates are floored to the containing block, and one mutable position is reused for
        // every check.
        pos.m_122169_(center.f_82479_ + xOff, center.f_82480_ + yOff, center.f_82481_ + zOff);
        BlockState state = world.m_8055_(pos);

        // Air is skipped, and a negative destroy speed marks an unbreakable block, which is kept;
        // every other block is removed.
        if (!state.m_60795_() && state.m_60800_(world, pos) >= 0) {
            world.m_7471_(pos, false);
        }
    }

    // --- 4. Getters ---

    @Unique
    public boolean jujutsufaith$isSoulDismantle() { return this.f_19804_.m_135370_(jujutsufaith$DATA_SOUL_DISMANTLE); }

    /**
     * Like the getter above, these read synced data, so client and server agree once the values
     * have synced.
     */
    @Unique
    public boolean jujutsufaith$isStrongDismantle() { return this.f_19804_.m_135370_(jujutsufaith$DATA_STRONG_DISMANTLE); }

    @Unique
    public boolean jujutsufaith$isDismantleBarrage() { return this.f_19804_.m_135370_(jujutsufaith$DATA_DISMANTLE_BARRAGE); }

    @Unique
    public boolean jujutsufaith$isCleaveVisual() { return this.f_19804_.m_135370_(jujutsufaith$DATA_CLEAVE_VISUAL); }

    /**
     * Also true when VisualOnly was present in persistent data at the last sync.
     */
    @Unique
    public boolean jujutsufaith$isPureVisual() { return this.f_19804_.m_135370_(jujutsufaith$DATA_PURE_VISUAL); }
}
