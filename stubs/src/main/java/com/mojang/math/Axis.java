// Part of the stand-in host: a plain replacement for Mojang's Axis, written from the mod's calls.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis that turns angles into JOML quaternions. */
@FunctionalInterface
public interface Axis {
    Axis f_252529_ = radians -> new Quaternionf().rotationX(radians);
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians);
    Axis f_252403_ = radians -> new Quaternionf().rotationZ(radians);

    /** Rotation by an angle in radians. */
    Quaternionf m_252961_(float radians);

    /** Rotation by an angle in degrees. */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_(degrees * ((float) Math.PI / 180F));
    }
}
