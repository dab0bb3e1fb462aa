// Part of the stand-in host: a plain replacement for net.minecraft.nbt.LongTag, written from the mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A long tag. */
public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    public static LongTag m_128882_(long v) {
        return new LongTag(v);
    }

    public static LongTag valueOf(long v) {
        return m_128882_(v);
    }

    @Override
    public Number m_7740_() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return 4;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeLong(data);
    }
}
