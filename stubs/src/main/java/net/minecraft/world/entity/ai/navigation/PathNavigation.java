// Part of the stand-in host: a plain replacement for Minecraft's PathNavigation, written from the mod's calls.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Leads a mob to a position or an entity. There is no pathfinding: the mob is steered straight
 * at the target at the requested speed until it is close enough.
 */
public abstract class PathNavigation {
    /** mob */
    protected final Mob f_26494_;
    /** level */
    protected final Level f_26495_;
    /** speedModifier */
    protected double f_26497_;

    @Nullable
    private BlockPos targetPos;
    private double targetX;
    private double targetY;
    private double targetZ;
    @Nullable
    private Entity targetEntity;
    private boolean active;
    private double lastDistance = Double.MAX_VALUE;
    private int ticksWithoutProgress;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /** moveTo(x, y, z, speed) */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.setTarget(x, y, z, speed);
        // Always true. Minecraft returns false when it can build no path.
        return true;
    }

    /** moveTo(entity, speed) */
    public boolean m_5624_(Entity entity, double speed) {
        this.targetEntity = entity;
        // Also always true, even for an entity that cannot be reached.
        this.setTarget(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
        return true;
    }

    private void setTarget(double x, double y, double z, double speed) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.targetPos = BlockPos.m_274561_(x, y, z);
        this.f_26497_ = speed;
        this.active = true;
        this.lastDistance = Double.MAX_VALUE;
        this.ticksWithoutProgress = 0;
    }

    /** setSpeedModifier */
    public void m_26517_(double speed) {
        this.f_26497_ = speed;
    }

    /** stop */
    public void m_26573_() {
        this.active = false;
        this.targetEntity = null;
        this.ticksWithoutProgress = 0;
    }

    /** isDone */
    public boolean m_26571_() {
        return !this.active;
    }

    /** isInProgress */
    public boolean m_26572_() {
        return this.active;
    }

    /** getTargetPos */
    @Nullable
    public BlockPos m_26567_() {
        return this.active ? this.targetPos : null;
    }

    /** isStuck: no progress towards the target for 60 ticks */
    public boolean m_26577_() {
        return this.active && this.ticksWithoutProgress >= 60;
    }

    /** recomputePath: nothing to recompute without paths; progress tracking starts over */
    public void m_26569_() {
        this.lastDistance = Double.MAX_VALUE;
        this.ticksWithoutProgress = 0;
    }

    /** how close counts as arrived */
    protected double reach() {
        float width = this.f_26494_.m_20205_();
        return width > 0.75F ? width / 2.0F : 0.75F - width / 2.0F;
    }

    /** tick: steer the mob at the target, or stop when arrived or the followed entity is gone */
    public void m_7638_() {
        if (!this.active) {
            return;
        }
        if (this.targetEntity != null) {
            if (this.targetEntity.m_213877_()) {
                this.m_26573_();
                return;
            }
            this.targetX = this.targetEntity.m_20185_();
            this.targetY = this.targetEntity.m_20186_();
            this.targetZ = this.targetEntity.m_20189_();
            this.targetPos = this.targetEntity.m_20183_();
        }
        double dx = this.targetX - this.f_26494_.m_20185_();
        double dy = this.targetY - this.f_26494_.m_20186_();
        double dz = this.targetZ - this.f_26494_.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double reach = this.reach();
        if (this.targetEntity != null) {
            reach += this.targetEntity.m_20205_() / 2.0D;
        }
        if (horizontal < reach && Math.abs(dy) < 1.0D) {
            this.m_26573_();
            return;
        }
        if (horizontal < this.lastDistance - 0.01D) {
            this.lastDistance = horizontal;
            this.ticksWithoutProgress = 0;
        } else {
            this.ticksWithoutProgress++;
        }
        this.f_26494_.m_21566_().m_6849_(this.targetX, this.targetY, this.targetZ, this.f_26497_);
    }
}
