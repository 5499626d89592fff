// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: only the members this mod calls. The client's own
// player (the client twin of the logged-in server player).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }
}
