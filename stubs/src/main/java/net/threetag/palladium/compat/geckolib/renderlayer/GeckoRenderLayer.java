// Part of the stand-in host: a plain replacement for Palladium's GeckoRenderLayer, written from the mod's calls.
package net.threetag.palladium.compat.geckolib.renderlayer;

import net.minecraft.resources.ResourceLocation;

/** A pack render layer drawn with a GeckoLib model: its model, animation and current texture. */
public class GeckoRenderLayer {
    public final ResourceLocation modelLocation;
    public final ResourceLocation animationLocation;
    /** The texture used for the last render; the layer's texture until something changes it. */
    public ResourceLocation cachedTexture;

    public GeckoRenderLayer(ResourceLocation modelLocation, ResourceLocation textureLocation,
                            ResourceLocation animationLocation) {
        this.modelLocation = modelLocation;
        this.cachedTexture = textureLocation;
        this.animationLocation = animationLocation;
    }
}
