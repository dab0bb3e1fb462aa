// Part of the stand-in host: a plain replacement for net.minecraft.network.chat.Style, written from the mod's calls.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

/** Immutable text style: colour, the on/off formats and the font. Null means "inherit". */
public final class Style {
    public static final ResourceLocation f_131100_ = new ResourceLocation("minecraft", "default");
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null);
    public static final Style EMPTY = f_131099_;

    /**
     * Unlike the game's Style, there is no click event, hover event or insertion, so equals,
     * hashCode and m_131146_ cover only these seven parts.
     */
    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final ResourceLocation font;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                  Boolean obfuscated, ResourceLocation font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.font = font;
    }

    public TextColor m_131135_() {
        return color;
    }

    public boolean m_131154_() {
        return bold == Boolean.TRUE;
    }

    public boolean m_131161_() {
        return italic == Boolean.TRUE;
    }

    public boolean m_131171_() {
        return underlined == Boolean.TRUE;
    }

    public boolean m_131168_() {
        return strikethrough == Boolean.TRUE;
    }

    public boolean m_131176_() {
        return obfuscated == Boolean.TRUE;
    }

    public ResourceLocation m_131192_() {
        return font != null ? font : f_131100_;
    }

    public boolean m_131179_() {
        return this.equals(f_131099_);
    }

    public Style m_131148_(TextColor c) {
        return new Style(c, bold, italic, underlined, strikethrough, obfuscated, font);
    }

    public Style m_131140_(ChatFormatting f) {
        if (f == null) return this;
        if (f.m_126661_()) return m_131148_(TextColor.m_131270_(f));
        return switch (f) {
            case BOLD -> m_131136_(true);
            case ITALIC -> m_131155_(true);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated, font);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated, font);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true, font);
            case RESET -> f_131099_;
            default -> this;
        };
    }

    public Style m_131157_(ChatFormatting f) {
        return m_131148_(f == null ? null : TextColor.m_131270_(f));
    }

    public Style m_178520_(int rgb) {
        return m_131148_(TextColor.m_131266_(rgb));
    }

    public Style m_131136_(Boolean b) {
        return new Style(color, b, italic, underlined, strikethrough, obfuscated, font);
    }

    public Style m_131155_(Boolean b) {
        return new Style(color, bold, b, underlined, strikethrough, obfuscated, font);
    }

    public Style m_131150_(ResourceLocation f) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, f);
    }

    public Style m_131152_(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.m_131140_(f);
        return s;
    }

    /** This style with unset parts taken from the parent. */
    public Style m_131146_(Style parent) {
        if (this == f_131099_) return parent;
        if (parent == f_131099_) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated, font != null ? font : parent.font);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Style s)) return false;
        return Objects.equals(color, s.color) && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough)
                && Objects.equals(obfuscated, s.obfuscated) && Objects.equals(font, s.font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, font);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + ", font=" + font + "}";
    }
}
