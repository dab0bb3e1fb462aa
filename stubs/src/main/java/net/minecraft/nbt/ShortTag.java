// Part of the stand-in host: a plain replacement for net.minecraft.nbt.ShortTag, written from the mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A short tag. */
public class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) {
        this.data = data;
    }

    public static ShortTag m_129258_(short v) {
        return new ShortTag(v);
    }

    public static ShortTag valueOf(short v) {
        return m_129258_(v);
    }

    @Override
    public Number m_7740_() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return 2;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeShort(data);
    }
}
