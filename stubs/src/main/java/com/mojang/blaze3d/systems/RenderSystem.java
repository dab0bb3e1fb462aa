// Part of the stand-in host: a plain replacement for Mojang's RenderSystem, written from the mod's calls.
package com.mojang.blaze3d.systems;

/** Global render state. Nothing is drawn; only the shader colour is kept, since it can be read back. */
public final class RenderSystem {
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};

    private RenderSystem() {
    }

    public static void enableBlend() {
        // No drawing: blending has nothing to change.
    }

    public static void disableBlend() {
        // No drawing: blending has nothing to change.
    }

    public static void defaultBlendFunc() {
        // No drawing: the blend function has nothing to change.
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        // Takes effect at once on any thread; Minecraft's RenderSystem queues the change when
        // called off the render thread.
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }
}
