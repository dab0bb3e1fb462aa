// Part of the stand-in host: a plain replacement for net.minecraft.nbt.StringTag, written from the mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

/** A string tag. */
public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        this.data = Objects.requireNonNull(data, "Null string not allowed");
    }

    public static StringTag m_129297_(String s) {
        return new StringTag(s);
    }

    public static StringTag valueOf(String s) {
        return m_129297_(s);
    }

    @Override
    public byte m_7060_() {
        return f_178201_;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public String m_7916_() {
        return data;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeUTF(data);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && s.data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return '"' + data.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
