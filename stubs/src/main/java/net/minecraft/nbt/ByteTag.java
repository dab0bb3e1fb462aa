// Part of the stand-in host: a plain replacement for net.minecraft.nbt.ByteTag, written from the mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A byte tag. */
public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    public static ByteTag m_128266_(byte v) {
        return new ByteTag(v);
    }

    public static ByteTag valueOf(byte v) {
        return m_128266_(v);
    }

    @Override
    public Number m_7740_() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return 1;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeByte(data);
    }
}
