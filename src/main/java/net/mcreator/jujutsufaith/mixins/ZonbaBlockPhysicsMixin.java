/*
 * After ZonbaProcedure.execute finishes, on the server side only and only on a call where the
 * entity's cnt1 is exactly 20, this tears up terrain around the impact point stored in the
 * entity's x_pos, y_pos and z_pos. The work is passed to
 * GravityTerrainTearHelper.tearTerrainDebris with a radius of 4 plus twice m_20205_; for example,
 * an m_20205_ of 0.6 gives 5.2.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.ZonbaProcedure;
import net.mcreator.jujutsufaith.procedures.GravityTerrainTearHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ZonbaProcedure.class, remap = false)
public class ZonbaBlockPhysicsMixin {

    /**
     * A TAIL injection, so it sees the persistent data as the original body left it in this same
     * call.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void tearSlamTerrain(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;

        // Only process on server, only when cnt1 reaches 20
        if (!(world instanceof ServerLevel serverLevel)) return;
        if (entity.m_9236_().m_5776_()) return;

        // This is an exact equality, so the tear happens only on calls where cnt1 equals 20, not
        // on later ones.
        if (entity.getPersistentData().m_128459_("cnt1") != 20) return;

        // Origin = stored impact position
        CompoundTag data = entity.getPersistentData();
        Vec3 impact = new Vec3(data.m_128459_("x_pos"), data.m_128459_("y_pos"), data.m_128459_("z_pos"));

        // Radius scales with the entity's width
        GravityTerrainTearHelper.tearTerrainDebris(serverLevel, impact, 4.0 + entity.m_20205_() * 2.0, 6, 60);
    }
}
