// Part of the stand-in host: a plain replacement for Forge's NetworkEvent and its Context, written from the mod's calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/** Network events; the Context is what a message handler is given. */
public class NetworkEvent extends Event {
    private final Context source;

    public NetworkEvent(Context source) {
        this.source = source;
    }

    public Context getSource() {
        return source;
    }

    /**
     * Where a message came from: its direction and, for a client-to-server message, the sending
     * player. The stand-in handles messages on the main thread, so enqueued work runs at once.
     */
    public static class Context {
        private final NetworkDirection direction;
        @Nullable
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, @Nullable ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The sending player for a message to the server; null for one to the client. */
        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }

        /** Runs the work now; like Forge's main-thread executor, a failure is logged, not thrown back. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            CompletableFuture<Void> future = new CompletableFuture<>();
            try {
                runnable.run();
                future.complete(null);
            } catch (RuntimeException | Error e) {
                System.err.println("[network] exception in packet work: " + e);
                e.printStackTrace();
                future.completeExceptionally(e);
            }
            return future;
        }
    }
}
