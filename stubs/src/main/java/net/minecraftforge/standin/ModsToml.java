// Part of the stand-in host: the loader's reading of META-INF/mods.toml, written from the mod's calls.
package net.minecraftforge.standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The [[mods]] entries of every META-INF/mods.toml on the class path (their modId; the loader
 * needs nothing else). Only the simple key = "value" lines Forge's files use are read.
 */
final class ModsToml {
    record Entry(String modId) {
    }

    static List<Entry> read(ClassLoader loader) throws IOException {
        List<Entry> out = new ArrayList<>();
        Enumeration<URL> urls = loader.getResources("META-INF/mods.toml");
        while (urls.hasMoreElements()) {
            try (InputStream in = urls.nextElement().openStream()) {
                out.addAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
        }
        return out;
    }

    static List<Entry> parse(String text) {
        List<Entry> out = new ArrayList<>();
        Map<String, String> current = null;
        for (String raw : text.split("\\R")) {
            String line = stripComment(raw).trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("[")) {
                if (current != null) {
                    out.add(toEntry(current));
                }
                current = line.equals("[[mods]]") ? new LinkedHashMap<>() : null;
                continue;
            }
            int eq = line.indexOf('=');
            if (current != null && eq > 0) {
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if (value.length() >= 2 && (value.startsWith("\"") || value.startsWith("'"))) {
                    value = value.substring(1, value.length() - 1);
                }
                current.put(key, value);
            }
        }
        if (current != null) {
            out.add(toEntry(current));
        }
        return out;
    }

    private static Entry toEntry(Map<String, String> m) {
        return new Entry(m.get("modId"));
    }

    private static String stripComment(String line) {
        boolean inString = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                inString = !inString;
            } else if (c == '#' && !inString) {
                return line.substring(0, i);
            }
        }
        return line;
    }
}
