// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.GetEntityAnimationProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class GetEntityAnimationProcedure {
    public static String execute(Entity entity) {
        // The animation the entity is playing, as stored in its data.
        return entity == null ? "" : entity.getPersistentData().m_128461_("animation");
    }
}
