// Part of the stand-in host: a plain replacement for net.minecraft.world.phys.AABB, written from the mod's calls.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;

/** An immutable axis-aligned box. */
public class AABB {
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    /** The unit box of one block. */
    public AABB(BlockPos p) {
        this(p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_() + 1, p.m_123342_() + 1, p.m_123343_() + 1);
    }

    public AABB(BlockPos a, BlockPos b) {
        this(a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_());
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
    }

    public static AABB m_82333_(BlockPos p) {
        return new AABB(p);
    }

    public static AABB m_165882_(Vec3 c, double w, double h, double d) {
        return new AABB(c.f_82479_ - w / 2, c.f_82480_ - h / 2, c.f_82481_ - d / 2, c.f_82479_ + w / 2, c.f_82480_ + h / 2, c.f_82481_ + d / 2);
    }

    public static AABB ofSize(Vec3 c, double w, double h, double d) {
        return m_165882_(c, w, h, d);
    }

    public AABB m_82400_(double d) {
        return m_82377_(d, d, d);
    }

    public AABB inflate(double d) {
        return m_82400_(d);
    }

    public AABB m_82377_(double dx, double dy, double dz) {
        return new AABB(f_82288_ - dx, f_82289_ - dy, f_82290_ - dz, f_82291_ + dx, f_82292_ + dy, f_82293_ + dz);
    }

    public AABB inflate(double dx, double dy, double dz) {
        return m_82377_(dx, dy, dz);
    }

    public AABB m_82406_(double d) {
        return m_82400_(-d);
    }

    public AABB m_82310_(double dx, double dy, double dz) {
        return m_82377_(-dx, -dy, -dz);
    }

    /** Grown towards the given offset on the side it points to. */
    public AABB m_82369_(double dx, double dy, double dz) {
        return new AABB(dx < 0 ? f_82288_ + dx : f_82288_, dy < 0 ? f_82289_ + dy : f_82289_, dz < 0 ? f_82290_ + dz : f_82290_,
                dx > 0 ? f_82291_ + dx : f_82291_, dy > 0 ? f_82292_ + dy : f_82292_, dz > 0 ? f_82293_ + dz : f_82293_);
    }

