// Part of the stand-in host: a plain replacement for net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate, written from the mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/** A saved structure: its size and its blocks relative to its origin. */
public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = Vec3i.f_123288_;

    public Vec3i m_163801_() {
        return size;
    }

    /** Sets every block of the template at origin + its relative position; true when anything was placed. */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings,
                             RandomSource random, int flags) {
        if (blocks.isEmpty()) {
            return false;
        }
        // Unlike Minecraft, the settings, pivot and random are ignored here: no rotation,
        // mirroring, processors or entities.
        for (StructureBlockInfo info : blocks) {
            level.m_7731_(origin.m_121955_(info.pos()), info.state(), flags);
        }
        return true;
    }

    // Mojang names, called from ServerEvents.java.
    public Vec3i getSize() {
        return m_163801_();
    }

    public boolean placeInWorld(ServerLevelAccessor level, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        return m_230328_(level, origin, pivot, settings, random, flags);
    }

    /** One block of a template. */
    public record StructureBlockInfo(BlockPos pos, BlockState state) {
    }
}
