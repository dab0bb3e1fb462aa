// Part of the stand-in host: a plain replacement for Mojang's Uniform, written from the mod's calls.
package com.mojang.blaze3d.shaders;

import java.util.Arrays;

/** A named uniform that keeps the values last set, since there is no GPU to upload them to. */
public class Uniform extends AbstractUniform {
    private final String name;
    private float[] values = new float[0];

    public Uniform(String name) {
        this.name = name;
    }

    @Override
    public void m_5985_(float x) {
        values = new float[] {x};
    }

    @Override
    public void m_5889_(float x, float y, float z) {
        values = new float[] {x, y, z};
    }

    /** The values last set. */
    public float[] getValues() {
        return values.clone();
    }

    @Override
    public String toString() {
        return name + Arrays.toString(values);
    }
}
