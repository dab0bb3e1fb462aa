// Part of the stand-in host: a plain replacement for Minecraft's LevelRenderer, written from the mod's calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

/** The world renderer: only its light lookup is used. */
public class LevelRenderer {
    /** Sky light level everywhere: the stand-in has no lighting engine, so every place is open sky at noon. */
    private static final int SKY_LIGHT = 15;
    /** Block light level everywhere: no light sources are tracked. */
    private static final int BLOCK_LIGHT = 0;

    /** getLightColor: packs the block and sky light at a position. */
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        // Ignores level and position, unlike the game.
        return LightTexture.m_109885_(BLOCK_LIGHT, SKY_LIGHT);
    }
}
