// Part of the stand-in host: a plain replacement for Mojang's DefaultVertexFormat, written from the mod's calls.
package com.mojang.blaze3d.vertex;

import java.util.List;

/** The vertex layouts the mod names. */
public class DefaultVertexFormat {
    /** BLOCK */
    public static final VertexFormat f_85811_ = new VertexFormat("BLOCK",
            List.of("Position", "Color", "UV0", "UV2", "Normal", "Padding"));
    /** NEW_ENTITY */
    public static final VertexFormat f_85812_ = new VertexFormat("NEW_ENTITY",
            List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal", "Padding"));
}
