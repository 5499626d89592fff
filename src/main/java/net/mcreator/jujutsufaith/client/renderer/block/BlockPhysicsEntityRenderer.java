/*
 * Renders a group of blocks held by one physics entity. Each entry in the entity's block list is
 * placed at its own offset and turned by three synced angles that all entries share. It is then
 * shifted back half a block so it turns about its own centre. Entries flagged as outline are drawn
 * as a light blue wireframe cube with 12 edges; the rest are drawn by the game's block renderer
 * from their block state. Nothing is drawn when the list is empty or when the entity is more than
 * 100 blocks from the camera.
 */
package net.mcreator.jujutsufaith.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.jujutsufaith.entity.BlockPhysicsEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class BlockPhysicsEntityRenderer extends EntityRenderer<BlockPhysicsEntity> {

    /**
     * Taken from the provider context once at construction and reused for every frame and every
     * block.
     */
    private final BlockRenderDispatcher blockRenderer;

    // Config de desempenho/estílo
    private static final double MAX_RENDER_DISTANCE = 100.0;
    /**
     * The outline colour channels are on a 0 to 1 scale, giving a light blue at 90 percent
     * opacity.
     */
    private static final float OUTLINE_R = 0.40F;
    private static final float OUTLINE_G = 0.85F;
    private static final float OUTLINE_B = 1.00F;
    private static final float OUTLINE_A = 0.90F;

    public BlockPhysicsEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockRenderer = context.m_234597_();
        this.f_114477_ = 0.5f;
    }

    @Override
    public void m_7392_(BlockPhysicsEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {

        // Base rendering runs before the early returns, so it happens even when no blocks are
        // drawn.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        // The distance test that follows compares squared values against 100 squared, or 10000: an
        // entity 120 blocks away (14400) is skipped. If the camera-side reference is null, the
        // test is not made.
        if (entity.getBlocks().isEmpty()) return;

        // Cull por distância a partir da câmera
        if (f_114476_.f_114358_ != null && entity.m_20238_(f_114476_.f_114358_.m_90583_()) > MAX_RENDER_DISTANCE * MAX_RENDER_DISTANCE) {
            return;
        }

        // The angles are read once per frame and applied to each block about its own centre; the
        // offsets are not rotated, so blocks spin in place rather than swinging round the group as
        // one body.
        final float rotX = entity.m_20088_().m_135370_(BlockPhysicsEntity.ROT_X);
        final float rotY = entity.m_20088_().m_135370_(BlockPhysicsEntity.ROT_Y);
        final float rotZ = entity.m_20088_().m_135370_(BlockPhysicsEntity.ROT_Z);

        // The line buffer is requested lazily, at most once per call, and only if some entry is an
        // outline.
        VertexConsumer lineConsumer = null; // criado só se houver outline

        for (BlockPhysicsEntity.BlockData blockData : entity.getBlocks()) {
            // Each block's transforms are saved here and restored at the end of the loop, so they
            // do not build up from one block to the next.
            poseStack.m_85836_();

            // Desloca até o offset (centro do bloco renderizado)
            poseStack.m_85837_(blockData.offset.f_82479_, blockData.offset.f_82480_, blockData.offset.f_82481_);

            // Aplica rotações
            poseStack.m_252781_(Axis.f_252529_.m_252977_(rotX));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(rotY));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(rotZ));

            // Recentra no bloco original
            poseStack.m_85837_(-0.5, -0.5, -0.5);

            if (blockData.outline) {
                // OUTLINE: desenha cubo de linhas 1x1x1 (0..1)
                if (lineConsumer == null) {
                    // Usa RenderType LINES
                    lineConsumer = bufferSource.m_6299_(RenderType.m_110504_());
                }
                drawWireframeCube(poseStack, lineConsumer);
            } else {
                // BLOCO NORMAL (chunk-style)
                BlockState state = blockData.state;
                // Block states whose render shape is invisible are not passed to the block
                // renderer.
                if (state.m_60799_() != RenderShape.INVISIBLE) {
                    blockRenderer.m_110912_(state, poseStack, bufferSource, packedLight,
                            OverlayTexture.f_118083_);
                }
            }

            poseStack.m_85849_();
        }
    }

    /** Desenha um cubo de linhas (12 arestas) no espaço atual, de (0,0,0) a (1,1,1). */
    private static void drawWireframeCube(PoseStack poseStack, VertexConsumer c) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // The normal matrix goes along with the pose matrix, so each line's direction is turned
        // together with its position.
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // Bottom (y=0)
        line(c, pose, normal, 0,0,0, 1,0,0);
        line(c, pose, normal, 1,0,0, 1,0,1);
        line(c, pose, normal, 1,0,1, 0,0,1);
        line(c, pose, normal, 0,0,1, 0,0,0);
        // Top (y=1)
        line(c, pose, normal, 0,1,0, 1,1,0);
        line(c, pose, normal, 1,1,0, 1,1,1);
        line(c, pose, normal, 1,1,1, 0,1,1);
        line(c, pose, normal, 0,1,1, 0,1,0);
        // Verticais
        line(c, pose, normal, 0,0,0, 0,1,0);
        line(c, pose, normal, 1,0,0, 1,1,0);
        line(c, pose, normal, 1,0,1, 1,1,1);
        line(c, pose, normal, 0,0,1, 0,1,1);
    }

    private static void line(VertexConsumer c, Matrix4f pose, Matrix3f normal,
                             float x1, float y1, float z1, float x2, float y2, float z2) {
        // Each call adds two vertices, one segment in LINES mode; the normal carries the line
        // direction because the line format reads it that way.
        float dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Dividing by the length gives a unit direction: every edge here has length 1, so (1,0,0)
        // to (1,0,1) gives (0,0,1). The two endpoints must differ, because a length of zero would
        // divide by zero.
        dx /= len; dy /= len; dz /= len;
        c.m_252986_(pose, x1, y1, z1).m_85950_(OUTLINE_R, OUTLINE_G, OUTLINE_B, OUTLINE_A).m_252939_(normal, dx, dy, dz).m_5752_();
        c.m_252986_(pose, x2, y2, z2).m_85950_(OUTLINE_R, OUTLINE_G, OUTLINE_B, OUTLINE_A).m_252939_(normal, dx, dy, dz).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(BlockPhysicsEntity entity) {
        // This location has no namespace of its own, so it takes the default one.
        return new ResourceLocation("textures/block/stone.png");
    }
}
