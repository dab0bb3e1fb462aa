// Part of the stand-in host: a plain replacement for Minecraft's OverlayTexture, written from the mod's calls.
package net.minecraft.client.renderer.texture;

/**
 * Packing of the overlay texture coordinates into one int: u is the white flash amount (0..15),
 * v the row, 10 for normal and 3 for the red hurt tint.
 */
public class OverlayTexture {
    /** NO_OVERLAY: no white flash, not hurt. */
    public static final int f_118083_ = m_118093_(0, 10);

    /** pack(int, int) */
    public static int m_118093_(int u, int v) {
        return u | v << 16;
    }
}
