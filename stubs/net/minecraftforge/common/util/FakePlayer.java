// Stand-in for Forge's net.minecraftforge.common.util.FakePlayer: a server player that no real client controls.
package net.minecraftforge.common.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Nothing is overridden, so it takes damage and ticks like any ServerPlayer. Forge's FakePlayer is
 * invulnerable and skips ticking.
 */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, String name) {
        super(level.m_7654_(), level, name);
    }
}
