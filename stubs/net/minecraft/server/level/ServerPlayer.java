// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: only the members this mod calls. Sends its client (when
// that runs in this process) its game mode, effects, worn equipment and permission level.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_; // server
    public final ServerPlayerGameMode f_8941_; // gameMode
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this); // connection
    private final PlayerAdvancements advancements;
    /**
     * Fixed at 4 for every player, so hasPermissions passes for any level up to 4; the game takes
     * the level from the server's operator list.
     */
    private int permissionLevel = 4;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        this.advancements = new PlayerAdvancements(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); } // serverLevel
    public PlayerAdvancements m_8960_() { return advancements; } // getAdvancements
    public boolean m_20310_(int level) { return permissionLevel >= level; } // hasPermissions

    public boolean m_9232_() { return disconnected; } // hasDisconnected
    public void m_9230_() { disconnected = true; } // disconnect (the host calls it when the player logs out)

    @Override
    public void m_8119_() { // tick
        super.m_8119_();
        standinSendToClient();
    }

    /**
     * What the game's packets bring this player's client, when it runs in this process: its effects, worn equipment and
     * permission level (the host sends them at login, and each tick sends them again).
     */
    public void standinSendToClient() {
        if (standin.Host.hasClient(this) && net.minecraft.client.Minecraft.m_91087_().f_91074_ != null)
            net.minecraft.client.Minecraft.m_91087_().f_91074_.standinReceive(this, permissionLevel);
    }

    public boolean m_143403_(GameType type) { // setGameMode
        if (type == gameType) return false;
        gameType = type;
        // The new mode reaches this player's client, as the game-event packet does.
        if (standin.Host.hasClient(this) && net.minecraft.client.Minecraft.m_91087_().f_91074_ != null)
            net.minecraft.client.Minecraft.m_91087_().f_91074_.standinSetGameMode(type);
        return true;
    }

    /**
     * Forge's changeDimension: the teleporter gives where the player lands (null: stay); the player leaves its level for
     * the destination (the same object goes on), lands there and, when the dimension changed, PlayerChangedDimensionEvent fires.
     */
    public net.minecraft.world.entity.Entity changeDimension(ServerLevel destination, net.minecraftforge.common.util.ITeleporter teleporter) {
        ServerLevel from = m_284548_();
        net.minecraft.world.level.portal.PortalInfo info = teleporter.getPortalInfo(this, destination,
                d -> new net.minecraft.world.level.portal.PortalInfo(m_20182_(), m_20184_(), m_146908_(), m_146909_()));
        if (info == null) return null;
        moveToLevel(destination);
        m_7678_(info.f_77676_.f_82479_, info.f_77676_.f_82480_, info.f_77676_.f_82481_, info.f_77678_, info.f_77679_);
        m_20256_(info.f_77677_);
        firesDimensionChange(from, destination);
        return this;
    }

    public boolean m_264318_(ServerLevel level, double x, double y, double z, java.util.Set<net.minecraft.world.entity.RelativeMovement> relative, float yRot, float xRot) { // teleportTo
        ServerLevel from = m_284548_();
        if (relative.contains(net.minecraft.world.entity.RelativeMovement.X)) x += m_20185_();
        if (relative.contains(net.minecraft.world.entity.RelativeMovement.Y)) y += m_20186_();
        if (relative.contains(net.minecraft.world.entity.RelativeMovement.Z)) z += m_20189_();
        if (relative.contains(net.minecraft.world.entity.RelativeMovement.Y_ROT)) yRot += m_146908_();
        if (relative.contains(net.minecraft.world.entity.RelativeMovement.X_ROT)) xRot += m_146909_();
        moveToLevel(level);
        m_7678_(x, y, z, yRot, xRot);
        firesDimensionChange(from, level);
        return true;
    }

    private void moveToLevel(ServerLevel destination) {
        ServerLevel from = m_284548_();
        if (from == destination) return;
        if (from != null) from.removePlayer(this);
        destination.addDuringTeleport(this);
    }

    private void firesDimensionChange(ServerLevel from, ServerLevel to) {
        if (from != null && from != to) {
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(
                    this, from.m_46472_(), to.m_46472_()));
        }
    }

    public class ServerPlayerGameMode { // the player's game-mode holder
        ServerPlayerGameMode(ServerPlayer p) {
        }

        public GameType m_9290_() { // getGameModeForPlayer
            return gameType;
        }

        /** The player right-clicks with the item in a hand: Forge's RightClickItem goes first; canceled, the use stops. */
        public net.minecraft.world.InteractionResult m_6261_(ServerPlayer player, net.minecraft.world.level.Level level,
                net.minecraft.world.item.ItemStack stack, net.minecraft.world.InteractionHand hand) { // useItem
            if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickItem(player, hand)))
                return net.minecraft.world.InteractionResult.FAIL;
            return net.minecraft.world.InteractionResult.PASS; // items have no use action of their own here
        }
    }
}
