// Part of the stand-in host: a plain replacement for Minecraft's Font, written from the mod's calls.
package net.minecraft.client.gui;

/** The game font. No glyphs are loaded in the stand-in; it is passed to widgets and text drawing. */
public class Font {
}
