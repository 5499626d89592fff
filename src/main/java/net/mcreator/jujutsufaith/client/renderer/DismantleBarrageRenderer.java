/*
 * Renders the barrage entity through a GeckoLib model at three times its size, choosing a texture
 * for each animation frame. The texture name from the entity loses any trailing "_digits" suffix,
 * and then the entity's current frame number is appended. The same base name therefore yields a
 * different image on each frame. The render type and the GeckoLib texture lookup both go through
 * the one texture method, so they always agree. The death tilt is set to zero.
 */
package net.mcreator.jujutsufaith.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.jujutsufaith.entity.DismantleBarrageEntity;
import net.mcreator.jujutsufaith.entity.model.DismantleBarrageModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DismantleBarrageRenderer extends GeoEntityRenderer<DismantleBarrageEntity> {
    private static final Logger LOGGER = LoggerFactory.getLogger("DismantleBarrageRenderer");
    private static final ResourceLocation FALLBACK_TEXTURE = new ResourceLocation("jujutsucraft", "textures/entity/cursed_spirits/sukuna_fushiguro.png");

    public DismantleBarrageRenderer(EntityRendererProvider.Context context) {
        super(context, new DismantleBarrageModel());
        this.f_114477_ = 0.5f;
        LOGGER.debug("DismantleBarrageRenderer created");
    }

    @Override
    public RenderType getRenderType(DismantleBarrageEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // The render type is built from the frame texture returned by the entity method, not from
        // the texture argument passed in.
        return RenderType.m_110473_(m_5478_(animatable));
    }

    @Override
    public ResourceLocation m_5478_(DismantleBarrageEntity entity) {
        // Sempre usar o texture prefix sem o número final
        String tex = entity.getTexture();
        String base = tex;
        // Only a numeric suffix is stripped: "slash_3" becomes "slash", while "slash_a" and
        // "slash_" are left whole.
        int idx = tex.lastIndexOf('_');
        if (idx != -1 && idx + 1 < tex.length()) {
            String after = tex.substring(idx + 1);
            if (after.matches("\\d+")) {
                base = tex.substring(0, idx);
            }
        }
        // Pega o frame atual (1 se falhar)
        int frame = 1;
        // If reading the frame throws, frame 1 is kept, so base "slash" resolves to
        // jujutsufaith:textures/entities/slash_1.png.
        try {
            frame = entity.getCurrentAnimFrame();
        } catch (Exception e) { frame = 1; }
        ResourceLocation loc = new ResourceLocation("jujutsufaith", "textures/entities/" + base + "_" + frame + ".png");
        return loc;
    }

    @Override
    public void preRender(PoseStack poseStack, DismantleBarrageEntity entity, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Width and height scale are set before super.preRender runs, so that call draws the model
        // at three times its size.
        float scale = 3.0f;
        this.scaleHeight = scale;
        this.scaleWidth = scale;
        super.preRender(poseStack, entity, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    @Override
    protected float getDeathMaxRotation(DismantleBarrageEntity entityLivingBaseIn) {
        // A zero maximum means a dying entity is not tipped over.
        return 0.0F;
    }

    /**
     * The cast is unchecked, so passing any animatable other than the barrage entity throws
     * ClassCastException.
     */
    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        return m_5478_((DismantleBarrageEntity) animatable);
    }
}
