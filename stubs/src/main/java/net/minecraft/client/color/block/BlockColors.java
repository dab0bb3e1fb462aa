// Part of the stand-in host: a plain replacement for Minecraft's BlockColors, written from the mod's calls.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Tint colours of blocks. No colour providers are registered in the stand-in. */
public class BlockColors {
    /** getColor: -1 (no tint) when no provider is registered for the block, as in the game. */
    public int m_92577_(BlockState state, @Nullable BlockAndTintGetter level, @Nullable BlockPos pos, int tintIndex) {
        return -1;
    }
}
