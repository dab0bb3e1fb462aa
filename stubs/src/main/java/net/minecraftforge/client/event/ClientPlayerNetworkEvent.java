// Part of the stand-in host: a plain replacement for Forge's ClientPlayerNetworkEvent, written from the mod's calls.
package net.minecraftforge.client.event;

import javax.annotation.Nullable;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraftforge.eventbus.api.Event;

/**
 * Posted when the client player joins or leaves a server. Forge also passes the client's
 * MultiPlayerGameMode; nothing here reads it, so the stand-in leaves it out.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    @Nullable
    private final LocalPlayer player;

    /**
     * The connection is dropped; Forge's event keeps it and offers getConnection.
     */
    protected ClientPlayerNetworkEvent(@Nullable LocalPlayer player, @Nullable Connection connection) {
        this.player = player;
    }

    @Nullable
    public LocalPlayer getPlayer() {
        return player;
    }

    /** The client joined a server. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(LocalPlayer player, Connection connection) {
            super(player, connection);
        }
    }

    /** The client leaves its server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(@Nullable LocalPlayer player, @Nullable Connection connection) {
            super(player, connection);
        }
    }
}
