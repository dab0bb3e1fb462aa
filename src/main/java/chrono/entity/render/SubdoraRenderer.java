/*
 * Renders the Subdora at 1.25 times size with a fixed texture and one glow layer, fading it as its
 * invisibility progress rises. The fade is applied in two places: m_7392_ lowers the shader alpha
 * around the whole draw, and renderRecursively replaces each bone's alpha with the same value. At
 * progress 0.5, for example, both the shader alpha and the bone alpha are 0.5. getRenderType never
 * uses the GeckoLib default. It returns either the frozen type or RenderType.m_110473_.
 */
package chrono.entity.render;

import chrono.entity.SubdoraEntity;
import chrono.entity.model.SubdoraModel;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SubdoraRenderer extends GeoEntityRenderer<SubdoraEntity> {

    public SubdoraRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new SubdoraModel());
        this.addRenderLayer(new SubdoraGlowLayer(this));
    }

    @Override
    @NotNull
    public ResourceLocation m_5478_(@NotNull SubdoraEntity instance) {
        return ResourceLocation.fromNamespaceAndPath("chrono", "textures/models/aliens/subdora/subdora.png");
    }

    @Override
    public int getPackedOverlay(SubdoraEntity animatable, float whiteOverlayProgress) {
        // When frozen, the white overlay progress is fixed at 0.35 in place of the value passed
        // in.
        if (FrozenRenderHelper.shouldApplyFrozenMainTint(animatable)) {
            return super.getPackedOverlay(animatable, 0.35f);
        }
        return super.getPackedOverlay(animatable, whiteOverlayProgress);
    }

    @Override
    public void m_7392_(@NotNull SubdoraEntity entity, float entityYaw, float partialTick, PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        // 放大 1.25 倍
        poseStack.m_85841_(1.25f, 1.25f, 1.25f);
        // Apply transparency based on invisibility progress
        float alpha = 1.0f - entity.getInvisibilityProgress(partialTick);
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // Reset straight after the super call so the lowered alpha does not carry into anything
        // drawn later.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        poseStack.m_85849_();
    }

    @Override
    public void renderRecursively(PoseStack poseStack, SubdoraEntity animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // The incoming alpha is discarded, not multiplied, so a caller's lower alpha has no effect
        // here. Red, green and blue pass through unchanged.
        float invis = animatable.getInvisibilityProgress(partialTick);
        float finalAlpha = 1.0f - invis;
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, finalAlpha);
    }

    @Override
    public RenderType getRenderType(SubdoraEntity animatable, @Nullable ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) {
         // Falls back to the main texture when none is given.
         ResourceLocation renderTexture = texture != null ? texture : m_5478_(animatable);
         if (FrozenRenderHelper.shouldUseFrozenMainTintRenderType(animatable)
                 && FrozenRenderTypes.isFrozenEntityGrayShaderReady()) {
             // Here the frozen type always gets true as its second argument, where
             // MaltruantRenderer passes isPhasing.
             return FrozenRenderTypes.frozenLivingEntity(renderTexture, true);
         }
         // Returned on every frame that is not frozen, including at invisibility progress 0, so
         // the render type does not change when the fade begins.
         return RenderType.m_110473_(renderTexture);
    }

    /**
     * The cast means that any animatable other than a SubdoraEntity throws a ClassCastException.
     */
    @NotNull
    public ResourceLocation getTextureLocation(@NotNull GeoAnimatable animatable) {
        return m_5478_((SubdoraEntity) animatable);
    }
}
