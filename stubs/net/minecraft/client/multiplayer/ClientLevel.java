// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: only the members this mod calls. The client's
// level of the integrated game (client side); it reads the game rules it is given.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final GameRules gameRules;

    public ClientLevel(ResourceKey<Level> dimension, GameRules gameRules) {
        super(dimension, true);
        this.gameRules = gameRules;
    }

    @Override
    public net.minecraft.server.MinecraftServer m_7654_() { return null; } // getServer (a client level has none)

    @Override
    public GameRules m_46469_() { return gameRules; } // getGameRules

    public Iterable<net.minecraft.world.entity.Entity> m_104735_() { return allEntities(); } // entitiesForRendering
}
