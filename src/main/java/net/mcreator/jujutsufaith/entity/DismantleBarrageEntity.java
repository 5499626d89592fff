/*
 * A short-lived GeckoLib monster entity that carries a synced texture name and yaw offset and
 * shows a looping idle animation. On the server it emits two particle bursts every tick and
 * removes itself on the seventh tick. The synced values get their defaults in m_8097_, and
 * setTexture and setYawOffset may change them afterwards. Both values are written on save, and
 * only the texture is read back on load.
 */
package net.mcreator.jujutsufaith.entity;

import net.mcreator.jujutsufaith.init.ModEntities;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DismantleBarrageEntity extends Monster implements GeoEntity {

	private static final Logger LOGGER = LoggerFactory.getLogger("DismantleBarrage");
	/**
	 * Synced text naming the texture; it defaults to "dismantle_barrage" and is saved under
	 * "Texture".
	 */
	public static final EntityDataAccessor<String> TEXTURE = SynchedEntityData.m_135353_(DismantleBarrageEntity.class, EntityDataSerializers.f_135030_);
	public static final EntityDataAccessor<Float> YAW_OFFSET = SynchedEntityData.m_135353_(DismantleBarrageEntity.class, EntityDataSerializers.f_135029_);
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Counts ticks since this instance was created; it is not written on save, so a reloaded
	 * entity counts again from zero.
	 */
	private int lifeTicks = 0;

	public DismantleBarrageEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(ModEntities.DISMANTLE_BARRAGE.get(), world);
	}

	public DismantleBarrageEntity(EntityType<DismantleBarrageEntity> type, Level world) {
		super(type, world);
		this.f_21364_ = 0;
		this.m_21557_(true);
		this.m_21530_();
		LOGGER.debug("DismantleBarrageEntity created at: {}, {}, {}", m_20185_(), m_20186_(), m_20189_());
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(TEXTURE, "dismantle_barrage");
		this.f_19804_.m_135372_(YAW_OFFSET, 0F);
	}

	public int getCurrentAnimFrame() {
		// Frame number from 1 to 4 that advances every two ticks: at f_19797_ = 5, 5 / 2 = 2, 2 %
		// 4 = 2, plus 1 gives frame 3; at 8 the result wraps to frame 1.
		return (this.f_19797_ / 2) % 4 + 1;
	}

	public void setTexture(String texture) {
		this.f_19804_.m_135381_(TEXTURE, texture);
	}

	public String getTexture() {
		return this.f_19804_.m_135370_(TEXTURE);
	}

	/**
	 * Besides storing the offset, this adds it to the current rotation, so two calls with 30 turn
	 * the entity by 60 while the stored value stays 30.
	 */
	public void setYawOffset(float yaw) {
		this.f_19804_.m_135381_(YAW_OFFSET, yaw);
		this.m_146922_(this.m_146908_() + yaw);
	}

	public float getYawOffset() {
		return this.f_19804_.m_135370_(YAW_OFFSET);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	@Override
	public void m_7380_(CompoundTag compound) {
		super.m_7380_(compound);
		compound.m_128359_("Texture", getTexture());
		compound.m_128350_("YawOffset", getYawOffset());
	}

	@Override
	public void m_7378_(CompoundTag compound) {
		super.m_7378_(compound);
		// A compound without this key keeps the default texture from m_8097_.
		if (compound.m_128441_("Texture")) {
			setTexture(compound.m_128461_("Texture"));
		}
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Incremented after the inherited tick, so the first tick reads 1 and the check below
		// first passes on the seventh tick.
		lifeTicks++;

		// Particles are sent only from a server level: five with 0.5 spread one block above the
		// feet, and two with 0.3 spread at the feet.
		if (m_9236_() instanceof ServerLevel serverLevel) {
			serverLevel.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 1, m_20189_(), 5, 0.5, 0.5, 0.5, 0.01);
			serverLevel.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_(), m_20189_(), 2, 0.3, 0.3, 0.3, 0.01);
		}

		LOGGER.debug("DismantleBarrage tick: {} at {}, {}, {}", lifeTicks, m_20185_(), m_20186_(), m_20189_());

		if (lifeTicks >= 7) {
			// Removal happens only on the server side of the level.
			if (!m_9236_().m_5776_()) {
				LOGGER.debug("Despawning Dismantle Barrage");
				m_146870_();
			}
		}
	}

	public static AttributeSupplier.Builder createAttributes() {
		AttributeSupplier.Builder builder = Mob.m_21552_();
		builder = builder.m_22268_(Attributes.f_22279_, 0.0);
		builder = builder.m_22268_(Attributes.f_22276_, 10.0);
		builder = builder.m_22268_(Attributes.f_22284_, 0.0D);
		builder = builder.m_22268_(Attributes.f_22277_, 0.0);
		return builder;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar data) {
		// A single controller with zero transition ticks that always sets the looping "idle"
		// animation and continues.
		data.add(new AnimationController<>(this, "idle_controller", 0, event -> event.setAndContinue(RawAnimation.begin().thenLoop("idle"))));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

}
