/*
 * Adds a glow pass with no condition to the Time Beast by redrawing its default baked model with
 * the glow texture at half alpha.
 */
package chrono.entity.render;

import chrono.entity.TimeBeastEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class TimeBeastGlowLayer extends GeoRenderLayer<TimeBeastEntity> {

    private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("chrono", "textures/models/aliens/time_beast/time_beast_glow.png");

    public TimeBeastGlowLayer(TimeBeastRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, TimeBeastEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
        // The alpha factor is 0.5, where the other glow layers use 1. A glow texel at alpha 1 is
        // drawn at 0.5, while red, green and blue stay at full.
        this.getRenderer().reRender(this.getDefaultBakedModel(animatable), poseStack, bufferSource,
                animatable, glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, packedLight, packedOverlay,
                1, 1, 1, 0.5f);
    }
}
