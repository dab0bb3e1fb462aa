// Part of the stand-in host: a plain replacement for Minecraft's neutral-mob marker, written from the mod's calls.
package net.minecraft.world.entity;

/** Mobs that only turn hostile when provoked. */
public interface NeutralMob {
}
