// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: only the members this mod calls. Ticks its entities
// and fires Forge's level tick events.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() { return server; } // getServer

    @Override
    public GameRules m_46469_() { return server.m_129900_(); } // getGameRules

    public Scoreboard m_6188_() { return server.m_129896_(); } // getScoreboard
    /**
     * Always (0, 64, 0); the game reads the shared spawn point from the level's data.
     */
    public BlockPos m_220360_() { return new BlockPos(0, 64, 0); } // getSharedSpawnPos

    public Entity m_8791_(UUID id) { // getEntity
        for (Entity e : entities) if (e.m_20148_().equals(id) && !e.m_213877_()) return e;
        return null;
    }

    public Iterable<Entity> m_8583_() { // getAllEntities
        return allEntities();
    }

    public List<ServerPlayer> m_6907_() { // players
        // A new list on each call, unlike the game, which returns its live player list.
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.m_213877_()) out.add(p);
        return out;
    }

    /** One sendParticles request, as the client would receive it (the renderer itself draws nothing). */
    public record SentParticle(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { }

    /** When set, sendParticles requests are recorded here; null (the default) records nothing. */
    public List<SentParticle> sentParticles;

    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { // sendParticles
        if (sentParticles != null) sentParticles.add(new SentParticle(type, x, y, z, count, dx, dy, dz, speed));
        // Returns count; the game returns how many players it sent the particles to.
        return count;
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this));
        m_6106_().tick();
        tickEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this));
    }

    public void removePlayer(ServerPlayer p) {
        entities.remove(p);
    }

    /** Takes in an entity (a player) arriving from another level: sets its level, fires EntityJoinLevelEvent, keeps it. */
    public void addDuringTeleport(Entity e) { // addDuringTeleport / addDuringPortalTeleport
        e.m_284535_(this);
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(e, this));
        if (!entities.contains(e)) entities.add(e);
    }
}
