// Part of the stand-in host: a plain replacement for net.minecraft.server.level.ServerBossEvent, written from the mod's calls.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar on the server: the players who see it and whether it is visible. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
        super(java.util.UUID.randomUUID(), name, color, overlay);
    }

    public void m_6539_(ServerPlayer player) {
        // No packet is sent to the player, unlike Minecraft.
        players.remove(player);
    }

    public void m_7706_() {
        players.clear();
    }

    public void m_8321_(boolean visible) {
        this.visible = visible;
    }
}
