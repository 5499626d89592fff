/*
 * Runs after each AIMeteorProcedure.execute call and, on the server only, breaks terrain around
 * the meteor into debris through GravityTerrainTearHelper, throttled by the entity's cnt_life
 * counter.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.AIMeteorProcedure;
import net.mcreator.jujutsufaith.procedures.GravityTerrainTearHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIMeteorProcedure.class, remap = false)
public class AIMeteorBlockPhysicsMixin {

	@Inject(method = "execute", at = @At("TAIL"), remap = false)
	private static void tearTerrainWithPhysics(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		if (entity == null)
			return;

		// The helper needs a ServerLevel, so other level accessors skip tearing.
		if (!(world instanceof ServerLevel serverLevel))
			return;

		// Server-side only
		if (entity.m_9236_().m_5776_())
			return;

		// Throttle: only run every 5 ticks using cnt_life
		double cntLife = entity.getPersistentData().m_128459_("cnt_life");
		// Passes only at cnt_life 1, 6, 11 and so on, once every five values.
		if (cntLife % 5 != 1)
			return;

		double size = entity.m_20205_();
		// The radius grows with the entity's width, e.g. width 2 gives 3 + 4 = 7.
		double radius = 3 + size * 2;

		// Tear terrain around the meteor into debris
		GravityTerrainTearHelper.tearTerrainDebris(serverLevel, new Vec3(x, y, z), radius, 5, 80);
	}
}
