package chrono.block.render;

import chrono.block.TimeBombEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Supplies GeckoLib with the time bomb's geometry, base texture and animation files from the
 * chrono namespace; the glow layer adds its own texture separately. The entity argument is
 * ignored, so every bomb shares these assets.
 */
public class TimeBombModel extends GeoModel<TimeBombEntity> {

    @Override
    public ResourceLocation getModelResource(TimeBombEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("chrono", "geo/chronosapien_time_bomb.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(TimeBombEntity animatable) {
        // The glow layer's texture must follow the same UV layout as this base texture, since it
        // re-renders the same baked model.
        return ResourceLocation.fromNamespaceAndPath("chrono", "textures/block/chronosapien_time_bomb_block.png");
    }

    @Override
    public ResourceLocation getAnimationResource(TimeBombEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("chrono", "animations/chronosapien_time_bomb.animation.json");
    }
}
