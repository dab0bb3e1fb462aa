// Part of the stand-in host: a plain replacement for net.minecraft.world.level.BlockGetter, written from the mod's calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** Read access to blocks, block entities and fluids by position. */
public interface BlockGetter extends LevelHeightAccessor {
    BlockState m_8055_(BlockPos pos);

    @Nullable
    BlockEntity m_7702_(BlockPos pos);

    default FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    // Mojang names, called from ServerEvents.java.
    default BlockState getBlockState(BlockPos pos) {
        return m_8055_(pos);
    }

    default FluidState getFluidState(BlockPos pos) {
        return m_6425_(pos);
    }
}
