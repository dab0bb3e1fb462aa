/*
 * Gives GeckoLib the geometry, texture and animation locations for MaltruantEntity, all under the
 * chrono namespace. Each location is a constant built once, and the entity passed in is never
 * consulted, so every Maltruant renders from the same files and the same animation set.
 */
package chrono.entity.model;

import chrono.entity.MaltruantEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MaltruantModel extends GeoModel<MaltruantEntity> {

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("chrono", "geo/maltruant.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("chrono", "textures/models/aliens/maltruant/maltruant.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("chrono", "animations/maltruant.animation.json");

    @Override
    public ResourceLocation getModelResource(MaltruantEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(MaltruantEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(MaltruantEntity entity) {
        return ANIMATION;
    }
}
