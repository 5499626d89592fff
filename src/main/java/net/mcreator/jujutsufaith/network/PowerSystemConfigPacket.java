/*
 * Lets an operator or creative-mode player set the four Power Growth gamerules from the client.
 * The packet carries a boolean and three ints, written and read in the same order. On the server
 * thread the sender's permissions are checked first. Then the three numbers are clamped to fixed
 * ranges, each registered rule is set on the sender's level, and the applied values are echoed to
 * the player and logged.
 */
package net.mcreator.jujutsufaith.network;

import java.util.function.Supplier;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.init.ModGameRules;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from Client → Server when Power Growth settings are changed.
 * 
 * Updates the game rules for power growth toggle, CT per power, power cap and strength per power.
 * 
 * Only works for operators or creative mode players.
 */
public class PowerSystemConfigPacket {
    
    private final boolean enabled;
    private final int ctPerPower;
    private final int powerCap;
    private final int strengthPerPower;
    
    public PowerSystemConfigPacket(boolean enabled, int ctPerPower, int powerCap, int strengthPerPower) {
        this.enabled = enabled;
        this.ctPerPower = ctPerPower;
        this.powerCap = powerCap;
        this.strengthPerPower = strengthPerPower;
    }
    
    public static void encode(PowerSystemConfigPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enabled);
        buf.writeInt(msg.ctPerPower);
        buf.writeInt(msg.powerCap);
        buf.writeInt(msg.strengthPerPower);
    }
    
    public static PowerSystemConfigPacket decode(FriendlyByteBuf buf) {
        return new PowerSystemConfigPacket(
            buf.readBoolean(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt()
        );
    }
    
    public static void handle(PowerSystemConfigPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player == null) return;
        
        ctx.get().enqueueWork(() -> {
            // Check permissions - must be OP or creative mode
            if (!player.m_20310_(2) && !player.m_7500_()) {
                // A player who has neither permission level 2 nor creative mode gets an error
                // message, and no rule is touched.
                player.m_213846_(Component.m_237113_(
                    "§c✗ You need Creative mode or Operator permissions to change Power Growth settings."));
                return;
            }
            
            Level level = player.m_9236_();
            
            // Validate values
            int ctRate = Math.max(1, Math.min(1000000, msg.ctPerPower));
            // Out-of-range values are clamped rather than rejected. A CT rate of 0 becomes 1, a
            // cap of 5 becomes 10, a cap above 100000000 is cut to 100000000, and the strength
            // rate may be 0.
            int cap = Math.max(10, Math.min(100000000, msg.powerCap));
            int strengthRate = Math.max(0, Math.min(1000000, msg.strengthPerPower));
            
            // Update game rules
            if (ModGameRules.JJF_ENABLE_POWER_GROWTH != null) {
                // Each rule is written only when its key is non-null. A null key is skipped
                // silently, yet the feedback below still reports that value as applied. The
                // enabled flag is not clamped.
                level.m_46469_().m_46170_(ModGameRules.JJF_ENABLE_POWER_GROWTH)
                    .m_46246_(msg.enabled, level.m_7654_());
            }
            if (ModGameRules.JJF_POWER_CT_PER_POWER != null) {
                level.m_46469_().m_46170_(ModGameRules.JJF_POWER_CT_PER_POWER)
                    .m_151489_(ctRate, level.m_7654_());
            }
            if (ModGameRules.JJF_POWER_CAP != null) {
                level.m_46469_().m_46170_(ModGameRules.JJF_POWER_CAP)
                    .m_151489_(cap, level.m_7654_());
            }
            if (ModGameRules.JJF_POWER_STRENGTH_PER_POWER != null) {
                level.m_46469_().m_46170_(ModGameRules.JJF_POWER_STRENGTH_PER_POWER)
                    .m_151489_(strengthRate, level.m_7654_());
            }
            
            // Feedback
            player.m_213846_(Component.m_237113_(
                "§a✓ Power Growth settings applied: Enabled=" + msg.enabled 
                + ", CT/Power=" + ctRate + ", Cap=" + cap + ", Strength/Power=" + strengthRate));
            
            // The log, like the chat message, shows the clamped values rather than the raw ones
            // the client sent.
            JujutsuFaith.LOGGER.info("[PowerGrowth] {} updated settings: enabled={}, ctPerPower={}, cap={}, strengthPerPower={}",
                player.m_7755_().getString(), msg.enabled, ctRate, cap, strengthRate);
        });
        ctx.get().setPacketHandled(true);
    }
}
