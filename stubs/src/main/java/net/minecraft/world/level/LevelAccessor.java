// Part of the stand-in host: a plain replacement for net.minecraft.world.level.LevelAccessor, written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.block.Block;

/** A level that can be read and written, with its entities and scheduled block ticks. */
public interface LevelAccessor extends LevelReader, LevelWriter, EntityGetter {
    long m_46467_();

    Difficulty m_46791_();

    void m_186460_(BlockPos pos, Block block, int delay);

    // Mojang name, called from ServerEvents.java.
    default long getGameTime() {
        return m_46467_();
    }
}
