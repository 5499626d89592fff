// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the logged-in players.
package net.minecraft.server.players;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Respawns a player as the server does: a new player object with the same UUID and name takes the old one's place
     * in its level and in this list; Forge's PlayerEvent.Clone (wasDeath unless keepEverything) fires, then
     * PlayerRespawnEvent. Levels keep no spawn point here, so the new player stands where the old one was.
     */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) { // respawn
        net.minecraft.server.level.ServerLevel level = old.m_284548_();
        players.remove(old);
        level.removePlayer(old);
        old.m_142687_(net.minecraft.world.entity.Entity.RemovalReason.KILLED);
        ServerPlayer fresh = new ServerPlayer(server, level, old.m_7755_().getString());
        fresh.m_20084_(old.m_20148_());
        standin.Host.respawned(old, fresh); // the client's connection passes to the new player
        fresh.m_7678_(old.m_20185_(), old.m_20186_(), old.m_20189_(), old.m_146908_(), old.m_146909_());
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.Clone(fresh, old, !keepEverything));
        players.add(fresh);
        level.addDuringTeleport(fresh);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
        return fresh;
    }

    public List<ServerPlayer> m_11314_() { return players; } // getPlayers

    public ServerPlayer m_11259_(UUID id) { // getPlayer
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public ServerPlayer m_11255_(String name) { // getPlayerByName
        for (ServerPlayer p : players) if (p.m_7755_().getString().equalsIgnoreCase(name)) return p;
        return null;
    }
}
