// Part of the stand-in host: a plain replacement for Forge's BlockSnapshot, written from the mod's calls.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/** The block state at a position, taken before a change, with access to the state after it. */
public class BlockSnapshot {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState replacedBlock;

    private BlockSnapshot(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos.m_7949_();
        this.replacedBlock = state;
    }

    /** Takes the state now at pos in the level of that dimension. */
    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) {
        // Forge also records the dimension, flags and block entity data; this stub keeps none.
        return new BlockSnapshot(level, pos, level.m_8055_(pos));
    }

    /** The state that was there when the snapshot was taken. */
    public BlockState getReplacedBlock() {
        return replacedBlock;
    }

    /** The state there now. */
    public BlockState getCurrentBlock() {
        return level.m_8055_(pos);
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

}
