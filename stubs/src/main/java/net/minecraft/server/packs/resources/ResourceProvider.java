// Part of the stand-in host: a plain replacement for net.minecraft.server.packs.resources.ResourceProvider, written from the mod's calls.
package net.minecraft.server.packs.resources;

/** Where resources (shaders...) are read from; the mod only hands it on, so it has no members here. */
public interface ResourceProvider {
}
