package net.mcreator.jujutsufaith.network;

import java.util.function.Supplier;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet for client-to-server communication when a player changes their size.
 * 
 * SERVER: Receives packet → checks Mahito technique and scale range → stores scale in NBT → refreshes player dimensions
 */
public class PlayerSizeChangePacket {
    
    /**
     * Applied only if it is within 0.25 to 3.0 inclusive and the sender has technique 15;
     * otherwise it is dropped with no reply.
     */
    private final float scale;
    
    public PlayerSizeChangePacket(float scale) {
        this.scale = scale;
    }
    
    public PlayerSizeChangePacket(FriendlyByteBuf buf) {
        this.scale = buf.readFloat();
    }
    
    public void toBytes(FriendlyByteBuf buf) {
        buf.writeFloat(scale);
    }
    
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The checks and the NBT writes run inside the queued task, not on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            
            // Check if player has Mahito curse technique
            if (!hasMahitoCT(player)) {
                return; // Silently ignore for non-Mahito players
            }
            
            // Validate scale range (0.25 to 3.0)
            if (scale < 0.25f || scale > 3.0f) {
                return; // Silently reject invalid scale
            }
            
            setPlayerScale(player, scale);
        });
        // Returned before the queued task runs, so true does not mean the scale was applied.
        return true;
    }
    
    /**
     * Server-side method - apply the scale to the player with a forced dimensions refresh.
     */
    private static void setPlayerScale(Player player, float scale) {
        // NBT keys for Pehkui compatibility
        CompoundTag nbt = player.getPersistentData();
        // All five keys get the same value, so width and height are always scaled uniformly.
        nbt.m_128350_("pehkui:scale_width", scale);
        nbt.m_128350_("pehkui:scale_height", scale);
        nbt.m_128350_("pehkui:scale_model_width", scale);
        nbt.m_128350_("pehkui:scale_model_height", scale);
        nbt.m_128350_("PlayerCustomScale", scale);
        
        // Runs after all keys are written so the refresh sees the new scale.
        player.m_6210_();
    }
    
    /**
     * Check if player has Mahito curse technique.
     */
    private static boolean hasMahitoCT(Player player) {
        // Try capability first
        try {
            // A missing capability gives default variables instead of null. Any exception is
            // swallowed so the NBT keys below are still checked.
            JujutsucraftModVariables.PlayerVariables playerVars = player
                    .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(new JujutsucraftModVariables.PlayerVariables());
            if (playerVars.PlayerCurseTechnique == 15) return true;
        } catch (Exception ignored) {}
        
        // Fallback to NBT
        CompoundTag nbt = player.getPersistentData();
        // Either key holding 15 is enough.
        if (nbt.m_128459_("cnt_curse_technique") == 15) return true;
        if (nbt.m_128459_("curse_technique") == 15) return true;
        
        return false;
    }
}
