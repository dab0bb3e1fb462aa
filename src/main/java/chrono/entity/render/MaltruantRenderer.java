/*
 * Renders the Maltruant at 1.6 times size with a fixed texture and adds two layers: glow first,
 * then beam. While the entity is phasing, each frame shifts the model by a random offset and
 * lowers the shader alpha. getRenderType then switches to the type the code's own comment calls
 * translucent. A frozen state overrides the overlay and the render type through FrozenRenderHelper
 * and FrozenRenderTypes.
 */
package chrono.entity.render;

import chrono.entity.MaltruantEntity;
import chrono.entity.model.MaltruantModel;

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

public class MaltruantRenderer extends GeoEntityRenderer<MaltruantEntity> {

    public MaltruantRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new MaltruantModel());
        // The beam layer undoes this renderer's 1.6 scale itself. Changing the scale in m_7392_
        // therefore needs the matching factor in MaltruantBeamLayer changed as well.
        this.addRenderLayer(new MaltruantGlowLayer(this));
        this.addRenderLayer(new MaltruantBeamLayer(this));
    }

    @Override
    @NotNull
    public ResourceLocation m_5478_(@NotNull MaltruantEntity instance) {
        return ResourceLocation.fromNamespaceAndPath("chrono", "textures/models/aliens/maltruant/maltruant.png");
    }

    @Override
    public int getPackedOverlay(MaltruantEntity animatable, float whiteOverlayProgress) {
        // When frozen, the white overlay progress is fixed at 0.35 whatever the caller passed, so
        // the tint is the same on every frame.
        if (FrozenRenderHelper.shouldApplyFrozenMainTint(animatable)) {
            return super.getPackedOverlay(animatable, 0.35f);
        }
        return super.getPackedOverlay(animatable, whiteOverlayProgress);
    }

    @Override
    public void m_7392_(@NotNull MaltruantEntity entity, float entityYaw, float partialTick, PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        
        // 空间错乱效果（干扰/重影）
        if (entity.isPhasing()) {
            // 1. 随机微小位移（模拟数据干扰）
            float shakeIntensity = 0.35f;
            // Each axis gets its own offset of (value − 0.5) × 0.35, drawn anew each frame; for
            // example, a value of 0.9 gives 0.14.
            double offsetX = (entity.m_217043_().m_188501_() - 0.5) * shakeIntensity;
            double offsetY = (entity.m_217043_().m_188501_() - 0.5) * shakeIntensity;
            double offsetZ = (entity.m_217043_().m_188501_() - 0.5) * shakeIntensity;
            poseStack.m_85837_(offsetX, offsetY, offsetZ);
            
            // 2. 透明度波动（残影闪烁）
            float time = entity.f_19797_ + partialTick;
            // Alpha swings between 0.35 and 0.65 as ticks pass; at time 0 it is 0.5.
            float alpha = 0.5f + 0.15f * (float) Math.sin(time * 2.0f);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
        }

        // The scale comes after the shake translation, so the shake is in unscaled units and is
        // not enlarged by 1.6.
        poseStack.m_85841_(1.6f, 1.6f, 1.6f);

        // The shader color is reset right after this call whether or not phasing was set, so the
        // lowered alpha does not carry into later rendering.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        
        // 恢复着色器颜色
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        
        poseStack.m_85849_();
    }

    @Override
    public RenderType getRenderType(MaltruantEntity animatable, @Nullable ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) {
        // Falls back to this renderer's own texture when none is passed.
        ResourceLocation renderTexture = texture != null ? texture : m_5478_(animatable);
        // The frozen type takes precedence over phasing and is given isPhasing as its second
        // argument. It is used only once the gray shader reports ready; otherwise the checks below
        // apply.
        if (FrozenRenderHelper.shouldUseFrozenMainTintRenderType(animatable)
                && FrozenRenderTypes.isFrozenEntityGrayShaderReady()) {
            return FrozenRenderTypes.frozenLivingEntity(renderTexture, animatable.isPhasing());
        }
        // 瞬移时使用半透明渲染类型
        if (animatable.isPhasing()) {
            return RenderType.m_110473_(renderTexture);
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    /**
     * The cast means that passing any animatable other than a MaltruantEntity throws a
     * ClassCastException.
     */
    @NotNull
    public ResourceLocation getTextureLocation(@NotNull GeoAnimatable animatable) {
        return m_5478_((MaltruantEntity) animatable);
    }
}
