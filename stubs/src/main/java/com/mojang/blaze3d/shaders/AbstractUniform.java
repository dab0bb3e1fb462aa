// Part of the stand-in host: a plain replacement for Mojang's AbstractUniform, written from the mod's calls.
package com.mojang.blaze3d.shaders;

/** A shader uniform that can be set; this base ignores the values. */
public class AbstractUniform {
    /** set(float) */
    public void m_5985_(float x) {
    }

    /** set(float, float, float) */
    public void m_5889_(float x, float y, float z) {
    }
}
