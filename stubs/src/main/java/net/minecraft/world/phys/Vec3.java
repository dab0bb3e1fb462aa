// Part of the stand-in host: a plain replacement for net.minecraft.world.phys.Vec3, written from the mod's calls.
package net.minecraft.world.phys;

import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;
import net.minecraft.util.Mth;
import org.joml.Vector3f;

/** An immutable double vector. */
public class Vec3 implements Position {
    public static final Vec3 f_82478_ = new Vec3(0.0D, 0.0D, 0.0D);
    public static final Vec3 ZERO = f_82478_;

    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;
    // Mojang names of the same immutable coordinates (ServerEvents.java reads these).
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3(Vector3f v) {
        this(v.x(), v.y(), v.z());
    }

    public static Vec3 m_82512_(Vec3i p) {
        return new Vec3(p.m_123341_() + 0.5D, p.m_123342_() + 0.5D, p.m_123343_() + 0.5D);
    }

    public static Vec3 m_82528_(Vec3i p) {
        return new Vec3(p.m_123341_(), p.m_123342_(), p.m_123343_());
    }

    public static Vec3 m_82539_(Vec3i p) {
        return new Vec3(p.m_123341_() + 0.5D, p.m_123342_(), p.m_123343_() + 0.5D);
    }

    public static Vec3 m_82514_(Vec3i p, double dy) {
        return new Vec3(p.m_123341_() + 0.5D, p.m_123342_() + dy, p.m_123343_() + 0.5D);
    }

