// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.CanSeeSukunaSlashProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class CanSeeSukunaSlashProcedure {
    public static boolean execute(LevelAccessor world, Entity entity, Entity viewer) {
        // Sorcerers (cursed energy above 0) and the owner of the slash can see it.
        if (viewer == null)
            return false;
        if (entity != null && viewer.m_20149_().equals(entity.getPersistentData().m_128461_("OWNER_UUID")))
            return true;
        return viewer.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(v -> v.PlayerCursePowerMAX > 0).orElse(false);
    }
}
