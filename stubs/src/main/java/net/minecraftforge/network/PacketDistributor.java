// Part of the stand-in host: a plain replacement for Forge's PacketDistributor, written from the mod's calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Chooses the server players a server-to-client packet goes to. */
public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player.get()));
    /** Every player in a dimension. */
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>(
            dim -> players(p -> p.m_9236_().m_46472_().equals(dim.get())));
    /** Every player in a dimension within a radius of a point, except an optional excluded one. */
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(point -> {
        TargetPoint tp = point.get();
        return players(p -> p != tp.excluded && p.m_9236_().m_46472_().equals(tp.dim) && p.m_20275_(tp.x, tp.y, tp.z) < tp.r2);
    });
    /** Every player. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> players(p -> true));

    private final Function<Supplier<T>, List<ServerPlayer>> resolver;

    public PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> resolver) {
        this.resolver = resolver;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> resolver.apply(input));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> resolver.apply(() -> null));
    }

    private static List<ServerPlayer> players(Predicate<ServerPlayer> filter) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        List<ServerPlayer> out = new ArrayList<>();
        if (server == null) {
            return out;
        }
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (filter.test(p)) {
                out.add(p);
            }
        }
        return out;
    }

    /** A destination: the players it reaches, worked out when the packet is sent. */
    public static class PacketTarget {
        /**
         * Only lists the players, worked out again on each call; Forge's PacketTarget sends a
         * packet through the chosen connections instead.
         */
        private final Supplier<List<ServerPlayer>> receivers;

        PacketTarget(Supplier<List<ServerPlayer>> receivers) {
            this.receivers = receivers;
        }

        public List<ServerPlayer> receivers() {
            return receivers.get();
        }
    }

    /** A point and squared radius in a dimension, for {@link #NEAR}. */
    public static final class TargetPoint {
        @Nullable
        private final ServerPlayer excluded;
        private final double x;
        private final double y;
        private final double z;
        private final double r2;
        private final ResourceKey<Level> dim;

        public TargetPoint(@Nullable ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this(null, x, y, z, r2, dim);
        }

        /** A point with radius r. */
        public static Supplier<TargetPoint> p(double x, double y, double z, double r, ResourceKey<Level> dim) {
            TargetPoint tp = new TargetPoint(x, y, z, r * r, dim);
            return () -> tp;
        }
    }
}
