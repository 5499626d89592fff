package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.AIJogoProcedure;
import net.mcreator.jujutsufaith.config.ModConfig;
import net.mcreator.jujutsufaith.procedures.UniversalDomainBuffsProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin that applies universal domain buffs through AIJogoProcedure.
 * 
 * Injects into AIJogoProcedure and applies UniversalDomainBuffsProcedure
 * to players whose cursed technique is 4.
 */
@Mixin(value = AIJogoProcedure.class, remap = false)
public class DomainBuffInjectorMixin {

    /**
     * Inject at TAIL of AIJogoProcedure.execute to apply universal buffs,
     * if enabled in the config.
     */
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", 
            at = @At("TAIL"), remap = false)
    private static void injectJogoDomainBuffs(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // With the config off, the buff is never applied and the base AI runs unchanged.
        if (!ModConfig.UNIVERSAL_DOMAIN_BUFFS_ENABLED) return;
        // Only player entities in a real Level get buffs; the AI procedure may also run for
        // non-players.
        if (world instanceof Level _lvl && entity instanceof Player) {
            // Absent capability means ifPresent does nothing, so players without it are skipped.
            entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .ifPresent(capability -> {
                        // Only cursed technique 4
                        if (capability.PlayerCurseTechnique == 4) {
                            // Runs at TAIL, so the buff applies on top of whatever the base AI did
                            // this tick.
                            UniversalDomainBuffsProcedure.execute(_lvl, (Player) entity);
                        }
                    });
        }
    }
}
