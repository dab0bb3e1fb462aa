// Part of the stand-in host: a plain replacement for Minecraft's hostile-mob marker, written from the mod's calls.
package net.minecraft.world.entity.monster;

/** Marks mobs that are hostile to players. */
public interface Enemy {
}
