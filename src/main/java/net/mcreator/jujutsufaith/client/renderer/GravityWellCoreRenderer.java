/*
 * Draws the gravity well core as a purple square at a fixed brightness that bobs, spins and grows.
 * The entity's age plus the partial tick drives a sine bob and two rotations. The "cnt1" value
 * from the entity's persistent data sets the size, which reaches full size once cnt1 gets to 20.
 * All the transforms are applied and undone around the square, so the base renderer call that
 * follows is unaffected.
 */
package net.mcreator.jujutsufaith.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.jujutsufaith.entity.GravityWellCoreEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renderer customizado para GravityWellCoreEntity.
 * Renderiza um efeito visual de orb flutuante com tamanho que aumenta conforme cnt1.
 */
public class GravityWellCoreRenderer extends EntityRenderer<GravityWellCoreEntity> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("jujutsufaith", "textures/entity/gravity_well_core.png");

    public GravityWellCoreRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(GravityWellCoreEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(GravityWellCoreEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();

        // Movimento flutuante suave
        float time = entity.f_19797_ + partialTicks;
        // The bob swings 0.1 blocks up and down; the sine input grows by 0.1 per tick, so one full
        // cycle takes about 63 ticks.
        float bobbing = Mth.m_14031_(time * 0.1f) * 0.1f;
        poseStack.m_252880_(0, bobbing, 0);

        // Rotação orbital
        poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(time * 2f));
        // Both rotations advance every frame at different rates, 2 and 1.5 per tick, so the square
        // tumbles rather than turning on one axis.
        poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(time * 1.5f));

        // Tamanho baseado em cnt1
        float cnt1 = (float) entity.getPersistentData().m_128459_("cnt1");
        // The size grows linearly: a cnt1 of 5 gives scale 0.25, 10 gives 0.5, and 20 or more
        // stays at 1.0; while cnt1 is 0 the square has zero size.
        float scale = Math.min(1.0f, cnt1 / 20.0f); // Chega a 1.0 quando cnt1 atinge 20
        poseStack.m_85841_(scale, scale, scale);

        // Renderizar o orb
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110436_(TEXTURE, 0.0f, 0.0f));
        renderGlowingSphere(poseStack, consumer, packedLight);

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    private void renderGlowingSphere(PoseStack poseStack, VertexConsumer consumer, int light) {
        PoseStack.Pose pose = poseStack.m_85850_();

        // Renderizar um quad simples
        float size = 0.5f;

        // Every corner has the same purple colour and the constant light value 240, not the passed
        // light, giving a unit square centred on the origin with texture coordinates 0 to 1.
        consumer.m_252986_(pose.m_252922_(), -size, -size, 0f).m_6122_(138, 43, 226, 255).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_5601_(0, 1, 0).m_5752_();
        consumer.m_252986_(pose.m_252922_(), -size, size, 0f).m_6122_(138, 43, 226, 255).m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_5601_(0, 1, 0).m_5752_();
        consumer.m_252986_(pose.m_252922_(), size, size, 0f).m_6122_(138, 43, 226, 255).m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_5601_(0, 1, 0).m_5752_();
        consumer.m_252986_(pose.m_252922_(), size, -size, 0f).m_6122_(138, 43, 226, 255).m_7421_(1f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_5601_(0, 1, 0).m_5752_();
    }
}
