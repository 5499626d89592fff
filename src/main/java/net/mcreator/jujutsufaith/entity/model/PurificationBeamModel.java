package net.mcreator.jujutsufaith.entity.model;

import net.mcreator.jujutsufaith.entity.PurificationBeamEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class PurificationBeamModel extends GeoModel<PurificationBeamEntity> {

	@Override
	public ResourceLocation getModelResource(PurificationBeamEntity entity) {
		return new ResourceLocation("jujutsufaith", "geo/purification_beam.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(PurificationBeamEntity entity) {
		// Same texture for every entity
		return new ResourceLocation("jujutsufaith", "textures/entities/purification_beam.png");
	}

	@Override
	public ResourceLocation getAnimationResource(PurificationBeamEntity entity) {
		return new ResourceLocation("jujutsufaith", "animations/purification_beam.animation.json");
	}

	@Override
	public void setCustomAnimations(PurificationBeamEntity entity, long instanceId, AnimationState<PurificationBeamEntity> animationState) {
		// Get the "center" bone from the model which is rotated to follow the entity's look direction
		CoreGeoBone centerBone = this.getAnimationProcessor().getBone("center");
		// A model without a "center" bone skips rotation instead of failing.
		if (centerBone == null || animationState == null) return;
		
		// Extract pitch and yaw from entity data and apply them
		EntityModelData modelData = (EntityModelData) animationState.getData(DataTickets.ENTITY_MODEL_DATA);
		if (modelData != null) {
			// Convert degrees to radians
			centerBone.setRotX(modelData.headPitch() * 0.017453292F);
			centerBone.setRotY(modelData.netHeadYaw() * 0.017453292F);
		}
	}
}
