/*
 * Records a player's choice between normal progression and Power Growth on the server. The decoded
 * int is checked on the server thread: anything other than 1 or 2 is logged and dropped, and a
 * repeat of the stored choice does nothing. A new choice is saved under faith_power_choice in the
 * player's persistent data and echoed back through PowerChoiceSyncPacket. If the choice is 2 and
 * the growth gamerule is on, curse power is recalculated at once from the technique-use count. If
 * the choice is 1, a Strength effect matching the level stored under faith_strength_level is
 * removed.
 */
package net.mcreator.jujutsufaith.network;

import java.util.function.Supplier;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.init.ModGameRules;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from Client → Server when a player picks Option 1 (Normal) or 2 (Power Growth).
 */
public class PowerChoiceResponsePacket {
    
    private final int choice; // 1 = Normal Progression, 2 = Power Growth
    
    public PowerChoiceResponsePacket(int choice) {
        this.choice = choice;
    }
    
    /**
     * Writes the choice as one int, and decode reads exactly one int back, so the two must stay in
     * step.
     */
    public static void encode(PowerChoiceResponsePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.choice);
    }
    
    public static PowerChoiceResponsePacket decode(FriendlyByteBuf buf) {
        return new PowerChoiceResponsePacket(buf.readInt());
    }
    
    public static void handle(PowerChoiceResponsePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // A packet with no sending player is dropped before any work is queued.
        if (player == null) return;
        
        ctx.get().enqueueWork(() -> {
            int choice = msg.choice;
            
            // Validate choice
            if (choice != 1 && choice != 2) {
                JujutsuFaith.LOGGER.warn("[PowerGrowth] Invalid choice {} from {}", 
                    choice, player.m_7755_().getString());
                return;
            }
            
            // Skip if the choice is unchanged
            int existing = player.getPersistentData().m_128451_("faith_power_choice");
            // A player who never chose reads as 0 here, so a first choice of 1 or 2 always passes.
            // Sending the same value again skips the save, sync, messages and log.
            if (existing == choice) {
                return; // Already selected this option
            }
            
            // Save choice
            player.getPersistentData().m_128405_("faith_power_choice", choice);
            
            // Sync to client for NBT consistency
            PacketHandler.sendToPlayer(new PowerChoiceSyncPacket(choice), player);
            
            // Feedback messages
            if (choice == 2) {
                // The preference is saved either way; only the power recalculation and the rate
                // messages depend on the gamerule.
                if (ModGameRules.isPowerGrowthEnabled(player.m_9236_())) {
                    player.m_213846_(Component.m_237113_(
                        "§a✓ Power Growth enabled! §7Your power now grows from §eCT level§7."));
                    player.m_213846_(Component.m_237113_(
                        "§7Rate: §e" + ModGameRules.getPowerCTPerPower(player.m_9236_()) 
                        + " CT §7per §a1 power§7. Cap: §6" 
                        + ModGameRules.getPowerCap(player.m_9236_())));
                    
                    // Sync power from current CT immediately
                    JujutsucraftModVariables.PlayerVariables pv = player.getCapability(
                        JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
                    // Without the player-variables capability the choice is still saved, but power
                    // is left as it is.
                    if (pv != null) {
                        double currentCT = pv.PlayerTechniqueUsedNumber;
                        // Power is the CT count divided by the CT-per-power rule, rounded down,
                        // then held between 10 and the power cap. With 2500 CT and a rate of 100
                        // this gives 25, while 500 CT gives 5, which is raised to 10.
                        long newPower = (long) Math.floor(currentCT 
                            / (double) ModGameRules.getPowerCTPerPower(player.m_9236_()));
                        newPower = Math.max(10L, 
                            Math.min((long) ModGameRules.getPowerCap(player.m_9236_()), newPower));
                        // Maximum and current power are overwritten and synced only when the new
                        // value differs, so an unchanged value sends no sync and no message.
                        if (Math.abs(pv.PlayerCursePowerMAX - newPower) > 0.01) {
                            pv.PlayerCursePowerMAX = newPower;
                            pv.PlayerCursePower = newPower;
                            pv.syncPlayerVariables(player);
                            player.m_213846_(Component.m_237113_(
                                "§7Your power has been set to §a" + (int) newPower 
                                + " §7(based on current CT: " + (int) currentCT + ")"));
                        }
                    }
                } else {
                    player.m_213846_(Component.m_237113_(
                        "§e⚠ Power Growth is globally disabled via gamerule, but your preference was saved."));
                }
            } else {
                player.m_213846_(Component.m_237113_(
                    "§a✓ Normal progression selected. §7Power will come from §6grading up§7 as usual."));
                
                // Remove any Strength effect from Power Growth
                MobEffectInstance strength = player.m_21124_(MobEffects.f_19600_);
                int lastLevel = player.getPersistentData().m_128451_("faith_strength_level");
                // The effect is removed only if its amplifier equals the stored level minus one
                // and its duration is -1, so a Strength effect that does not match is kept. For a
                // stored level of 3, the effect must be at amplifier 2.
                if (lastLevel > 0 && strength != null 
                        && strength.m_19564_() == Math.max(0, lastLevel - 1) 
                        && strength.m_19557_() == -1) {
                    player.m_21195_(MobEffects.f_19600_);
                    player.getPersistentData().m_128405_("faith_strength_level", 0);
                }
            }
            
            // The log shows the previously stored value, which is 0 for a first-time choice.
            JujutsuFaith.LOGGER.info("[PowerGrowth] {} chose {} (was {})", 
                player.m_7755_().getString(), 
                choice == 2 ? "POWER_GROWTH" : "NORMAL",
                existing);
        });
        ctx.get().setPacketHandled(true);
    }
}
