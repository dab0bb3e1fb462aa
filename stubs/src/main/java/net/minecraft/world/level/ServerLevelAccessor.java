// Part of the stand-in host: a plain replacement for net.minecraft.world.level.ServerLevelAccessor, written from the mod's calls.
package net.minecraft.world.level;

/** A server-side level accessor; leads to its ServerLevel. */
public interface ServerLevelAccessor extends LevelAccessor {
}
