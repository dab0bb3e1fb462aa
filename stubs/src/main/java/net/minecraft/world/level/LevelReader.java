// Part of the stand-in host: a plain replacement for net.minecraft.world.level.LevelReader, written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

/** Block reads plus the derived queries (empty block, heightmaps). */
public interface LevelReader extends BlockAndTintGetter {
    boolean m_5776_();

    default boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    /** Height of the first position above the top block matching the heightmap type in column x,z. */
    default int m_6924_(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Scans the column on every call; vanilla reads a stored heightmap.
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            pos.m_122178_(x, y, z);
            if (type.m_64299_().test(m_8055_(pos))) {
                return y + 1;
            }
        }
        return m_141937_();
    }

    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    // Mojang names, called from ServerEvents.java.
    default boolean isClientSide() {
        return m_5776_();
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return m_46859_(pos);
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return m_5452_(type, pos);
    }
}
