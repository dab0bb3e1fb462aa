// Part of the stand-in host: a plain replacement for GeckoLib 4's GeoEntityRenderer, written from the mod's calls.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Renders a GeckoLib entity: each render turns the model to the entity's yaw, runs one animation
 * pass (its controllers' state handlers), walks the bones and calls the render layers.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    /** Horizontal or limb speed above which the entity counts as moving for its handlers. */
    private static final float MOTION_THRESHOLD = 0.015f;

    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected final GeoModel<T> model;
    protected T animatable;
    protected float scaleWidth = 1;
    protected float scaleHeight = 1;
    protected float renderYaw;

    public GeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
        super(renderManager);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return this.model;
    }

    @Override
    public T getAnimatable() {
        return this.animatable;
    }

    @Override
    public long getInstanceId(T animatable) {
        return animatable.m_19879_();
    }

    @Override
    public ResourceLocation m_5478_(T animatable) {
        return this.model.getTextureResource(animatable);
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return this.renderLayers;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        this.renderLayers.add(renderLayer);
        return this;
    }

    public GeoEntityRenderer<T> withScale(float scale) {
        return withScale(scale, scale);
    }

    public GeoEntityRenderer<T> withScale(float scaleWidth, float scaleHeight) {
        this.scaleWidth = scaleWidth;
        this.scaleHeight = scaleHeight;
        return this;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        this.animatable = entity;
        this.renderYaw = entityYaw;
        RenderType renderType = getRenderType(entity, m_5478_(entity), bufferSource, partialTick);
        // This stub never calls EntityRenderer's own m_7392_, so no name tag is drawn, unlike
        // GeckoLib, which passes the entity on to it after the model.
        defaultRender(poseStack, entity, bufferSource, renderType, null, entityYaw, partialTick, packedLight);
    }

    @Override
    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
                          @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight,
                          int packedOverlay, float red, float green, float blue, float alpha) {
        this.animatable = animatable;
        poseStack.m_85841_(this.scaleWidth, this.scaleHeight, this.scaleWidth);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
                               MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                               float partialTick, int packedLight, int packedOverlay, float red, float green,
                               float blue, float alpha) {
        poseStack.m_85836_();
        if (!isReRender) {
            // Model front faces the entity's yaw.
            poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180f - this.renderYaw)));
            AnimationState<T> animationState = createAnimationState(animatable, partialTick);
            this.model.handleAnimations(animatable, getInstanceId(animatable), animationState);
        }
        GeoRenderer.super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }

    /** The handlers' view of the entity: limb swing for living entities, motion for the rest. */
    protected AnimationState<T> createAnimationState(T animatable, float partialTick) {
        float limbSwing = 0;
        float limbSwingAmount = 0;
        boolean isMoving;
        if (animatable instanceof LivingEntity living) {
            limbSwing = living.f_267362_.m_267756_();
            limbSwingAmount = living.f_267362_.m_267731_();
            isMoving = limbSwingAmount > MOTION_THRESHOLD || limbSwingAmount < -MOTION_THRESHOLD;
        } else {
            Vec3 motion = animatable.m_20184_();
            isMoving = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_) > MOTION_THRESHOLD;
        }
        return new AnimationState<>(animatable, limbSwing, limbSwingAmount, partialTick, isMoving);
    }

    @Override
    public void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
                                  MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                                  float partialTick, int packedLight, int packedOverlay, float red, float green,
                                  float blue, float alpha) {
        // Unlike GeckoLib, this stub stores no model-, local- or world-space matrices on bones
        // that track them, so those matrices are never updated here.
        GeoRenderer.super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    @Override
    public RenderType getRenderType(T animatable, ResourceLocation texture, @Nullable MultiBufferSource bufferSource,
                                    float partialTick) {
        return GeoRenderer.super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    /**
     * Overlay coordinates: u is the white-flash progress (0..1 mapped to 0..15), v is the red hurt
     * row (3) while hurt or dying, else the plain row (10).
     */
    @Override
    public int getPackedOverlay(T animatable, float u) {
        boolean hurt = animatable instanceof LivingEntity living && (living.f_20916_ > 0 || living.f_20919_ > 0);
        int overlayU = (int) (u * 15);
        int overlayV = hurt ? 3 : 10;
        return overlayU | overlayV << 16;
    }
}
