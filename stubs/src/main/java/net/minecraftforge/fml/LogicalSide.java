// Part of the stand-in host: a plain replacement for Forge's LogicalSide, written from the mod's calls.
package net.minecraftforge.fml;

/** The logical side code runs for: the server or the client. */
public enum LogicalSide {
    CLIENT,
    SERVER;

    public boolean isServer() {
        return this == SERVER;
    }
}
