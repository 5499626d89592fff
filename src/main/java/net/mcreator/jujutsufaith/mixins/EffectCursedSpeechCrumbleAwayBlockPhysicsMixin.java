/*
 * After each run of the crumble-away effect procedure, on the server only, counts runs in the
 * victim's persistent data and, on every twelfth run, tears the terrain around the victim into
 * orbit through GravityTerrainTearHelper.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.EffectCursedSpeechCrumbleAwayProcedure;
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

@Mixin(value = EffectCursedSpeechCrumbleAwayProcedure.class, remap = false)
public class EffectCursedSpeechCrumbleAwayBlockPhysicsMixin {
   @Inject(
      method = "execute",
      at = @At(
         value = "TAIL"
      ),
      remap = false
   )
   private static void crumbleTerrainWithPhysics(LevelAccessor world, Entity source, Entity victim, CallbackInfo ci) {
      if (victim != null) {
         if (world instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel)world;
            if (victim.m_9236_().m_5776_()) {
               return;
            }

            // Tear terrain every 12th tick of the effect
            CompoundTag data = victim.getPersistentData();
            // A missing key reads as 0, so the first run stores 1, and tears fire at counts 12,
            // 24, 36 and so on.
            int tick = data.m_128451_("jf_crumble_tear_tick") + 1;
            data.m_128405_("jf_crumble_tear_tick", tick);
            if (tick % 12 != 0) {
               return;
            }

            Vec3 victimPos = victim.m_20182_();
            // The radius is 3 plus victim.m_20205_(); for example, 0.6 gives 3.6. The victim
            // position is passed as both Vec3 arguments.
            GravityTerrainTearHelper.tearTerrainIntoOrbit(serverLevel, victimPos, 3.0 + (double)victim.m_20205_(), victimPos, 20, 45);
         }
      }
   }
}
