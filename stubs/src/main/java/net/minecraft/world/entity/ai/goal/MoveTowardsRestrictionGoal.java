// Part of the stand-in host: a plain replacement for Minecraft's MoveTowardsRestrictionGoal, written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

/** Walks back into the mob's home area when it has one and is outside it. */
public class MoveTowardsRestrictionGoal extends Goal {
    private final PathfinderMob mob;
    private final double speed;

    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return this.mob.m_21536_() && !this.mob.m_21533_();
    }

    @Override
    public boolean m_8045_() {
        return !this.mob.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_() {
        BlockPos center = this.mob.m_21534_();
        // Heads for the home center itself. Minecraft picks a random spot toward it.
        this.mob.m_21573_().m_26519_(center.m_123341_() + 0.5D, center.m_123342_(), center.m_123343_() + 0.5D, this.speed);
    }
}
