// Part of the stand-in host: a plain replacement for net.minecraft.nbt.DoubleTag, written from the mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A double tag. */
public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag m_128500_(double v) {
        return new DoubleTag(v);
    }

    public static DoubleTag valueOf(double v) {
        return m_128500_(v);
    }

    @Override
    public Number m_7740_() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return 6;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeDouble(data);
    }
}
