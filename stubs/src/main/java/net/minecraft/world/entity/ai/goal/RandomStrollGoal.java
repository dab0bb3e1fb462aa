// Part of the stand-in host: a plain replacement for Minecraft's RandomStrollGoal, written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** About once in the interval, walks to a random spot up to ten blocks away. */
public class RandomStrollGoal extends Goal {
    /** mob */
    protected final PathfinderMob f_25725_;
    /** wantedX, wantedY, wantedZ */
    protected double f_25726_;
    protected double f_25727_;
    protected double f_25728_;
    /** speedModifier */
    protected final double f_25729_;
    /** interval */
    protected int f_25730_;

    public RandomStrollGoal(PathfinderMob mob, double speed) {
        this(mob, speed, 120);
    }

    public RandomStrollGoal(PathfinderMob mob, double speed, int interval) {
        this.f_25725_ = mob;
        this.f_25729_ = speed;
        this.f_25730_ = interval;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (this.f_25725_.m_217043_().m_188503_(this.f_25730_) != 0) {
            return false;
        }
        Vec3 pos = this.m_7037_();
        if (pos == null) {
            return false;
        }
        this.f_25726_ = pos.f_82479_;
        this.f_25727_ = pos.f_82480_;
        this.f_25728_ = pos.f_82481_;
        return true;
    }

    /** getPosition: a random spot on the mob's own level of height */
    @Nullable
    protected Vec3 m_7037_() {
        double angle = Math.PI * 2.0D * this.f_25725_.m_217043_().m_188500_();
        double dist = 1.0D + 9.0D * this.f_25725_.m_217043_().m_188500_();
        // Always gives a spot at the mob's height and ignores blocks. Minecraft's search can give
        // null.
        return new Vec3(this.f_25725_.m_20185_() + Math.cos(angle) * dist, this.f_25725_.m_20186_(),
                this.f_25725_.m_20189_() + Math.sin(angle) * dist);
    }

    @Override
    public boolean m_8045_() {
        return !this.f_25725_.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_() {
        this.f_25725_.m_21573_().m_26519_(this.f_25726_, this.f_25727_, this.f_25728_, this.f_25729_);
    }

    @Override
    public void m_8041_() {
        this.f_25725_.m_21573_().m_26573_();
    }
}
