// Part of the stand-in host: a plain replacement for Minecraft's prioritised goal wrapper, written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** A goal with its priority and whether it is running. */
public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    /** canBeReplacedBy: a lower number is a more important goal */
    public boolean m_26002_(WrappedGoal other) {
        return this.m_6767_() && other.m_26012_() < this.m_26012_();
    }

    @Override
    public boolean m_8036_() {
        return this.goal.m_8036_();
    }

    @Override
    public boolean m_8045_() {
        return this.goal.m_8045_();
    }

    @Override
    public boolean m_6767_() {
        return this.goal.m_6767_();
    }

    @Override
    public void m_8056_() {
        if (!this.running) {
            this.running = true;
            this.goal.m_8056_();
        }
    }

    @Override
    public void m_8041_() {
        if (this.running) {
            this.running = false;
            this.goal.m_8041_();
        }
    }

    @Override
    public void m_8037_() {
        this.goal.m_8037_();
    }

    @Override
    public EnumSet<Flag> m_7684_() {
        return this.goal.m_7684_();
    }

    /** isRunning */
    public boolean m_7620_() {
        return this.running;
    }

    /** getPriority */
    public int m_26012_() {
        return this.priority;
    }

    /** getGoal */
    public Goal m_26015_() {
        return this.goal;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof WrappedGoal other && this.goal.equals(other.goal);
    }

    @Override
    public int hashCode() {
        return this.goal.hashCode();
    }
}
