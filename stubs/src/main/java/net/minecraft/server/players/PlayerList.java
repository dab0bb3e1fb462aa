// Part of the stand-in host: a plain replacement for net.minecraft.server.players.PlayerList, written from the mod's calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The players on the server, in the order they joined. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * A player joins: gets its server connection end, is added to the list and to its level, then
     * PlayerLoggedInEvent is posted.
     */
    public void m_11261_(Connection connection, ServerPlayer player) {
        // Unlike Minecraft, no saved player data is loaded and no join message is broadcast.
        new ServerGamePacketListenerImpl(server, connection, player);
        players.add(player);
        player.m_284548_().m_8834_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    @Nullable
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    // Mojang names, called from ServerEvents.java.
    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        return m_11259_(uuid);
    }
}
