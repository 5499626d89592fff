// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.EntityCrackEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class EntityCrackEntity extends PathfinderMob {
    public EntityCrackEntity(EntityType<? extends EntityCrackEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Plain field; MCreator's generated entity keeps this in synced data.
     */
    private String animationprocedure = "empty";

    public void setAnimation(String animation) {
        this.animationprocedure = animation;
    }

    public String getSyncedAnimation() {
        return animationprocedure;
    }
}
