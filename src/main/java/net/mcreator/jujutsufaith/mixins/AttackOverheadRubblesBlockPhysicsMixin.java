package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.procedures.AttackOverheadRubblesProcedure;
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

/**
 * Terrain effect injection into AttackOverheadRubblesProcedure
 * Adds debris/rubble effects at the attack's impact position
 */
@Mixin(value = AttackOverheadRubblesProcedure.class, remap = false)
public class AttackOverheadRubblesBlockPhysicsMixin {

    /**
     * Inject at TAIL (after the attack executes) to add terrain effects
     */
    @Inject(
        method = "execute",
        at = @At("TAIL"),
        remap = false
    )
    private static void tearImpactTerrain(
            LevelAccessor world,
            Entity entity,
            CallbackInfo ci) {

        // Runs after the attack procedure, whose state is read from persistent data.
        if (entity == null) return;
        if (!(world instanceof ServerLevel serverLevel)) return;
        // Both checks keep terrain changes on the server; the level is already known to be a
        // ServerLevel.
        if (entity.m_9236_().m_5776_()) return;

        CompoundTag data = entity.getPersistentData();
        // Debris is spawned only on attack ticks 4 and 20; ticks 20 get twice the clusters and a
        // last value of 100 instead of 50.
        double cnt1 = data.m_128459_("cnt1");

        // Only apply on specific counter values
        if (cnt1 != 4 && cnt1 != 20) return;

        // Get impact position - center of attack
        Vec3 impactPos = new Vec3(
                data.m_128459_("x_pos"),
                data.m_128459_("y_pos"),
                data.m_128459_("z_pos")
        );

        // Apply terrain tearing for rubble/debris effect
        int clusters = cnt1 == 20 ? 8 : 4;  // More rubble at cnt1 == 20
        // Radius grows with hitbox width; for example, width 0.6 gives 4.0 + 1.2 = 5.2.
        GravityTerrainTearHelper.tearTerrainDebris(
                serverLevel,
                impactPos,
                4.0 + entity.m_20205_() * 2.0,  // Radius based on entity width
                clusters,
                cnt1 == 20 ? 100 : 50
        );
    }
}