    public AABB m_82363_(Vec3 v) {
        return m_82369_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    public AABB m_82386_(double dx, double dy, double dz) {
        return new AABB(f_82288_ + dx, f_82289_ + dy, f_82290_ + dz, f_82291_ + dx, f_82292_ + dy, f_82293_ + dz);
    }

    public AABB m_82383_(Vec3 v) {
        return m_82386_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    public AABB move(Vec3 v) {
        return m_82383_(v);
    }

    public AABB m_82338_(BlockPos p) {
        return m_82386_(p.m_123341_(), p.m_123342_(), p.m_123343_());
    }

    public AABB m_82367_(AABB o) {
        return new AABB(Math.min(f_82288_, o.f_82288_), Math.min(f_82289_, o.f_82289_), Math.min(f_82290_, o.f_82290_),
                Math.max(f_82291_, o.f_82291_), Math.max(f_82292_, o.f_82292_), Math.max(f_82293_, o.f_82293_));
    }

    public AABB m_82323_(AABB o) {
        return new AABB(Math.max(f_82288_, o.f_82288_), Math.max(f_82289_, o.f_82289_), Math.max(f_82290_, o.f_82290_),
                Math.min(f_82291_, o.f_82291_), Math.min(f_82292_, o.f_82292_), Math.min(f_82293_, o.f_82293_));
    }

    public boolean m_82381_(AABB o) {
        return m_82314_(o.f_82288_, o.f_82289_, o.f_82290_, o.f_82291_, o.f_82292_, o.f_82293_);
    }

    public boolean intersects(AABB o) {
        return m_82381_(o);
    }

    public boolean m_82314_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return f_82288_ < x2 && f_82291_ > x1 && f_82289_ < y2 && f_82292_ > y1 && f_82290_ < z2 && f_82293_ > z1;
    }

    public boolean m_82335_(Vec3 a, Vec3 b) {
        return m_82314_(Math.min(a.f_82479_, b.f_82479_), Math.min(a.f_82480_, b.f_82480_), Math.min(a.f_82481_, b.f_82481_),
                Math.max(a.f_82479_, b.f_82479_), Math.max(a.f_82480_, b.f_82480_), Math.max(a.f_82481_, b.f_82481_));
    }

    public boolean m_82390_(Vec3 v) {
        return m_82393_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    public boolean contains(Vec3 v) {
        return m_82390_(v);
    }

    public boolean m_82393_(double x, double y, double z) {
        return x >= f_82288_ && x < f_82291_ && y >= f_82289_ && y < f_82292_ && z >= f_82290_ && z < f_82293_;
    }

    public Vec3 m_82399_() {
        return new Vec3((f_82288_ + f_82291_) / 2, (f_82289_ + f_82292_) / 2, (f_82290_ + f_82293_) / 2);
    }

    public double m_82362_() {
        return f_82291_ - f_82288_;
    }

    public double m_82376_() {
        return f_82292_ - f_82289_;
    }

    public double m_82385_() {
        return f_82293_ - f_82290_;
    }

    public double m_82309_() {
        return (m_82362_() + m_82376_() + m_82385_()) / 3.0D;
    }

    public double m_193101_(Vec3 v) {
        double dx = Math.max(Math.max(f_82288_ - v.f_82479_, v.f_82479_ - f_82291_), 0);
        double dy = Math.max(Math.max(f_82289_ - v.f_82480_, v.f_82480_ - f_82292_), 0);
        double dz = Math.max(Math.max(f_82290_ - v.f_82481_, v.f_82481_ - f_82293_), 0);
        return dx * dx + dy * dy + dz * dz;
    }

    public AABB m_165880_(double minY) {
        return new AABB(f_82288_, minY, f_82290_, f_82291_, f_82292_, f_82293_);
    }

    public AABB m_165887_(double maxY) {
        return new AABB(f_82288_, f_82289_, f_82290_, f_82291_, maxY, f_82293_);
    }

    /** Where the segment from a to b first enters this box, if it does (slab test). */
    public Optional<Vec3> m_82371_(Vec3 a, Vec3 b) {
        double[] lo = {f_82288_, f_82289_, f_82290_};
        double[] hi = {f_82291_, f_82292_, f_82293_};
        double[] p = {a.f_82479_, a.f_82480_, a.f_82481_};
        double[] d = {b.f_82479_ - a.f_82479_, b.f_82480_ - a.f_82480_, b.f_82481_ - a.f_82481_};
        // When a lies inside the box, tMin stays 0 and a itself is returned; the game looks only
        // for faces crossed on the way in and gives empty for a start inside.
        double tMin = 0.0D, tMax = 1.0D;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12D) {
                if (p[i] < lo[i] || p[i] > hi[i]) return Optional.empty();
            } else {
                double t1 = (lo[i] - p[i]) / d[i], t2 = (hi[i] - p[i]) / d[i];
                if (t1 > t2) {
                    double t = t1;
                    t1 = t2;
                    t2 = t;
                }
                tMin = Math.max(tMin, t1);
                tMax = Math.min(tMax, t2);
                if (tMin > tMax) return Optional.empty();
            }
        }
        return Optional.of(new Vec3(p[0] + d[0] * tMin, p[1] + d[1] * tMin, p[2] + d[2] * tMin));
    }

    public boolean m_82392_() {
        return Double.isNaN(f_82288_) || Double.isNaN(f_82289_) || Double.isNaN(f_82290_)
                || Double.isNaN(f_82291_) || Double.isNaN(f_82292_) || Double.isNaN(f_82293_);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AABB b)) return false;
        // Coordinates are compared with == here, while the game uses Double.compare, so here a box
        // holding NaN equals only itself and 0.0 equals -0.0.
        return b.f_82288_ == f_82288_ && b.f_82289_ == f_82289_ && b.f_82290_ == f_82290_
                && b.f_82291_ == f_82291_ && b.f_82292_ == f_82292_ && b.f_82293_ == f_82293_;
    }

    @Override
    public int hashCode() {
        int h = Double.hashCode(f_82288_);
        h = 31 * h + Double.hashCode(f_82289_);
        h = 31 * h + Double.hashCode(f_82290_);
        h = 31 * h + Double.hashCode(f_82291_);
        h = 31 * h + Double.hashCode(f_82292_);
        return 31 * h + Double.hashCode(f_82293_);
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
