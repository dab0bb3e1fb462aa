/*
 * Gives every TimePortalEntity the same red portal geometry, texture and animation locations,
 * created once as constants. The entity's blue flag and phase are not read here, so these
 * resources are identical whether or not a portal is blue. The animation file holds the names the
 * entity plays.
 */
package chrono.entity.model;

import chrono.entity.TimePortalEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class TimePortalModel extends GeoModel<TimePortalEntity> {

	private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("chrono", "geo/red_portal.geo.json");
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("chrono", "textures/models/time_portal/red_portal.png");
	private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("chrono", "animations/red_portal.animation.json");

	@Override
	public ResourceLocation getModelResource(TimePortalEntity entity) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(TimePortalEntity entity) {
		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(TimePortalEntity entity) {
		return ANIMATION;
	}
}
