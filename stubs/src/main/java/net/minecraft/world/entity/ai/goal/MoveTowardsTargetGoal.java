// Part of the stand-in host: a plain replacement for Minecraft's MoveTowardsTargetGoal, written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/** Walks to the target while it is within the given distance. */
public class MoveTowardsTargetGoal extends Goal {
    private final PathfinderMob mob;
    @Nullable
    private LivingEntity target;
    private final double speed;
    private final float within;

    public MoveTowardsTargetGoal(PathfinderMob mob, double speed, float within) {
        this.mob = mob;
        this.speed = speed;
        this.within = within;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        this.target = this.mob.m_5448_();
        return this.target != null && this.target.m_20280_(this.mob) <= (double) (this.within * this.within);
    }

    @Override
    public boolean m_8045_() {
        return !this.mob.m_21573_().m_26571_() && this.target != null && this.target.m_6084_()
                && this.target.m_20280_(this.mob) < (double) (this.within * this.within);
    }

    @Override
    public void m_8041_() {
        this.target = null;
    }

    @Override
    public void m_8056_() {
        if (this.target != null) {
            // This stub walks straight to the target's position, while Minecraft picks a random
            // reachable spot toward the target in canUse and fails when none is found.
            this.mob.m_21573_().m_26519_(this.target.m_20185_(), this.target.m_20186_(), this.target.m_20189_(), this.speed);
        }
    }
}
