/*
 * Adds a second render pass that draws the Purification Beam model again with one fixed glow
 * texture over the base, the same for every beam.
 */
package net.mcreator.jujutsufaith.entity.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.jujutsufaith.entity.PurificationBeamEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class PurificationBeamLayer extends GeoRenderLayer<PurificationBeamEntity> {

	// Path to the second (glow) texture - must exist in resources.
	private static final ResourceLocation LAYER = new ResourceLocation("jujutsufaith", "textures/entities/purification_beam_glow.png");

	public PurificationBeamLayer(GeoRenderer<PurificationBeamEntity> entityRenderer) {
		super(entityRenderer);
	}

	@Override
	public void render(PoseStack poseStack, PurificationBeamEntity animatable,
					   BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource,
					   VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {

		// Glow overlay drawn at reduced opacity
		RenderType glowType = RenderType.m_110473_(LAYER);
		// Passes the incoming packed light and no overlay tint; white RGB leaves the glow
		// texture's colours as they are, while alpha 0.6 sets its opacity.
		getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource,
				animatable, glowType, bufferSource.m_6299_(glowType), partialTick,
				packedLight, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 0.6f);
	}
}
