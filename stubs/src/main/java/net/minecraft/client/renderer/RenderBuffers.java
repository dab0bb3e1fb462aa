// Part of the stand-in host: a plain replacement for Minecraft's RenderBuffers, written from the mod's calls.
package net.minecraft.client.renderer;

/** The client's shared buffers. */
public class RenderBuffers {
    /**
     * The game also keeps outline and crumbling sources.
     */
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    /** bufferSource */
    public MultiBufferSource.BufferSource m_110104_() {
        return bufferSource;
    }
}
