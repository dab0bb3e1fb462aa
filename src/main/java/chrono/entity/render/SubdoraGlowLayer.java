/*
 * Draws the Subdora model a second time with its glow texture on every frame, with no condition on
 * the entity's state.
 */
package chrono.entity.render;

import chrono.entity.SubdoraEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class SubdoraGlowLayer extends GeoRenderLayer<SubdoraEntity> {

    private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("chrono", "textures/models/aliens/subdora/subdora_glow.png");

    public SubdoraGlowLayer(SubdoraRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, SubdoraEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
        // Redraws the default baked model into the glow type's own buffer with all color factors
        // at 1. The alpha of 1 is not final, because the redraw passes through
        // SubdoraRenderer.renderRecursively, which replaces alpha with 1 minus the invisibility
        // progress.
        this.getRenderer().reRender(this.getDefaultBakedModel(animatable), poseStack, bufferSource,
                animatable, glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, packedLight, packedOverlay,
                1, 1, 1, 1);
    }
}
