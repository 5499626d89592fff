// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.SetupAnimationsProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class SetupAnimationsProcedure {
    /** The last animation asked for, per entity id (the animation itself is the renderer's). */
    public static final Map<Integer, String> PLAYING = new ConcurrentHashMap<>();

    public static void setAnimationClientside(Player player, String animation, boolean override) {
        if (player == null || animation == null) return;
        if (override || !PLAYING.containsKey(player.m_19879_()))
            PLAYING.put(player.m_19879_(), animation);
    }

    /** Tells clients which animation an entity plays. */
    public static class JujutsucraftModAnimationMessage {
        private final String animation;
        private final int target;
        private final boolean override;

        public JujutsucraftModAnimationMessage(String animation, int target, boolean override) {
            this.animation = animation;
            this.target = target;
            this.override = override;
        }

        public JujutsucraftModAnimationMessage(FriendlyByteBuf buffer) {
            this.animation = buffer.m_130277_();
            this.target = buffer.readInt();
            this.override = buffer.readBoolean();
        }

        public static void buffer(JujutsucraftModAnimationMessage message, FriendlyByteBuf buffer) {
            buffer.m_130070_(message.animation);
            buffer.writeInt(message.target);
            buffer.writeBoolean(message.override);
        }

        public static void handler(JujutsucraftModAnimationMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                if (message.override || !PLAYING.containsKey(message.target))
                    PLAYING.put(message.target, message.animation);
            });
            context.setPacketHandled(true);
        }
    }
}