    /** Unit look vector from pitch (x) and yaw (y) in degrees. */
    public static Vec3 m_82498_(float pitch, float yaw) {
        // Exact double trigonometry is used here, while Minecraft works from float angles through
        // the Mth sine lookup table, so real look vectors differ slightly from these.
        double p = Math.toRadians(pitch), y = Math.toRadians(yaw);
        // Yaw 0 looks south (+z), yaw 90 west (-x); positive pitch looks down.
        return new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    public static Vec3 m_82503_(Vec2 rot) {
        return m_82498_(rot.f_82470_, rot.f_82471_);
    }

    @Override
    public double m_7096_() {
        return f_82479_;
    }

    @Override
    public double m_7098_() {
        return f_82480_;
    }

    @Override
    public double m_7094_() {
        return f_82481_;
    }

    public double x() {
        return f_82479_;
    }

    public double y() {
        return f_82480_;
    }

    public double z() {
        return f_82481_;
    }

    public Vec3 m_82546_(Vec3 o) {
        return m_82492_(o.f_82479_, o.f_82480_, o.f_82481_);
    }

    public Vec3 subtract(Vec3 o) {
        return m_82546_(o);
    }

    public Vec3 m_82492_(double dx, double dy, double dz) {
        return m_82520_(-dx, -dy, -dz);
    }

    public Vec3 m_82549_(Vec3 o) {
        return m_82520_(o.f_82479_, o.f_82480_, o.f_82481_);
    }

    public Vec3 add(Vec3 o) {
        return m_82549_(o);
    }

    public Vec3 m_82520_(double dx, double dy, double dz) {
        return new Vec3(f_82479_ + dx, f_82480_ + dy, f_82481_ + dz);
    }

    public Vec3 add(double dx, double dy, double dz) {
        return m_82520_(dx, dy, dz);
    }

    public Vec3 m_82505_(Vec3 o) {
        return o.m_82546_(this);
    }

    public Vec3 m_82541_() {
        double len = Math.sqrt(f_82479_ * f_82479_ + f_82480_ * f_82480_ + f_82481_ * f_82481_);
        return len < 1.0E-4D ? f_82478_ : new Vec3(f_82479_ / len, f_82480_ / len, f_82481_ / len);
    }

    public Vec3 normalize() {
        return m_82541_();
    }

    public double m_82526_(Vec3 o) {
        return f_82479_ * o.f_82479_ + f_82480_ * o.f_82480_ + f_82481_ * o.f_82481_;
    }

    public Vec3 m_82537_(Vec3 o) {
        return new Vec3(f_82480_ * o.f_82481_ - f_82481_ * o.f_82480_,
                f_82481_ * o.f_82479_ - f_82479_ * o.f_82481_,
                f_82479_ * o.f_82480_ - f_82480_ * o.f_82479_);
    }

    public Vec3 m_82490_(double f) {
        return m_82542_(f, f, f);
    }

    public Vec3 scale(double f) {
        return m_82490_(f);
    }

    public Vec3 m_82542_(double fx, double fy, double fz) {
        return new Vec3(f_82479_ * fx, f_82480_ * fy, f_82481_ * fz);
    }

    public Vec3 m_82559_(Vec3 o) {
        return m_82542_(o.f_82479_, o.f_82480_, o.f_82481_);
    }

    public Vec3 m_82548_() {
        return m_82490_(-1.0D);
    }

    public double m_82553_() {
        return Math.sqrt(m_82556_());
    }

    public double length() {
        return m_82553_();
    }

    public double m_82556_() {
        return f_82479_ * f_82479_ + f_82480_ * f_82480_ + f_82481_ * f_82481_;
    }

    public double m_165924_() {
        return Math.sqrt(m_165925_());
    }

    public double m_165925_() {
        return f_82479_ * f_82479_ + f_82481_ * f_82481_;
    }

    public double horizontalDistanceSqr() {
        return m_165925_();
    }

    public double m_82554_(Vec3 o) {
        return Math.sqrt(m_82557_(o));
    }

    public double m_82557_(Vec3 o) {
        return m_82531_(o.f_82479_, o.f_82480_, o.f_82481_);
    }

    public double distanceToSqr(Vec3 o) {
        return m_82557_(o);
    }

    public double distanceToSqr(double px, double py, double pz) {
        return m_82531_(px, py, pz);
    }

    public double m_82531_(double px, double py, double pz) {
        double dx = px - f_82479_, dy = py - f_82480_, dz = pz - f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean m_82509_(Position p, double dist) {
        return m_82531_(p.m_7096_(), p.m_7098_(), p.m_7094_()) < dist * dist;
    }

    /** Rotated about the x axis by the angle in radians. */
    public Vec3 m_82496_(float a) {
        // The formula matches Minecraft's, as it does in the two rotations below, but Minecraft
        // takes the cosine and sine as floats from Mth, while these are exact doubles.
        double c = Math.cos(a), s = Math.sin(a);
        return new Vec3(f_82479_, f_82480_ * c + f_82481_ * s, f_82481_ * c - f_82480_ * s);
    }

    /** Rotated about the y axis by the angle in radians. */
    public Vec3 m_82524_(float a) {
        double c = Math.cos(a), s = Math.sin(a);
        return new Vec3(f_82479_ * c + f_82481_ * s, f_82480_, f_82481_ * c - f_82479_ * s);
    }

    /** Rotated about the z axis by the angle in radians. */
    public Vec3 m_82535_(float a) {
        double c = Math.cos(a), s = Math.sin(a);
        return new Vec3(f_82479_ * c + f_82480_ * s, f_82480_ * c - f_82479_ * s, f_82481_);
    }

    public Vec3 m_165921_(Vec3 to, double t) {
        return new Vec3(Mth.m_14139_(t, f_82479_, to.f_82479_), Mth.m_14139_(t, f_82480_, to.f_82480_), Mth.m_14139_(t, f_82481_, to.f_82481_));
    }

    public Vec3 m_193103_(net.minecraft.core.Direction.Axis axis, double v) {
        return new Vec3(axis == net.minecraft.core.Direction.Axis.X ? v : f_82479_,
                axis == net.minecraft.core.Direction.Axis.Y ? v : f_82480_,
                axis == net.minecraft.core.Direction.Axis.Z ? v : f_82481_);
    }

    public Vector3f m_252839_() {
        return new Vector3f((float) f_82479_, (float) f_82480_, (float) f_82481_);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Vec3 v)) return false;
        return Double.compare(v.f_82479_, f_82479_) == 0 && Double.compare(v.f_82480_, f_82480_) == 0
                && Double.compare(v.f_82481_, f_82481_) == 0;
    }

    @Override
    public int hashCode() {
        int h = Double.hashCode(f_82479_);
        h = 31 * h + Double.hashCode(f_82480_);
        return 31 * h + Double.hashCode(f_82481_);
    }

    @Override
    public String toString() {
        return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")";
    }
}
