// Part of the stand-in host: a plain replacement for Palladium's GeckoRenderLayerModel, written from the mod's calls.
package net.threetag.palladium.compat.geckolib.renderlayer;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Draws a Gecko render layer's model on an entity. The entity being drawn is kept in
 * currentEntity while it renders.
 */
public class GeckoRenderLayerModel implements GeoRenderer<GeckoLayerState> {
    private final GeoModel<GeckoLayerState> model;
    private Entity currentEntity;
    private GeckoLayerState currentState;

    public GeckoRenderLayerModel() {
        this.model = new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(GeckoLayerState animatable) {
                return animatable.layer.modelLocation;
            }

            @Override
            public ResourceLocation getTextureResource(GeckoLayerState animatable) {
                return animatable.layer.cachedTexture;
            }

            @Override
            public ResourceLocation getAnimationResource(GeckoLayerState animatable) {
                return animatable.layer.animationLocation;
            }
        };
    }

    @Override
    public GeoModel<GeckoLayerState> getGeoModel() {
        return this.model;
    }

    @Override
    public GeckoLayerState getAnimatable() {
        return this.currentState;
    }

    @Override
    public List<GeoRenderLayer<GeckoLayerState>> getRenderLayers() {
        return List.of();
    }

    /** Renders the layer's model for the entity: one animation pass, then the bones and layers. */
    public void renderForEntity(Entity entity, GeckoLayerState state, PoseStack poseStack,
                                MultiBufferSource bufferSource, float partialTick, int packedLight) {
        this.currentEntity = entity;
        this.currentState = state;
        this.model.handleAnimations(state, getInstanceId(state), new AnimationState<>(state, 0, 0, partialTick, false));
        defaultRender(poseStack, state, bufferSource, null, null, 0, partialTick, packedLight);
        this.currentEntity = null;
    }
}
