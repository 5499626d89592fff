/*
 * After each run of the icefall procedure, on the server, throws terrain debris around the caster
 * through GravityTerrainTearHelper. It does this only on a call where the caster's 'cnt5' value is
 * exactly 20.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.IcefallProcedure;
import net.mcreator.jujutsufaith.procedures.GravityTerrainTearHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = IcefallProcedure.class, remap = false)
public class IcefallBlockPhysicsMixin {

    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void shatterFrozenTerrain(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null)
            return;
        if (!(world instanceof ServerLevel))
            return;
        ServerLevel serverLevel = (ServerLevel) world;
        if (entity.m_9236_().m_5776_())
            return;

        // Only shatter at a single point of the icefall sequence
        double cnt5 = entity.getPersistentData().m_128459_("cnt5");
        // This is exact equality on a double: a missing key reads as 0, and a value that moves
        // past 20 without equalling it never triggers.
        if (cnt5 != 20.0)
            return;

        // The radius is 4 plus twice entity.m_20205_(); for example, 0.6 gives 5.2.
        GravityTerrainTearHelper.tearTerrainDebris(
                serverLevel, entity.m_20182_(),
                4.0 + entity.m_20205_() * 2.0,
                6, 60);
    }
}
