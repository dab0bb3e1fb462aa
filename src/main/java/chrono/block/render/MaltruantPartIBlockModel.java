/*
 * Supplies GeckoLib with the geometry, texture and animation files for the first part block
 * entity, all in the chrono namespace. The entity argument is unused, so every instance resolves
 * to the same assets.
 */
package chrono.block.render;

import chrono.block.MaltruantPartIBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MaltruantPartIBlockModel extends GeoModel<MaltruantPartIBlockEntity> {
    @Override
    public ResourceLocation getModelResource(MaltruantPartIBlockEntity animatable) {
        // The asset names use the digit 1 while the class uses a Roman numeral, so search by the
        // path string when moving files.
        return ResourceLocation.fromNamespaceAndPath("chrono", "geo/maltruant_part1_block.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MaltruantPartIBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("chrono", "textures/block/maltruant_part1_block.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MaltruantPartIBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("chrono", "animations/maltruant_part1_block.animation.json");
    }
}
