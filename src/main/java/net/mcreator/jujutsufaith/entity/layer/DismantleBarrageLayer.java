/*
 * Draws a second, emissive pass of a Dismantle Barrage entity's model. It builds a per-frame
 * texture name from the entity's texture key, with any trailing number stripped, plus the current
 * animation frame.
 */
package net.mcreator.jujutsufaith.entity.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.jujutsufaith.entity.DismantleBarrageEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Emissive (glowing) texture layer for Dismantle Barrage entities.
 * Renders the texture of the current animation frame at full brightness
 * regardless of lighting.
 */
public class DismantleBarrageLayer extends GeoRenderLayer<DismantleBarrageEntity> {

	public DismantleBarrageLayer(GeoRenderer<DismantleBarrageEntity> entityRenderer) {
		super(entityRenderer);
	}

	@Override
	public void render(PoseStack poseStack, DismantleBarrageEntity animatable, BakedGeoModel bakedModel,
					   RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
					   float partialTick, int packedLight, int packedOverlay) {

		// Determine the frame-independent texture root (may end with _<number>)
		String textureKey = animatable.getTexture();
		String base = textureKey;
		int idx = textureKey.lastIndexOf('_');
		// A suffix is stripped only when the last underscore is followed by digits alone:
		// "slash_3" becomes "slash", while "slash_", "slash_a2" and a key with no underscore stay
		// whole.
		if (idx != -1 && idx + 1 < textureKey.length()) {
			String after = textureKey.substring(idx + 1);
			if (after.matches("\\d+")) {
				base = textureKey.substring(0, idx);
			}
		}

		// Figure out which frame is currently playing
		int frame = 1;
		try {
			// Any exception from the frame lookup falls back to frame 1, so the layer still draws
			// instead of aborting the render.
			frame = animatable.getCurrentAnimFrame();
		} catch (Exception ignored) { frame = 1; }

		// Example: key "slash_3" at frame 2 resolves to textures/entities/slash_2.png, so a file
		// is needed for every frame that can play.
		ResourceLocation layerRes = new ResourceLocation("jujutsufaith", "textures/entities/" + base + "_" + frame + ".png");
		RenderType glowRenderType = RenderType.m_110488_(layerRes);

		// Re-renders the default baked model rather than the passed bakedModel, with no overlay
		// tint and full white colour and alpha.
		getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable,
				glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick,
				packedLight, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);
	}
}
