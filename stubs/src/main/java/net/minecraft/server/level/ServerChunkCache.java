// Part of the stand-in host: a plain replacement for net.minecraft.server.level.ServerChunkCache, written from the mod's calls.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** The chunk source of a server level; only its packet broadcasting is called. */
public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }


    /** Sends a packet to the other players in the level (the ones tracking the entity) through their connections. */
    public void m_8445_(Entity entity, Packet<?> packet) {
        // Every other player in the level gets the packet, tracking the entity or not; Minecraft
        // sends only to trackers.
        for (ServerPlayer player : level.m_6907_()) {
            if (player != entity && player.f_8906_ != null) {
                player.f_8906_.m_9829_(packet);
            }
        }
    }
}
