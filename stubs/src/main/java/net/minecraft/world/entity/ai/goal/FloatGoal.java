// Part of the stand-in host: a plain replacement for Minecraft's FloatGoal, written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

/** Keeps a mob swimming up while it is in water. */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        // There is no depth check here, unlike Minecraft's fluid height test.
        return this.mob.m_20069_() || this.mob.m_20077_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        if (this.mob.m_217043_().m_188501_() < 0.8F) {
            this.mob.m_21569_().m_24901_();
        }
    }
}
