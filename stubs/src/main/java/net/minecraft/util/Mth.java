// Part of the stand-in host: a plain replacement for net.minecraft.util.Mth, written from the mod's calls.
package net.minecraft.util;

/** Small math helpers. */
public final class Mth {
    public static final float f_13994_ = (float) Math.PI;
    public static final float PI = f_13994_;
    public static final float f_144830_ = (float) (Math.PI / 2);
    public static final float f_13995_ = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);

    private Mth() {
    }

    /**
     * Math.sin is exact, while Minecraft reads sine and cosine from a lookup table.
     */
    public static float m_14031_(float a) {
        return (float) Math.sin(a);
    }

    public static float m_14089_(float a) {
        return (float) Math.cos(a);
    }

    public static float m_14116_(float v) {
        return (float) Math.sqrt(v);
    }

    public static int m_14143_(float v) {
        return (int) Math.floor(v);
    }

    public static int m_14107_(double v) {
        return (int) Math.floor(v);
    }

    public static long m_14134_(double v) {
        return (long) Math.floor(v);
    }

    public static int m_14167_(float v) {
        return (int) Math.ceil(v);
    }

    public static int m_14165_(double v) {
        return (int) Math.ceil(v);
    }

    public static float m_14154_(float v) {
        return Math.abs(v);
    }

    public static int m_14040_(int v) {
        return Math.abs(v);
    }

    public static int m_14045_(int v, int lo, int hi) {
        return Math.min(Math.max(v, lo), hi);
    }

    public static float m_14036_(float v, float lo, float hi) {
        return v < lo ? lo : Math.min(v, hi);
    }

    public static double m_14008_(double v, double lo, double hi) {
        return v < lo ? lo : Math.min(v, hi);
    }

    public static float m_14179_(float t, float a, float b) {
        return a + t * (b - a);
    }

    public static double m_14139_(double t, double a, double b) {
        return a + t * (b - a);
    }

    /** Linear interpolation of angles in degrees, the short way round. */
    public static float m_14189_(float t, float a, float b) {
        return a + t * m_14177_(b - a);
    }

    /** Moves value towards target by at most step. */
    public static float m_14121_(float value, float target, float step) {
        step = Math.abs(step);
        return value < target ? m_14036_(value + step, value, target) : m_14036_(value - step, target, value);
    }

    /** Angle in degrees brought into [-180, 180). */
    public static float m_14177_(float deg) {
        float d = deg % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    public static double m_14175_(double deg) {
        double d = deg % 360.0D;
        if (d >= 180.0D) d -= 360.0D;
        if (d < -180.0D) d += 360.0D;
        return d;
    }

    public static float m_14148_(float from, float to, float maxStep) {
        float delta = m_14177_(to - from);
        return from + m_14036_(delta, -maxStep, maxStep);
    }

    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    public static float m_144952_(float v) {
        return v * v;
    }

    public static double m_144952_(double v) {
        return v * v;
    }

    public static int m_144944_(int v) {
        return v * v;
    }

    /**
     * Minecraft returns lo when lo >= hi; here lo > hi makes the bound zero or less, and
     * java.util.Random throws IllegalArgumentException.
     */
    public static int m_216271_(RandomSource r, int lo, int hi) {
        return r.m_188503_(hi - lo + 1) + lo;
    }

    /**
     * Minecraft returns lo when lo >= hi; here lo > hi gives a value between hi and lo.
     */
    public static float m_216283_(RandomSource r, float lo, float hi) {
        return r.m_188501_() * (hi - lo) + lo;
    }
}
