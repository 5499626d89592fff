/*
 * A throwable projectile that circles its owner, can be launched along the owner's facing, and
 * after a hit runs a short explosion that damages nearby living entities other than the owner. The
 * owner-taking constructor turns orbiting on. Each tick then either eases the orb toward its next
 * orbit point or, after release(), leaves flight to the inherited motion and emits a trail. A hit
 * calls startExploding to set the synced EXPLODING flag, and eleven ticks later doFinalExplosion
 * runs and the orb is removed. markForDespawn, an age past 200 ticks, or either of two inherited
 * state checks also remove it.
 */
package net.mcreator.jujutsufaith.entity;

import java.util.List;
import java.util.UUID;

import net.mcreator.jujutsufaith.init.ModEntities;
import net.mcreator.jujutsufaith.init.ModParticles;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LightOrbEntity extends ThrowableProjectile {
    
    private static final EntityDataAccessor<Boolean> EXPLODING = SynchedEntityData.m_135353_(LightOrbEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DESPAWN = SynchedEntityData.m_135353_(LightOrbEntity.class, EntityDataSerializers.f_135035_);
    
    /**
     * Kept apart from the inherited owner so the explosion can skip the owner by UUID; it is saved
     * under "OwnerUUID".
     */
    private UUID ownerUUID;
    private double damage = 15.0;
    private double range = 8.0;
    private double orbitDistance = 2.0;
    private double orbitAngle = 0.0;
    private double orbitSpeed = 10.0; // Degrees per tick
    private boolean isOrbiting = false;
    /**
     * Counts ticks spent with EXPLODING set; it is not saved and never resets once started.
     */
    private int explodeTimer = 0;
    
    public LightOrbEntity(EntityType<? extends LightOrbEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true; // noCulling
        this.m_20242_(true); // No gravity
    }
    
    public LightOrbEntity(Level level, LivingEntity owner) {
        this(ModEntities.LIGHT_ORB.get(), level);
        this.m_5602_(owner);
        this.ownerUUID = owner.m_20148_();
        // The owner is recorded three ways: as the inherited owner, in ownerUUID, and as a string
        // under "OWNER_UUID" in the persistent data.
        this.getPersistentData().m_128359_("OWNER_UUID", owner.m_20149_());
        this.isOrbiting = true;
    }
    
    @Override
    public void m_8119_() {
        super.m_8119_();
        
        // If the orbiting flag is set but no living owner is found, neither branch runs, so this
        // tick gives the orb no orbit movement and no particles.
        if (this.isOrbiting && this.m_19749_() instanceof LivingEntity owner) {
            // Orbital logic
            this.orbitAngle += this.orbitSpeed;
            // Only one 360 is subtracted per tick, so 355 + 10 = 365 wraps to 5; cosine and sine
            // give the same point for a larger angle anyway.
            if (this.orbitAngle >= 360.0) {
                this.orbitAngle -= 360.0;
            }
            
            // Calculate orbit position
            double angleRad = Math.toRadians(this.orbitAngle);
            double x = owner.m_20185_() + Math.cos(angleRad) * this.orbitDistance;
            double y = owner.m_20186_() + 1.5 + Math.sin(this.f_19797_ * 0.1) * 0.2; // Slight bobbing
            double z = owner.m_20189_() + Math.sin(angleRad) * this.orbitDistance;
            
            Vec3 targetPos = new Vec3(x, y, z);
            Vec3 currentPos = this.m_20182_();
            // Moves 30% of the remaining gap each tick instead of jumping there: a 1-block gap
            // shrinks to 0.7, then 0.49, so the orb trails behind the moving target.
            Vec3 movement = targetPos.m_82546_(currentPos).m_82490_(0.3);
            
            this.m_146884_(currentPos.m_82549_(movement));
            this.m_20256_(owner.m_20184_());
            
            // Spawn particles while orbiting
            if (!this.m_9236_().m_5776_() && this.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ModParticles.LIGHT_ORB.get(), 
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                    5, 0.0, 0.0, 0.0, 0.0);
                    
                serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), 
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                    3, 0.3, 0.3, 0.3, 0.0);
            }
        } else if (!this.isOrbiting && !this.m_9236_().m_5776_() && this.m_9236_() instanceof ServerLevel serverLevel) {
            // Trail particles during flight
            serverLevel.m_8767_(ModParticles.LIGHT_ORB.get(), 
                this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                2, 0.1, 0.1, 0.1, 0.0);
        }
        
        // Explosion timer
        if (this.f_19804_.m_135370_(EXPLODING)) {
            this.explodeTimer++;
            // The spread grows 0.5 per tick, capped at 4 added: timer 1 gives 1.25, and timer 8 or
            // later gives 4.75. The particles use half of that on each axis.
            double expandSize = 0.75 + Math.min(this.explodeTimer * 0.5, 4.0);
            
            if (!this.m_9236_().m_5776_() && this.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), 
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                    10, expandSize * 0.5, expandSize * 0.5, expandSize * 0.5, 0.1);
            }
            
            // The timer first exceeds 10 on the eleventh tick with the flag set, so the explosion
            // and the removal happen together in that tick.
            if (this.explodeTimer > 10) {
                this.doFinalExplosion();
                this.m_146870_(); // Remove entity
            }
        }
        
        // Despawn when flagged or too old
        if (this.f_19804_.m_135370_(DESPAWN) || this.f_19797_ > 200) {
            this.m_146870_();
        }
            
        // Either of these two inherited state checks removes the orb at once, without an
        // explosion.
        if (this.m_20072_() || this.m_20077_()) {
            this.m_146870_();
        }
    }
    
    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // A further hit while the orb is already exploding sets the flag again but leaves
        // explodeTimer running, so the countdown does not restart.
        this.startExploding();
    }
    
    public void startExploding() {
        // The flag is set only on the server and reaches the client through synced data.
        if (this.m_9236_().m_5776_()) return;
        
        this.f_19804_.m_135381_(EXPLODING, true);
        this.isOrbiting = false;
        this.m_20256_(Vec3.f_82478_); // Stop movement
    }
    
    public void release() {
        this.isOrbiting = false;
        
        // Set momentum based on where the owner is facing
        if (this.m_19749_() instanceof LivingEntity owner) {
            double yaw = Math.toRadians(owner.m_146908_());
            double pitch = Math.toRadians(owner.m_146909_());
            
            // Facing vector from yaw and pitch in degrees: yaw 0 and pitch 0 give (0, 0, 1), and
            // yaw 90 gives (-1, 0, 0). The orb is launched along it at speed 1.5 with no
            // inaccuracy.
            double dirX = -Math.sin(yaw) * Math.cos(pitch);
            double dirY = -Math.sin(pitch);
            double dirZ = Math.cos(yaw) * Math.cos(pitch);
            
            this.m_6686_(dirX, dirY, dirZ, 1.5F, 0.0F);
        }
    }
    
    private void doFinalExplosion() {
        if (this.m_9236_().m_5776_()) return;
        
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        
        // Final explosion particles
        serverLevel.m_8767_(ModParticles.DIVINE_GLOW.get(), 
            this.m_20185_(), this.m_20186_(), this.m_20189_(), 
            50, 2.0, 2.0, 2.0, 0.5);
            
        serverLevel.m_8767_(ModParticles.LIGHT_ORB.get(), 
            this.m_20185_(), this.m_20186_(), this.m_20189_(), 
            30, 1.0, 1.0, 1.0, 0.3);
        
        // Damage nearby entities
        AABB explosionArea = new AABB(
            this.m_20185_() - this.range, this.m_20186_() - this.range, this.m_20189_() - this.range,
            this.m_20185_() + this.range, this.m_20186_() + this.range, this.m_20189_() + this.range
        );
        
        List<Entity> entities = this.m_9236_().m_45933_(this, explosionArea);
        for (Entity entity : entities) {
            if (entity instanceof LivingEntity livingEntity) {
                // Don't damage the owner
                if (this.ownerUUID != null && entity.m_20148_().equals(this.ownerUUID)) {
                    continue;
                }
                
                // Every other living entity in the box takes the same damage value, 15 by default,
                // however far it is from the centre.
                livingEntity.m_6469_(this.m_269291_().m_269104_(this, this.m_19749_()), (float) this.damage);
            }
        }
        
        // Play explosion sound
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.0F, 1.5F);
    }

    @Override
    protected void m_8097_() {
        // Both flags start false; startExploding sets EXPLODING and markForDespawn sets DESPAWN.
        this.f_19804_.m_135372_(EXPLODING, false);
        this.f_19804_.m_135372_(DESPAWN, false);
    }
    
    public void m_7378_(CompoundTag compound) {
        // Each key is optional, and a missing key leaves the field default in place; a malformed
        // "OwnerUUID" string makes UUID.fromString throw IllegalArgumentException.
        super.m_7378_(compound);
        if (compound.m_128441_("Damage")) {
            this.damage = compound.m_128459_("Damage");
        }
        if (compound.m_128441_("Range")) {
            this.range = compound.m_128459_("Range");
        }
        if (compound.m_128441_("OrbitDistance")) {
            this.orbitDistance = compound.m_128459_("OrbitDistance");
        }
        if (compound.m_128441_("IsOrbiting")) {
            this.isOrbiting = compound.m_128471_("IsOrbiting");
        }
        if (compound.m_128441_("OwnerUUID")) {
            this.ownerUUID = UUID.fromString(compound.m_128461_("OwnerUUID"));
        }
    }
    
    public void m_7380_(CompoundTag compound) {
        // Orbit speed, orbit angle and explodeTimer are not written, so after a reload they
        // restart from 10, 0 and 0.
        super.m_7380_(compound);
        compound.m_128347_("Damage", this.damage);
        compound.m_128347_("Range", this.range);
        compound.m_128347_("OrbitDistance", this.orbitDistance);
        compound.m_128379_("IsOrbiting", this.isOrbiting);
        if (this.ownerUUID != null) {
            compound.m_128359_("OwnerUUID", this.ownerUUID.toString());
        }
    }
    
    public void setDamage(double damage) {
        this.damage = damage;
    }
    
    public void setRange(double range) {
        this.range = range;
    }
    
    public void setOrbitDistance(double distance) {
        this.orbitDistance = distance;
    }
    
    public void setOrbitSpeed(double speed) {
        this.orbitSpeed = speed;
    }
    
    /**
     * Angle in degrees to which each tick adds orbitSpeed; cosine along X and sine along Z put
     * angle 0 on the owner's +X side.
     */
    public void setOrbitAngle(double angle) {
        this.orbitAngle = angle;
    }
    
    public boolean isOrbiting() {
        return this.isOrbiting;
    }
    
    public void markForDespawn() {
        // The orb is removed the next time the tick method reads this synced flag.
        this.f_19804_.m_135381_(DESPAWN, true);
    }
    
    @Override
    public boolean m_6087_() {
        return false;
    }
    
    @Override
    public boolean m_6060_() {
        return false;
    }
}
