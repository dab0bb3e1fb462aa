// Part of the stand-in host: a plain replacement for Minecraft's GuiGraphics, written from the mod's calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws GUI elements. Nothing is drawn in the stand-in; the colour goes to RenderSystem, and each
 * texture blit is kept (texture, place, size) so a HUD layer's output can be read back.
 */
public class GuiGraphics {
    /** One textured rectangle put on screen. */
    public record Blit(ResourceLocation texture, int x, int y, int width, int height) {
    }

    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final List<Blit> blits = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** setColor: sets the shader colour, as the game does. */
    public void m_280246_(float red, float green, float blue, float alpha) {
        RenderSystem.setShaderColor(red, green, blue, alpha);
    }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        // Only place and size are kept; u, v and texture size, which Minecraft uses to pick the
        // region, are dropped.
        blits.add(new Blit(texture, x, y, width, height));
    }

    /** blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth,
            int vHeight, int textureWidth, int textureHeight) {
        blits.add(new Blit(texture, x, y, width, height));
    }

    /** The blits made with this GuiGraphics so far, in order. */
    public List<Blit> blits() {
        return blits;
    }

    /** drawCenteredString */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        // No drawing in the stand-in.
    }
}
