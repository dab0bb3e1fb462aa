// Part of the stand-in host: a plain replacement for Minecraft's TargetGoal, written from the mod's calls.
package net.minecraft.world.entity.ai.goal.target;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/** A goal that picks the mob's target; it keeps it while the target stays valid and in range. */
public abstract class TargetGoal extends Goal {
    /** mob */
    protected final Mob f_26135_;
    protected final boolean mustSee;

    public TargetGoal(Mob mob, boolean mustSee) {
        this.f_26135_ = mob;
        this.mustSee = mustSee;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = this.f_26135_.m_5448_();
        if (target == null || !target.m_6084_() || !this.f_26135_.m_6779_(target)) {
            return false;
        }
        // mustSee is not used here. Minecraft drops a target that stays unseen too long.
        double range = this.m_7623_();
        return this.f_26135_.m_20280_(target) <= range * range;
    }

    /** getFollowDistance */
    protected double m_7623_() {
        return this.f_26135_.m_21133_(Attributes.f_22277_);
    }

    @Override
    public void m_8041_() {
        this.f_26135_.m_6710_(null);
    }

    /** canAttack */
    protected boolean m_26150_(@Nullable LivingEntity target, TargetingConditions conditions) {
        return target != null && conditions.m_26885_(this.f_26135_, target);
    }
}
