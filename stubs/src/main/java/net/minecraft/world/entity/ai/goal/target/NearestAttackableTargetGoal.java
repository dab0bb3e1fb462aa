// Part of the stand-in host: a plain replacement for Minecraft's NearestAttackableTargetGoal, written from the mod's calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/** Every randomInterval ticks on average, targets the nearest entity of the class that passes the selector. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;
    private final int randomInterval;
    private final TargetingConditions conditions;
    @Nullable
    private LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, @Nullable Predicate<LivingEntity> selector) {
        this(mob, targetType, 10, mustSee, false, selector);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
            @Nullable Predicate<LivingEntity> selector) {
        // mustReach is dropped here, while in Minecraft it goes on to TargetGoal, which then also
        // requires a path to the target.
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
        this.conditions = TargetingConditions.m_148352_().m_26888_(selector);
        if (!mustSee) {
            this.conditions.m_148355_();
        }
    }

    @Override
    public boolean m_8036_() {
        if (this.randomInterval > 0 && this.f_26135_.m_217043_().m_188503_(this.randomInterval) != 0) {
            return false;
        }
        double range = this.m_7623_();
        this.conditions.m_26883_(range);
        this.target = null;
        double best = Double.MAX_VALUE;
        for (T candidate : this.f_26135_.m_9236_().m_6443_(this.targetType, this.f_26135_.m_20191_().m_82377_(range, 4.0D, range),
                e -> true)) {
            double dist = this.f_26135_.m_20280_(candidate);
            if (dist < best && this.conditions.m_26885_(this.f_26135_, candidate)) {
                best = dist;
                this.target = candidate;
            }
        }
        return this.target != null;
    }

    @Override
    public void m_8056_() {
        this.f_26135_.m_6710_(this.target);
    }
}
