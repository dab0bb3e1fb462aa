// Part of the stand-in host: a plain replacement for Forge's MinecraftForge, written from the mod's calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** Holds the game event bus. */
public class MinecraftForge {
    public static final IEventBus EVENT_BUS = new EventBus("forge bus");

    private MinecraftForge() {
    }
}
