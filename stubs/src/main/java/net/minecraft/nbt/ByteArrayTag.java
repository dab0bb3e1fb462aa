// Part of the stand-in host: a plain replacement for net.minecraft.nbt.ByteArrayTag, written from the mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/** A byte array tag. */
public class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    public byte[] m_128227_() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return f_178200_;
    }

    @Override
    public Tag m_6426_() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public String m_7916_() {
        // Prints [1, 2], where Minecraft's form is [B;1B,2B].
        return Arrays.toString(data);
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag t && Arrays.equals(t.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
