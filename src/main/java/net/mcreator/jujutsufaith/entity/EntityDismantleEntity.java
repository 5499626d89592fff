/*
 * A mob that runs AIDismantleProcedure on every base tick and keeps four synced values: a rotation
 * number, a size (10 by default), an animation flag and a world-cut flag. Its hurt override
 * rejects a fixed list of damage types and any damage whose source entity is an arrow, player,
 * thrown potion or area effect cloud. Three hooks taking an entity, a travel vector and fall data
 * have empty bodies, and the gravity setter always forces true. On the server the entity removes
 * itself when the nearest player is beyond 128 blocks.
 */
package net.mcreator.jujutsufaith.entity;

import net.mcreator.jujutsufaith.init.ModEntities;
import net.mcreator.jujutsufaith.procedures.AIDismantleProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

public class EntityDismantleEntity extends Mob {

	/**
	 * Synced integers with defaults 0 and 10; both are saved and restored under "Datarotate" and
	 * "Datasize".
	 */
	public static final EntityDataAccessor<Integer> DATA_rotate = SynchedEntityData.m_135353_(EntityDismantleEntity.class, EntityDataSerializers.f_135028_);
	public static final EntityDataAccessor<Integer> DATA_size = SynchedEntityData.m_135353_(EntityDismantleEntity.class, EntityDataSerializers.f_135028_);

	/**
	 * Reached through isUsingDismantleAnimation and setUsingDismantleAnimation; neither this flag
	 * nor DATA_world_cut is written on save, so both are false again after a reload.
	 */
	private static final EntityDataAccessor<Boolean> USING_ANIMATION_ACCESSOR = SynchedEntityData.m_135353_(EntityDismantleEntity.class, EntityDataSerializers.f_135035_);

	public static final EntityDataAccessor<Boolean> DATA_world_cut = SynchedEntityData.m_135353_(EntityDismantleEntity.class, EntityDataSerializers.f_135035_);

	public EntityDismantleEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(ModEntities.ENTITY_DISMANTLE.get(), world);
	}

	public EntityDismantleEntity(EntityType<EntityDismantleEntity> type, Level world) {
		super(type, world);
		f_21364_ = 0;
		m_21557_(true);
		m_21530_();
		f_19794_ = true;
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(DATA_rotate, 0);
		this.f_19804_.m_135372_(DATA_size, 10);
		this.f_19804_.m_135372_(USING_ANIMATION_ACCESSOR, false);
		this.f_19804_.m_135372_(DATA_world_cut, false);
	}

	public boolean isUsingDismantleAnimation() {
		return this.f_19804_.m_135370_(USING_ANIMATION_ACCESSOR);
	}

	public void setUsingDismantleAnimation(boolean flag) {
		this.f_19804_.m_135381_(USING_ANIMATION_ACCESSOR, flag);
	}

	public boolean isWorldCut() {
		return this.f_19804_.m_135370_(DATA_world_cut);
	}

	public void setWorldCut(boolean flag) {
		this.f_19804_.m_135381_(DATA_world_cut, flag);
	}

	@Override
	public boolean m_21532_() {
		return true;
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Each check returns false before the inherited call, so a rejected source deals no
		// damage; only a source that passes every test reaches super.
		if (source.m_276093_(DamageTypes.f_268631_))
			return false;
		// Tests the entity returned by m_7640_, so any arrow is rejected whoever fired it.
		if (source.m_7640_() instanceof AbstractArrow)
			return false;
		if (source.m_7640_() instanceof Player)
			return false;
		if (source.m_7640_() instanceof ThrownPotion || source.m_7640_() instanceof AreaEffectCloud)
			return false;
		if (source.m_276093_(DamageTypes.f_268671_))
			return false;
		if (source.m_276093_(DamageTypes.f_268722_))
			return false;
		if (source.m_276093_(DamageTypes.f_268450_))
			return false;
		if (source.m_276093_(DamageTypes.f_268565_))
			return false;
		if (source.m_276093_(DamageTypes.f_268714_))
			return false;
		if (source.m_276093_(DamageTypes.f_268659_))
			return false;
		if (source.m_276093_(DamageTypes.f_268482_))
			return false;
		if (source.m_276093_(DamageTypes.f_268493_))
			return false;
		if (source.m_276093_(DamageTypes.f_268641_))
			return false;
		if (source.m_276093_(DamageTypes.f_268684_))
			return false;
		return super.m_6469_(source, amount);
	}

	@Override
	public boolean m_6051_() {
		return false;
	}

	@Override
	public void m_7380_(CompoundTag compound) {
		super.m_7380_(compound);
		compound.m_128405_("Datarotate", this.f_19804_.m_135370_(DATA_rotate));
		compound.m_128405_("Datasize", this.f_19804_.m_135370_(DATA_size));
	}

	@Override
	public void m_7378_(CompoundTag compound) {
		super.m_7378_(compound);
		// Each key is read only when present; a missing key keeps the default from m_8097_.
		if (compound.m_128441_("Datarotate"))
			this.f_19804_.m_135381_(DATA_rotate, compound.m_128451_("Datarotate"));
		if (compound.m_128441_("Datasize"))
			this.f_19804_.m_135381_(DATA_size, compound.m_128451_("Datasize"));
	}

	@Override
	public boolean m_6087_() {
		return false;
	}

	/**
	 * This override and the next two have empty bodies, so the inherited handling for the given
	 * entity, travel vector and fall data never runs for this type.
	 */
	@Override
	public void m_7334_(Entity entityIn) {
	}

	@Override
	public void m_7023_(Vec3 travel) {
	}

	@Override
	protected void m_7840_(double y, boolean onGroundIn, BlockState state, BlockPos pos) {
	}

	@Override
	public void m_20242_(boolean ignored) {
		// Whatever flag a caller passes, the inherited setter always receives true.
		super.m_20242_(true);
	}

	@Override
	public void m_6075_() {
		super.m_6075_();
		// The procedure is called without a side check; only the removal check below is limited to
		// the server.
		AIDismantleProcedure.execute(this.m_9236_(), this);
		if (!this.m_9236_().m_5776_()) {
			// A distance of -1 places no limit on the search. 16384 is 128 times 128, so the
			// entity is removed once the nearest player is over 128 blocks away, and it stays when
			// no player is found.
			Player nearestPlayer = this.m_9236_().m_45930_(this, -1);
			if (nearestPlayer != null && nearestPlayer.m_20280_(this) > 16384) {
				this.m_146870_();
			}
		}
	}

	@Override
	public void m_21373_() {
		super.m_21373_();
		// Re-applies the gravity flag after the inherited call; through the override above, the
		// value is true either way.
		this.m_20242_(true);
	}

	@Override
	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	public static void init() {
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Starts from the inherited mob attribute builder, overrides six attributes and sets
		// Forge's swim speed to 0.3.
		AttributeSupplier.Builder builder = Mob.m_21552_();
		builder = builder.m_22268_(Attributes.f_22279_, 0.3);
		builder = builder.m_22268_(Attributes.f_22276_, 10.0);
		builder = builder.m_22268_(Attributes.f_22281_, 290.0);
		builder = builder.m_22268_(Attributes.f_22283_, 3.0);
		builder = builder.m_22268_(Attributes.f_22277_, 16.0);
		builder = builder.m_22268_(Attributes.f_22284_, 0.3);
		builder = builder.m_22268_(ForgeMod.SWIM_SPEED.get(), 0.3);
		return builder;
	}

}
