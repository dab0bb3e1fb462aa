// Part of the stand-in host: a plain replacement for GeckoLib 4's GeoRenderer, written from the mod's calls.
package software.bernie.geckolib.renderer;

import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtils;

/**
 * The render pass shared by GeckoLib renderers: bake the model, walk its bones with the pose stack,
 * and call the render layers (per bone, then whole-model). The bones carry no cubes here, so no
 * vertices are written.
 */
public interface GeoRenderer<T extends GeoAnimatable> {

    GeoModel<T> getGeoModel();

    T getAnimatable();

    List<GeoRenderLayer<T>> getRenderLayers();

    default long getInstanceId(T animatable) {
        return animatable.hashCode();
    }

    default RenderType getRenderType(T animatable, ResourceLocation texture, @Nullable MultiBufferSource bufferSource,
                                     float partialTick) {
        return getGeoModel().getRenderType(animatable, texture);
    }

    default int getPackedOverlay(T animatable, float u) {
        return OverlayTexture.f_118083_;
    }

    default void defaultRender(PoseStack poseStack, T animatable, MultiBufferSource bufferSource,
                               @Nullable RenderType renderType, @Nullable VertexConsumer buffer, float yaw,
                               float partialTick, int packedLight) {
        poseStack.m_85836_();
        int packedOverlay = getPackedOverlay(animatable, 0);
        BakedGeoModel model = getGeoModel().getBakedModel(getGeoModel().getModelResource(animatable));
        if (renderType == null) {
            renderType = getRenderType(animatable, getGeoModel().getTextureResource(animatable), bufferSource, partialTick);
        }
        if (buffer == null && renderType != null) {
            buffer = bufferSource.m_6299_(renderType);
        }
        // The colour is fixed at 1, 1, 1, 1, and no render events or renderFinal hook run.
        // GeckoLib instead takes the colour from getRenderColor and fires its pre- and post-render
        // events around these calls.
        preRender(poseStack, animatable, model, bufferSource, buffer, false, partialTick, packedLight, packedOverlay,
                1, 1, 1, 1);
        // A null render type means the model itself is not drawn; its layers still are.
        if (renderType != null) {
            actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, false, partialTick,
                    packedLight, packedOverlay, 1, 1, 1, 1);
        }
        applyRenderLayers(poseStack, animatable, model, renderType, bufferSource, buffer, partialTick, packedLight,
                packedOverlay);
        postRender(poseStack, animatable, model, bufferSource, buffer, false, partialTick, packedLight, packedOverlay,
                1, 1, 1, 1);
        poseStack.m_85849_();
    }

    /** Draws the model again, e.g. with a glow texture, without running animations or layers. */
    default void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
                          RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight,
                          int packedOverlay, float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        preRender(poseStack, animatable, model, bufferSource, buffer, true, partialTick, packedLight, packedOverlay,
                red, green, blue, alpha);
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, true, partialTick,
                packedLight, packedOverlay, red, green, blue, alpha);
        postRender(poseStack, animatable, model, bufferSource, buffer, true, partialTick, packedLight, packedOverlay,
                red, green, blue, alpha);
        poseStack.m_85849_();
    }

    default void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
                           @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight,
                           int packedOverlay, float red, float green, float blue, float alpha) {
    }

    default void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
                                MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                                float partialTick, int packedLight, int packedOverlay, float red, float green,
                                float blue, float alpha) {
        for (GeoBone bone : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, red, green, blue, alpha);
        }
    }

    default void postRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
                            @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight,
                            int packedOverlay, float red, float green, float blue, float alpha) {
    }

    default void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
                                   MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                                   float partialTick, int packedLight, int packedOverlay, float red, float green,
                                   float blue, float alpha) {
        poseStack.m_85836_();
        RenderUtils.prepMatrixForBone(poseStack, bone);
        // Per-bone layers (held items and the like) run on the first pass only, not on re-renders.
        if (!isReRender) {
            applyRenderLayersForBone(poseStack, animatable, bone, renderType, bufferSource, buffer, partialTick,
                    packedLight, packedOverlay);
        }
        if (!bone.isHidden()) {
            for (GeoBone child : bone.getChildBones()) {
                renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender,
                        partialTick, packedLight, packedOverlay, red, green, blue, alpha);
            }
        }
        poseStack.m_85849_();
    }

    default void applyRenderLayers(PoseStack poseStack, T animatable, BakedGeoModel model,
                                   @Nullable RenderType renderType, MultiBufferSource bufferSource,
                                   @Nullable VertexConsumer buffer, float partialTick, int packedLight,
                                   int packedOverlay) {
        for (GeoRenderLayer<T> layer : getRenderLayers()) {
            layer.render(poseStack, animatable, model, renderType, bufferSource, buffer, partialTick, packedLight,
                    packedOverlay);
        }
    }

    default void applyRenderLayersForBone(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
                                          MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                                          int packedLight, int packedOverlay) {
        for (GeoRenderLayer<T> layer : getRenderLayers()) {
            layer.renderForBone(poseStack, animatable, bone, renderType, bufferSource, buffer, partialTick,
                    packedLight, packedOverlay);
        }
    }
}
