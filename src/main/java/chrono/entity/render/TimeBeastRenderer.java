/*
 * Draws the time beast through GeckoLib, using TimeBeastModel, one fixed texture, and two layers
 * added in the constructor: TimeBeastGlowLayer, then TimeBeastShotPulseLayer. Each frame the model
 * is lifted, then scaled by 1.55. While the entity is phasing it also jitters and fades. A frozen
 * check can replace both the overlay and the render type. TimeBeastShotPulseLayer undoes the 1.55
 * scale with a hard-coded inverse, so the two values have to change together.
 */
package chrono.entity.render;

import chrono.entity.TimeBeastEntity;
import chrono.entity.model.TimeBeastModel;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class TimeBeastRenderer extends GeoEntityRenderer<TimeBeastEntity> {

    public TimeBeastRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new TimeBeastModel());
        addRenderLayer(new TimeBeastGlowLayer(this));
        addRenderLayer(new TimeBeastShotPulseLayer(this));
    }

    @Override
    @NotNull
    public ResourceLocation m_5478_(@NotNull TimeBeastEntity instance) {
        return ResourceLocation.fromNamespaceAndPath("chrono", "textures/models/aliens/time_beast/time_beast.png");
    }

    @Override
    public int getPackedOverlay(TimeBeastEntity animatable, float whiteOverlayProgress) {
        if (FrozenRenderHelper.shouldApplyFrozenMainTint(animatable)) {
            // When the frozen tint applies, the caller's whiteOverlayProgress is ignored and a
            // fixed 0.35 is passed instead, so the overlay does not vary while frozen.
            return super.getPackedOverlay(animatable, 0.35F);
        }
        return super.getPackedOverlay(animatable, whiteOverlayProgress);
    }

    @Override
    public void m_7392_(@NotNull TimeBeastEntity entity, float entityYaw, float partialTick, PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();

        if (entity.isPhasing()) {
            float shakeIntensity = 0.35f;
            // Each offset is (r - 0.5) * 0.35, so for a random r between 0 and 1 the model moves
            // by up to 0.175 on each axis, picked again on every render call.
            double offsetX = (entity.m_217043_().m_188501_() - 0.5) * shakeIntensity;
            double offsetY = (entity.m_217043_().m_188501_() - 0.5) * shakeIntensity;
            double offsetZ = (entity.m_217043_().m_188501_() - 0.5) * shakeIntensity;
            poseStack.m_85837_(offsetX, offsetY, offsetZ);
            float time = entity.f_19797_ + partialTick;
            // Alpha swings between 0.35 and 0.65. The shader colour is global render state, so it
            // stays set for the super call and is reset straight after it.
            float alpha = 0.5f + 0.15f * (float)Math.sin(time * 2.0f);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
        }

        // The lift comes before the scale, so it is 0.35 in unscaled units rather than 0.35 *
        // 1.55.
        poseStack.m_85837_(0.0, 0.35, 0.0);
        poseStack.m_85841_(1.55f, 1.55f, 1.55f);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        poseStack.m_85849_();
    }

    @Override
    public RenderType getRenderType(TimeBeastEntity animatable, @Nullable ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) {
        ResourceLocation renderTexture = texture != null ? texture : m_5478_(animatable);
        // The frozen type takes priority over phasing but only once its gray shader is ready;
        // until then a frozen, phasing beast gets the phasing render type instead.
        if (FrozenRenderHelper.shouldUseFrozenMainTintRenderType(animatable) && FrozenRenderTypes.isFrozenEntityGrayShaderReady()) {
            return FrozenRenderTypes.frozenLivingEntity(renderTexture, animatable.isPhasing());
        }
        if (animatable.isPhasing()) {
            return RenderType.m_110473_(renderTexture);
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @NotNull
    public ResourceLocation getTextureLocation(@NotNull GeoAnimatable animatable) {
        return m_5478_((TimeBeastEntity)animatable);
    }
}
