// Part of the stand-in host: a plain replacement for Forge's ServerStartingEvent, written from the mod's calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted once the server is set up, before it starts ticking. */
public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
