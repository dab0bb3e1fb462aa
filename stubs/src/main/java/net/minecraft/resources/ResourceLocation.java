// Part of the stand-in host: a plain replacement for net.minecraft.resources.ResourceLocation, written from the mod's calls.
package net.minecraft.resources;

/** A namespaced id, "namespace:path"; the namespace defaults to "minecraft". */
public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String f_179907_ = "minecraft";

    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // An invalid id throws IllegalArgumentException in this stub, unlike Minecraft, which
        // throws its own ResourceLocationException, a RuntimeException.
        if (!isValidNamespace(namespace)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!isValidPath(path)) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String text) {
        this(namespaceOf(text), pathOf(text));
    }

    private static String namespaceOf(String text) {
        int i = text.indexOf(':');
        return i > 0 ? text.substring(0, i) : f_179907_;
    }

    private static String pathOf(String text) {
        int i = text.indexOf(':');
        return i >= 0 ? text.substring(i + 1) : text;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation parse(String text) {
        return new ResourceLocation(text);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation(f_179907_, path);
    }

    /** Parses the text, or returns null when it is not a valid id. */
    public static ResourceLocation m_135820_(String text) {
        try {
            return new ResourceLocation(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static ResourceLocation tryParse(String text) {
        return m_135820_(text);
    }

    public static boolean isValidNamespace(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) return false;
        }
        return true;
    }

    public static boolean isValidPath(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) return false;
        }
        return true;
    }

    public String m_135827_() {
        return namespace;
    }

    public String m_135815_() {
        return path;
    }

    public String getNamespace() {
        return m_135827_();
    }

    public String getPath() {
        return m_135815_();
    }

    public ResourceLocation m_246208_(String prefix) {
        return new ResourceLocation(namespace, prefix + path);
    }

    public ResourceLocation m_266382_(String suffix) {
        return new ResourceLocation(namespace, path + suffix);
    }

    /** "namespace.path" with slashes turned to dots, as translation keys use. */
    public String m_214298_() {
        return namespace + "." + path.replace('/', '.');
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
