package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.SkillSoulExplosionProcedure;
import net.mcreator.jujutsufaith.procedures.GravityTerrainTearHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to add block physics to the Soul Explosion skill.
 * While the explosion expands, terrain debris is torn up around the entity.
 * 
 * Target: net.mcreator.jujutsucraft.procedures.SkillSoulExplosionProcedure
 * 
 * The block-tearing logic runs only on the server side.
 */
@Mixin(value = SkillSoulExplosionProcedure.class, remap = false)
public class SkillSoulExplosionBlockPhysicsMixin {
    
    @Inject(
        method = "execute",
        at = @At("TAIL"),
        remap = false
    )
    private static void tearSoulTerrain(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        
        // Client-side: skip entirely. Block-damaging logic must only run on the server.
        if (!(world instanceof ServerLevel serverLevel)) return;
        // A second check on the entity's own level, so only server worlds tear terrain.
        if (entity.m_9236_().m_5776_()) return;
        
        // Only tear terrain when the explosion is actively expanding (cnt1 between 10 and 20).
        // Alternating every 2 ticks halves the work while maintaining visual impact.
        double cnt1 = entity.getPersistentData().m_128459_("cnt1");
        // Only strictly between 10 and 20, on odd values (11, 13 ... 19); a fractional cnt1 never
        // matches.
        if (cnt1 <= 10 || cnt1 >= 20) return;
        if (cnt1 % 2 != 1) return;
        
        // Tear terrain debris at the current explosion radius
        double blastRadius = 3.5 + entity.m_20205_() * 1.5;
        int beamCount = 4;
        int blocksPerBeam = 50;
        
        GravityTerrainTearHelper.tearTerrainDebris(
            serverLevel,
            entity.m_20182_(),
            blastRadius,
            beamCount,
            blocksPerBeam
        );
    }
}
