// Part of the stand-in host: a plain replacement for Minecraft's spawn group data marker, written from the mod's calls.
package net.minecraft.world.entity;

/** Data shared between mobs spawned as one group. */
public interface SpawnGroupData {
}
