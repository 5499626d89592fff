/*
 * Renders the gravity well core entity through the MobRenderer path, using a model baked from
 * GravityWellCoreModel.LAYER_LOCATION, one fixed texture and a 0.5 shadow radius. Each frame is
 * drawn at maximum packed light instead of the world light passed in.
 */
package net.mcreator.jujutsufaith.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.jujutsufaith.client.model.GravityWellCoreModel;
import net.mcreator.jujutsufaith.entity.GravityWellCoreEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class GravityWellCoreRenderer extends MobRenderer<GravityWellCoreEntity, GravityWellCoreModel<GravityWellCoreEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("jujutsufaith", "textures/entity/gravity_well_core.png");

    public GravityWellCoreRenderer(EntityRendererProvider.Context context) {
        super(context, new GravityWellCoreModel<>(context.m_174023_(GravityWellCoreModel.LAYER_LOCATION)), 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(GravityWellCoreEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(GravityWellCoreEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // 15728880 is 0xF000F0, the packed value with block and sky light both at 15, so the core
        // looks equally bright in darkness and daylight.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, 15728880); // Full Bright
        
        // s swings between 0.8 and 1.2, completing one cycle about every 63 ticks (2π / 0.1).
        float s = 1.0f + (float)Math.sin(entity.f_19797_ * 0.1f) * 0.2f;
        poseStack.m_85836_();
        poseStack.m_85841_(s, s, s);
        poseStack.m_85849_();
    }
}
