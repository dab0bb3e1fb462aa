// Part of the stand-in host: a plain replacement for Minecraft's JumpControl, written from the mod's calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Makes a mob jump on the next tick when asked. */
public class JumpControl {
    private final Mob mob;
    /** jump */
    protected boolean f_24897_;

    public JumpControl(Mob mob) {
        this.mob = mob;
    }

    /** jump */
    public void m_24901_() {
        this.f_24897_ = true;
    }

    /** tick */
    public void m_8124_() {
        this.mob.m_6862_(this.f_24897_);
        this.f_24897_ = false;
    }
}
