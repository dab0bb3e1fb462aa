// Part of the stand-in host: a plain replacement for Minecraft's LookControl, written from the mod's calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Turns a mob's head (and pitch) towards something it was told to look at. */
public class LookControl {
    /** mob */
    protected final Mob f_24937_;
    /** yMaxRotSpeed, xMaxRotAngle */
    protected float f_24938_;
    protected float f_24939_;
    /** lookAtCooldown */
    protected int f_24940_;
    /** wantedX, wantedY, wantedZ */
    protected double f_24941_;
    protected double f_24942_;
    protected double f_24943_;

    public LookControl(Mob mob) {
        this.f_24937_ = mob;
    }

    /** setLookAt(Vec3) */
    public void m_24964_(Vec3 pos) {
        this.m_24946_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** setLookAt(entity): its eyes for living entities, else the middle of its box */
    public void m_148051_(Entity entity) {
        this.m_24960_(entity, 10.0F, 40.0F);
    }

    /** setLookAt(entity, yMax, xMax) */
    public void m_24960_(Entity entity, float yMax, float xMax) {
        double y = entity instanceof LivingEntity ? entity.m_20188_() : (entity.m_20191_().f_82289_ + entity.m_20191_().f_82292_) / 2.0D;
        this.m_24950_(entity.m_20185_(), y, entity.m_20189_(), yMax, xMax);
    }

    /** setLookAt(x, y, z) */
    public void m_24946_(double x, double y, double z) {
        // The limits 10 and 40 are fixed here and in m_148051_. Minecraft asks the mob for its
        // head turn speed and pitch limit.
        this.m_24950_(x, y, z, 10.0F, 40.0F);
    }

    /** setLookAt(x, y, z, yMax, xMax) */
    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        this.f_24941_ = x;
        this.f_24942_ = y;
        this.f_24943_ = z;
        this.f_24938_ = yMax;
        this.f_24939_ = xMax;
        this.f_24940_ = 2;
    }

    /** isLookingAtTarget */
    public boolean m_186069_() {
        return this.f_24940_ > 0;
    }

    /** getWantedX, getWantedY, getWantedZ */
    public double m_24969_() {
        return this.f_24941_;
    }

    public double m_24970_() {
        return this.f_24942_;
    }

    public double m_24971_() {
        return this.f_24943_;
    }

    /** tick: turn the head towards the wanted point, or let it follow the body when idle */
    public void m_8128_() {
        // Minecraft also keeps the head yaw within a limit of the body yaw while the mob
        // navigates. This stub has no such clamp.
        if (this.f_24940_ > 0) {
            this.f_24940_--;
            double dx = this.f_24941_ - this.f_24937_.m_20185_();
            double dy = this.f_24942_ - this.f_24937_.m_20188_();
            double dz = this.f_24943_ - this.f_24937_.m_20189_();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dx) > 1.0E-5D || Math.abs(dz) > 1.0E-5D) {
                float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
                this.f_24937_.f_20885_ = this.m_24956_(this.f_24937_.f_20885_, yaw, this.f_24938_);
            }
            if (Math.abs(dy) > 1.0E-5D || horizontal > 1.0E-5D) {
                float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
                this.f_24937_.m_146926_(this.m_24956_(this.f_24937_.m_146909_(), pitch, this.f_24939_));
            }
        } else {
            this.f_24937_.f_20885_ = this.m_24956_(this.f_24937_.f_20885_, this.f_24937_.f_20883_, 10.0F);
        }
    }

    /** rotateTowards */
    protected float m_24956_(float from, float to, float maxStep) {
        float diff = to - from;
        diff = (float) (diff - 360.0D * Math.floor((diff + 180.0D) / 360.0D));
        return from + Math.max(-maxStep, Math.min(maxStep, diff));
    }
}
