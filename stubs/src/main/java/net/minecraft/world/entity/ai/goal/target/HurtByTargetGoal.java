// Part of the stand-in host: a plain replacement for Minecraft's HurtByTargetGoal, written from the mod's calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/** Targets whoever last hurt the mob, once per hurt. */
public class HurtByTargetGoal extends TargetGoal {
    private static final TargetingConditions HURT_BY = TargetingConditions.m_148352_().m_148355_();
    private int lastHurtTimestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignored) {
        // The classes are ignored here. Minecraft never retaliates against attackers of those
        // classes.
        super(mob, true);
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        return this.f_26135_.m_21213_() != this.lastHurtTimestamp
                && this.m_26150_(this.f_26135_.m_21188_(), HURT_BY);
    }

    @Override
    public void m_8056_() {
        this.f_26135_.m_6710_(this.f_26135_.m_21188_());
        this.lastHurtTimestamp = this.f_26135_.m_21213_();
        this.m_26047_();
    }

    /** alertOthers: nearby mobs of the same kind are not called in here */
    protected void m_26047_() {
    }
}
