// Part of the stand-in host: a plain replacement for net.minecraft.server.ServerScoreboard, written from the mod's calls.
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

/** The server's scoreboard; objectives, scores and teams are kept by Scoreboard. */
public class ServerScoreboard extends Scoreboard {
    private final MinecraftServer server;

    /**
     * Unlike Minecraft's, this scoreboard sends no packets when scores change.
     */
    public ServerScoreboard(MinecraftServer server) {
        this.server = server;
    }
}
