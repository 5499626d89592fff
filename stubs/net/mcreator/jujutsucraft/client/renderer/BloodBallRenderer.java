// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.client.renderer.BloodBallRenderer: only the members this mod calls.
package net.mcreator.jujutsucraft.client.renderer;

import net.mcreator.jujutsucraft.entity.BloodBallEntity;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class BloodBallRenderer extends EntityRenderer<BloodBallEntity> {
    public BloodBallRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(BloodBallEntity entity) { // getTextureLocation
        return new ResourceLocation("jujutsucraft", "textures/entities/blood_ball.png");
    }

    /** The renderer used for a blood ball (the mod's mixin hides flagged ones). */
    public static EntityRenderer<?> getRenderer(Entity entity, EntityRendererProvider.Context context) {
        return new BloodBallRenderer(context);
    }
}
