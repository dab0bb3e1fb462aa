// Part of the stand-in host: a plain replacement for net.minecraft.nbt.FloatTag, written from the mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A float tag. */
public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) {
        this.data = data;
    }

    public static FloatTag m_128566_(float v) {
        return new FloatTag(v);
    }

    public static FloatTag valueOf(float v) {
        return m_128566_(v);
    }

    @Override
    public Number m_7740_() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return 5;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeFloat(data);
    }
}
