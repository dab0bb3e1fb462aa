/*
 * Points GeckoLib at the Subdora geometry, texture and animation files, ignoring the entity passed
 * in and building a new location on each call instead of caching it. It also replaces the render
 * type with RenderType.m_110473_ applied to whichever texture location it is given.
 */
package chrono.entity.model;

import chrono.entity.SubdoraEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SubdoraModel extends GeoModel<SubdoraEntity> {
	@Override
	public ResourceLocation getModelResource(SubdoraEntity animatable) {
		return ResourceLocation.fromNamespaceAndPath("chrono", "geo/subdora.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(SubdoraEntity animatable) {
		return ResourceLocation.fromNamespaceAndPath("chrono", "textures/models/aliens/subdora/subdora.png");
	}

	@Override
	public ResourceLocation getAnimationResource(SubdoraEntity animatable) {
		return ResourceLocation.fromNamespaceAndPath("chrono", "animations/subdora.animation.json");
	}

	@Override
	public RenderType getRenderType(SubdoraEntity entity, ResourceLocation texture) {
		return RenderType.m_110473_(texture);
	}
}
