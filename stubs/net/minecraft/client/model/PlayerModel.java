// Stand-in for Minecraft's net.minecraft.client.model.PlayerModel: only the members this mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_ = new ModelPart(); // leftSleeve
    public final ModelPart f_103375_ = new ModelPart(); // rightSleeve
    public final ModelPart f_103376_ = new ModelPart(); // leftPants
    public final ModelPart f_103377_ = new ModelPart(); // rightPants
    public final ModelPart f_103378_ = new ModelPart(); // jacket
    private final boolean slim;

    /**
     * Unlike Minecraft, sleeves, pants and jacket never copy the limb poses.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
    }
}
