/*
 * Supplies GeckoLib with the geometry, texture and animation files for the hex block entity, all
 * in the chrono namespace. None of the getters read the entity, so every hex block draws
 * identically.
 */
package chrono.block.render;

import chrono.block.MaltruantHexBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MaltruantHexBlockModel extends GeoModel<MaltruantHexBlockEntity> {
    @Override
    public ResourceLocation getModelResource(MaltruantHexBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("chrono", "geo/maltruant_hex_block.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MaltruantHexBlockEntity animatable) {
        // The texture must match the UV layout in the geo file above, since GeckoLib maps it by
        // those coordinates.
        return ResourceLocation.fromNamespaceAndPath("chrono", "textures/block/maltruant_hex_block.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MaltruantHexBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("chrono", "animations/maltruant_hex_block.animation.json");
    }
}
