// Part of the stand-in host: a plain replacement for Minecraft's LookAtPlayerGoal, written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Now and then looks at the nearest entity of a kind within a distance, for two to four seconds. */
public class LookAtPlayerGoal extends Goal {
    /** mob */
    protected final Mob f_25512_;
    /** lookAt */
    @Nullable
    protected Entity f_25513_;
    /** lookDistance */
    protected final float f_25514_;
    /** probability */
    protected final float f_25516_;
    /** lookAtType */
    protected final Class<? extends LivingEntity> f_25517_;
    private final boolean onlyHorizontal;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this(mob, lookAtType, lookDistance, 0.02F);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability) {
        this(mob, lookAtType, lookDistance, probability, false);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability, boolean onlyHorizontal) {
        this.f_25512_ = mob;
        this.f_25517_ = lookAtType;
        this.f_25514_ = lookDistance;
        this.f_25516_ = probability;
        this.onlyHorizontal = onlyHorizontal;
        this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (this.f_25512_.m_217043_().m_188501_() >= this.f_25516_) {
            return false;
        }
        if (this.f_25512_.m_5448_() != null) {
            this.f_25513_ = this.f_25512_.m_5448_();
        } else {
            this.f_25513_ = this.nearest();
        }
        return this.f_25513_ != null;
    }

    @Nullable
    private Entity nearest() {
        Entity best = null;
        double bestDist = Double.MAX_VALUE;
        // Unlike the game, which finds players by range alone, every kind here, players included,
        // is searched only inside the box grown by the look distance sideways and 3 up and down,
        // and spectators are not left out.
        for (LivingEntity e : this.f_25512_.m_9236_().m_6443_(this.f_25517_,
                this.f_25512_.m_20191_().m_82377_(this.f_25514_, 3.0D, this.f_25514_), e -> e != this.f_25512_ && e.m_6084_())) {
            double d = this.f_25512_.m_20280_(e);
            if (d <= this.f_25514_ * this.f_25514_ && d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    @Override
    public boolean m_8045_() {
        if (this.f_25513_ == null || !this.f_25513_.m_6084_()) {
            return false;
        }
        if (this.f_25512_.m_20280_(this.f_25513_) > this.f_25514_ * this.f_25514_) {
            return false;
        }
        return this.lookTime > 0;
    }

    @Override
    public void m_8056_() {
        this.lookTime = 40 + this.f_25512_.m_217043_().m_188503_(40);
    }

    @Override
    public void m_8041_() {
        this.f_25513_ = null;
    }

    @Override
    public void m_8037_() {
        if (this.f_25513_ != null && this.f_25513_.m_6084_()) {
            double y = this.onlyHorizontal ? this.f_25512_.m_20188_() : this.f_25513_.m_20188_();
            this.f_25512_.m_21563_().m_24946_(this.f_25513_.m_20185_(), y, this.f_25513_.m_20189_());
            this.lookTime--;
        }
    }
}
