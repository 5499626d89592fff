// Stand-in for Minecraft's net.minecraft.client.model.HumanoidModel: only the members this mod calls. Its parts hold pose
// values; drawing does nothing.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_ = new ModelPart(); // head
    public final ModelPart f_102809_ = new ModelPart(); // hat
    public final ModelPart f_102810_ = new ModelPart(); // body
    public final ModelPart f_102811_ = new ModelPart(); // rightArm
    public final ModelPart f_102812_ = new ModelPart(); // leftArm
    public final ModelPart f_102813_ = new ModelPart(); // rightLeg
    public final ModelPart f_102814_ = new ModelPart(); // leftLeg
    public boolean f_102817_; // crouching
    public float f_102818_; // swimAmount

    /**
     * The root is ignored: each part is a new empty ModelPart, while Minecraft takes the parts
     * from the root's named children.
     */
    public HumanoidModel(ModelPart root) { }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) { // setupAnim
        // Only head turn and the walking swing of arms and legs are set; crouching, attack,
        // riding, swimming and arm poses that Minecraft applies are left out.
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180f);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180f);
        f_102811_.f_104203_ = (float) Math.cos(limbSwing * 0.6662f + Math.PI) * 2.0f * limbSwingAmount * 0.5f;
        f_102812_.f_104203_ = (float) Math.cos(limbSwing * 0.6662f) * 2.0f * limbSwingAmount * 0.5f;
        f_102813_.f_104203_ = (float) Math.cos(limbSwing * 0.6662f) * 1.4f * limbSwingAmount;
        f_102814_.f_104203_ = (float) Math.cos(limbSwing * 0.6662f + Math.PI) * 1.4f * limbSwingAmount;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, float r, float g, float b, float a) { } // renderToBuffer
}
