// Part of the stand-in host: a plain replacement for Mojang's RenderTarget, written from the mod's calls.
package com.mojang.blaze3d.pipeline;

/** The main frame buffer: only whether a stencil was asked for. */
public class RenderTarget {
    private boolean stencilEnabled;

    /** Forge's enableStencil. */
    public void enableStencil() {
        stencilEnabled = true;
    }

    /** Forge's isStencilEnabled. */
    public boolean isStencilEnabled() {
        return stencilEnabled;
    }
}
