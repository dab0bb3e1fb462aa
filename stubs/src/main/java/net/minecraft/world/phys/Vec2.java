// Part of the stand-in host: a plain replacement for net.minecraft.world.phys.Vec2, written from the mod's calls.
package net.minecraft.world.phys;

/** An immutable float pair (also used for pitch/yaw rotations). */
public class Vec2 {
    public static final Vec2 f_82462_ = new Vec2(0.0F, 0.0F);

    public final float f_82470_;
    public final float f_82471_;

    public Vec2(float x, float y) {
        this.f_82470_ = x;
        this.f_82471_ = y;
    }

    public Vec2 m_165903_(float f) {
        return new Vec2(f_82470_ * f, f_82471_ * f);
    }

    public Vec2 m_165910_(Vec2 o) {
        return new Vec2(f_82470_ + o.f_82470_, f_82471_ + o.f_82471_);
    }

    public float m_165907_() {
        return (float) Math.sqrt(f_82470_ * f_82470_ + f_82471_ * f_82471_);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec2 v && v.f_82470_ == f_82470_ && v.f_82471_ == f_82471_;
    }

    @Override
    public int hashCode() {
        return 31 * Float.hashCode(f_82470_) + Float.hashCode(f_82471_);
    }

    @Override
    public String toString() {
        return "(" + f_82470_ + ", " + f_82471_ + ")";
    }
}
