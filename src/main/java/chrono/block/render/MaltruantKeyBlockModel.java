/*
 * Supplies GeckoLib with the geometry, texture and animation files for the key block entity, all
 * in the chrono namespace. The passed entity is never consulted, so all key blocks share these
 * assets.
 */
package chrono.block.render;

import chrono.block.MaltruantKeyBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MaltruantKeyBlockModel extends GeoModel<MaltruantKeyBlockEntity> {
    @Override
    public ResourceLocation getModelResource(MaltruantKeyBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("chrono", "geo/maltruant_key_block.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MaltruantKeyBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("chrono", "textures/block/maltruant_key_block.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MaltruantKeyBlockEntity animatable) {
        // Animation names used by the entity's controllers must exist in this file or the
        // controller finds nothing to play.
        return ResourceLocation.fromNamespaceAndPath("chrono", "animations/maltruant_key_block.animation.json");
    }
}
