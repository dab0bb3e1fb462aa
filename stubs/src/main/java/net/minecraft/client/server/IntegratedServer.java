// Part of the stand-in host: a plain replacement for Minecraft's IntegratedServer, written from the mod's calls.
package net.minecraft.client.server;

import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;

/** The server that runs inside the client in single player. */
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Commands commands) {
        super(commands);
    }
}
