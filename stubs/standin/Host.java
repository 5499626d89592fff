// Stand-in host state: the one integrated game's server and the player whose client runs in this process (followed through
// respawns).
package standin;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Host {
    static MinecraftServer server;
    static ServerPlayer player;
    static boolean client = true;

    private Host() {
    }

    public static MinecraftServer server() {
        return server;
    }

    /** The server's copy of the player whose client sends packets from this process. */
    public static ServerPlayer clientPlayerOnServer() {
        return client ? player : null;
    }

    /** The server replaced a player by a new one (a respawn): when it was this process's player, the new one is. */
    public static void respawned(ServerPlayer old, ServerPlayer fresh) {
        if (player == old) player = fresh;
    }

    /** Whether a packet for this player (or for everyone, when null) reaches the client of this process. */
    public static boolean hasClient(ServerPlayer target) {
        return client && player != null && (target == null || target == player);
    }
}
