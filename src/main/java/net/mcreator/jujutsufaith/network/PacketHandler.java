/*
 * Owns the mod's single SimpleChannel, named jujutsufaith:main, and builds it lazily on first use.
 * register() adds each packet type with a discriminator taken from a static counter in call order.
 * The send helpers route messages to the server, to one player or to every player. Both sides must
 * call register() so that ids line up.
 */
package net.mcreator.jujutsufaith.network;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class PacketHandler {

    /**
     * Both accepted-version predicates compare against this string exactly, so a peer with any
     * other version string is refused.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Ids come from registration order, so client and server must register the same classes in the
     * same sequence.
     */
    private static int packetId = 0;
    private static SimpleChannel CHANNEL = null;

    public static SimpleChannel getChannel() {
        // The channel is built the first time getChannel is called, and later calls return that
        // same instance.
        if (CHANNEL == null) {
            CHANNEL = NetworkRegistry.ChannelBuilder
                    .named(new ResourceLocation("jujutsufaith", "main"))
                    .networkProtocolVersion(() -> PROTOCOL_VERSION)
                    .clientAcceptedVersions(PROTOCOL_VERSION::equals)
                    .serverAcceptedVersions(PROTOCOL_VERSION::equals)
                    .simpleChannel();

            JujutsuFaith.LOGGER.debug("Network channel created: {}", "jujutsufaith:main");
        }

        return CHANNEL;
    }

    public static void register() {
        SimpleChannel channel = getChannel();

        channel.registerMessage(packetId++, RCTGUIButtonPacket.class,
                RCTGUIButtonPacket::encode,
                RCTGUIButtonPacket::decode,
                RCTGUIButtonPacket::handle);

        channel.registerMessage(packetId++, RCTMasterySyncPacket.class,
                RCTMasterySyncPacket::encode,
                RCTMasterySyncPacket::decode,
                RCTMasterySyncPacket::handle);

        // The decoder here is the constructor that reads the tag directly from the buffer.
        channel.registerMessage(packetId++, CESkillTreeSyncPacket.class,
                CESkillTreeSyncPacket::encode,
                CESkillTreeSyncPacket::new,
                CESkillTreeSyncPacket::handle);

        channel.registerMessage(packetId++, RequestCESkillTreeSyncPacket.class,
                RequestCESkillTreeSyncPacket::encode,
                RequestCESkillTreeSyncPacket::decode,
                RequestCESkillTreeSyncPacket::handle);

        channel.registerMessage(packetId++, FakeGlowPacket.class,
                FakeGlowPacket::encode,
                FakeGlowPacket::decode,
                FakeGlowPacket::handle);

        channel.registerMessage(packetId++, DomainControlPacket.class,
                DomainControlPacket::encode,
                DomainControlPacket::decode,
                DomainControlPacket::handle);

        channel.registerMessage(packetId++, DomainSettingsPacket.class,
                DomainSettingsPacket::encode,
                DomainSettingsPacket::decode,
                DomainSettingsPacket::handle);

        channel.registerMessage(packetId++, DomainControlSyncPacket.class,
                DomainControlSyncPacket::encode,
                DomainControlSyncPacket::decode,
                DomainControlSyncPacket::handle);

        channel.registerMessage(packetId++, PowerSystemConfigPacket.class,
                PowerSystemConfigPacket::encode,
                PowerSystemConfigPacket::decode,
                PowerSystemConfigPacket::handle);

        channel.registerMessage(packetId++, PowerChoiceOpenPacket.class,
                PowerChoiceOpenPacket::encode,
                PowerChoiceOpenPacket::decode,
                PowerChoiceOpenPacket::handle);

        channel.registerMessage(packetId++, PowerChoiceResponsePacket.class,
                PowerChoiceResponsePacket::encode,
                PowerChoiceResponsePacket::decode,
                PowerChoiceResponsePacket::handle);

        channel.registerMessage(packetId++, PowerChoiceSyncPacket.class,
                PowerChoiceSyncPacket::encode,
                PowerChoiceSyncPacket::decode,
                PowerChoiceSyncPacket::handle);

        // After the twelve registrations above, starting from 0, the counter reads 12.
        JujutsuFaith.LOGGER.info("Registered {} network packets total", packetId);
        // These ids are literals, not read from the counter, so they are accurate only while the
        // registration order above is unchanged.
        JujutsuFaith.LOGGER.debug("Packet IDs: RCTGUIButton={}, RCTMasterySync={}, CESkillTreeSync={}, " +
                        "RequestCESkillTreeSync={}, FakeGlow={}, DomainControl={}, DomainControl1={}, " +
                        "DomainControlSync1={}, PowerSystemConfig={}, PowerChoiceOpen={}, PowerChoiceResponse={}, PowerChoiceSync={}",
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
    }

    public static void sendToServer(Object message) {
        getChannel().sendToServer(message);
    }

    public static void sendToPlayer(Object message, ServerPlayer player) {
        // Targets only the given player's connection.
        getChannel().send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static void sendToAllPlayers(Object message) {
        // Sends to every connected player.
        getChannel().send(PacketDistributor.ALL.noArg(), message);
    }
}
