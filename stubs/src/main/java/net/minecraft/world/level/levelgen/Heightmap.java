// Part of the stand-in host: a plain replacement for net.minecraft.world.level.levelgen.Heightmap, written from the mod's calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Heightmap kinds; the level computes heights from its block map with these tests. */
public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG(state -> !state.m_60795_()),
        WORLD_SURFACE(state -> !state.m_60795_()),
        OCEAN_FLOOR_WG(BlockState::m_280555_),
        OCEAN_FLOOR(BlockState::m_280555_),
        MOTION_BLOCKING(state -> state.m_280555_() || !state.m_60819_().m_76178_()),
        MOTION_BLOCKING_NO_LEAVES(state -> (state.m_280555_() || !state.m_60819_().m_76178_())
                && !(state.m_60734_() instanceof LeavesBlock));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        /** Whether a state counts as the top for this kind. */
        public Predicate<BlockState> m_64299_() {
            return isOpaque;
        }
    }
}
