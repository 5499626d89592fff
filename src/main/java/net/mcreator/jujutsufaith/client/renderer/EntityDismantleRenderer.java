/*
 * Draws the dismantle slash as a single flat textured square, but only when the local player
 * passes a visibility check. The square is turned to face the camera, flipped half a turn, then
 * turned again by the entity's synced rotate value. Its size is the synced size value divided by
 * ten. The tint is plain white, or red when the entity reports a world cut. Both the hidden and
 * the drawn paths end by calling the base renderer, so its own work still happens.
 */
package net.mcreator.jujutsufaith.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.jujutsucraft.procedures.CanSeeSukunaSlashProcedure;
import net.mcreator.jujutsufaith.entity.EntityDismantleEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix4f;

public class EntityDismantleRenderer extends EntityRenderer<EntityDismantleEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("jujutsufaith", "textures/entities/dismantle.png");

    public EntityDismantleRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(EntityDismantleEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Verificar se o jogador local pode ver o corte
        Player viewer = Minecraft.m_91087_().f_91074_;
        // With no local player the check is not made and the slash is drawn; the slash is hidden
        // only when a player exists and the check returns false.
        if (viewer != null && !CanSeeSukunaSlashProcedure.execute(entity.m_9236_(), entity, viewer)) {
            // Corte não visível, pular o quad
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            return;
        }
        
        // Corte visível, renderizar o quad
        poseStack.m_85836_();
        // Escala a partir de DATA_size
        float scale = entity.m_20088_().m_135370_(EntityDismantleEntity.DATA_size) / 10.0f;
        poseStack.m_85841_(scale, scale, scale);
        // Virar o quad para a câmera e aplicar a rotação do corte
        poseStack.m_252781_(f_114476_.m_253208_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        int rotateData = entity.m_20088_().m_135370_(EntityDismantleEntity.DATA_rotate);
        // The synced rotate integer is applied as an angle after the camera-facing turns, so each
        // slash can show a different tilt.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rotateData));
        // Usar uma render type que suporte transparência
        RenderType renderType = RenderType.m_110473_(TEXTURE);
        VertexConsumer vertexConsumer = bufferSource.m_6299_(renderType);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // Corners at plus and minus half give a unit square centred on the entity before scaling,
        // with texture coordinates 0 to 1 stretched across it.
        float half = 0.5f;
        
        // Avermelhar apenas no worldCut; caso contrário, manter branco puro
        boolean worldCut = entity.isWorldCut();
        int r = 255;
        // A world cut keeps red at 255 and drops green and blue to 40, which gives a red tint;
        // otherwise every channel stays 255 and the texture shows unchanged.
        int g = worldCut ? 40 : 255;
        int b = worldCut ? 40 : 255;
        vertexConsumer.m_252986_(pose, -half, -half, 0.0f).m_6122_(r, g, b, 255).m_7421_(0.0f, 0.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0f, 1.0f, 0.0f).m_5752_();
        vertexConsumer.m_252986_(pose,  half, -half, 0.0f).m_6122_(r, g, b, 255).m_7421_(1.0f, 0.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0f, 1.0f, 0.0f).m_5752_();
        vertexConsumer.m_252986_(pose,  half,  half, 0.0f).m_6122_(r, g, b, 255).m_7421_(1.0f, 1.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0f, 1.0f, 0.0f).m_5752_();
        vertexConsumer.m_252986_(pose, -half,  half, 0.0f).m_6122_(r, g, b, 255).m_7421_(0.0f, 1.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0f, 1.0f, 0.0f).m_5752_();
        // The transforms are undone before super is called, so the base renderer gets the stack as
        // it was passed in.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityDismantleEntity entity) {
        return TEXTURE;
    }
}
