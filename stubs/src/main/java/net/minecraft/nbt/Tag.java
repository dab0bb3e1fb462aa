// Part of the stand-in host: a plain replacement for net.minecraft.nbt.Tag, written from the mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** One NBT value. Type ids are Minecraft's (compound is 10, list 9, string 8...). */
public interface Tag {
    byte f_178193_ = 0;
    byte f_178194_ = 1;
    byte f_178195_ = 2;
    byte f_178196_ = 3;
    byte f_178197_ = 4;
    byte f_178198_ = 5;
    byte f_178199_ = 6;
    byte f_178200_ = 7;
    byte f_178201_ = 8;
    byte f_178202_ = 9;
    byte f_178203_ = 10;
    byte f_178204_ = 11;
    byte f_178205_ = 12;
    // Meaning "any number" in contains(key, type).
    byte f_178206_ = 99;

    byte m_7060_();

    Tag m_6426_();

    /** The value as text (strings unquoted). */
    String m_7916_();

    /** Writes the payload (no type byte, no name). */
    void m_6434_(DataOutput out) throws IOException;

    default String getAsString() {
        return m_7916_();
    }

    default Tag copy() {
        return m_6426_();
    }
}
