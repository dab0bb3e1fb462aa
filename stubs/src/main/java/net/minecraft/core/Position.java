// Part of the stand-in host: a plain replacement for net.minecraft.core.Position, written from the mod's calls.
package net.minecraft.core;

/** A point with double coordinates (Vec3 is one). */
public interface Position {
    double m_7096_();

    double m_7098_();

    double m_7094_();
}
