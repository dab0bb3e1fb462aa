// Part of the stand-in host: a plain replacement for Forge's Dist, written from the mod's calls.
package net.minecraftforge.api.distmarker;

/** The physical side the game runs on. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
