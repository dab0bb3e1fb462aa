// Part of the stand-in host: a plain replacement for net.minecraft.network.chat.TextColor, written from the mod's calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** An RGB text colour, possibly named after a chat formatting colour. */
public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor m_131266_(int rgb) {
        return new TextColor(rgb, null);
    }

    public static TextColor m_131270_(ChatFormatting f) {
        // A new object per call; the game shares one per format.
        return f.m_126661_() ? new TextColor(f.m_126665_(), f.m_126666_()) : null;
    }

    public int m_131265_() {
        return value;
    }

    public String m_131274_() {
        return name != null ? name : String.format("#%06X", value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor c && c.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return m_131274_();
    }
}
