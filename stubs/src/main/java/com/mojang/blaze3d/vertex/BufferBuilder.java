// Part of the stand-in host: a plain replacement for Mojang's BufferBuilder, written from the mod's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects finished vertices in memory instead of uploading them: each vertex keeps its position,
 * colour, uv, overlay, light and normal, so what was drawn can be read back.
 */
public class BufferBuilder implements VertexConsumer {
    /** One finished vertex. */
    public record Vertex(double x, double y, double z, int red, int green, int blue, int alpha,
            float u, float v, int overlayU, int overlayV, int lightU, int lightV, float nx, float ny, float nz) {
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private double x, y, z;
    private int red = 255, green = 255, blue = 255, alpha = 255;
    private float u, v;
    private int overlayU, overlayV, lightU, lightV;
    private float nx, ny, nz;

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        this.overlayU = u;
        this.overlayV = v;
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        this.lightU = u;
        this.lightV = v;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        this.nx = x;
        this.ny = y;
        this.nz = z;
        return this;
    }

    @Override
    public void m_5752_() {
        // Unlike Minecraft's BufferBuilder, which throws when a vertex misses an element, here any
        // element left unset keeps the previous vertex's value.
        vertices.add(new Vertex(x, y, z, red, green, blue, alpha, u, v, overlayU, overlayV, lightU, lightV, nx, ny, nz));
    }

    /** The vertices finished since the last clear. */
    public List<Vertex> vertices() {
        return vertices;
    }

    /** Drops the collected vertices, as drawing a batch does. */
    public void clear() {
        vertices.clear();
    }
}
