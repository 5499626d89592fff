// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: only the members this mod calls. The client's own
// player (the client twin of the logged-in server player).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /** The game mode the server sends to this client (the game-event packet's mode change). */
    public void standinSetGameMode(GameType type) {
        gameType = type;
    }
}
