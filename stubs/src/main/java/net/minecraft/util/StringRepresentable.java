// Part of the stand-in host: a plain replacement for net.minecraft.util.StringRepresentable, written from the mod's calls.
package net.minecraft.util;

/** A value with a lowercase serialised name (block state property values use it). */
public interface StringRepresentable {
    String m_7912_();

    default String getSerializedName() {
        return m_7912_();
    }
}
