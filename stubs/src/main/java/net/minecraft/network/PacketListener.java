// Part of the stand-in host: a plain replacement for net.minecraft.network.PacketListener, written from the mod's calls.
package net.minecraft.network;

/** Something that handles received packets. */
public interface PacketListener {
}
