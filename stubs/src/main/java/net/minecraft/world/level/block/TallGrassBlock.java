// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.TallGrassBlock, written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/** Short grass; bone meal turns it into tall grass when the block above is free. */
public class TallGrassBlock extends BushBlock implements BonemealableBlock {
    public TallGrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean isClient) {
        return level.m_8055_(pos.m_7494_()).m_60795_();
    }

    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // No survival check and no fern case here, unlike Minecraft's.
        BlockState lower = Blocks.f_50359_.m_49966_();
        level.m_7731_(pos, lower.m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.LOWER), 2);
        level.m_7731_(pos.m_7494_(), lower.m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER), 2);
    }
}
