// Part of the stand-in host: a plain replacement for Forge's NetworkRegistry, written from the mod's calls.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Creates the mods' network channels. In the single-player stand-in the client and the server
 * run the same mod, so a channel is accepted when both sides accept its own protocol version.
 */
public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        if (CHANNELS.containsKey(name)) {
            throw new IllegalArgumentException("Network channel " + name + " already registered.");
        }
        String version = networkProtocolVersion.get();
        boolean accepted = clientAcceptedVersions.test(version) && serverAcceptedVersions.test(version);
        SimpleChannel channel = new SimpleChannel(name, version, accepted);
        CHANNELS.put(name, channel);
        return channel;
    }

    /** Forge's fluent form of newSimpleChannel. */
    public static class ChannelBuilder {
        private final ResourceLocation channelName;
        private Supplier<String> networkProtocolVersion = () -> "1";
        private Predicate<String> clientAcceptedVersions = v -> true;
        private Predicate<String> serverAcceptedVersions = v -> true;

        private ChannelBuilder(ResourceLocation channelName) {
            this.channelName = channelName;
        }

        public static ChannelBuilder named(ResourceLocation channelName) {
            return new ChannelBuilder(channelName);
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> networkProtocolVersion) {
            this.networkProtocolVersion = networkProtocolVersion;
            return this;
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> clientAcceptedVersions) {
            this.clientAcceptedVersions = clientAcceptedVersions;
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> serverAcceptedVersions) {
            this.serverAcceptedVersions = serverAcceptedVersions;
            return this;
        }

        public SimpleChannel simpleChannel() {
            return newSimpleChannel(channelName, networkProtocolVersion, clientAcceptedVersions, serverAcceptedVersions);
        }
    }
}
