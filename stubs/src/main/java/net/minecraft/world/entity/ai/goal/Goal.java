// Part of the stand-in host: a plain replacement for Minecraft's AI Goal, written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** One behaviour a mob may run; flags say which controls it takes over. */
public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** canUse */
    public abstract boolean m_8036_();

    /** canContinueToUse */
    public boolean m_8045_() {
        return this.m_8036_();
    }

    /** isInterruptable */
    public boolean m_6767_() {
        return true;
    }

    /** start */
    public void m_8056_() {
    }

    /** stop */
    public void m_8041_() {
    }

    /** requiresUpdateEveryTick */
    public boolean m_183429_() {
        return false;
    }

    /** tick */
    public void m_8037_() {
    }

    /** setFlags */
    public void m_7021_(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    /** getFlags */
    public EnumSet<Flag> m_7684_() {
        return this.flags;
    }

    /** adjustedTickDelay: goals run every tick here, so a delay stays as given */
    protected int m_183277_(int ticks) {
        return ticks;
    }

    /** reducedTickDelay */
    protected static int m_186073_(int ticks) {
        // Minecraft halves this, rounding up. Here it is unchanged.
        return ticks;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /** The controls a goal can claim. */
    public enum Flag {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }
}
