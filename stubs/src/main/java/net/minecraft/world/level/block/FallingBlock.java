// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.FallingBlock, written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block that falls when nothing holds it: placing it schedules a block tick two ticks later, and
 * that tick turns it into a falling block entity when the block below is free.
 */
public class FallingBlock extends Block {
    public FallingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Only placement schedules a fall here, unlike vanilla.
     */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        level.m_186460_(pos, this, this.m_7198_());
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (m_53241_(level.m_8055_(pos.m_7495_())) && pos.m_123342_() >= level.m_141937_()) {
            FallingBlockEntity.m_201971_(level, pos, state);
        }
    }

    protected int m_7198_() {
        return 2;
    }

    /** Whether a falling block can move into a position holding this state. */
    public static boolean m_53241_(BlockState state) {
        // Vanilla also treats fire as free.
        return state.m_60795_() || state.m_247087_() || !state.m_60819_().m_76178_();
    }
}
