// Part of the stand-in host: a plain replacement for Minecraft's MoveControl, written from the mod's calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Turns a mob towards a wanted position and sets its forward speed; jumps up single steps. */
public class MoveControl {
    /** mob */
    protected final Mob f_24974_;
    /** wantedX, wantedY, wantedZ */
    protected double f_24975_;
    protected double f_24976_;
    protected double f_24977_;
    /** speedModifier */
    protected double f_24978_;
    private boolean wanted;

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }

    /** hasWanted */
    public boolean m_24995_() {
        return this.wanted;
    }

    /** getSpeedModifier */
    public double m_24999_() {
        return this.f_24978_;
    }

    /** setWantedPosition */
    public void m_6849_(double x, double y, double z, double speed) {
        this.f_24975_ = x;
        this.f_24976_ = y;
        this.f_24977_ = z;
        this.f_24978_ = speed;
        this.wanted = true;
    }

    /** getWantedX, getWantedY, getWantedZ */
    public double m_25000_() {
        return this.f_24975_;
    }

    public double m_25001_() {
        return this.f_24976_;
    }

    public double m_25002_() {
        return this.f_24977_;
    }

    /** tick: one step towards the wanted position, then waits for the next order */
    public void m_8126_() {
        if (!this.wanted) {
            this.f_24974_.m_21564_(0.0F);
            return;
        }
        this.wanted = false;
        double dx = this.f_24975_ - this.f_24974_.m_20185_();
        double dy = this.f_24976_ - this.f_24974_.m_20186_();
        double dz = this.f_24977_ - this.f_24974_.m_20189_();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7D) {
            this.f_24974_.m_21564_(0.0F);
            return;
        }
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        this.f_24974_.m_146922_(this.m_24991_(this.f_24974_.m_146908_(), yaw, 90.0F));
        this.f_24974_.m_7910_((float) (this.f_24978_ * this.f_24974_.m_21133_(Attributes.f_22279_)));
        // This jumps only for a rise taller than a step. Minecraft also jumps onto a block shape
        // above the mob's feet, except doors and fences.
        if (dy > this.f_24974_.m_274421_() && dx * dx + dz * dz < Math.max(1.0F, this.f_24974_.m_20205_())) {
            this.f_24974_.m_21569_().m_24901_();
        }
    }

    /** rotlerp: turns from one angle towards another by at most the given step */
    protected float m_24991_(float from, float to, float maxStep) {
        float diff = to - from;
        diff = (float) (diff - 360.0D * Math.floor((diff + 180.0D) / 360.0D));
        if (diff > maxStep) {
            diff = maxStep;
        }
        if (diff < -maxStep) {
            diff = -maxStep;
        }
        float result = from + diff;
        if (result < 0.0F) {
            result += 360.0F;
        } else if (result > 360.0F) {
            result -= 360.0F;
        }
        return result;
    }
}
