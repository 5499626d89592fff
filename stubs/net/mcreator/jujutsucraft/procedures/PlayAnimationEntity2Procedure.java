// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.PlayAnimationEntity2Procedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class PlayAnimationEntity2Procedure {
    public static void execute(Entity entity, String animation) {
        // Records the animation to play in the entity's data.
        if (entity != null && animation != null)
            entity.getPersistentData().m_128359_("animation", animation);
    }
}
