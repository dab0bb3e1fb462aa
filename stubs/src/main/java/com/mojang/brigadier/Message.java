// Part of the stand-in host: a plain replacement for Brigadier's Message, written from the mod's calls.
package com.mojang.brigadier;

/** Text carried by a command error. */
public interface Message {
    String getString();
}
