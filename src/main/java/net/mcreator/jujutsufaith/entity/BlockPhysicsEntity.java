/*
 * Carries a set of block states as one moving body: each entry sits at an offset from the entity
 * position, and the server moves the whole body through a shared velocity before putting the
 * blocks back into the world. Static factories build the body either from real world blocks, which
 * are removed and remembered by position, or from fake or outline offsets, and then spawn it.
 * Setters then choose a behavior mode, and most of them store ages relative to the current age.
 * The tick method checks the lifespan, runs one server-side mode branch to compute velocity, and
 * then moves, lands and carries riders. The block list and flags reach clients through synched
 * entries, and the body ends by placing blocks where they are, restoring them to their original
 * spots, scattering them to the ground or simply disappearing.
 */
package net.mcreator.jujutsufaith.entity;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsufaith.init.ModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;

public class BlockPhysicsEntity extends Entity {
    /**
     * Used only by the one-time platform-mode message, which is logged when age first reaches 1.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    
    // Synched data - blocks and rotation
    public static final EntityDataAccessor<CompoundTag> BLOCK_DATA = SynchedEntityData.m_135353_(BlockPhysicsEntity.class, EntityDataSerializers.f_135042_);
    /**
     * Rotation is sent as three Euler angles in degrees, refreshed by syncRotation on even ages on
     * the server side.
     */
    public static final EntityDataAccessor<Float> ROT_X = SynchedEntityData.m_135353_(BlockPhysicsEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> ROT_Y = SynchedEntityData.m_135353_(BlockPhysicsEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> ROT_Z = SynchedEntityData.m_135353_(BlockPhysicsEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Mirrors meteorLike for clients; every place in this class that sets the field also sets this
     * entry to the same value.
     */
    public static final EntityDataAccessor<Boolean> METEOR_LIKE = SynchedEntityData.m_135353_(BlockPhysicsEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Set by setPlatformMode; the data-change callback copies it into platformMode and the
     * no-gravity flag on whichever side receives the change.
     */
    public static final EntityDataAccessor<Boolean> PLATFORM_MODE = SynchedEntityData.m_135353_(BlockPhysicsEntity.class,
            EntityDataSerializers.f_135035_);

    /**
     * Offsets are measured from the entity position, so moving the entity moves every block at
     * once; on clients the list is rebuilt wholesale whenever BLOCK_DATA changes.
     */
    private List<BlockData> blocks = new ArrayList<>();
    /**
     * Filled only by ofBlocks, so fake and outline bodies have it empty; the lifespan check treats
     * that emptiness as the signal to remove the entity without placing anything.
     */
    private final List<BlockPos> originalBlockPositions = new ArrayList<>(); // index-aligned with blocks, used for restoring
    /**
     * Advanced on each call by rotationSpeed degrees about its local axes; placement, bounds and
     * collision all read the raw offsets and do not apply this rotation.
     */
    private Quaternionf rotation = new Quaternionf();
    private Vector3f rotationSpeed = new Vector3f(0, 0, 0);
    /**
     * Velocity is computed by the branches of the tick method, then written back as the entity's
     * motion and added to the position at the end of each call; platform mode reads it back from
     * that motion.
     */
    private Vec3 velocity = Vec3.f_82478_;
    private boolean meteorLike = false;
    /**
     * An absolute age at which the lifespan check ends the body; any value of 0 or below means
     * there is no cutoff, leaving only the limits of each mode.
     */
    private int startDiscardAge = -1;
    /**
     * The class keeps its own counter, raised once at the start of each tick call before any
     * check; the save method does not write it.
     */
    private int age = 0;
    /**
     * One-shot latch: beginExplosion clears it, so each entity causes at most one terrain-breaking
     * explosion.
     */
    private boolean allowExplosions = true;
    
    // Orbit parameters
    private Vec3 orbitCenter = null;
    /**
     * Radius, angle in radians and angular step per call for the orbit branches; the angle comes
     * from atan2 of the Z gap over the X gap, which matches the cos-for-X, sin-for-Z target
     * formulas.
     */
    private double orbitRadius = 0;
    private double orbitAngle = 0;
    private double orbitSpeed = 0;
    /**
     * False while the body is still being pulled in from outside capture range, and set once it is
     * captured; the default branch clears it again when the body turns into a meteor.
     */
    private boolean inOrbit = false;
    
    // Pull target
    private Vec3 pullTarget = null;
    private int pullStage = 0; // 0 = none, 1 = lifted, 2 = meteor slam
    
    // Debris mode - blocks float like debris then transform
    private boolean debrisMode = false;
    private int debrisLifespan = 0;
    /**
     * Computed as the age at the moment setDebrisMode is called plus the orbit ticks.
     */
    private int debrisOrbitEndTime = 0; // When to stop orbiting and start falling
    private boolean restoreOnExpiry = false; // If true, restore to original position when lifespan ends

    // Platform mode - stable block that can be ridden by players
    private boolean platformMode = false;

    // Cage mode: blocks gather around a center, then fly to a target
    private boolean cageMode = false;
    /**
     * The world point a cage body flies to once cageActivationAge is reached; arriving within 1
     * block places the blocks there.
     */
    private net.minecraft.world.phys.Vec3 cageTargetPos = null;
    /**
     * The absolute age at which cage mode stops orbiting and starts flying to the target.
     */
    private int cageActivationAge = 0;
    
    // Tight orbit mode (blocks orbit at fixed radius, no gravity)
    private boolean tightOrbit = false;
    // Prevent meteor-like conversion during certain abilities
    private boolean preventMeteor = false;

    // Optimization: only sync block data when dirty
    private boolean blocksDirty = true;
    
    // Physics constants
    private static final double GRAVITY = -0.04;
    /**
     * With gravity -0.04 added and this drag applied once per call, a falling body tends toward v
     * = 0.99·(v − 0.04), a terminal speed of about -3.96 per call.
     */
    private static final double DRAG = 0.99;
    /**
     * While the meteor speed is below this, the velocity is scaled by 1.02 each call; above it,
     * only the extra -0.06 pull and the drag act.
     */
    private static final double METEOR_SPEED = 1.2;
    /**
     * Only the default branch tests this; the debris branch has its own limit of 600, suck mode
     * stops after age 300, and the other branches rely on startDiscardAge.
     */
    private static final int MAX_AGE = 600; // 30 seconds
    private static final double ORBIT_RANGE = 30.0;
    /**
     * Inside this distance from orbitCenter, the default branch captures the body and starts the
     * orbit from its current distance and angle.
     */
    private static final double ORBIT_CAPTURE_DIST = 35.0;

    // Guard against re-entrant ticking
    private boolean ticking = false;

    /**
     * Gravity is switched off here, so every fall comes from the velocity math in the tick method
     * rather than from the base entity.
     */
    public BlockPhysicsEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.m_20242_(true); // no gravity
    }

    /**
     * Registers a default for each of the six synched entries; the client's block list stays empty
     * until the first BLOCK_DATA change arrives.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(BLOCK_DATA, new CompoundTag());
        this.f_19804_.m_135372_(ROT_X, 0.0f);
        this.f_19804_.m_135372_(ROT_Y, 0.0f);
        this.f_19804_.m_135372_(ROT_Z, 0.0f);
        this.f_19804_.m_135372_(METEOR_LIKE, false);
        this.f_19804_.m_135372_(PLATFORM_MODE, false);
    }

    /**
     * Handles changes to synched entries. On the client, a BLOCK_DATA change clears blocks and
     * rebuilds them from the compound, using the same keys syncBlockData writes. A PLATFORM_MODE
     * change updates platformMode and the no-gravity flag on either side.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> data) {
        super.m_7350_(data);
        if (data.equals(BLOCK_DATA) && this.m_9236_().m_5776_()) {
            this.blocks.clear();
            CompoundTag tag = this.f_19804_.m_135370_(BLOCK_DATA);
            if (tag.m_128441_("blocks")) {
                ListTag blocksList = tag.m_128437_("blocks", 10);
                for (int i = 0; i < blocksList.size(); ++i) {
                    CompoundTag blockTag = blocksList.m_128728_(i);
                    BlockState state = NbtUtils.m_247651_(this.m_9236_().m_246945_(Registries.f_256747_), blockTag.m_128469_("state"));
                    Vec3 offset = new Vec3(blockTag.m_128459_("ox"), blockTag.m_128459_("oy"), blockTag.m_128459_("oz"));
                    // syncBlockData writes this key only for outline blocks, so ordinary entries
                    // rely on the missing key reading as false.
                    boolean outline = blockTag.m_128471_("outline");
                    this.blocks.add(new BlockData(state, offset, outline));
                }
            }
        }
        if (data.equals(PLATFORM_MODE)) {
            platformMode = this.f_19804_.m_135370_(PLATFORM_MODE).booleanValue();
            this.m_20242_(platformMode);
        }
    }

    /**
     * Returns null on the client side, for an empty list, or when every position holds air. The
     * body is placed at the mean of the block centers, and each non-air block gets its offset from
     * that mean and is then removed without drops. Example: blocks at (0,0,0) and (2,0,0) give the
     * center (1.5,0.5,0.5) and the offsets (-1,0,0) and (1,0,0).
     */
    public static BlockPhysicsEntity ofBlocks(Level level, List<BlockPos> positions) {
        if (positions.isEmpty() || level.m_5776_()) {
            return null;
        }

        // Calculate center of all blocks
        Vec3 center = Vec3.f_82478_;
        for (BlockPos pos : positions) {
            center = center.m_82520_((double)pos.m_123341_() + 0.5, (double)pos.m_123342_() + 0.5, (double)pos.m_123343_() + 0.5);
        }
        center = center.m_82490_(1.0 / (double)positions.size());

        BlockPhysicsEntity entity = new BlockPhysicsEntity((EntityType)ModEntities.BLOCK_PHYSICS_ENTITY.get(), level);
        entity.m_146884_(center);

        // Store block data and remove from world
        for (BlockPos pos : positions) {
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_()) {
                Vec3 offset = new Vec3((double)pos.m_123341_() + 0.5 - center.f_82479_, (double)pos.m_123342_() + 0.5 - center.f_82480_, (double)pos.m_123343_() + 0.5 - center.f_82481_);
                entity.blocks.add(new BlockData(state, offset));
                // Stored at the same index as the BlockData just added; restoreBlocksToOriginal
                // pairs the two lists by this index.
                entity.originalBlockPositions.add(pos.m_7949_());
                level.m_7471_(pos, false); // Remove without drops
            }
        }

        // Reached only when every position was air, in which case nothing was removed from the
        // world.
        if (entity.blocks.isEmpty()) {
            return null;
        }

        // Sets the bounds and fills BLOCK_DATA before the entity is added to the level, so it
        // enters the level with its block list already in the synched data.
        entity.setBoundingBoxFromBlocks();
        entity.syncBlockData();
        level.m_7967_((net.minecraft.world.entity.Entity)entity);
        return entity;
    }

    /**
     * Spawn an entity made of blocks that do not exist in the world, all with the given state.
     */
    public static BlockPhysicsEntity ofFakeBlocks(Level level, Vec3 center, List<Vec3> fakePositions, BlockState fakeState) {
        // No world blocks are read or removed, and originalBlockPositions stays empty, so the
        // lifespan check just removes the entity. Other exits, such as landing or reaching a cage
        // target, still go through placeBlocksAndRemove and put the given state into the world.
        if (fakePositions.isEmpty() || level.m_5776_()) return null;

        BlockPhysicsEntity entity = new BlockPhysicsEntity((EntityType) ModEntities.BLOCK_PHYSICS_ENTITY.get(), level);
        entity.m_146884_(center);

        for (Vec3 offset : fakePositions) {
            entity.blocks.add(new BlockData(fakeState, offset));
        }

        if (entity.blocks.isEmpty()) return null;

        entity.setBoundingBoxFromBlocks();
        entity.syncBlockData();
        // With no original positions, a restore would place nothing; keeping restore off sends
        // expiry to the case for empty positions.
        entity.setRestoreOnExpiry(false);
        level.m_7967_((net.minecraft.world.entity.Entity) entity);
        return entity;
    }

    /**
     * Create a fake-block disc centered at the given position.
     * Offsets are relative to entity center so they rotate correctly.
     */
    public static BlockPhysicsEntity ofFakeDisc(Level level, Vec3 center, double radius, BlockState state, boolean horizontal) {
        // Keeps the integer grid points within radius + 0.15 of the origin, and the slack keeps
        // edge points that lie exactly on the radius. For radius 2 it keeps 13 points, all with x²
        // + z² ≤ 4, while (2,1) at about 2.24 is dropped.
        List<Vec3> offsets = new ArrayList<>();
        // A radius of 0 still gives the single origin point; a negative radius leaves both loops
        // empty, and ofFakeBlocks then returns null.
        int r = (int) Math.ceil(radius);
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d <= radius + 0.15) {
                    // A vertical disc puts the grid's z on Y and its x on Z, so it stands in the
                    // plane X = 0 relative to the center.
                    if (horizontal) {
                        // Horizontal disc: X-Z plane, flat on Y=0
                        offsets.add(new Vec3(x, 0.0, z));
                    } else {
                        // Vertical disc: Y-Z plane, flat on X=0
                        offsets.add(new Vec3(0.0, z, x));
                    }
                }
            }
        }
        // Cap at 64 blocks
        if (offsets.size() > 64) {
            // subList keeps the first 64 points in loop order, which starts at x = -r; for radius
            // 5 the 89 points are cut to 64, ending partway through the x = 2 column.
            offsets = offsets.subList(0, 64);
        }
        return ofFakeBlocks(level, center, offsets, state);
    }
    
    /**
     * Create an outline-mode block entity.
     */
    public static BlockPhysicsEntity ofOutlineBlocks(Level level, Vec3 center, List<Vec3> outlinePositions) {
        // Every entry gets the air state with the outline flag set, and the offsets are used as
        // given; no world blocks are touched and no original positions are recorded.
        if (outlinePositions.isEmpty() || level.m_5776_()) return null;

        BlockPhysicsEntity entity = new BlockPhysicsEntity((EntityType) ModEntities.BLOCK_PHYSICS_ENTITY.get(), level);
        entity.m_146884_(center);

        // Air state; these blocks are flagged as outlines
        BlockState air = Blocks.f_50016_.m_49966_();
        for (Vec3 offset : outlinePositions) {
            entity.blocks.add(new BlockData(air, offset, true));
        }

        if (entity.blocks.isEmpty()) return null;

        entity.setBoundingBoxFromBlocks();
        entity.syncBlockData();
        entity.setRestoreOnExpiry(false);
        level.m_7967_((net.minecraft.world.entity.Entity) entity);
        return entity;
    }

    /**
     * Builds the same grid as ofFakeDisc, with the same 0.15 slack, orientation and 64-point cap,
     * and passes the points to ofOutlineBlocks.
     */
    public static BlockPhysicsEntity ofOutlineDisc(Level level, Vec3 center, double radius, boolean horizontal) {
        List<Vec3> offsets = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d <= radius + 0.15) {
                    if (horizontal) {
                        offsets.add(new Vec3(x, 0.0, z));
                    } else {
                        offsets.add(new Vec3(0.0, z, x));
                    }
                }
            }
        }
        if (offsets.size() > 64) offsets = offsets.subList(0, 64);
        return ofOutlineBlocks(level, center, offsets);
    }

    /**
     * Recomputes the box from the current offsets, or keeps the existing box when there are no
     * blocks; the factories call it after filling the list.
     */
    public void setBoundingBoxFromBlocks() {
        if (blocks.isEmpty()) {
            return;
        }
        this.m_20011_(this.m_142242_());
    }
    
    /**
     * Bounding box enclosing all block offsets around the entity position.
     */
    @Override
    protected AABB m_142242_() {
        // The null check covers calls made before this class's field initializers have run, such
        // as a call from a superclass constructor.
        if (blocks == null || blocks.isEmpty()) {
            return super.m_142242_();
        }
        
        // Calculate AABB based on actual block offsets
        double minX = 0, minY = 0, minZ = 0;
        double maxX = 0, maxY = 0, maxZ = 0;
        // Seeding min and max from the first block, rather than from zero, keeps the entity
        // position out of the box when no block covers it.
        boolean first = true;
        
        for (BlockData block : blocks) {
            double bx = block.offset.f_82479_;
            double by = block.offset.f_82480_;
            double bz = block.offset.f_82481_;
            
            if (first) {
                minX = bx - 0.5; minY = by - 0.5; minZ = bz - 0.5;
                maxX = bx + 0.5; maxY = by + 0.5; maxZ = bz + 0.5;
                first = false;
            } else {
                minX = Math.min(minX, bx - 0.5);
                minY = Math.min(minY, by - 0.5);
                minZ = Math.min(minZ, bz - 0.5);
                maxX = Math.max(maxX, bx + 0.5);
                maxY = Math.max(maxY, by + 0.5);
                maxZ = Math.max(maxZ, bz + 0.5);
            }
        }
        
        return new AABB(
            m_20185_() + minX, m_20186_() + minY, m_20189_() + minZ,
            m_20185_() + maxX, m_20186_() + maxY, m_20189_() + maxZ
        );
    }
    
    /**
     * Returns the top face Y of the highest unit block whose box intersects entityBB; it returns
     * negative infinity when the list is empty or nothing intersects, which callers can test for
     * as the no-contact case.
     */
    public double getYAxisCollision(AABB entityBB) {
        // Highest top of any block intersecting the given box
        if (blocks.isEmpty()) return Double.NEGATIVE_INFINITY;
        
        double highestY = Double.NEGATIVE_INFINITY;
        for (BlockData block : blocks) {
            double bx = m_20185_() + block.offset.f_82479_;
            double by = m_20186_() + block.offset.f_82480_;
            double bz = m_20189_() + block.offset.f_82481_;
            AABB blockBB = new AABB(bx - 0.5, by - 0.5, bz - 0.5, bx + 0.5, by + 0.5, bz + 0.5);
            if (entityBB.m_82381_(blockBB)) {
                highestY = Math.max(highestY, blockBB.f_82292_);
            }
        }
        return highestY;
    }

    /**
     * Returns the highest platform surface Y that a player should stand on.
     * Uses a relaxed Y check so players approaching from above/below are caught.
     */
    public double getPlatformSurfaceBelow(AABB entityBB) {
        if (blocks.isEmpty()) return Double.NEGATIVE_INFINITY;
        double highestSurface = Double.NEGATIVE_INFINITY;
        // Unlike getYAxisCollision, only X and Z must overlap, and feet from half a block below a
        // block's bottom to half a block above its top still count. Example: a block centered at y
        // 64 spans 63.5–64.5, so feet anywhere from 63.0 to 65.0 yield a surface of 64.5.
        double playerFeet = entityBB.f_82289_;
        for (BlockData block : blocks) {
            double bx = m_20185_() + block.offset.f_82479_;
            double by = m_20186_() + block.offset.f_82480_;
            double bz = m_20189_() + block.offset.f_82481_;
            double blockMinY = by - 0.5;
            double blockMaxY = by + 0.5;
            double blockMinX = bx - 0.5;
            double blockMaxX = bx + 0.5;
            double blockMinZ = bz - 0.5;
            double blockMaxZ = bz + 0.5;
            // X/Z overlap
            boolean horizontalOverlap = entityBB.f_82291_ > blockMinX && entityBB.f_82288_ < blockMaxX
                    && entityBB.f_82293_ > blockMinZ && entityBB.f_82290_ < blockMaxZ;
            // The X/Z test uses strict inequalities, so a box that only touches an edge of a block
            // does not count.
            if (!horizontalOverlap) continue;
            // Allow feet within half a block below or above the block
            if (playerFeet >= blockMinY - 0.5 && playerFeet <= blockMaxY + 0.5) {
                highestSurface = Math.max(highestSurface, blockMaxY);
            }
        }
        return highestSurface;
    }

    /**
     * Takes in one more world block at its offset from the current position, removes it without
     * drops and marks the list dirty so the next server call sends it again. Air is ignored.
     * originalBlockPositions is left as it is; because the new entry goes at the end,
     * restoreBlocksToOriginal stops at the shorter list and does not restore it.
     */
    public void addBlock(BlockPos pos) {
        BlockState state = this.m_9236_().m_8055_(pos);
        if (!state.m_60795_()) {
            Vec3 center = this.m_20182_();
            Vec3 offset = new Vec3((double)pos.m_123341_() + 0.5 - center.f_82479_, (double)pos.m_123342_() + 0.5 - center.f_82480_, (double)pos.m_123343_() + 0.5 - center.f_82481_);
            this.blocks.add(new BlockData(state, offset));
            this.m_9236_().m_7471_(pos, false);
            blocksDirty = true;
        }
    }

    /**
     * Switches the default branch to the meteor fall; while an earlier branch is active it does
     * not change the motion, but it still changes the particles, the sound and the explosion on
     * placement.
     */
    public void setMeteorLike() {
        this.meteorLike = true;
        this.f_19804_.m_135381_(METEOR_LIKE, true);
    }

    public boolean isMeteorLike() {
        return this.meteorLike;
    }

    /**
     * Degrees added per call about each local axis; it stores a new vector, so a vector obtained
     * earlier from getRotationSpeed no longer affects the spin.
     */
    public void setRotationSpeed(float x, float y, float z) {
        this.rotationSpeed = new Vector3f(x, y, z);
    }

    /**
     * Returns the stored vector itself, so changing its components changes the spin on later
     * calls.
     */
    public Vector3f getRotationSpeed() {
        return this.rotationSpeed;
    }

    /**
     * Returns the live quaternion that the tick method advances, not a copy.
     */
    public Quaternionf getRotation() {
        return this.rotation;
    }

    /**
     * Returns the live list; changes made through it do not set blocksDirty, so clients are not
     * sent them.
     */
    public List<BlockData> getBlocks() {
        return this.blocks;
    }

    public Vec3 getCenterPos() {
        return this.m_20182_();
    }

    /** Set orbit center for orbiting behavior */
    public void setOrbitCenter(Vec3 center) {
        // In the default branch a non-null center starts the pull-in-then-orbit behavior and null
        // means plain gravity; the debris and cage branches also read it.
        this.orbitCenter = center;
    }

    /** Set specific orbit parameters for custom formations (sphere/ring) */
    public void setOrbitParams(double radius, double angle, double speed) {
        // The default and cage branches overwrite all three values when they capture the body, so
        // these values hold only once inOrbit is set, or in debris mode, which uses them directly.
        this.orbitRadius = radius;
        this.orbitAngle = angle;
        this.orbitSpeed = speed;
    }

    /** Set pull target */
    public void setPullTarget(Vec3 target) {
        this.pullTarget = target;
    }

    /** Enable debris mode - blocks orbit caster like stars until timeout */
    public void setDebrisMode(int lifespanTicks, int orbitTicks) {
        // Both ages are absolute and counted from the current age: at age 10, (100, 40) stops
        // orbiting at 50 and expires at 110. Without an orbitCenter, the debris branch falls under
        // gravity from the start.
        this.debrisMode = true;
        this.debrisLifespan = lifespanTicks;
        this.debrisOrbitEndTime = this.age + orbitTicks;
        this.startDiscardAge = this.age + lifespanTicks;
    }

    /** If true, blocks are restored to original world positions when lifespan ends */
    public void setRestoreOnExpiry(boolean restore) {
        // Tested before every other outcome, both in the shared lifespan check and in the debris
        // branch, including when debris touches the ground.
        this.restoreOnExpiry = restore;
    }

    /** Set a fixed total lifespan (age cutoff) */
    public void setLifespan(int ticks) {
        // Replaces any earlier cutoff, including the ones set by setDebrisMode, setCageMode and
        // markForDiscard; at age 0, a value of 0 gives a cutoff of 0, which the > 0 test treats as
        // no cutoff.
        this.startDiscardAge = this.age + ticks;
    }

    /** Check if in debris mode */
    public boolean isDebrisMode() {
        return this.debrisMode;
    }

    /** Enable rideable platform behavior */
    public void setPlatformMode(boolean mode) {
        // Sets the field, the synched entry and the no-gravity flag together, so the client's
        // callback ends in the same state.
        this.platformMode = mode;
        this.f_19804_.m_135381_(PLATFORM_MODE, mode);
        // Platforms ignore gravity
        this.m_20242_(mode);
    }

    /** Check if in platform mode */
    public boolean isPlatformMode() {
        return this.platformMode;
    }

    @Override
    public boolean m_5829_() {
        // Platforms can always be collided with
        return this.platformMode || super.m_5829_();
    }

    @Override
    public boolean m_6094_() {
        return this.platformMode; // Only platforms are pushable
    }

    @Override
    public void m_7334_(Entity entity) {
        if (this.platformMode) {
            // In platform mode, entities are not pushed by the platform
            return;
        }
        super.m_7334_(entity);
    }

    /** Set cage mode - blocks fly to target and are placed there */
    public void setCageMode(net.minecraft.world.phys.Vec3 targetPos, int activationDelay) {
        // The lifetime ends 60 ticks after activation: at age 0 with a delay of 40, flight starts
        // at 40, and blocks still in the air at 100 go through the lifespan check. Before
        // activation the body orbits only if orbitCenter is set; otherwise it keeps its previous
        // velocity.
        this.cageMode = true;
        this.cageTargetPos = targetPos;
        this.cageActivationAge = this.age + activationDelay;
        this.startDiscardAge = this.age + activationDelay + 60;
        this.m_20242_(true);
    }

    /** Check if in cage mode */
    public boolean isCageMode() {
        return this.cageMode;
    }

    /** Set blocks to orbit at a fixed radius (no gravity/meteor) */
    public void setTightOrbit(Vec3 center, double radius, double speed) {
        // The starting angle comes from the current position, so the body does not jump on the
        // first call; the branch raises a radius below 0.3 to 0.3, and this mode has no age limit
        // of its own.
        this.tightOrbit = true;
        this.orbitCenter = center;
        this.orbitRadius = radius;
        this.orbitAngle = Math.atan2(this.m_20182_().f_82481_ - center.f_82481_, this.m_20182_().f_82479_ - center.f_82479_);
        this.orbitSpeed = speed;
        this.preventMeteor = true;
    }

    public boolean isTightOrbit() {
        return this.tightOrbit;
    }

    /** Prevent blocks from becoming meteor-like and exploding */
    public void setPreventMeteor(boolean prevent) {
        // Affects only the random conversion in the default orbit; setMeteorLike still works
        // regardless.
        this.preventMeteor = prevent;
    }
    
    // Suck mode: blocks spiral into a center point
    private boolean suckMode = false;
    private Vec3 suckCenter = null;
    /**
     * Upper bound on the inward speed; the suck branch scales it down linearly over a 34-block
     * range and keeps it at 0.04 or more.
     */
    private double suckMaxSpeed = 0.0;

    /**
     * The suck branch ends the body by restoring its blocks to their original positions, either on
     * coming within 1.2 of the center or after age 300. It runs only when the platform and
     * tight-orbit branches do not take precedence.
     */
    public void setSuckMode(Vec3 center, double maxSpeed) {
        this.suckMode = true;
        this.suckCenter = center;
        this.suckMaxSpeed = maxSpeed;
        this.preventMeteor = true;
        this.m_20242_(true);
    }

    public boolean isSuckMode() {
        return this.suckMode;
    }

    /** In platform mode, passengers ride at the top surface of the platform blocks. */
    @Override
    public double m_6048_() {
        // Offsets are relative to the entity position, so the top face is the largest Y offset
        // plus half a block; a platform one layer thick with Y offsets of 0 carries riders 0.5
        // above its position.
        if (platformMode && !blocks.isEmpty()) {
            // Find the max Y offset among platform blocks (platform top surface)
            double maxY = blocks.get(0).offset.f_82480_;
            for (BlockData block : blocks) {
                if (block.offset.f_82480_ > maxY) {
                    maxY = block.offset.f_82480_;
                }
            }
            return maxY + 0.5;
        }
        return super.m_6048_();
    }

    /** Schedule the entity for discard 20 ticks from now */
    public void markForDiscard() {
        // When age reaches this cutoff, the shared lifespan check picks a restore, a plain
        // removal, a scatter or a placement as it would for any other cutoff, and this replaces
        // any earlier cutoff.
        this.startDiscardAge = this.age + 20;
    }

    /**
     * The order of work in each call is: reentry guard, base step, age count and shared lifespan
     * check. Then, on the server, one mode branch sets velocity and may end the body, tried in
     * fixed priority: platform, tight orbit, suck, debris, cage, then default. Particles and sound
     * follow, then the wall slowdown, the move, the ground snap and the carrying of riders. An
     * early return skips all later steps, but the finally block still clears the guard.
     */
    @Override
    public void m_8119_() {
        // If work done inside this call leads back into it, the inner call returns at once, so age
        // and velocity advance once per outer call.
        if (this.ticking) {
            return; // prevent re-entrant ticking
        }
        this.ticking = true;
        try {
            super.m_8119_();
            ++this.age;

            // Check lifespan FIRST - before any processing
            if (this.startDiscardAge > 0 && this.age >= this.startDiscardAge) {
                // Only the server resolves expiry here. The order is: restore if requested; with
                // no original positions (fake or outline blocks) just remove; debris scatters to
                // the ground; anything else is placed where it is.
                if (!this.m_9236_().m_5776_()) {
                    if (restoreOnExpiry) {
                        restoreBlocksToOriginal();
                    } else if (this.originalBlockPositions.isEmpty()) {
                        this.m_146870_();
                    } else if (debrisMode) {
                        scatterDebris();
                    } else {
                        this.placeBlocksAndRemove();
                    }
                    return;
                }
            }
        
        // Turns about local X, then Y, then Z, on both sides; a speed of (0, 5, 0) adds 5° about
        // local Y per call.
        this.rotation.rotateLocalX((float)Math.toRadians(this.rotationSpeed.x));
        this.rotation.rotateLocalY((float)Math.toRadians(this.rotationSpeed.y));
        this.rotation.rotateLocalZ((float)Math.toRadians(this.rotationSpeed.z));

        // Throttle network syncs to reduce per-tick overhead
        if (!this.m_9236_().m_5776_()) {
            // Angles are sent on even ages only, and syncBlockData returns at once unless
            // blocksDirty is set, so the block list is sent only after a change.
            if (this.age % 2 == 0) {
                this.syncRotation();
            }
            this.syncBlockData();
        }

        if (!this.m_9236_().m_5776_()) {
            // Takes the entity's current motion as velocity, so the move step below keeps the body
            // going unchanged; no drag or gravity applies in this mode.
            if (platformMode) {
                // Platform mode: keep the current entity motion as velocity
                this.velocity = this.m_20184_();
                if (this.age == 1) {
                    LOGGER.info("[BlockPhysics] Platform mode active, velocity={}, pos=({}, {}, {})", this.velocity, this.m_20185_(), this.m_20186_(), this.m_20189_());
                }
            } else if (tightOrbit && this.orbitCenter != null) {
                // Tight orbit mode - blocks lock onto fixed orbit around center
                double r = Math.max(0.3, this.orbitRadius);
                // The target circles the center at radius r, bobbing by up to 0.3·r. Velocity is
                // 9% of the gap to the target, plus 3% of the gap to 0.5 above the center's
                // height, all scaled by 0.97. A body 2 blocks short of its target moves about 0.17
                // per call toward it.
                this.orbitAngle += this.orbitSpeed;
                double targetX = this.orbitCenter.f_82479_ + Math.cos(this.orbitAngle) * r;
                double targetZ = this.orbitCenter.f_82481_ + Math.sin(this.orbitAngle) * r;
                double bob = Math.sin(this.orbitAngle * 0.5 + this.age * 0.02) * r * 0.3;
                double targetY = this.orbitCenter.f_82480_ + bob;
                
                Vec3 targetPos = new Vec3(targetX, targetY, targetZ);
                Vec3 toTarget = targetPos.m_82546_(this.m_20182_());
                // Strong spring to keep blocks locked on orbit path
                this.velocity = toTarget.m_82490_(0.09);
                
                // Additional height correction to keep blocks near orbit center ground level
                double heightCorrection = ((this.orbitCenter.f_82480_ + 0.5) - this.m_20182_().f_82480_) * 0.03;
                this.velocity = this.velocity.m_82520_(0.0, heightCorrection, 0.0);
                
                // Heavy dampening to prevent oscillation
                this.velocity = this.velocity.m_82490_(0.97);
            } else if (suckMode && suckCenter != null) {
                // Spiral toward the center, getting faster, then restore when the center is reached
                if (this.age > 300) {
                    // Past age 300 the pull ends the same way as an arrival, with the blocks
                    // returned to their original positions.
                    this.restoreBlocksToOriginal();
                    return;
                }
                
                Vec3 toCenter = this.suckCenter.m_82546_(this.m_20182_());
                double dist = toCenter.m_82553_();
                
                // Within 1.2 blocks the body counts as arrived: a small particle burst, then the
                // blocks return to their original positions rather than to the center.
                if (dist < 1.2) {
                    // Reached center
                    if (!this.m_9236_().m_5776_()) {
                        ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123760_,
                                this.m_20185_(), this.m_20186_(), this.m_20189_(), 4, 0.2, 0.2, 0.2, 0.01);
                    }
                    this.restoreBlocksToOriginal();
                    return;
                }
                
                // Speed increases as blocks get closer to center
                double capture = 34.0;
                // Inward speed rises as the body closes in: with a maximum of 0.8, at 17 blocks it
                // is 0.8·(1 − 17/34) = 0.4, and at 34 blocks or more the 0.04 floor applies.
                double speed = Math.max(0.04, this.suckMaxSpeed * (1.0 - dist / capture));
                
                // Radial inward + tangential spin
                Vec3 radial = toCenter.m_82541_();
                // The tangent is the inward direction turned 90° in the horizontal plane; its push
                // grows with distance (0.02 + 0.004·dist, which is 0.1 at 20 blocks), so distant
                // bodies swirl more and close ones fall almost straight in.
                Vec3 tangent = new Vec3(-radial.f_82481_, 0.0, radial.f_82479_).m_82541_();
                double spiral = 0.02 + dist * 0.004;
                this.velocity = radial.m_82490_(speed)
                        .m_82549_(tangent.m_82490_(spiral));
                this.velocity = this.velocity.m_82490_(0.99);
            } else if (debrisMode) {
                // Check start age FIRST
                if (this.startDiscardAge > 0 && this.age >= this.startDiscardAge) {
                    if (restoreOnExpiry) {
                        restoreBlocksToOriginal();
                    } else {
                        scatterDebris();
                    }
                    return;
                }
                // Hard age limit for debris
                if (this.age > 600) {
                    // Debris has its own limit of age 600, ending with a restore or a scatter even
                    // when no lifespan was set.
                    if (restoreOnExpiry) {
                        restoreBlocksToOriginal();
                    } else {
                        scatterDebris();
                    }
                    return;
                }
                
                // After orbit time expires, enable gravity & fall naturally
                if (this.orbitCenter != null && this.age >= this.debrisOrbitEndTime) {
                    // Clearing orbitCenter stops the orbit and keeps this step from firing again;
                    // the upward kick of 0.15 is added to the last orbit velocity, and the gravity
                    // step below applies in this same call.
                    this.orbitCenter = null;
                    // Small upward kick before falling
                    this.velocity = this.velocity.m_82520_(0.0, 0.15, 0.0);
                }
                
                // Check for ground collision
                if (this.m_20096_()) {
                    // Ground contact ends debris at once, with a restore or a placement where it
                    // lies; no scatter is needed because the body is already down.
                    if (restoreOnExpiry) {
                        restoreBlocksToOriginal();
                    } else {
                        this.placeBlocksAndRemove();
                    }
                    return;
                }
                
                if (this.orbitCenter != null) {
                    // Still orbiting - stay close to caster
                    this.orbitAngle += this.orbitSpeed;
                    // Uses the same target circle and bob as the tight orbit but a softer 6%
                    // spring; the height pull aims 2 blocks above the center, at 1.5% of the gap.
                    double r = this.orbitRadius;
                    double targetX = this.orbitCenter.f_82479_ + Math.cos(this.orbitAngle) * r;
                    double targetZ = this.orbitCenter.f_82481_ + Math.sin(this.orbitAngle) * r;
                    double bob = Math.sin(this.orbitAngle * 0.5 + this.age * 0.02) * r * 0.3;
                    double targetY = this.orbitCenter.f_82480_ + bob;
                    
                    Vec3 targetPos = new Vec3(targetX, targetY, targetZ);
                    Vec3 toTarget = targetPos.m_82546_(this.m_20182_());
                    
                    this.velocity = toTarget.m_82490_(0.06);
                    
                    // Height correction to stay at caster height level
                    double heightCorrection = ((this.orbitCenter.f_82480_ + 2.0) - this.m_20182_().f_82480_) * 0.015;
                    this.velocity = this.velocity.m_82520_(0.0, heightCorrection, 0.0);
                    this.velocity = this.velocity.m_82490_(0.97);
                    
                    // Sparse ambient particles while orbiting
                    if (this.age % 20 == 0) {
                        ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0.3, 0.3, 0.3, 0.005);
                    }
                } else {
                    // Not orbiting or orbit ended - gravity
                    this.velocity = this.velocity.m_82520_(0.0, GRAVITY, 0.0);
                    // The same gravity-then-drag step as the default branch, so debris reaches the
                    // same terminal speed of about -3.96 per call.
                    this.velocity = this.velocity.m_82490_(DRAG);
                }
            } else if (cageMode && cageTargetPos != null) {
                // Check start age FIRST
                if (this.startDiscardAge > 0 && this.age >= this.startDiscardAge) {
                    this.placeBlocksAndRemove();
                    return;
                }
                // Phase 1: Orbit around the orbit center until activation
                // Phase 2: Fly to cage target and place blocks there
                
                if (this.age >= this.cageActivationAge) {
                    // Phase 2: Fly to target
                    Vec3 toTarget = cageTargetPos.m_82546_(this.m_20182_());
                    double dist = toTarget.m_82553_();
                    // Within 1 block the blocks are placed around the current position, which can
                    // be up to a block away from the target.
                    if (dist < 1.0) {
                        // Reached target - place blocks and remove entity
                        this.placeBlocksAndRemove();
                        return;
                    }
                    // Speed is 8% of the distance, capped at 0.6: 0.4 at 5 blocks and 0.6 from 7.5
                    // blocks on. A further 6% of the height gap is added on Y, so the vertical
                    // approach is faster than the horizontal one.
                    double speed = Math.min(0.6, dist * 0.08);
                    this.velocity = toTarget.m_82541_().m_82490_(speed);
                    this.velocity = this.velocity.m_82520_(0.0, (cageTargetPos.f_82480_ - this.m_20182_().f_82480_) * 0.06, 0.0);
                } else {
                    // Phase 1: Orbit around caster (use orbitCenter as caster pos)
                    if (this.orbitCenter != null) {
                        Vec3 toCenter = this.orbitCenter.m_82546_(this.m_20182_());
                        double dist = toCenter.m_82553_();
                        // Beyond 35 blocks, and before capture, the body accelerates toward the
                        // center by 0.03 per call under 0.98 damping; once captured it keeps
                        // orbiting even if it drifts out again.
                        if (dist > 35.0 && !this.inOrbit) {
                            Vec3 pullDir = toCenter.m_82541_();
                            this.velocity = this.velocity.m_82549_(pullDir.m_82490_(0.03));
                            this.velocity = this.velocity.m_82490_(0.98);
                        } else {
                            if (!this.inOrbit) {
                                this.inOrbit = true;
                                // The capture radius is at least 4, then shrinks by 0.02 per call
                                // down to 3, so a body captured at 10 blocks reaches 3 after 350
                                // calls.
                                this.orbitRadius = Math.max(4.0, dist);
                                this.orbitAngle = Math.atan2(this.m_20182_().f_82481_ - this.orbitCenter.f_82481_, this.m_20182_().f_82479_ - this.orbitCenter.f_82479_);
                                // Each body gets its own random angular speed between 0.03 and
                                // 0.05 radians per call, so a group spreads out along the ring.
                                this.orbitSpeed = 0.03 + this.f_19796_.m_188500_() * 0.02;
                            }
                            this.orbitAngle += this.orbitSpeed;
                            this.orbitRadius = Math.max(3.0, this.orbitRadius - 0.02);
                            double targetX = this.orbitCenter.f_82479_ + Math.cos(this.orbitAngle) * this.orbitRadius;
                            double targetZ = this.orbitCenter.f_82481_ + Math.sin(this.orbitAngle) * this.orbitRadius;
                            double bob = Math.sin(this.orbitAngle * 0.5 + this.age * 0.02) * this.orbitRadius * 0.3;
                            double targetY = this.orbitCenter.f_82480_ + bob;
                            Vec3 targetPos = new Vec3(targetX, targetY, targetZ);
                            Vec3 toTarget = targetPos.m_82546_(this.m_20182_());
                            this.velocity = toTarget.m_82490_(0.06);
                            this.velocity = this.velocity.m_82520_(0.0, (this.orbitCenter.f_82480_ + 2.0 - this.m_20182_().f_82480_) * 0.015, 0.0);
                            this.velocity = this.velocity.m_82490_(0.97);
                        }
                    }
                }
            } else {
                // Check start age FIRST - before any other processing
                if (this.startDiscardAge > 0 && this.age >= this.startDiscardAge) {
                    this.placeBlocksAndRemove();
                    return;
                }
                
                // Hard age limit
                if (this.age > MAX_AGE) {
                    // A limit for the default branch only: past age 600 the blocks are placed
                    // where they are.
                    this.placeBlocksAndRemove();
                    return;
                }
                
                // On ground contact, a meteor first causes a block-breaking explosion of strength
                // 2.0 at its block position. Then every block is placed, which for a meteor adds a
                // second explosion of 1.5 with NONE interaction.
                if (this.m_20096_()) {
                    if (this.meteorLike) {
                        this.beginExplosion(this.m_20183_());
                    }
                    this.placeBlocksAndRemove();
                    return;
                }
                
                // Meteor mode - fast falling at specified angle
                if (this.meteorLike) {
                    // Apply stronger gravity
                    this.velocity = this.velocity.m_82520_(0.0, -0.06, 0.0);
                    
                    // Maintain meteor speed
                    double speed = this.velocity.m_82553_();
                    // Each call adds -0.06 on Y and, while the speed is below 1.2, scales the
                    // velocity by 1.02; the drag of 0.99 still follows, so the net growth is about
                    // 1% per call until 1.2 is passed.
                    if (speed < METEOR_SPEED) {
                        this.velocity = this.velocity.m_82490_(1.02); // Accelerate
                    }
                } else if (this.orbitCenter != null) {
                    // Orbit mode - smooth elliptical orbit with dramatic pull toward center
                    Vec3 toCenter = this.orbitCenter.m_82546_(this.m_20182_());
                    double dist = toCenter.m_82553_();

                    // Capture takes the current distance as the radius and the current bearing as
                    // the angle, so the first orbit target lies close to the body.
                    if (dist < ORBIT_CAPTURE_DIST && !this.inOrbit) {
                        this.inOrbit = true;
                        this.pullStage = 1;
                        this.orbitRadius = dist;
                        this.orbitAngle = Math.atan2(this.m_20182_().f_82481_ - this.orbitCenter.f_82481_,
                                                     this.m_20182_().f_82479_ - this.orbitCenter.f_82479_);
                        this.orbitSpeed = 0.03 + this.f_19796_.m_188500_() * 0.02;
                    }

                    if (this.inOrbit) {
                        this.pullStage = 1;
                        // Dramatic pull toward center with oscillation
                        double radialPull = 0.0;
                        // The step is chosen from the current distance and added to orbitRadius:
                        // under 5 blocks the radius grows by 0.15 per call, under 15 by 0.05, and
                        // otherwise it shrinks by 0.02, never going below 3.
                        if (dist < 5.0) {
                            radialPull = 0.15;  // Strong pull when close
                        } else if (dist < 15.0) {
                            radialPull = 0.05;  // Moderate pull
                        } else {
                            radialPull = -0.02; // Gentle push outward to maintain spread
                        }

                        Vec3 radialDir = toCenter.m_82541_();
                        Vec3 tangentDir = new Vec3(-radialDir.f_82481_, 0, radialDir.f_82479_).m_82541_();

                        // Smooth orbital motion with radial oscillation
                        this.orbitAngle += this.orbitSpeed;
                        this.orbitRadius = Math.max(3.0, this.orbitRadius + radialPull);

                        double targetX = this.orbitCenter.f_82479_ + Math.cos(this.orbitAngle) * this.orbitRadius;
                        double targetZ = this.orbitCenter.f_82481_ + Math.sin(this.orbitAngle) * this.orbitRadius;
                        // Height swings ±2 around the center's Y, at 0.7 times the orbit angle, so
                        // it repeats more slowly than the horizontal circle.
                        double targetY = this.orbitCenter.f_82480_ + Math.sin(this.orbitAngle * 0.7) * 2.0;

                        Vec3 targetPos = new Vec3(targetX, targetY, targetZ);
                        Vec3 toTarget = targetPos.m_82546_(this.m_20182_());

                        // Smooth movement toward orbit target
                        double correctionStrength = 0.1;
                        // Velocity is replaced rather than accumulated: it is 10% of the gap to
                        // the orbit point plus 3% of the gap to 3 blocks above the center, and the
                        // 0.99 drag then applies.
                        Vec3 orbitVelocity = toTarget.m_82490_(correctionStrength);

                        // Gentle height tracking
                        double verticalPull = ((this.orbitCenter.f_82480_ + 3.0) - this.m_20182_().f_82480_) * 0.03;
                        orbitVelocity = orbitVelocity.m_82520_(0, verticalPull, 0);

                        // Random meteor chance (only if not preventing meteor conversion)
                        if (this.age % 40 == 0 && this.age > 60 && this.f_19796_.m_188500_() < 0.1 && !this.preventMeteor) {
                            // The check runs only at ages divisible by 40 and above 60 (80, 120,
                            // …), with a 10% chance each time. A converted body leaves orbit with
                            // -0.3 on Y and up to ±0.25 sideways, and falls through the meteor
                            // step from the next call.
                            this.inOrbit = false;
                            this.pullStage = 2;
                            this.meteorLike = true;
                            this.f_19804_.m_135381_(METEOR_LIKE, true);
                            this.velocity = new Vec3((this.f_19796_.m_188500_() - 0.5) * 0.5, -0.3, (this.f_19796_.m_188500_() - 0.5) * 0.5);
                        } else {
                            this.velocity = orbitVelocity;
                        }
                    } else {
                        // Approaching orbit - accelerate toward it
                        Vec3 pullDir = this.orbitCenter.m_82546_(this.m_20182_()).m_82541_();
                        // Outside capture range the pull adds 0.02 per call under 0.98 damping and
                        // then the 0.99 drag, so the speed toward a fixed center tends to about
                        // 0.02·0.9702/0.0298 ≈ 0.65.
                        double pullStrength = 0.02;
                        this.velocity = this.velocity.m_82549_(pullDir.m_82490_(pullStrength));
                        this.velocity = this.velocity.m_82490_(0.98);
                    }
                } else {
                    // Normal gravity
                    this.velocity = this.velocity.m_82520_(0.0, GRAVITY, 0.0);
                }
                
                // Applied after all three sub-cases, so the meteor and orbit velocities are damped
                // here as well.
                this.velocity = this.velocity.m_82490_(DRAG);
            }
            
            // Spawn particles and trail effects
            if (!platformMode && !debrisMode && this.age % 10 == 0) {
                // Every 10th call the meteor, orbiting and other bodies each get their own
                // particle type; platforms and debris get none here.
                ServerLevel serverLevel = (ServerLevel) this.m_9236_();
                if (this.meteorLike) {
                    serverLevel.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2, 0.3, 0.3, 0.3, 0.01);
                } else if (this.inOrbit) {
                    serverLevel.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0.1, 0.1, 0.1, 0.005);
                } else {
                    serverLevel.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0.1, 0.1, 0.1, 0.01);
                }
            }
            
            // Plays a sound every 5th call while the body is meteor-like, whatever branch ran.
            if (this.meteorLike && this.age % 5 == 0) {
                this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11937_, SoundSource.BLOCKS, 0.3f, 0.5f);
            }
        }
        
        // On horizontal collision, slow horizontal movement
        if (!platformMode && this.f_19862_) {
            // Runs on both sides: sliding along a wall keeps 80% of the X and Z speed and leaves Y
            // unchanged.
            this.velocity = new Vec3(this.velocity.f_82479_ * 0.8, this.velocity.f_82480_, this.velocity.f_82481_ * 0.8);
        }
        
        // Don't move platform entities on client - server handles movement and syncs to clients
        if (!platformMode || !this.m_9236_().m_5776_()) {
            // velocity also becomes the entity's motion, which platform mode reads back as its
            // velocity on the next call; the position is then shifted by velocity directly.
            this.m_20256_(this.velocity);
            this.m_6034_(this.m_20185_() + this.velocity.f_82479_, this.m_20186_() + this.velocity.f_82480_, this.m_20189_() + this.velocity.f_82481_);
        }
        
        // Land on solid ground below while falling
        if (!this.m_9236_().m_5776_() && this.velocity.f_82480_ < -0.01 && !platformMode && !cageMode && !suckMode) {
            // While the body falls faster than 0.01 per call, the block 0.55 below the center is
            // tested; if it is solid and not replaceable, the body is marked as on the ground and
            // set on top of that block. Example: at y 70.3 the test reads y 69, and the body moves
            // to y 70.0. Only the center column is tested.
            BlockPos checkPos = BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 0.55, this.m_20189_());
            if (!this.m_9236_().m_8055_(checkPos).m_60795_() && !this.m_9236_().m_8055_(checkPos).m_247087_()) {
                this.m_6853_(true);
                this.m_6034_(this.m_20185_(), (double)checkPos.m_123342_() + 1.0, this.m_20189_());
            }
        }

        // Keep riding players on top of platforms
        if (!this.m_9236_().m_5776_() && this.platformMode && !this.blocks.isEmpty()) {
            // Players found near the platform's box who are not riding anything, with feet between
            // 2 below the position and 0.05 under the surface, are lifted to 0.02 above the
            // surface and moved by the platform's X and Z velocity.
            double surfaceY = this.m_20186_() + this.m_6048_();
            java.util.List<Player> riders = this.m_9236_().m_45976_(Player.class, this.m_20191_().m_82363_(0, 2.0, 0).m_82400_(1.0));
            for (Player player : riders) {
                if (!player.m_20159_()) {
                    double playerFeet = player.m_20186_();
                    // Only snap players who are below the surface (standing on it)
                    if (playerFeet < surfaceY - 0.05 && playerFeet > this.m_20186_() - 2.0) {
                        player.m_6034_(player.m_20185_() + this.velocity.f_82479_, surfaceY + 0.02, player.m_20189_() + this.velocity.f_82481_);
                    }
                }
            }
        }
        } finally {
            this.ticking = false;
        }
    }

    /**
     * Causes at most one explosion per entity, of strength 2.0 for meteors and 0.5 otherwise, with
     * BLOCK interaction; only the meteor ground contact in the default branch calls it.
     */
    private void beginExplosion(BlockPos pos) {
        if (!this.allowExplosions) {
            return;
        }
        this.allowExplosions = false;
        if (!this.m_9236_().m_5776_()) {
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();
            // Create explosion - it will destroy terrain based on explosion radius and resistance
            serverLevel.m_254849_(this, (double)pos.m_123341_(), (double)pos.m_123342_(), (double)pos.m_123343_(), this.meteorLike ? 2.0f : 0.5f, Level.ExplosionInteraction.BLOCK);
        }
    }

    /**
     * Each block goes to the block position built from the entity position plus its offset. Spots
     * that are occupied and not replaceable are skipped, and that block is lost. Particles are
     * still spawned for every block, meteors add a non-breaking 1.5 explosion, and on the client
     * the entity is only removed.
     */
    private void placeBlocksAndRemove() {
        if (this.m_9236_().m_5776_()) {
            this.m_146870_();
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        
        // Place blocks at their current world positions
        for (BlockData block : this.blocks) {
            BlockPos pos = BlockPos.m_274561_(this.m_20185_() + block.offset.f_82479_, this.m_20186_() + block.offset.f_82480_, this.m_20189_() + block.offset.f_82481_);
            // Only place if the spot is empty or replaceable
            if (level.m_46859_(pos) || level.m_8055_(pos).m_247087_()) {
                level.m_7731_(pos, block.state, 3);
            }
        }
        
        // Spawn placement particles for all blocks
        for (BlockData block : this.blocks) {
            BlockPos pos = BlockPos.m_274561_(this.m_20185_() + block.offset.f_82479_, this.m_20186_() + block.offset.f_82480_, this.m_20189_() + block.offset.f_82481_);
            level.m_46796_(2001, pos, Block.m_49956_(block.state));
        }
        
        // If meteor-like, create impact explosion separate from terrain destruction
        if (this.meteorLike) {
            level.m_254849_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1.5f, Level.ExplosionInteraction.NONE);
        }
        
        this.m_146870_();
    }

    /**
     * Restore blocks back to their original world positions.
     */
    public void restoreBlocksToOriginal() {
        // Pairs blocks with originalBlockPositions by index and stops at the shorter list; the
        // current position and the offsets are ignored. A spot that now holds something
        // non-replaceable keeps it, and that lifted block is dropped.
        if (this.m_9236_().m_5776_()) {
            this.m_146870_();
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        for (int i = 0; i < this.blocks.size() && i < this.originalBlockPositions.size(); ++i) {
            BlockPos pos = this.originalBlockPositions.get(i);
            if (level.m_46859_(pos) || level.m_8055_(pos).m_247087_()) {
                level.m_7731_(pos, this.blocks.get(i).state, 3);
            }
        }
        this.m_146870_();
    }

    /**
     * Removes the entity without placing anything, leaving three particle bursts at each block's
     * position.
     */
    private void fadeAway() {
        if (this.m_9236_().m_5776_()) {
            this.m_146870_();
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        for (BlockData block : this.blocks) {
            double px = this.m_20185_() + block.offset.f_82479_;
            double py = this.m_20186_() + block.offset.f_82480_;
            double pz = this.m_20189_() + block.offset.f_82481_;
            for (int i = 0; i < 3; ++i) {
                level.m_8767_(ParticleTypes.f_123762_, px, py, pz, 1, 0.2, 0.2, 0.2, 0.02);
            }
        }
        this.m_146870_();
    }

    /**
     * Scans straight down from the block containing the position, up to 128 levels, stopping once
     * y reaches the level's m_141937_() value, for the first block that is neither air nor
     * replaceable. It moves the body to the column center at the position taken from it with
     * m_7494_, then places the blocks.
     */
    private void scatterDebris() {
        // Drop to the first solid ground below, then place the blocks
        if (this.m_9236_().m_5776_()) {
            this.m_146870_();
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        BlockPos pos = BlockPos.m_274561_(this.m_20185_(), this.m_20186_(), this.m_20189_());
        int x0 = pos.m_123341_();
        int z0 = pos.m_123343_();
        int startY = pos.m_123342_();
        BlockPos ground = null;
        for (int dy = 0; dy < 128; ++dy) {
            int y = startY - dy;
            if (y <= level.m_141937_()) break;
            BlockPos check = new BlockPos(x0, y, z0);
            BlockState below = level.m_8055_(check);
            if (!below.m_60795_() && !below.m_247087_()) {
                ground = check.m_7494_();
                break;
            }
        }
        // If no ground is found within the scan, the blocks are placed at the current position.
        if (ground != null) {
            this.m_6034_((double) ground.m_123341_() + 0.5, (double) ground.m_123342_(), (double) ground.m_123343_() + 0.5);
        }
        this.placeBlocksAndRemove();
    }

    /**
     * Converts the quaternion to three angles in degrees using the usual atan2/asin formulas; asin
     * limits the middle angle to ±90° and needs an argument within [-1, 1], which holds for a unit
     * quaternion.
     */
    private void syncRotation() {
        // Convert quaternion to Euler angles for synching
        float[] euler = new float[3];
        euler[0] = (float)Math.toDegrees(Math.atan2(2.0f * (this.rotation.w() * this.rotation.x() + this.rotation.y() * this.rotation.z()), 
                                                  1.0f - 2.0f * (this.rotation.x() * this.rotation.x() + this.rotation.y() * this.rotation.y())));
        euler[1] = (float)Math.toDegrees(Math.asin(2.0f * (this.rotation.w() * this.rotation.y() - this.rotation.z() * this.rotation.x())));
        euler[2] = (float)Math.toDegrees(Math.atan2(2.0f * (this.rotation.w() * this.rotation.z() + this.rotation.x() * this.rotation.y()), 
                                                  1.0f - 2.0f * (this.rotation.y() * this.rotation.y() + this.rotation.z() * this.rotation.z())));

        this.f_19804_.m_135381_(ROT_X, euler[0]);
        this.f_19804_.m_135381_(ROT_Y, euler[1]);
        this.f_19804_.m_135381_(ROT_Z, euler[2]);
    }

    /**
     * Writes the block list under "blocks" as "state", "ox", "oy", "oz", plus "outline" only when
     * set, which is the format the client callback reads. It writes nothing unless blocksDirty is
     * set; the flag starts true, so the first call from a factory writes the list.
     */
    public void syncBlockData() {
        if (!blocksDirty) return;
        CompoundTag tag = new CompoundTag();
        ListTag blocksList = new ListTag();
        for (BlockData block : this.blocks) {
            CompoundTag blockTag = new CompoundTag();
            blockTag.m_128365_("state", NbtUtils.m_129202_(block.state));
            blockTag.m_128347_("ox", block.offset.f_82479_);
            blockTag.m_128347_("oy", block.offset.f_82480_);
            blockTag.m_128347_("oz", block.offset.f_82481_);
            if (block.outline) {
                blockTag.m_128379_("outline", true);
            }
            blocksList.add(blockTag);
        }
        tag.m_128365_("blocks", blocksList);
        this.f_19804_.m_135381_(BLOCK_DATA, tag);
        blocksDirty = false;
    }

    /**
     * Reads back what the save method writes: "Blocks" (capitalized, unlike the synched "blocks"),
     * the meteor flag, orbit values when "OrbitCenterX" is present and cage values when "CageMode"
     * is present; the meteor flag is also pushed to its synched entry.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        this.blocks.clear();
        if (tag.m_128441_("Blocks")) {
            ListTag blocksList = tag.m_128437_("Blocks", 10);
            for (int i = 0; i < blocksList.size(); ++i) {
                CompoundTag blockTag = blocksList.m_128728_(i);
                BlockState state = NbtUtils.m_247651_(this.m_9236_().m_246945_(Registries.f_256747_), blockTag.m_128469_("state"));
                Vec3 offset = new Vec3(blockTag.m_128459_("ox"), blockTag.m_128459_("oy"), blockTag.m_128459_("oz"));
                boolean outline = blockTag.m_128471_("outline");
                this.blocks.add(new BlockData(state, offset, outline));
            }
        }
        if (tag.m_128441_("MeteorLike")) {
            this.meteorLike = tag.m_128471_("MeteorLike");
            this.f_19804_.m_135381_(METEOR_LIKE, this.meteorLike);
        }
        if (tag.m_128441_("OrbitCenterX")) {
            this.orbitCenter = new Vec3(tag.m_128459_("OrbitCenterX"), tag.m_128459_("OrbitCenterY"), tag.m_128459_("OrbitCenterZ"));
            this.orbitRadius = tag.m_128459_("OrbitRadius");
            this.orbitAngle = tag.m_128459_("OrbitAngle");
            this.orbitSpeed = tag.m_128459_("OrbitSpeed");
            this.inOrbit = tag.m_128471_("InOrbit");
            this.pullStage = tag.m_128451_("PullStage");
        }
        if (tag.m_128441_("CageMode")) {
            this.cageMode = tag.m_128471_("CageMode");
            this.cageActivationAge = tag.m_128451_("CageActivationAge");
            this.cageTargetPos = new Vec3(tag.m_128459_("CageTargetX"), tag.m_128459_("CageTargetY"), tag.m_128459_("CageTargetZ"));
        }
    }

    /**
     * Writes "Blocks", "MeteorLike", "CageMode" and "CageActivationAge" on every save; the orbit
     * keys are written only while orbitCenter is set, and the cage target only while it is
     * non-null.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        ListTag blocksList = new ListTag();
        for (BlockData block : this.blocks) {
            CompoundTag blockTag = new CompoundTag();
            blockTag.m_128365_("state", NbtUtils.m_129202_(block.state));
            blockTag.m_128347_("ox", block.offset.f_82479_);
            blockTag.m_128347_("oy", block.offset.f_82480_);
            blockTag.m_128347_("oz", block.offset.f_82481_);
            if (block.outline) {
                blockTag.m_128379_("outline", true);
            }
            blocksList.add(blockTag);
        }
        tag.m_128365_("Blocks", blocksList);
        tag.m_128379_("MeteorLike", this.meteorLike);
        if (this.orbitCenter != null) {
            tag.m_128347_("OrbitCenterX", this.orbitCenter.f_82479_);
            tag.m_128347_("OrbitCenterY", this.orbitCenter.f_82480_);
            tag.m_128347_("OrbitCenterZ", this.orbitCenter.f_82481_);
            tag.m_128347_("OrbitRadius", this.orbitRadius);
            tag.m_128347_("OrbitAngle", this.orbitAngle);
            tag.m_128347_("OrbitSpeed", this.orbitSpeed);
            tag.m_128379_("InOrbit", this.inOrbit);
            tag.m_128405_("PullStage", this.pullStage);
        }
        tag.m_128379_("CageMode", this.cageMode);
        tag.m_128405_("CageActivationAge", this.cageActivationAge);
        if (this.cageTargetPos != null) {
            tag.m_128347_("CageTargetX", this.cageTargetPos.f_82479_);
            tag.m_128347_("CageTargetY", this.cageTargetPos.f_82480_);
            tag.m_128347_("CageTargetZ", this.cageTargetPos.f_82481_);
        }
    }

    /**
     * The spawn packet is built from the entity alone; the block list and flags reach clients
     * through the synched entries.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return (Packet)new ClientboundAddEntityPacket((Entity)this);
    }

    /**
     * One carried block: its state, its offset in blocks from the entity position, and whether it
     * is an outline entry; all fields are final, and the two-argument constructor makes an entry
     * that is not an outline.
     */
    public static class BlockData {
        public final BlockState state;
        public final Vec3 offset;
        public final boolean outline;

        public BlockData(BlockState state, Vec3 offset) {
            this(state, offset, false);
        }

        public BlockData(BlockState state, Vec3 offset, boolean outline) {
            this.state = state;
            this.offset = offset;
            this.outline = outline;
        }
    }
}
