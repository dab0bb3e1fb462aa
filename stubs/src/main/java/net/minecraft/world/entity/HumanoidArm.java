// Part of the stand-in host: a plain replacement for Minecraft's arm sides, written from the mod's calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT;

    /** getOpposite */
    public HumanoidArm m_20828_() {
        return this == LEFT ? RIGHT : LEFT;
    }
}
