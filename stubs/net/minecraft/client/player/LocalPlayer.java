// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: only the members this mod calls. The client's own
// player (the client twin of the logged-in server player): the game mode, effects, worn equipment and permission level
// that the server sends it.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends AbstractClientPlayer {
    private int permissionLevel;

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /** The game mode the server sends to this client (the game-event packet's mode change). */
    public void standinSetGameMode(GameType type) {
        gameType = type;
    }

    /** The server player's effects and worn equipment (copies) and its permission level, as the server's packets bring them. */
    public void standinReceive(LivingEntity server, int permissionLevel) {
        m_21221_().clear();
        for (MobEffectInstance e : server.m_21220_()) m_21221_().put(e.m_19544_(), new MobEffectInstance(e));
        for (EquipmentSlot slot : EquipmentSlot.values()) m_8061_(slot, server.m_6844_(slot).m_41777_());
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean m_20310_(int level) { return permissionLevel >= level; } // hasPermissions
}
