// Part of the stand-in host: a plain replacement for Forge's NetworkDirection, written from the mod's calls.
package net.minecraftforge.network;

/** Which way a play packet travels. */
public enum NetworkDirection {
    /**
     * No login directions here, unlike Forge.
     */
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
