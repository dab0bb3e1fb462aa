// Part of the stand-in host: a plain replacement for Minecraft's TextureAtlas, written from the mod's calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A texture atlas; only the block atlas's location is named. */
public class TextureAtlas {
    /** LOCATION_BLOCKS */
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");
}
