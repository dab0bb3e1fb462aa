// Part of the stand-in host: a plain replacement for Mojang's VertexFormat, written from the mod's calls.
package com.mojang.blaze3d.vertex;

import java.util.List;

/** A named list of vertex elements; here only the element names are kept. */
public class VertexFormat {
    private final String name;
    private final List<String> elements;

    public VertexFormat(String name, List<String> elements) {
        this.name = name;
        this.elements = List.copyOf(elements);
    }

    @Override
    public String toString() {
        return "VertexFormat[" + name + " " + elements + "]";
    }

    /** How vertices are grouped into primitives. */
    public enum Mode {
        LINES,
        TRIANGLES,
        QUADS
    }
}
