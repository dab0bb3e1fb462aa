// Part of the stand-in host: a plain replacement for net.minecraft.network.chat.Component, written from the mod's calls.
package net.minecraft.network.chat;

import java.util.List;

import com.mojang.brigadier.Message;

/** Chat text: literal text or a translation key with arguments, a style, and appended siblings. */
public interface Component extends Message {
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literalOf(text);
    }

    static MutableComponent literal(String text) {
        return m_237113_(text);
    }

    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatableOf(key, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return m_237115_(key);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatableOf(key, args);
    }

    static MutableComponent translatable(String key, Object... args) {
        return m_237110_(key, args);
    }

    static MutableComponent m_237119_() {
        return MutableComponent.literalOf("");
    }

    static MutableComponent empty() {
        return m_237119_();
    }

    Style m_7383_();

    List<Component> m_7360_();

    /** The literal text, or the translation key, of this component alone. */
    String contentsText();

    /** The whole text: this component's contents followed by its siblings'. */
    @Override
    default String getString() {
        StringBuilder b = new StringBuilder(contentsText());
        for (Component c : m_7360_()) b.append(c.getString());
        return b.toString();
    }

    MutableComponent m_6879_();

    MutableComponent m_6881_();

    default MutableComponent copy() {
        return m_6881_();
    }

    /** Writes components as chat JSON ({"text":...} or {"translate":..., "with":[...]}, style keys, "extra"). */
    final class Serializer {
        private Serializer() {
        }

        public static String m_130703_(Component c) {
            StringBuilder b = new StringBuilder();
            write(c, b);
            return b.toString();
        }

        private static void write(Component c, StringBuilder b) {
            b.append('{');
            if (c instanceof MutableComponent m && m.getKey() != null) {
                b.append("\"translate\":");
                string(m.getKey(), b);
                Object[] args = m.getArgs();
                if (args.length > 0) {
                    b.append(",\"with\":[");
                    for (int i = 0; i < args.length; i++) {
                        if (i > 0) b.append(',');
                        if (args[i] instanceof Component a) write(a, b);
                        else string(String.valueOf(args[i]), b);
                    }
                    b.append(']');
                }
            } else {
                b.append("\"text\":");
                string(c.contentsText(), b);
            }
            Style s = c.m_7383_();
            if (s.m_131135_() != null) {
                b.append(",\"color\":");
                string(s.m_131135_().m_131274_(), b);
            }
            if (s.m_131154_()) b.append(",\"bold\":true");
            if (s.m_131161_()) b.append(",\"italic\":true");
            if (s.m_131171_()) b.append(",\"underlined\":true");
            if (s.m_131168_()) b.append(",\"strikethrough\":true");
            if (s.m_131176_()) b.append(",\"obfuscated\":true");
            if (!s.m_131192_().equals(Style.f_131100_)) {
                b.append(",\"font\":");
                string(s.m_131192_().toString(), b);
            }
            if (!c.m_7360_().isEmpty()) {
                b.append(",\"extra\":[");
                for (int i = 0; i < c.m_7360_().size(); i++) {
                    if (i > 0) b.append(',');
                    write(c.m_7360_().get(i), b);
                }
                b.append(']');
            }
            b.append('}');
        }

        private static void string(String s, StringBuilder b) {
            b.append('"');
            for (char ch : s.toCharArray()) {
                switch (ch) {
                    case '"' -> b.append("\\\"");
                    case '\\' -> b.append("\\\\");
                    case '\n' -> b.append("\\n");
                    case '\r' -> b.append("\\r");
                    case '\t' -> b.append("\\t");
                    default -> {
                        if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                        else b.append(ch);
                    }
                }
            }
            b.append('"');
        }
    }
}
