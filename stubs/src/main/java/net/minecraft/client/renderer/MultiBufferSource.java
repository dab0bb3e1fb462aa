// Part of the stand-in host: a plain replacement for Minecraft's MultiBufferSource, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Hands out a vertex consumer for each render type. */
public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType renderType);

    /**
     * Keeps one in-memory buffer per render type. Ending a batch "draws" it: the render type's
     * state is set up and cleared, and the vertices are counted and dropped.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
        private final Map<RenderType, Integer> drawnVertices = new LinkedHashMap<>();
        private final Map<RenderType, List<BufferBuilder.Vertex>> lastDrawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            // Each type keeps its own buffer, so asking for another type never ends a pending
            // batch, unlike the game's shared builder.
            return buffers.computeIfAbsent(renderType, type -> new BufferBuilder());
        }

        /** endBatch: draws every pending buffer. */
        public void m_109911_() {
            for (RenderType type : new ArrayList<>(buffers.keySet())) {
                m_109912_(type);
            }
        }

        /** endBatch(RenderType) */
        public void m_109912_(RenderType renderType) {
            BufferBuilder buffer = buffers.remove(renderType);
            if (buffer == null) {
                return;
            }
            List<BufferBuilder.Vertex> vertices = buffer.vertices();
            if (!vertices.isEmpty()) {
                renderType.m_110185_();
                drawnVertices.merge(renderType, vertices.size(), Integer::sum);
                lastDrawn.put(renderType, List.copyOf(vertices));
                renderType.m_110188_();
            }
            buffer.clear();
        }

        /** The vertices drawn so far per render type (what a frame would have put on screen). */
        public Map<RenderType, Integer> drawnVertices() {
            return drawnVertices;
        }

        /** The vertices of the last non-empty batch drawn with this render type (their colours show the tint). */
        public List<BufferBuilder.Vertex> lastDrawn(RenderType renderType) {
            return lastDrawn.getOrDefault(renderType, List.of());
        }
    }
}
