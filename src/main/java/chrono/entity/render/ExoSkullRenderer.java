/*
 * Renders the exo skull entity through GeckoLib with ExoSkullModel, its base texture, a threefold
 * pose scale and two extra layers for the glow and the shot pulse. When FrozenRenderHelper reports
 * the entity frozen, getPackedOverlay swaps in a fixed white-overlay progress. In the same case
 * getRenderType swaps in the gray-shader render type from FrozenRenderTypes, but only once that
 * shader has been set.
 */
package chrono.entity.render;

import chrono.entity.ExoSkullEntity;
import chrono.entity.model.ExoSkullModel;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ExoSkullRenderer extends GeoEntityRenderer<ExoSkullEntity> {

    public ExoSkullRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new ExoSkullModel());
        // The glow layer is registered before the shot pulse layer, so the pulse layer is held
        // after the glow layer.
        this.addRenderLayer(new ExoSkullGlowLayer(this));
        this.addRenderLayer(new ExoSkullShotPulseLayer(this));
    }

    @Override
    @NotNull
    public ResourceLocation m_5478_(@NotNull ExoSkullEntity instance) {
        return ResourceLocation.fromNamespaceAndPath(
                "chrono", "textures/models/aliens/exo_skull/exo_skull.png"
        );
    }


    @Override
    public int getPackedOverlay(ExoSkullEntity animatable, float whiteOverlayProgress) {
        if (FrozenRenderHelper.shouldApplyFrozenMainTint(animatable)) {
            // Frozen entities with no damage flash get FROZEN_WHITE_OVERLAY_PROGRESS (0.35) in
            // place of the real progress. During a flash, or when the entity is not frozen, the
            // real value passes through unchanged.
            return super.getPackedOverlay(animatable, FrozenRenderHelper.FROZEN_WHITE_OVERLAY_PROGRESS);
        }

        return super.getPackedOverlay(animatable, whiteOverlayProgress);
    }

    @Override
    public void m_7392_(@NotNull ExoSkullEntity entity, float entityYaw, float partialTick, PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        // The shot pulse layer cancels this 3x scale with INV_RENDERER_SCALE before placing its
        // shapes, so any change here must be matched there.
        poseStack.m_85841_(3, 3, 3);

        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);

        poseStack.m_85849_();
    }

    @Override
    public RenderType getRenderType(ExoSkullEntity animatable, @Nullable ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) {
        // A null texture falls back to the base texture, because the frozen render type needs a
        // concrete texture to key on.
        ResourceLocation renderTexture = texture != null ? texture : m_5478_(animatable);
        // Both checks must hold. Until the shader has been set, the normal render type is used
        // even for frozen entities. The frozen type is always the cutout variant, because false is
        // passed for translucent.
        if (FrozenRenderHelper.shouldUseFrozenMainTintRenderType(animatable) && FrozenRenderTypes.isFrozenEntityGrayShaderReady()) {
            return FrozenRenderTypes.frozenLivingEntity(renderTexture, false);
        }

        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

}
