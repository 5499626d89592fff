// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the integrated server. Keeps its levels, players, game
// rules, commands and advancements, and ticks them with Forge's server tick events.
package net.minecraft.server;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import java.util.LinkedHashMap;
import java.util.Map;

public class MinecraftServer implements CommandSource {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final GameRules gameRules = new GameRules();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Scoreboard scoreboard = new Scoreboard();
    private int tickCount;
    private final net.minecraft.world.level.storage.WorldData worldData = new net.minecraft.world.level.storage.WorldData();

    public MinecraftServer() {
        // Only the overworld exists at first; the game also creates the nether and end levels,
        // while this stub adds others only through addLevel.
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
    }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); } // overworld
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); } // getLevel
    public Iterable<ServerLevel> m_129785_() { return levels.values(); } // getAllLevels
    public PlayerList m_6846_() { return playerList; } // getPlayerList
    public GameRules m_129900_() { return gameRules; } // getGameRules
    public Commands m_129892_() { return commands; } // getCommands
    public ServerAdvancementManager m_129889_() { return advancements; } // getAdvancements
    public Scoreboard m_129896_() { return scoreboard; } // getScoreboard
    public int m_129921_() { return tickCount; } // getTickCount

    public void execute(Runnable task) { // runs on the server thread, which is this one
        task.run();
    }

    public net.minecraft.world.level.storage.WorldData m_129910_() { // getWorldData
        return worldData;
    }

    public ServerLevel addLevel(ResourceKey<Level> key) {
        return levels.computeIfAbsent(key, k -> new ServerLevel(this, k));
    }

    public CommandSourceStack m_129893_() { // createCommandSourceStack
        ServerLevel o = m_129783_();
        return new CommandSourceStack(this, Vec3.m_82539_(o.m_220360_()), Vec2.f_82462_, o, 4, "Server", Component.m_237113_("Server"), this, null);
    }

    public void m_213846_(Component message) { // sendSystemMessage
        // The game writes the text to its log; this stub prints it to standard output after a
        // [Server] prefix.
        System.out.println("[Server] " + message.getString());
    }

    public boolean m_6999_() { return true; } // acceptsSuccess
    public boolean m_7028_() { return true; } // acceptsFailure
    public boolean m_6102_() { return true; } // shouldInformAdmins

    public void tick() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel l : levels.values().toArray(new ServerLevel[0])) l.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
