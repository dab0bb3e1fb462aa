// Part of the stand-in host: a plain replacement for net.minecraft.world.level.LevelWriter, written from the mod's calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/** Write access: setting and removing blocks, adding entities. */
public interface LevelWriter {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    boolean m_7471_(BlockPos pos, boolean isMoving);

    boolean m_7740_(BlockPos pos, boolean dropBlock, @Nullable Entity breaker, int recursionLeft);

    default boolean m_46961_(BlockPos pos, boolean dropBlock) {
        return m_7740_(pos, dropBlock, null, 512);
    }

    default boolean m_7967_(Entity entity) {
        return false;
    }

    // Mojang names, called from ServerEvents.java.
    default boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return m_7731_(pos, state, flags);
    }

    default boolean addFreshEntity(Entity entity) {
        return m_7967_(entity);
    }
}
