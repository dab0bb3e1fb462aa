// Part of the stand-in host: a plain replacement for Minecraft's FallingBlockRenderer, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.FallingBlockEntity;

/** The vanilla falling block renderer. Its model drawing is left out (no drawing in the stand-in). */
public class FallingBlockRenderer extends EntityRenderer<FallingBlockEntity> {
    public FallingBlockRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.5F;
    }

    @Override
    public ResourceLocation m_5478_(FallingBlockEntity entity) {
        return TextureAtlas.f_118259_;
    }
}
