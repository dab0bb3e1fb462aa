/*
 * Supplies GeckoLib with the geometry, texture and animation files for the second part block
 * entity, all in the chrono namespace. Every instance resolves to the same assets because the
 * entity is not read.
 */
package chrono.block.render;

import chrono.block.MaltruantPartIIBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MaltruantPartIIBlockModel extends GeoModel<MaltruantPartIIBlockEntity> {
    @Override
    public ResourceLocation getModelResource(MaltruantPartIIBlockEntity animatable) {
        // Asset names use the digit 2, unlike the Roman numeral in the class name, so match on
        // this string when renaming.
        return ResourceLocation.fromNamespaceAndPath("chrono", "geo/maltruant_part2_block.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MaltruantPartIIBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("chrono", "textures/block/maltruant_part2_block.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MaltruantPartIIBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("chrono", "animations/maltruant_part2_block.animation.json");
    }
}
