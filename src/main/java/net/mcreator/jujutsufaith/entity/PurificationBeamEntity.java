/*
 * Defines a beam mob that has no gravity, passes through blocks and is animated through GeckoLib.
 * Its current animation name lives in a synced string, so the server can set it and every client
 * plays the same one. On the client, the controller reads that name every frame, restarts playback
 * when the name changes and stops when it is empty. The name defaults to "ray_loop" and is saved
 * under "BeamAnim".
 */
package net.mcreator.jujutsufaith.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class PurificationBeamEntity extends Mob implements GeoEntity {

	/**
	 * Synced string slot holding the animation name: setAnimation writes it, while
	 * getSyncedAnimation and the controller read it.
	 */
	private static final EntityDataAccessor<String> ANIM = SynchedEntityData.m_135353_(PurificationBeamEntity.class, EntityDataSerializers.f_135030_);
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Last name this instance's controller saw, used only to detect a change; it starts empty, so
	 * the first non-empty name forces a reset.
	 */
	private String prevAnim = "";

	public PurificationBeamEntity(EntityType<? extends PurificationBeamEntity> type, Level level) {
		super(type, level);
		// Turns off gravity and block collision, so the beam hovers where it is placed.
		this.m_20242_(true);
		this.f_19794_ = true;
	}

	public static AttributeSupplier.Builder createAttributes() {
		// One point of health and zero movement speed, so the mob does not walk by itself.
		return Mob.m_21552_().m_22268_(Attributes.f_22276_, 1.0).m_22268_(Attributes.f_22279_, 0.0);
	}

	public void setAnimation(String name) {
		this.f_19804_.m_135381_(ANIM, name);
	}

	public String getSyncedAnimation() {
		return this.f_19804_.m_135370_(ANIM);
	}

	public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
		registrar.add(new AnimationController[]{new AnimationController(this, "controller", 0, (state) -> {
			String anim = this.getSyncedAnimation();
			if (anim.isEmpty()) {
				return PlayState.STOP;
			} else {
				// A new name resets the controller so that animation starts from its first frame;
				// an unchanged name keeps looping untouched.
				if (!anim.equals(this.prevAnim)) {
					state.getController().forceAnimationReset();
					this.prevAnim = anim;
				}

				state.getController().setAnimation(RawAnimation.begin().thenPlay(anim));
				return PlayState.CONTINUE;
			}
		})});
	}

	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	protected void m_8097_() {
		super.m_8097_();
		// Registers the slot with its default, which plays until setAnimation or loaded data
		// replaces it.
		this.f_19804_.m_135372_(ANIM, "ray_loop");
	}

	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// Save data without the key keeps the "ray_loop" default.
		if (tag.m_128441_("BeamAnim")) {
			this.f_19804_.m_135381_(ANIM, tag.m_128461_("BeamAnim"));
		}
	}

	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128359_("BeamAnim", this.getSyncedAnimation());
	}

	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	public boolean m_6087_() {
		return false;
	}

	public boolean m_6094_() {
		return false;
	}

	protected SoundEvent m_5592_() {
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode"));
	}
}
