// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel: messages are encoded into bytes, decoded and handled
// on the other side of the one integrated game, in the same process.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import standin.Host;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class SimpleChannel {
    private record Codec<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> byClass = new HashMap<>();
    private final Map<Integer, Codec<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (byId.containsKey(id)) throw new IllegalArgumentException("Duplicate packet id " + id + " on " + name);
        Codec<M> c = new Codec<>(id, encoder, decoder, handler);
        byClass.put(type, c);
        byId.put(id, c);
    }

    public <M> void sendToServer(M message) {
        // Handles the message at once in this thread, or drops it when no client player is on the
        // server.
        ServerPlayer sender = Host.clientPlayerOnServer();
        if (sender != null) deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // Only a PLAYER target is checked; any other kind reaches the single client whenever there
        // is one, where Forge sends to each player the target names.
        if (target.kind() == PacketDistributor.PLAYER && !Host.hasClient((ServerPlayer) target.target())) return;
        if (!Host.hasClient(null)) return;
        deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkEvent.Context ctx) {
        Codec<M> out = (Codec<M>) byClass.get(message.getClass());
        if (out == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(out.id);
        out.encoder.accept(message, buf);
        Codec<M> in = (Codec<M>) byId.get((int) buf.readByte());
        M decoded = in.decoder.apply(buf);
        in.handler.accept(decoded, () -> ctx);
    }
}
