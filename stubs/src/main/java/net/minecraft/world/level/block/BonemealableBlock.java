// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.BonemealableBlock, written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** A block that bone meal can grow. */
public interface BonemealableBlock {
    boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean isClient);

    /**
     * Lacks vanilla's separate bonemeal-success check.
     */
    void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state);
}
