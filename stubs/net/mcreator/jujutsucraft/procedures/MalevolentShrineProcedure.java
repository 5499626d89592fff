// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.MalevolentShrineProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.entity.EntityMalevolentShrineEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public class MalevolentShrineProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        // The shrine is placed at the given point with setPos and spawned; a mixin hooks that setPos call.
        EntityMalevolentShrineEntity shrine = JujutsucraftModEntities.ENTITY_MALEVOLENT_SHRINE.get().m_20615_((Level) world);
        ((Entity) shrine).m_6034_(x, y, z);
        world.m_7967_(shrine);
    }
}
