// Part of the stand-in host: a plain replacement for Minecraft's InteractionHand, written from the mod's calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
