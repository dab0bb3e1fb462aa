// Part of the stand-in host: a plain replacement for net.minecraft.nbt.IntTag, written from the mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A int tag. */
public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    public static IntTag m_128679_(int v) {
        return new IntTag(v);
    }

    public static IntTag valueOf(int v) {
        return m_128679_(v);
    }

    @Override
    public Number m_7740_() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return 3;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(data);
    }
}
