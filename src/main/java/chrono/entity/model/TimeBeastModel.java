/*
 * Maps every TimeBeastEntity to one fixed geometry file, one texture and one animation file in the
 * chrono namespace. The locations are created once as static constants, and the entity argument
 * plays no part in the choice, so appearance never varies between instances or over time.
 */
package chrono.entity.model;

import chrono.entity.TimeBeastEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class TimeBeastModel extends GeoModel<TimeBeastEntity> {

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("chrono", "geo/time_beast.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("chrono", "textures/models/aliens/time_beast/time_beast.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("chrono", "animations/time_beast.animation.json");

    @Override
    public ResourceLocation getModelResource(TimeBeastEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TimeBeastEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(TimeBeastEntity entity) {
        return ANIMATION;
    }
}
