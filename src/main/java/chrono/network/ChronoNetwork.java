/*
 * Creates the mod's single SimpleChannel, registers ten packet types with a fixed direction for
 * each, and provides three send helpers. Eight of the types go to the client and two go to the
 * server. Every send goes through sendToPlayer, which targets one player's connection. The nearby
 * and level-wide helpers only choose which of the level's players get that call. registerPackets
 * has to run before anything is sent on CHANNEL.
 */
package chrono.network;

import chrono.network.packet.CameraShakePacket;
import chrono.network.packet.ChronoImpactPulsePacket;
import chrono.network.packet.ExoSkullCollapsePacket;
import chrono.network.packet.GrayScalePacket;
import chrono.network.packet.GrayscaleBlockPacket;
import chrono.network.packet.HurtSoundSyncPacket;
import chrono.network.packet.SyncGlowColorPacket;
import chrono.network.packet.SyncKeyPositionsPacket;
import chrono.network.packet.TimeBombActionPacket;
import chrono.network.packet.TimeRebornCooldownPacket;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's one packet channel and the helpers that pick which players a packet goes to.
 */
public class ChronoNetwork {

    /**
     * The client and server checks both compare the remote version with this exact string. A peer
     * that reports any other value is refused, so change the string whenever a packet's wire
     * layout changes.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * The channel is identified as chrono:main. The supplier reports the local version, and the
     * two equals predicates accept a remote version only when it matches exactly.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("chrono", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);

    /**
     * Ids follow registration order, so both sides must register the same packets in the same
     * order.
     */
    public static void registerPackets() {
        // Ids start at 0 and go up by one per registration. Inserting a packet in the middle
        // shifts the id of every packet after it, while adding one at the end leaves the earlier
        // ids unchanged.
        int id = 0;
        // Each packet is bound to one direction, so Forge handles it only when it travels that
        // way.
        Optional<NetworkDirection> toClient = Optional.of(NetworkDirection.PLAY_TO_CLIENT);
        Optional<NetworkDirection> toServer = Optional.of(NetworkDirection.PLAY_TO_SERVER);
        CHANNEL.registerMessage(id++, CameraShakePacket.class, CameraShakePacket::encode, CameraShakePacket::new, CameraShakePacket::handle, toClient);
        CHANNEL.registerMessage(id++, ChronoImpactPulsePacket.class, ChronoImpactPulsePacket::encode, ChronoImpactPulsePacket::new, ChronoImpactPulsePacket::handle, toClient);
        CHANNEL.registerMessage(id++, ExoSkullCollapsePacket.class, ExoSkullCollapsePacket::encode, ExoSkullCollapsePacket::new, ExoSkullCollapsePacket::handle, toClient);
        CHANNEL.registerMessage(id++, GrayScalePacket.class, GrayScalePacket::encode, GrayScalePacket::new, GrayScalePacket::handle, toClient);
        CHANNEL.registerMessage(id++, GrayscaleBlockPacket.class, GrayscaleBlockPacket::encode, GrayscaleBlockPacket::new, GrayscaleBlockPacket::handle, toClient);
        CHANNEL.registerMessage(id++, HurtSoundSyncPacket.class, HurtSoundSyncPacket::encode, HurtSoundSyncPacket::new, HurtSoundSyncPacket::handle, toClient);
        CHANNEL.registerMessage(id++, SyncKeyPositionsPacket.class, SyncKeyPositionsPacket::encode, SyncKeyPositionsPacket::new, SyncKeyPositionsPacket::handle, toClient);
        CHANNEL.registerMessage(id++, TimeRebornCooldownPacket.class, TimeRebornCooldownPacket::encode, TimeRebornCooldownPacket::new, TimeRebornCooldownPacket::handle, toClient);
        // These are the only client-to-server packets. Their handlers read the sending player, so
        // they must stay registered as toServer.
        CHANNEL.registerMessage(id++, SyncGlowColorPacket.class, SyncGlowColorPacket::encode, SyncGlowColorPacket::new, SyncGlowColorPacket::handle, toServer);
        CHANNEL.registerMessage(id++, TimeBombActionPacket.class, TimeBombActionPacket::encode, TimeBombActionPacket::new, TimeBombActionPacket::handle, toServer);
    }

    /**
     * The player supplier is read when the distributor resolves the target, and the packet is then
     * sent to that one connection.
     */
    public static void sendToPlayer(Object msg, ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    /**
     * Every player of the level whose distance to the centre of the block is within the radius.
     */
    public static void sendToNearbyPlayers(Object msg, ServerLevel level, BlockPos center, double radius) {
        // Squared distances are compared, which avoids a square root. For example, radius 16 gives
        // 256; a player offset by 10, 10 and 5 on the three axes is at 100 + 100 + 25 = 225, which
        // is within range and gets the packet.
        double radiusSqr = radius * radius;
        for (ServerPlayer player : level.m_6907_()) {
            // Adding 0.5 to each coordinate measures from the centre of the block rather than from
            // its minimum corner.
            if (player.m_20275_(center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5) <= radiusSqr) {
                sendToPlayer(msg, player);
            }
        }
    }

    /**
     * Every player in the given level; players in other dimensions get nothing.
     */
    public static void sendToAllClients(Object msg, ServerLevel level) {
        // An empty level sends nothing. The same msg object is passed to each player, and each
        // send encodes it again.
        for (ServerPlayer player : level.m_6907_()) {
            sendToPlayer(msg, player);
        }
    }
}
