// Part of the stand-in host: a plain replacement for Minecraft's movement causes, written from the mod's calls.
package net.minecraft.world.entity;

public enum MoverType {
    SELF,
    PLAYER,
    PISTON,
    SHULKER_BOX,
    SHULKER
}
