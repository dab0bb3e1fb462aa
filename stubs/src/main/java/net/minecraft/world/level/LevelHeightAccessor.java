// Part of the stand-in host: a plain replacement for net.minecraft.world.level.LevelHeightAccessor, written from the mod's calls.
package net.minecraft.world.level;

/** The vertical extent of a level: y from -64 (inclusive) to 320 (exclusive), as in the overworld. */
public interface LevelHeightAccessor {
    /**
     * Fixed here; vanilla varies per dimension.
     */
    default int m_141937_() {
        return -64;
    }

    default int m_141928_() {
        return 384;
    }

    default int m_151558_() {
        return m_141937_() + m_141928_();
    }

    default boolean m_151570_(net.minecraft.core.BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }
}
