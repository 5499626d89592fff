// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.client.renderer.ProjectileSlashRenderer: only the members this mod calls.
package net.mcreator.jujutsucraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;

/**
 * A vanilla EntityRenderer here, unlike JujutsuCraft's GeckoLib renderer, so vanilla rendering
 * never calls preRender.
 */
public class ProjectileSlashRenderer extends EntityRenderer<ProjectileSlashEntity> {
    public ProjectileSlashRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(ProjectileSlashEntity entity) { // getTextureLocation
        return new ResourceLocation("jujutsucraft", "textures/entities/projectile_slash.png");
    }

    // Drawing is the renderer's: nothing is drawn here.
    public void preRender(PoseStack poseStack, ProjectileSlashEntity entity, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer,
            boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
    }
}
