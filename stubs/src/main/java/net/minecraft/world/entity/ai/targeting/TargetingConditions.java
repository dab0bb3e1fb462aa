// Part of the stand-in host: a plain replacement for Minecraft's TargetingConditions, written from the mod's calls.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Rules for whether one living entity may pick another as a target. */
public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0D;
    private boolean checkLineOfSight = true;
    @Nullable
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    /** forCombat */
    public static TargetingConditions m_148352_() {
        return new TargetingConditions(true);
    }

    /** forNonCombat */
    public static TargetingConditions m_148353_() {
        return new TargetingConditions(false);
    }

    /** range */
    public TargetingConditions m_26883_(double range) {
        this.range = range;
        return this;
    }

    /** ignoreLineOfSight */
    public TargetingConditions m_148355_() {
        this.checkLineOfSight = false;
        return this;
    }

    /** selector */
    public TargetingConditions m_26888_(@Nullable Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    /** test: alive, attackable, passes the selector, within range, and in sight when required */
    public boolean m_26885_(@Nullable LivingEntity attacker, LivingEntity target) {
        if (attacker == target) {
            return false;
        }
        if (!target.m_6097_()) {
            return false;
        }
        if (this.selector != null && !this.selector.test(target)) {
            return false;
        }
        if (attacker == null) {
            // Minecraft also fails combat tests on peaceful difficulty. This stub does not.
            return !this.isCombat || target.m_6097_();
        }
        if (this.isCombat && (!attacker.m_6779_(target) || !attacker.m_6549_(target.m_6095_()) || attacker.m_7307_(target))) {
            return false;
        }
        // Minecraft scales the range by the target's visibility, with a floor of two blocks. This
        // stub does not.
        if (this.range > 0.0D && attacker.m_20280_(target) > this.range * this.range) {
            return false;
        }
        if (this.checkLineOfSight && attacker instanceof Mob && !attacker.m_142582_(target)) {
            return false;
        }
        return true;
    }
}
