// Part of the stand-in host: a plain replacement for Minecraft's PathfinderMob, written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** A mob that walks to places on its own. */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** getWalkTargetValue: every block is as good as any other */
    public float m_21692_(BlockPos pos) {
        return 0.0F;
    }

    /** isPathFinding */
    public boolean m_21691_() {
        return !this.m_21573_().m_26571_();
    }
}
