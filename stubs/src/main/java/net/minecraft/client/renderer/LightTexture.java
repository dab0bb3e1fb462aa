// Part of the stand-in host: a plain replacement for Minecraft's LightTexture, written from the mod's calls.
package net.minecraft.client.renderer;

/** Packing of block and sky light into one int, as vertex light coordinates carry them. */
public class LightTexture {
    /** pack */
    public static int m_109885_(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }
}
