/*
 * Points GeckoLib at the geometry, texture and animation files of Kirara Hoshi under the chrono
 * namespace. Every method ignores the entity it is given and returns the same shared location, so
 * all instances look and animate alike.
 */
package chrono.entity.model;

import chrono.entity.KiraraHoshiEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for KiraraHoshiEntity; the texture sits beside the glow texture her glow layer
 * uses.
 */
public class KiraraHoshiModel extends GeoModel<KiraraHoshiEntity> {

    /**
     * Built once when the class loads; a renamed asset file must be renamed here too.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("chrono", "geo/kirara_hoshi.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("chrono", "textures/models/entity/kirara_hoshi.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("chrono", "animations/kirara_hoshi.animation.json");

    @Override
    public ResourceLocation getModelResource(KiraraHoshiEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(KiraraHoshiEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(KiraraHoshiEntity animatable) {
        return ANIMATION;
    }
}
