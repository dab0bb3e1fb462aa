// Part of the stand-in host: a plain replacement for Forge's SimpleChannel, written from the mod's calls.
package net.minecraftforge.network.simple;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * A channel of indexed messages. Sending writes a discriminator byte and the encoded message into
 * a FriendlyByteBuf, decodes a fresh message from a copy of those bytes and runs its handler on
 * the receiving side, all in this process: the stand-in is single player, with one client (the
 * local player) and the integrated server. A message to the server carries the client's server
 * player as sender; a message to players is handled by the client once when the local player is
 * among them. Refused or dropped messages are reported on standard error.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final String protocolVersion;
    private final boolean accepted;
    private final Map<Class<?>, Registration<?>> byType = new LinkedHashMap<>();
    private final Map<Integer, Registration<?>> byIndex = new LinkedHashMap<>();

    public SimpleChannel(ResourceLocation name, String protocolVersion, boolean accepted) {
        this.name = name;
        this.protocolVersion = protocolVersion;
        this.accepted = accepted;
    }

    public <MSG> IndexedMessageCodec.MessageHandler<MSG> registerMessage(int index, Class<MSG> messageType,
                                                                       BiConsumer<MSG, FriendlyByteBuf> encoder,
                                                                       Function<FriendlyByteBuf, MSG> decoder,
                                                                       BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        return registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public <MSG> IndexedMessageCodec.MessageHandler<MSG> registerMessage(int index, Class<MSG> messageType,
                                                                       BiConsumer<MSG, FriendlyByteBuf> encoder,
                                                                       Function<FriendlyByteBuf, MSG> decoder,
                                                                       BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer,
                                                                       Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255) {
            throw new IllegalArgumentException("Message index " + index + " does not fit the one-byte discriminator");
        }
        if (byIndex.containsKey(index)) {
            throw new IllegalArgumentException("Message index " + index + " already used on channel " + name);
        }
        if (byType.containsKey(messageType)) {
            throw new IllegalArgumentException("Message type " + messageType.getName() + " already registered on channel " + name);
        }
        Registration<MSG> r = new Registration<>(index, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, r);
        byType.put(messageType, r);
        return new IndexedMessageCodec.MessageHandler<>(index, messageType);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, type, id, Optional.empty());
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, Optional.of(direction));
    }

    /** Sends a message from the client to the server. */
    public <MSG> void sendToServer(MSG message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER, clientServerPlayer());
    }

    /** Sends a message from the server to the players of the target. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        List<ServerPlayer> receivers = target.receivers();
        if (reachesLocalClient(receivers)) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    @SuppressWarnings("unchecked")
    private <MSG> void deliver(MSG message, NetworkDirection direction, @Nullable ServerPlayer sender) {
        String what = message.getClass().getSimpleName();
        if (!accepted) {
            warn("refused " + what + ": protocol " + protocolVersion + " not accepted");
            return;
        }
        Registration<MSG> r = (Registration<MSG>) byType.get(message.getClass());
        if (r == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        }
        if (r.direction.isPresent() && r.direction.get() != direction) {
            warn("refused " + what + ": registered for " + r.direction.get() + ", sent " + direction);
            return;
        }
        if (direction == NetworkDirection.PLAY_TO_SERVER && sender == null) {
            warn("dropped " + what + ": no server player for the client");
            return;
        }
        // As on the wire: a discriminator byte, then the body; the receiver reads a copy of the bytes.
        FriendlyByteBuf out = IndexedMessageCodec.newBuffer();
        out.writeByte(r.index);
        r.encoder.accept(message, out);
        byte[] bytes = out.array();
        FriendlyByteBuf in = new FriendlyByteBuf(bytes);
        Registration<MSG> target = (Registration<MSG>) byIndex.get((int) in.readUnsignedByte());
        MSG decoded = target.decoder.apply(in);
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, sender);
        target.handler.accept(decoded, () -> ctx);
        if (!ctx.getPacketHandled()) {
            warn(what + " (" + bytes.length + " bytes): its handler did not mark it handled");
        }
    }

    private void warn(String line) {
        System.err.println("[network " + name + "] " + line);
    }

    /** The server player standing for the local client: the one with the local player's UUID, else the first. */
    @Nullable
    private static ServerPlayer clientServerPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return null;
        }
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        UUID local = localPlayerId();
        for (ServerPlayer p : players) {
            if (local != null && local.equals(p.m_20148_())) {
                return p;
            }
        }
        return players.isEmpty() ? null : players.get(0);
    }

    private static boolean reachesLocalClient(List<ServerPlayer> receivers) {
        if (receivers.isEmpty()) {
            return false;
        }
        UUID local = localPlayerId();
        if (local == null) {
            // No client player yet: the one connected client is the server's player.
            return true;
        }
        for (ServerPlayer p : receivers) {
            if (local.equals(p.m_20148_())) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static UUID localPlayerId() {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null || mc.f_91074_ == null ? null : mc.f_91074_.m_20148_();
    }

    private static final class Registration<MSG> {
        final int index;
        final BiConsumer<MSG, FriendlyByteBuf> encoder;
        final Function<FriendlyByteBuf, MSG> decoder;
        final BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler;
        final Optional<NetworkDirection> direction;

        Registration(int index, BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder,
                     BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
            this.index = index;
            this.encoder = encoder;
            this.decoder = decoder;
            this.handler = handler;
            this.direction = direction;
        }
    }

    /** Forge's fluent message registration. */
    public static class MessageBuilder<MSG> {
        private final SimpleChannel channel;
        private final Class<MSG> type;
        private final int id;
        private final Optional<NetworkDirection> direction;
        private BiConsumer<MSG, FriendlyByteBuf> encoder = (m, b) -> { };
        private Function<FriendlyByteBuf, MSG> decoder;
        private BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<MSG> type, int id, Optional<NetworkDirection> direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<MSG> encoder(BiConsumer<MSG, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<MSG> decoder(Function<FriendlyByteBuf, MSG> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs as enqueued work and the message is marked handled, as Forge does. */
        public MessageBuilder<MSG> consumerMainThread(BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public MessageBuilder<MSG> consumerNetworkThread(BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = handler;
            return this;
        }

        public void add() {
            if (decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs a decoder and a consumer");
            }
            channel.registerMessage(id, type, encoder, decoder, consumer, direction);
        }
    }
}
