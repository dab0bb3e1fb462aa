/*
 * Supplies GeckoLib with the geometry, texture and animation files for the gear block entity, all
 * under the chrono namespace. Each getter ignores its argument, so every gear block shares the
 * same three assets.
 */
package chrono.block.render;

import chrono.block.MaltruantGearBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MaltruantGearBlockModel extends GeoModel<MaltruantGearBlockEntity> {
    @Override
    public ResourceLocation getModelResource(MaltruantGearBlockEntity animatable) {
        // The path is resolved against the namespace's assets folder, so renaming the geo file
        // means changing this string too.
        return ResourceLocation.fromNamespaceAndPath("chrono", "geo/maltruant_gear_block.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MaltruantGearBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("chrono", "textures/block/maltruant_gear_block.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MaltruantGearBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("chrono", "animations/maltruant_gear_block.animation.json");
    }
}
