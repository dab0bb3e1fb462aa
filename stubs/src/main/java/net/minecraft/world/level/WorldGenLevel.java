// Part of the stand-in host: a plain replacement for net.minecraft.world.level.WorldGenLevel, written from the mod's calls.
package net.minecraft.world.level;

/** The level view that world generation and structure placement write into. */
public interface WorldGenLevel extends ServerLevelAccessor {
}
