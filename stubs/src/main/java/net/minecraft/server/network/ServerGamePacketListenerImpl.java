// Part of the stand-in host: a plain replacement for net.minecraft.server.network.ServerGamePacketListenerImpl, written from the mod's calls.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server end of a player's connection: what is sent goes out through the player's Connection. */
public class ServerGamePacketListenerImpl {
    public final Connection f_9742_;
    public ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    public void m_9829_(Packet<?> packet) {
        f_9742_.m_129512_(packet);
    }
}
