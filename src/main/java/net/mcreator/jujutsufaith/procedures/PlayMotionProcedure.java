/*
 * Plays a named animation on an entity, choosing the route by entity type and side. For players,
 * the client applies it directly, while the server sends an animation message to the player and to
 * every client tracking it; other entities go through PlayAnimationEntity2Procedure.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.procedures.PlayAnimationEntity2Procedure;
import net.mcreator.jujutsucraft.procedures.SetupAnimationsProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.network.PacketDistributor;

public class PlayMotionProcedure {
    public static void execute(LevelAccessor world, Entity entity, String name) {
        // A null entity, or a null or empty name, does nothing.
        if (entity == null || name == null || name.isEmpty())
            return;
        if (entity instanceof Player) {
            // Usa o método original que funciona para Players
            if (world.m_5776_()) {
                SetupAnimationsProcedure.setAnimationClientside((Player) entity, name, true);
            } else {
                if (entity instanceof ServerPlayer _serverPlayer) {
                    // TRACKING_ENTITY reaches only other clients tracking the entity, not the
                    // player's own client, so a ServerPlayer gets its own message first; any other
                    // player on the server gets only the tracking broadcast.
                    JujutsucraftMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> _serverPlayer),
                            new SetupAnimationsProcedure.JujutsucraftModAnimationMessage(name, entity.m_19879_(), true));
                }
                JujutsucraftMod.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity),
                        new SetupAnimationsProcedure.JujutsucraftModAnimationMessage(name, entity.m_19879_(), true));
            }
        } else {
            // Usa o método que funciona para Entities
            PlayAnimationEntity2Procedure.execute(entity, name);
        }
    }
}
