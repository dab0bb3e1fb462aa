// Part of the stand-in host: a plain replacement for net.minecraft.core.Vec3i, written from the mod's calls.
package net.minecraft.core;

/** An immutable integer vector; BlockPos builds on it. */
public class Vec3i implements Comparable<Vec3i> {
    public static final Vec3i f_123288_ = new Vec3i(0, 0, 0);

    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() {
        return x;
    }

    public int m_123342_() {
        return y;
    }

    public int m_123343_() {
        return z;
    }

    // Mojang names, called from ServerEvents.java.
    public int getX() {
        return m_123341_();
    }

    public int getY() {
        return m_123342_();
    }

    public int getZ() {
        return m_123343_();
    }

    public Vec3i m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    public Vec3i offset(int dx, int dy, int dz) {
        return m_7918_(dx, dy, dz);
    }

    public Vec3i m_7494_() {
        return m_6630_(1);
    }

    public Vec3i m_6630_(int n) {
        return m_7918_(0, n, 0);
    }

    public Vec3i m_7495_() {
        return m_6625_(1);
    }

    public Vec3i m_6625_(int n) {
        return m_7918_(0, -n, 0);
    }

    public Vec3i m_121945_(Direction d) {
        return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_());
    }

    /** Squared distance between the two points. */
    public double m_123331_(Vec3i o) {
        double dx = m_123341_() - o.m_123341_(), dy = m_123342_() - o.m_123342_(), dz = m_123343_() - o.m_123343_();
        return dx * dx + dy * dy + dz * dz;
    }

    /** Squared distance from the given point to this position (corner, not centre). */
    public double m_203193_(Position p) {
        // Minecraft's Vec3i measures this distance from the block centre by adding 0.5 to each
        // coordinate, but this stub does not. With this at 0, 0, 0 and a point at 0.5, 0.5, 0.5 it
        // gives 0.75, where Minecraft gives 0.
        double dx = m_123341_() - p.m_7096_(), dy = m_123342_() - p.m_7098_(), dz = m_123343_() - p.m_7094_();
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean m_123314_(Vec3i o, double dist) {
        return m_123331_(o) < dist * dist;
    }

    public int m_123333_(Vec3i o) {
        return Math.abs(m_123341_() - o.m_123341_()) + Math.abs(m_123342_() - o.m_123342_()) + Math.abs(m_123343_() - o.m_123343_());
    }

    /** "x, y, z" as shown to players. */
    public String m_123344_() {
        return m_123341_() + ", " + m_123342_() + ", " + m_123343_();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Vec3i v)) return false;
        return m_123341_() == v.m_123341_() && m_123342_() == v.m_123342_() && m_123343_() == v.m_123343_();
    }

    @Override
    public int hashCode() {
        return (m_123342_() + m_123343_() * 31) * 31 + m_123341_();
    }

    @Override
    public int compareTo(Vec3i o) {
        if (m_123342_() != o.m_123342_()) return Integer.compare(m_123342_(), o.m_123342_());
        if (m_123343_() != o.m_123343_()) return Integer.compare(m_123343_(), o.m_123343_());
        return Integer.compare(m_123341_(), o.m_123341_());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + m_123341_() + ", y=" + m_123342_() + ", z=" + m_123343_() + "}";
    }
}
