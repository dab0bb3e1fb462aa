// Part of the stand-in host: a plain replacement for Minecraft's GoalSelector, written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Runs a mob's goals each tick: stops running goals that may not continue, starts usable goals
 * whose controls are free (or held by a less important, interruptable goal), then ticks the
 * running ones.
 */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    /** goals started and not yet stopped, so goals removed while running can still be stopped */
    private final Set<WrappedGoal> started = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public GoalSelector() {
    }

    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
        this.availableGoals.add(new WrappedGoal(priority, goal));
    }

    /** removeAllGoals(filter) */
    public void m_262460_(Predicate<Goal> filter) {
        this.availableGoals.removeIf(w -> {
            if (filter.test(w.m_26015_())) {
                w.m_8041_();
                return true;
            }
            return false;
        });
        this.lockedFlags.values().removeIf(w -> !this.availableGoals.contains(w));
    }

    /** removeGoal */
    public void m_25363_(Goal goal) {
        this.m_262460_(g -> g == goal);
    }

    /** getAvailableGoals: the live set, so callers may remove from it */
    public Set<WrappedGoal> m_148105_() {
        return this.availableGoals;
    }

    /** tick */
    public void m_25373_() {
        // Goals removed from the set while running are stopped here.
        for (WrappedGoal w : new ArrayList<>(this.started)) {
            if (!this.availableGoals.contains(w) || !w.m_7620_()) {
                w.m_8041_();
                this.started.remove(w);
            }
        }
        this.lockedFlags.values().removeIf(w -> !this.availableGoals.contains(w));
        for (WrappedGoal w : new ArrayList<>(this.availableGoals)) {
            if (w.m_7620_() && (this.usesDisabled(w) || !w.m_8045_())) {
                w.m_8041_();
            }
        }
        this.lockedFlags.values().removeIf(w -> !w.m_7620_());
        List<WrappedGoal> byPriority = new ArrayList<>(this.availableGoals);
        // Goals are tried for starting in priority order here. Minecraft tries them in the order
        // they were added.
        byPriority.sort(Comparator.comparingInt(WrappedGoal::m_26012_));
        for (WrappedGoal w : byPriority) {
            if (w.m_7620_() || this.usesDisabled(w) || !this.flagsFreeFor(w) || !w.m_8036_()) {
                continue;
            }
            for (Goal.Flag flag : w.m_7684_()) {
                WrappedGoal holder = this.lockedFlags.get(flag);
                if (holder != null) {
                    holder.m_8041_();
                }
                this.lockedFlags.put(flag, w);
            }
            w.m_8056_();
            this.started.add(w);
        }
        for (WrappedGoal w : byPriority) {
            if (w.m_7620_()) {
                w.m_8037_();
            }
        }
    }

    /** tickRunningGoals */
    public void m_186081_(boolean all) {
        // The flag is ignored and every running goal ticks. Given false, Minecraft ticks only the
        // goals that need an update every tick.
        for (WrappedGoal w : new ArrayList<>(this.availableGoals)) {
            if (w.m_7620_()) {
                w.m_8037_();
            }
        }
    }

    private boolean usesDisabled(WrappedGoal w) {
        for (Goal.Flag flag : w.m_7684_()) {
            if (this.disabledFlags.contains(flag)) {
                return true;
            }
        }
        return false;
    }

    private boolean flagsFreeFor(WrappedGoal w) {
        for (Goal.Flag flag : w.m_7684_()) {
            WrappedGoal holder = this.lockedFlags.get(flag);
            if (holder != null && holder != w && !holder.m_26002_(w)) {
                return false;
            }
        }
        return true;
    }

    /** disableControlFlag */
    public void m_25355_(Goal.Flag flag) {
        this.disabledFlags.add(flag);
    }

    /** enableControlFlag */
    public void m_25374_(Goal.Flag flag) {
        this.disabledFlags.remove(flag);
    }

    /** setControlFlag */
    public void m_25360_(Goal.Flag flag, boolean enabled) {
        if (enabled) {
            this.m_25374_(flag);
        } else {
            this.m_25355_(flag);
        }
    }
}
