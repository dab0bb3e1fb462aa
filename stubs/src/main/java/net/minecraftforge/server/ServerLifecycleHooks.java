// Part of the stand-in host: a plain replacement for Forge's ServerLifecycleHooks, written from the mod's calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;

/** Knows the running server; the host calls the handle* hooks as the server starts and stops. */
public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /**
     * No ServerAboutToStartEvent is posted here, unlike Forge; it only records the server.
     */
    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
    }

    /** Posts ServerStartingEvent on the game bus. */
    public static void handleServerStarting(MinecraftServer server) {
        currentServer = server;
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    public static void handleServerStopped(MinecraftServer server) {
        if (currentServer == server) {
            currentServer = null;
        }
    }
}
