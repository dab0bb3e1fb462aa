// Part of the stand-in host: a plain replacement for Brigadier's CommandExceptionType, written from the mod's calls.
package com.mojang.brigadier.exceptions;

/** Marks a kind of command error. */
public interface CommandExceptionType {
}
