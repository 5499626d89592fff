/*
 * Points GeckoLib at the Dismantle Barrage geometry and animation files and picks the base texture
 * from the entity's current texture key.
 */
package net.mcreator.jujutsufaith.entity.model;

import net.mcreator.jujutsufaith.entity.DismantleBarrageEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class DismantleBarrageModel extends GeoModel<DismantleBarrageEntity> {

	@Override
	public ResourceLocation getAnimationResource(DismantleBarrageEntity entity) {
		return new ResourceLocation("jujutsufaith", "animations/dismantle_barrage.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(DismantleBarrageEntity entity) {
		return new ResourceLocation("jujutsufaith", "geo/dismantle_barrage.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(DismantleBarrageEntity entity) {
		// The key is used whole, so "slash_3" maps to textures/entities/slash_3.png, while the
		// glow layer swaps that numeric suffix for the animation frame.
		return new ResourceLocation("jujutsufaith", "textures/entities/" + entity.getTexture() + ".png");
	}
}
