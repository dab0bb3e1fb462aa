// Part of the stand-in host: a plain replacement for Minecraft's BakedQuad, written from the mod's calls.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

/**
 * One baked face: four vertices of eight ints each (x, y, z as float bits, colour, u, v as float
 * bits, light, normal), a tint index (-1 for none), the face it points to and whether it is shaded.
 */
public class BakedQuad {
    /**
     * No texture sprite is kept, unlike Minecraft's quad.
     */
    private final int[] vertices;
    private final int tintIndex;
    private final Direction direction;
    private final boolean shade;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, boolean shade) {
        this.vertices = vertices;
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.shade = shade;
    }

    /** getVertices */
    public int[] m_111303_() {
        return vertices;
    }

    /** isTinted */
    public boolean m_111304_() {
        return tintIndex != -1;
    }

    /** getTintIndex */
    public int m_111305_() {
        return tintIndex;
    }

    /** getDirection */
    public Direction m_111306_() {
        return direction;
    }

    /** isShade */
    public boolean m_111307_() {
        return shade;
    }
}
