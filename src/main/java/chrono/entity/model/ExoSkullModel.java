/*
 * Supplies GeckoLib with fixed geometry, texture and animation locations in the chrono namespace
 * for ExoSkullEntity. The entity argument is ignored, so every instance shares one model, skin and
 * animation file. The three locations are built once as constants and returned unchanged on each
 * call.
 */
package chrono.entity.model;

import chrono.entity.ExoSkullEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ExoSkullModel extends GeoModel<ExoSkullEntity> {

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("chrono", "geo/exo_skull.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("chrono", "textures/models/aliens/exo_skull/exo_skull.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("chrono", "animations/exo_skull.animation.json");

    @Override
    public ResourceLocation getModelResource(ExoSkullEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ExoSkullEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ExoSkullEntity entity) {
        return ANIMATION;
    }
}
