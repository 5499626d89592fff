/*
 * Keeps a player's curse power maximum and current value unchanged across WhenRespawnProcedure.
 * The HEAD hook copies both values into per-thread slots, and the RETURN hook writes them back and
 * syncs them. The copy is taken only when the power-growth game rule is on, the entity is a
 * Player, and a ServerPlayer has power active. The RETURN hook rechecks the same conditions before
 * restoring.
 */
package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.WhenRespawnProcedure;
import net.mcreator.jujutsufaith.events.PowerGrowthHandler;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

@Mixin(value = WhenRespawnProcedure.class, remap = false)
public class WhenRespawnProcedureMixin {

    /**
     * Curse power values captured at HEAD by the stash injection below; read at
     * RETURN by the restore injection.
     */
    @Unique
    private static final ThreadLocal<Double> faith$stashedMax = new ThreadLocal<>();
    @Unique
    private static final ThreadLocal<Double> faith$stashedPower = new ThreadLocal<>();

    /**
     * With require = 0, the game keeps loading if this method signature isn't found; the stash and
     * restore then never run.
     */
    @Inject(method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), remap = false, require = 0)
    private static void faith$stashPower(
            Event event,
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity entity,
            org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // Clearing first means that if any guard below returns early, RETURN finds nothing and
        // leaves the procedure's result alone.
        faith$stashedMax.remove();
        faith$stashedPower.remove();

        if (entity == null || world == null)
            return;
        if (!(world instanceof Level level) || level.m_5776_())
            return;
        if (!net.mcreator.jujutsufaith.init.ModGameRules.isPowerGrowthEnabled(level))
            return;
        if (!(entity instanceof Player))
            return;
        // A Player that isn't a ServerPlayer passes this check and is still stashed.
        if (entity instanceof ServerPlayer sp && !PowerGrowthHandler.isPowerActiveFor(sp))
            return;

        JujutsucraftModVariables.PlayerVariables pv = entity.getCapability(
                JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null)
            return;

        // Boxed Doubles let RETURN tell "not stashed" (null) apart from a stored value of zero.
        faith$stashedMax.set(pv.PlayerCursePowerMAX);
        faith$stashedPower.set(pv.PlayerCursePower);
    }

    @Inject(method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("RETURN"), remap = false, require = 0)
    private static void faith$restorePower(
            Event event,
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity entity,
            org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // Both slots are read and cleared before any guard, so an early return can't leave values
        // behind for the next call on this thread.
        Double stashedMax = faith$stashedMax.get();
        Double stashedPower = faith$stashedPower.get();
        faith$stashedMax.remove();
        faith$stashedPower.remove();

        if (stashedMax == null || stashedPower == null || entity == null)
            return;
        if (!(world instanceof Level level) || level.m_5776_())
            return;
        if (!net.mcreator.jujutsufaith.init.ModGameRules.isPowerGrowthEnabled(level))
            return;
        // If the game rule or power state changed during execute, the procedure's own values are
        // kept.
        if (entity instanceof ServerPlayer sp && !PowerGrowthHandler.isPowerActiveFor(sp))
            return;

        JujutsucraftModVariables.PlayerVariables pv = entity.getCapability(
                JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null)
            return;

        // Replaces whatever execute wrote: a maximum of 500 and power of 120 before the call are
        // again 500 and 120 after it.
        pv.PlayerCursePowerMAX = stashedMax;
        pv.PlayerCursePower = stashedPower;
        pv.syncPlayerVariables(entity);
    }

}
