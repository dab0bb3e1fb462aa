// Part of the stand-in host: a plain replacement for TickrateAPI's main class, written from the mod's calls.
package com.min01.tickrateapi;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

/** The server-wide tick rate, per server; 20 ticks a second unless set. */
public final class TickrateAPI {
    public static final String MODID = "tickrateapi";
    public static final float DEFAULT_TICKRATE = 20.0F;

    private static final Map<MinecraftServer, Float> SERVER_TICKRATES = Collections.synchronizedMap(new WeakHashMap<>());

    private TickrateAPI() {
    }

    public static float getTickrate(MinecraftServer server) {
        Float tickrate = SERVER_TICKRATES.get(server);
        return tickrate == null ? DEFAULT_TICKRATE : tickrate;
    }

    public static void setTickrate(MinecraftServer server, float tickrate) {
        SERVER_TICKRATES.put(server, tickrate);
    }

    public static void resetTickrate(MinecraftServer server) {
        SERVER_TICKRATES.remove(server);
    }
}
