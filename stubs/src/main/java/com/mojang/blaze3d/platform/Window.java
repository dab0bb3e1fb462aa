// Part of the stand-in host: a plain replacement for Mojang's Window, written from the mod's calls.
package com.mojang.blaze3d.platform;

/** The game window: only a size, at GUI scale 1, no real window. */
public final class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** getGuiScaledWidth */
    public int m_85445_() {
        return width;
    }

    /** getGuiScaledHeight */
    public int m_85446_() {
        return height;
    }
}
