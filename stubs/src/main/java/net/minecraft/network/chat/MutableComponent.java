// Part of the stand-in host: a plain replacement for net.minecraft.network.chat.MutableComponent, written from the mod's calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

/** A component that can be styled and appended to. */
public class MutableComponent implements Component {
    // Exactly one of literal / key is set.
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    private MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literalOf(String text) {
        return new MutableComponent(text, null, null);
    }

    static MutableComponent translatableOf(String key, Object[] args) {
        return new MutableComponent(null, key, args);
    }

    /** The translation key, or null for literal text. */
    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args == null ? new Object[0] : args.clone();
    }

    /**
     * Literal text as is. A translation shows its key (there is no language file here), with
     * %s / %1$s placeholders in it filled from the arguments.
     */
    @Override
    public String contentsText() {
        if (literal != null) return literal;
        if (args == null || args.length == 0 || !key.contains("%")) return key;
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) plain[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            return String.format(key, plain);
        } catch (java.util.IllegalFormatException e) {
            return key;
        }
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public List<Component> m_7360_() {
        return Collections.unmodifiableList(siblings);
    }

    public MutableComponent m_6270_(Style s) {
        this.style = s;
        return this;
    }

    public MutableComponent m_7220_(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(Component c) {
        return m_7220_(c);
    }

    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    public MutableComponent append(String text) {
        return m_130946_(text);
    }

    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        return m_6270_(op.apply(style));
    }

    public MutableComponent m_130948_(Style s) {
        return m_6270_(s.m_131146_(style));
    }

    public MutableComponent m_130940_(ChatFormatting f) {
        return m_6270_(style.m_131140_(f));
    }

    public MutableComponent withStyle(ChatFormatting f) {
        return m_130940_(f);
    }

    public MutableComponent m_130944_(ChatFormatting... fs) {
        return m_6270_(style.m_131152_(fs));
    }

    public MutableComponent withStyle(ChatFormatting... fs) {
        return m_130944_(fs);
    }

    @Override
    public MutableComponent m_6879_() {
        return new MutableComponent(literal, key, args);
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent c = m_6879_();
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MutableComponent c)) return false;
        return java.util.Objects.equals(literal, c.literal) && java.util.Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(literal, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
