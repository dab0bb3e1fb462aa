// Part of the stand-in host: a plain replacement for Brigadier's ImmutableStringReader, written from the mod's calls.
package com.mojang.brigadier;

/** Read-only view of a reader: the whole line and the cursor. */
public interface ImmutableStringReader {
    String getString();

    int getCursor();
}
