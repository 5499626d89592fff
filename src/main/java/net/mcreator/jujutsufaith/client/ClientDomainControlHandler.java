/*
 * Applies domain control data received as an NBT tag to the local player's DomainControlCapability
 * by deserializing it in place. Data that arrives while there is no local player is dropped, and
 * if the player lacks the capability, ifPresent does nothing.
 */
package net.mcreator.jujutsufaith.client;

import net.mcreator.jujutsufaith.capability.DomainControlCapability;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * =====================================================================
 * CLIENT DOMAIN CONTROL HANDLER
 * Loads received domain control data into the local player's capability.
 * =====================================================================
 */
public class ClientDomainControlHandler {

    public static void handle(CompoundTag data) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        player.getCapability(DomainControlCapability.INSTANCE).ifPresent(cap ->
                cap.deserializeNBT(data));
    }
}
