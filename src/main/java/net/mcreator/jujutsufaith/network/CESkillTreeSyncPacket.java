/*
 * Carries a whole skill-tree CompoundTag to the client and keeps the latest copy in one static
 * client-side cache that other client code reads through ClientStorage.get(). The buffer
 * constructor acts as the decoder, registered as ::new in PacketHandler. On receipt, handle defers
 * to the game thread, and only on the client does it deserialize the tag into that cache.
 */
package net.mcreator.jujutsufaith.network;

import java.util.Optional;
import java.util.function.Supplier;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.capability.CESkillTreeCapability;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class CESkillTreeSyncPacket {

    private final CompoundTag data;

    public CESkillTreeSyncPacket(CompoundTag data) {
        this.data = data;
    }

    public CESkillTreeSyncPacket(FriendlyByteBuf buf) {
        this.data = buf.m_130260_();
    }

    public static void encode(CESkillTreeSyncPacket pkt, FriendlyByteBuf buf) {
        buf.m_130079_(pkt.data);
    }

    public static void handle(CESkillTreeSyncPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The outer lambda runs on the game thread through enqueueWork. DistExecutor runs
        // ClientStorage.receive only on the client dist and does nothing on a dedicated server.
        ctx.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                        () -> ClientStorage.receive(pkt.data)));
        ctx.setPacketHandled(true);
    }

    public static class ClientStorage {
        /**
         * There is a single instance that each packet overwrites. Before any packet arrives, it
         * holds a freshly constructed CESkillTree.
         */
        private static final CESkillTreeCapability.CESkillTree CLIENT_CACHE
                = new CESkillTreeCapability.CESkillTree();

        static void receive(CompoundTag tag) {
            try {
                CLIENT_CACHE.deserializeNBT(tag);
                JujutsuFaith.LOGGER.debug("[CESkillTreeSync] Client received update: Eff={}, Rein={}, Regen={}",
                        CLIENT_CACHE.getCEEfficiencyLevel(),
                        CLIENT_CACHE.getCEReinforcementLevel(),
                        CLIENT_CACHE.getCERegenLevel());
            } catch (Exception e) {
                // A failed deserialization is logged with only the exception message and is not
                // rethrown.
                JujutsuFaith.LOGGER.error("[CESkillTreeSync] Client deserialization failed: {}", e.getMessage());
            }
        }

        public static Optional<CESkillTreeCapability.ICESkillTree> get() {
            // Optional.of never returns empty, so callers get the cache even before the first
            // sync.
            return Optional.of(CLIENT_CACHE);
        }
    }
}
